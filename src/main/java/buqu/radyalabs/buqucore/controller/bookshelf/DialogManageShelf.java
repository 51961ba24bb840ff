/*
 * Lets the user reorder bookshelves by drag and drop, rename them and delete them, in a
 * full-screen dialog that shows itself when built. Rows come from the shelf list shared through
 * ActivityMain, copied into the adapter's list. The rename and delete callbacks are handed to that
 * adapter, which reports the row position. Deleting moves the shelf's books to the shelf with id
 * 1, deletes the shelf and restarts the main activity on a fresh task. Saving writes each shelf's
 * new order position in one database transaction and updates the shared list.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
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

public class DialogManageShelf extends Dialog {
    ImageButton doneBtn;
    BuquTextView save;
    RecyclerView listShelf;
    List<ModelBookShelf> listBookShelf;
    LinearLayoutManager linearLayoutManager;
    AdapterManageShelfOrderDragable adapter;
    DialogInterface.OnDismissListener dismissListener;

    public DialogManageShelf(final Context context, final List<ModelBookShelf> bookShelf) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Sorts the caller's list in place by ascending position, the same order that saved
        // positions produce.
        Collections.sort(bookShelf, new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf emp1, ModelBookShelf emp2) {
                return Long.compare(emp1.BookShelfPosition, emp2.BookShelfPosition);
            }
        });

        setContentView(R.layout.custom_dialog_manage_shelf);

        listShelf = (RecyclerView) this.findViewById(R.id.listItem);
        doneBtn = (ImageButton) this.findViewById(R.id.doneBtn);
        save = (BuquTextView) findViewById(R.id.save);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The shared list fills the adapter and is also passed to the rename dialog.
        listBookShelf = ActivityMain.getListShelf();

        AdapterView.OnItemClickListener onDelete = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The shelf is read here only to name it in the question; the yes handler removes
                // the shelf at the same position.
                final ModelBookShelf tempShelf = adapter.getListModelShelf().get(position);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                final AlertDialog alert = builder.create();
                SpannableString alertMessage = new SpannableString(getContext().getResources().getString(R.string.language_set_are_you_sure_want_to_delete) + " " + tempShelf.BookShelfName + "?");
                alertMessage.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, alertMessage.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                alert.setMessage(alertMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getResources().getString(R.string.language_set_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing from the adapter's list first means the shared list rebuilt
                        // below no longer contains the deleted shelf.
                        ModelBookShelf tempShelf = adapter.getListModelShelf().remove(position);
                        List<ModelBook> listBook = tempShelf.items();
                        // Each book on the shelf is reassigned to the shelf with id 1 and saved
                        // before the shelf itself is deleted, so no saved book is left pointing at
                        // the removed shelf.
                        for (ModelBook modelBook : listBook){
                            modelBook.BookShelfID = 1L;
                            modelBook.save();
                        }
                        tempShelf.delete();
                        ActivityMain.getListShelf().clear();
                        ActivityMain.getListShelf().addAll(adapter.getListModelShelf());
                        dialog.dismiss();
                        dismiss();

                        // CLEAR_TASK only works together with NEW_TASK; with both set, the task's
                        // current activities are finished and a new ActivityMain starts it over.
                        Intent intent = new Intent(context, ActivityMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.language_set_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Typefaces are set on show because the alert's buttons do not exist before that.
                alert.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setTypeface(FontTypeLocal.getInstance(getContext()).getFontType());
                        Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnNegative.setTypeface(FontTypeLocal.getInstance(getContext()).getFontType());
                    }
                });

                alert.show();


            }
        };

        AdapterView.OnItemClickListener onEditShelfName = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelBookShelf tempShelf = adapter.getListModelShelf().get(position);
                DialogRenameShelf renameShelf = new DialogRenameShelf(getContext(), listBookShelf, tempShelf);
                // Unlike dismiss(), hide() keeps this dialog and its state alive, so the dismiss
                // listener below can bring the same dialog back once renaming ends.
                hide();
                renameShelf.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });

            }
        };

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);

        adapter = new AdapterManageShelfOrderDragable(context, onDelete, onEditShelfName);
        adapter.getListModelShelf().addAll(listBookShelf);

        RecyclerViewDragDropManager mRecyclerViewDragDropManager;
        GeneralItemAnimator animator;

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The drag-drop manager wraps the adapter, and the wrapper, not the plain adapter, must be
        // set on the RecyclerView for drags to work; attachRecyclerView then runs after
        // setAdapter.
        RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        animator = new RefactoredDefaultItemAnimator();
        listShelf.setAdapter(mWrappedAdapter);
        listShelf.setItemAnimator(animator);

        mRecyclerViewDragDropManager.attachRecyclerView(listShelf);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the shelves in the order of the adapter's list at the moment save is
                // tapped.
                ArrayList<ModelBookShelf> listArrangeSave = adapter.getListModelShelf();
                // All position updates go through one transaction: endTransaction in finally
                // commits only if setTransactionSuccessful was reached, so an exception part way
                // through leaves every old position in place.
                ActiveAndroid.beginTransaction();
                try {
                    // All positions share one base time: with now = 5000 and three rows, they get
                    // 5000, 5001 and 5002.
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < listArrangeSave.size(); i++){
                        ModelBookShelf bookShelf = listArrangeSave.get(i);
                        // Positions increase down the list, so sorting by position gives back
                        // this order.
                        bookShelf.BookShelfPosition = now + i;
                        bookShelf.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The shared list is replaced in place rather than reassigned, so code holding a
                // reference to it sees the new order.
                ActivityMain.getListShelf().clear();
                ActivityMain.getListShelf().addAll(listArrangeSave);
                dismiss();
            }
        });

        setOnDismissListener(dismissListener);

        // Building the dialog also displays it.
        show();
    }
}
