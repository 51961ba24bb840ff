/*
 * Lets the user reorder, rename and delete shelves in a full-screen dialog whose list supports
 * drag and drop through RecyclerViewDragDropManager. The adapter starts with the shelves of
 * ActivityMain's shared list and serves as the working copy: deletes remove from it, and save
 * writes its order. Both delete and save then refill the shared list from the adapter and restart
 * ActivityMain in a cleared task. Rename hides this dialog and shows it again when the rename
 * dialog closes. The dialog shows itself at the end of its constructor.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookshelf.AdapterManageShelfOrderDragable;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import com.activeandroid.ActiveAndroid;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.List;

public class DialogManageShelfV2 extends Dialog {

    /**
     * ActivityMain's shared shelf list, which is also handed to the rename dialog.
     */
    List<ModelBookShelf> listBookShelf;
    AdapterManageShelfOrderDragable adapter;
    OnDismissListener dismissListener;
    RecyclerView listShelf;
    ImageButton doneBtn;
    BuquTextView save;
    LinearLayoutManager linearLayoutManager;

    public DialogManageShelfV2(final Context context){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_manage_shelf);

        listShelf = (RecyclerView)findViewById(R.id.listItem);
        doneBtn = (ImageButton) findViewById(R.id.doneBtn);
        save = (BuquTextView) findViewById(R.id.save);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listBookShelf = ActivityMain.getListShelf();

        // Delete callback for a row. The position is the row's index in the adapter's list at the
        // time of the click.
        AdapterView.OnItemClickListener onDelete = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ModelBookShelf tempShelf = adapter.getListModelShelf().get(position);
                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_menu_revert)
                        .setMessage(getContext().getResources().getString(R.string.language_set_are_you_sure_want_to_delete) + " "  + tempShelf.BookShelfName + "?")
                        .setPositiveButton(getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the entry at the clicked position from the adapter's
                                // list.
                                ModelBookShelf tempShelf = adapter.getListModelShelf().remove(position);
                                // The shelf removed from the adapter supplies the books that
                                // belonged to it, and each book is saved on its own.
                                List<ModelBook> listBook = tempShelf.items();
                                // books of the deleted shelf go back to shelf 1
                                for (ModelBook modelBook : listBook) {
                                    modelBook.BookShelfID = 1;
                                    modelBook.save();
                                }
                                // The shelf row is deleted only after all its books have been
                                // saved with the new shelf ID.
                                tempShelf.delete();
                                // The shared list is cleared and refilled from the adapter, so it
                                // ends up in the adapter's order, minus the deleted shelf.
                                ActivityMain.getListShelf().clear();
                                ActivityMain.getListShelf().addAll(adapter.getListModelShelf());
                                dismiss();
                                dismiss();
                                // NEW_TASK with CLEAR_TASK ends the current task's activities and
                                // starts a fresh ActivityMain.
                                Intent intentMain = new Intent(context, ActivityMain.class);
                                intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intentMain);
                            }
                        })
                        .setNegativeButton(getContext().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();


            }
        };

        // Rename callback: this dialog is hidden rather than dismissed. Its adapter, including any
        // unsaved drag order, is therefore still there when the dialog is shown again after the
        // rename dialog closes.
        AdapterView.OnItemClickListener onEditShelfName = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ModelBookShelf tempShelf = adapter.getListModelShelf().get(position);
                DialogRenameShelfV2 renameShelfV2 = new DialogRenameShelfV2(getContext(),listBookShelf,tempShelf);
                hide();
                renameShelfV2.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });
            }
        };

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);

        adapter = new AdapterManageShelfOrderDragable(context,onDelete, onEditShelfName);
        adapter.getListModelShelf().addAll(listBookShelf);

        RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The RecyclerView is given the manager's wrapped adapter rather than the raw one. The
        // manager is attached to the view once that adapter and the animator are set.
        RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();


        listShelf.setAdapter(mWrappedAdapter);
        listShelf.setItemAnimator(animator);


        mRecyclerViewDragDropManager.attachRecyclerView(listShelf);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save takes the adapter's list as the order on screen and writes every shelf
                // inside one ActiveAndroid transaction.
                ArrayList<ModelBookShelf> listArrangeSave = adapter.getListModelShelf();
                // If any save throws, setTransactionSuccessful is skipped and endTransaction in
                // the finally block rolls every write back. Otherwise the writes are committed
                // together.
                ActiveAndroid.beginTransaction();
                try{
                    // Example: with now = 5000 and three shelves, the positions become 5000, 5001
                    // and 5002. Reading the time once for the whole loop keeps the steps exactly
                    // one apart.
                    long now = System.currentTimeMillis();
                    for(int i=0; i<listArrangeSave.size(); i++){
                        ModelBookShelf bookShelf = listArrangeSave.get(i);
                        // Positions increase with the row, so sorting by position gives back this
                        // order.
                        bookShelf.BookShelfPosition = now + i;
                        bookShelf.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // The shared list is refilled with the saved order before the main screen
                // restarts.
                ActivityMain.getListShelf().clear();
                ActivityMain.getListShelf().addAll(listArrangeSave);
                dismiss();
                Intent intent = new Intent(context, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

            }
        });

        setOnDismissListener(dismissListener);
        // The dialog shows itself, so callers only construct it.
        show();



    }
}
