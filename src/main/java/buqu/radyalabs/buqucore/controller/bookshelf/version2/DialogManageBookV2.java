/*
 * Offers delete, reorder and move actions for one book from the main screen, in a full-screen
 * dialog that shows itself when constructed. The constructor locates the book's shelf in the given
 * list, and that index is passed to the reorder dialog. Reorder and move both attach the listener
 * from ActivityMain's getDismissListenerLongTap to the next dialog, so that listener runs when
 * that dialog closes. Delete only asks for confirmation and then closes both dialogs, without
 * starting any activity.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

public class DialogManageBookV2 extends Dialog {

    int currentPosShelf;
    /**
     * Holds this dialog so the alert's click callback can close it. It is the same object as
     * DialogManageBookV2.this.
     */
    DialogManageBookV2 parent;

    public DialogManageBookV2(final ActivityMain activityMain, final  ModelBook modelBook, List<ModelBookShelf> listShelf){
        super(activityMain);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_dialog_manage_book);

        parent = this;

        TextView deleteBook = (TextView) findViewById(R.id.deleteBook);
        TextView reorderBook = (TextView) findViewById(R.id.reorderBook);
        TextView moveBook = (TextView) findViewById(R.id.moveBook);



        // Zero or one shelf leaves no target for a move, so the move action is hidden and the
        // index is 0.
        if(listShelf.size() <=1){

            moveBook.setVisibility(View.GONE);
            currentPosShelf = 0;

        } else {

            // Keeps the index of the last shelf whose ID equals the book's BookShelfID. With no
            // match, the field keeps its default of 0.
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
                new AlertDialog.Builder(activityMain)
                        .setIcon(android.R.drawable.ic_menu_revert)
                        .setMessage(getContext().getResources().getString(R.string.language_set_delete_label) + " " + modelBook.BookTitle + " " + getContext().getResources().getString(R.string.language_set_from_bookshelf))
                        .setPositiveButton(getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the book is deleted, both the alert and this manage dialog
                                // are closed. No activity is restarted here.
                                BookManager.deleteBook(getContext(), modelBook);
                                dialog.dismiss();
                                parent.dismiss();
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

                DialogInterface.OnDismissListener onDismissListener = activityMain.getDismissListenerLongTap();

                // The same listener goes into the reorder dialog's constructor and is also set as
                // that dialog's dismiss listener.
                DialogReorderBookV2 dialogReorderBookV2 = new DialogReorderBookV2(activityMain,currentPosShelf, onDismissListener);
                dialogReorderBookV2.setOnDismissListener(onDismissListener);
                dismiss();
            }
        });

        moveBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike reorder, the move dialog gets no shelf index, only the activity and the
                // book. Its dismiss listener is set after it is constructed.
                DialogMoveBookV2 dialogMoveBookV2 = new DialogMoveBookV2(activityMain, modelBook);
                DialogInterface.OnDismissListener onDismissListener = activityMain.getDismissListenerLongTap();
                dialogMoveBookV2.setOnDismissListener(onDismissListener);
                DialogManageBookV2.this.dismiss();
            }
        });

        // Showing the dialog here means a caller only has to construct it.
        show();
    }
}
