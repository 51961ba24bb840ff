/*
 * Shows a full-screen dialog for reordering the books of one shelf by drag and drop, opened from
 * the main bookshelf screen. The books of the shelf at the given index in the main activity's
 * shared list are sorted by stored position and loaded into a drag-enabled adapter wrapped by the
 * drag manager. Save writes each book's list index as its new position inside one database
 * transaction, closes the dialog and restarts the main activity as a fresh task. The close button
 * only dismisses, so nothing is written.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookshelf.AdapterBookOrderDragable;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.view.custom.BuquTextView;

import com.activeandroid.ActiveAndroid;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogReorderBookV2 extends Dialog {


    RecyclerView listViewBook;
    ImageButton doneBtn;

    BuquTextView save;

    ModelBookShelf currentShelf;

    LinearLayoutManager linearLayoutManager;

    AdapterBookOrderDragable adapter;

    /**
     * Stores the listener given to the constructor; this class never registers it with the dialog.
     */
    DialogInterface.OnDismissListener dismissListener;

    public DialogReorderBookV2(final Context context, int posShelf, DialogInterface.OnDismissListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_reorder_book);

        listViewBook = (RecyclerView) findViewById(R.id.listBook);
        doneBtn = (ImageButton) findViewById(R.id.doneBtn);
        save = (BuquTextView) findViewById(R.id.save);

        // posShelf indexes the shared shelf list, so it must be read while that list is in the
        // order the caller used.
        currentShelf = ActivityMain.getListShelf().get(posShelf);

        List<ModelBook> listModelBook = currentShelf.items();
        this.dismissListener = listener;

        // Sorts by stored position using a three-way compare, so long timestamp values written by
        // a move do not overflow; equal positions return 0.
        Collections.sort(listModelBook, new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook lhs, ModelBook rhs) {
                return lhs.BookShelfPos < rhs.BookShelfPos ? -1 : (lhs.BookShelfPos > rhs.BookShelfPos ? 1 : 0);
            }
        });


        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listViewBook.setLayoutManager(linearLayoutManager);
        adapter = new AdapterBookOrderDragable(context);
        adapter.getListModelBooks().addAll(listModelBook);

        // dragging item manager
        RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        // Setup adapter
        RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);      // wrap for dragging
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        listViewBook.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        listViewBook.setItemAnimator(animator);

        // Attaching after setAdapter lets the manager work with the wrapped adapter already in
        // place.
        mRecyclerViewDragDropManager.attachRecyclerView(listViewBook);


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {





                // Whatever order the adapter's list holds when save is tapped becomes the order
                // that is written.
                ArrayList<ModelBook> listArrangeSave = adapter.getListModelBooks();



                // Begin Transaction
                ActiveAndroid.beginTransaction();
                try {

                    // Each book gets its index as its position, so after saving the positions are
                    // dense from 0, for example 0, 1, 2, 3 for four books.
                    for (int i=0; i<listArrangeSave.size(); i++) {
                        ModelBook bookSave = listArrangeSave.get(i);
                        bookSave.BookShelfPos = i;
                        bookSave.save();
                    }


                    ActiveAndroid.setTransactionSuccessful();


                } finally {
                    // Called in finally so the transaction always ends; without
                    // setTransactionSuccessful having run, ending it rolls back every save in the
                    // loop.
                    ActiveAndroid.endTransaction();
                }

                dismiss();

                // The main activity is restarted with a cleared task so its shelves and book order
                // are reloaded from the saved data.
                Intent intent = new Intent(context, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });


        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        show();

    }
}
