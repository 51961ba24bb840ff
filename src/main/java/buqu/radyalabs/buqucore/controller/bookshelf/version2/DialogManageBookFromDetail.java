/*
 * Offers delete, reorder and move actions for one book from a book detail screen, in a full-screen
 * dialog that shows itself at the end of its constructor. Before wiring the buttons, the
 * constructor finds the index of the book's shelf in the given list. Every action uses that index,
 * and it is passed on to the reorder and move dialogs. Deleting asks for confirmation and then
 * restarts ActivityBookshelfDetail on the book's shelf.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.BookManager;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.util.List;

public class DialogManageBookFromDetail extends Dialog {

    /**
     * Index of the book's shelf in listShelf. It is 0 when there is at most one shelf or when no
     * shelf ID matches.
     */
    int currentPosShelf;

    public DialogManageBookFromDetail(final Context context, final ModelBook modelBook, List<ModelBookShelf> listShelf){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Outside taps do not close the dialog, so the done button and the back key are the ways
        // out.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.custom_dialog_manage_book);

        TextView deleteBook = (TextView) findViewById(R.id.deleteBook);
        TextView reorderBook = (TextView) findViewById(R.id.reorderBook);
        TextView moveBook = (TextView) findViewById(R.id.moveBook);



        // With zero or one shelf there is nowhere to move the book, so the move action is hidden.
        // Example: a single shelf hides the action and sets the index to 0.
        if(listShelf.size() <=1){

            moveBook.setVisibility(View.GONE);
            currentPosShelf = 0;

        } else {

            // The scan compares the book's BookShelfID with each shelf's ID. The loop has no
            // break, so the last match wins.
            for(int i=0; i<listShelf.size();i++){
                ModelBookShelf temp = listShelf.get(i);
                if(modelBook.BookShelfID==temp.getId()){
                    currentPosShelf = i;
                }
            }
        }

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_menu_revert)
                        .setMessage(getContext().getResources().getString(R.string.language_set_delete_label) + " " + modelBook.BookTitle + " " + getContext().getResources().getString(R.string.language_set_from_bookshelf))
                        .setPositiveButton(getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The book is deleted first, then the confirmation closes and the
                                // detail screen starts again for the same shelf.
                                BookManager.deleteBook(getContext(), modelBook);
                                dialog.dismiss();
                                Intent intent = new Intent(context, ActivityBookshelfDetail.class);
                                // currentPosShelf was found in the listShelf argument but indexes
                                // ActivityMain's shared list here, so both lists are expected to
                                // be in the same order.
                                intent.putExtra("shelf", ActivityMain.getListShelf().get(currentPosShelf));
                                // NEW_TASK with CLEAR_TASK clears the current task, so the
                                // restarted detail screen is the only activity left in it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);

                            }
                        })
                        .setNegativeButton(getContext().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        reorderBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reorder dialog receives only the shelf index, and this dialog is dismissed
                // right after the hand-off.
                DialogReorderBookFromDetail dialogReorderBookFromDetail = new DialogReorderBookFromDetail(getContext(),currentPosShelf);
                dismiss();
            }
        });

        moveBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The move dialog gets the book and the shelf index. It uses the index to pick the
                // shelf whose detail screen it restarts after a move.
                DialogMoveBookFromDetail dialogMoveBookFromDetail = new DialogMoveBookFromDetail(getContext(), modelBook, currentPosShelf);
                dismiss();
            }
        });

        // The dialog shows itself, so callers only construct it.
        show();
    }
}
