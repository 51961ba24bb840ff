/*
 * Shows a full-screen dialog where the books of one shelf can be dragged into a new order, and
 * shows it from the constructor. The shelf is looked up by index in ActivityMain's shared shelf
 * list, its books are sorted by their stored shelf position and copied into the drag adapter.
 * Dragging only changes the adapter's list, and nothing reaches the database until save is
 * pressed. The done button closes without saving, so any dragged order is lost.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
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

/**
 * The fields are written once in the constructor and read by the click handlers.
 */
public class DialogReorderBook extends Dialog {


    ImageButton doneBtn;
    AdapterBookOrderDragable adapter;
    BuquTextView save;
    LinearLayoutManager linearLayoutManager;
    RecyclerView listViewBook;
    ModelBookShelf currentShelf;
    DialogInterface.OnDismissListener dismissListener;


    public DialogReorderBook(Context context, int posShelf,DialogInterface.OnDismissListener listener) {

        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_reorder_book);


        listViewBook = (RecyclerView)findViewById(R.id.listBook);
        doneBtn = (ImageButton)findViewById(R.id.doneBtn);
        save = (BuquTextView)findViewById(R.id.save);
        save.setTypeface(FontTypeLocal.getInstance(context).getFontType(), Typeface.BOLD);
        // posShelf must be a valid index into the shared list, or get throws before the dialog is
        // shown.
        currentShelf = ActivityMain.getListShelf().get(posShelf);
        List<ModelBook> listModelBook = currentShelf.items();
        dismissListener = listener;


        // Long.compare orders by BookShelfPos without the overflow a subtraction could give. Equal
        // positions keep their relative order, because Collections.sort is stable.
        Collections.sort(listModelBook, new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook mb1, ModelBook mb2) {
                return Long.compare(mb1.BookShelfPos, mb2.BookShelfPos);
            }
        });

        linearLayoutManager =new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listViewBook.setLayoutManager(linearLayoutManager);
        adapter = new AdapterBookOrderDragable(context);


        // Adds the books to the adapter's own list, so dragging rearranges that list and leaves
        // listModelBook as sorted.
        adapter.getListModelBooks().addAll(listModelBook);

        // drag & drop manager
        RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);      // wrap for dragging

        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        listViewBook.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        listViewBook.setItemAnimator(animator);

        // attach recycler view and drag manager
        mRecyclerViewDragDropManager.attachRecyclerView(listViewBook);


    save.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the adapter's list at click time, so it reflects every drag made so far.
            ArrayList<ModelBook> listArrangeSave = adapter.getListModelBooks();

            // All position updates run in one database transaction. If any save throws,
            // setTransactionSuccessful is skipped and the finally block's endTransaction rolls the
            // whole batch back instead of leaving a half-written order.
            ActiveAndroid.beginTransaction();

            try {

                for (int i = 0; i < listArrangeSave.size(); i++){
                    ModelBook bookSave = listArrangeSave.get(i);
                    // Positions are rewritten as the list index, so gaps close. For example, books
                    // stored at 5, 12 and 9 and dragged into that order are saved as 0, 1 and 2.
                    bookSave.BookShelfPos = i;
                    bookSave.save();
                }

                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }

            // Closing here runs any dismiss listener the caller set, after the new order is
            // committed.
            dismiss();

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
