/*
 * Lets the user put a book on a shelf. It sorts the shelf list held by ActivityMain by position
 * and shows it in a RecyclerView. On a pick it records the shelf on the book and saves the book
 * and its parts, then opens the store book detail screen in place of the current activity. The
 * constructor shows the dialog; when cancelable is false the done button is removed.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.asset.AdapterChooseShelf;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogChooseShelf extends Dialog {

    RecyclerView listShelf;
    LinearLayoutManager linearLayoutManager;
    AdapterChooseShelf adapterChooseShelf;
    ModelBook currentBook;

    List<ModelPartStatus> partStatusList;

    public DialogChooseShelf(final FragmentActivity activity, ModelBook modelBook, ArrayList<ModelPartStatus> modelPartStatuses, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Sorts the shared shelf list in place by BookShelfPosition. The click handler indexes the
        // same list, so adapter rows and positions line up.
        Collections.sort(ActivityMain.getListShelf(), new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf emp1, ModelBookShelf emp2) {
                return Long.compare(emp1.BookShelfPosition, emp2.BookShelfPosition);
            }
        });

        setContentView(R.layout.custom_dialog_choose_shelf_from_detail);
        setCanceledOnTouchOutside(false);

        if (cancelable) {
            findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogChooseShelf.this.cancel();
                }
            });
        } else {
            findViewById(R.id.doneBtn).setVisibility(View.GONE);
        }

        listShelf = (RecyclerView) findViewById(R.id.listItem);

        currentBook = modelBook;

        // A null list becomes empty, so the save loop on pick does nothing.
        if (modelPartStatuses != null) {
            partStatusList = modelPartStatuses;
        } else {
            partStatusList = new ArrayList<>();
        }

        final List<ModelBookShelf> listBookShelf = ActivityMain.getListShelf();

        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);
        adapterChooseShelf = new AdapterChooseShelf(activity);

        // The adapter receives the shelves in their sorted order.
        adapterChooseShelf.getListModelShelf().addAll(listBookShelf);

        adapterChooseShelf.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared list again; it matches the adapter rows only while
                // that list is unchanged since construction.
                currentBook.BookShelfID = ActivityMain.getListShelf().get(position).getId();
                currentBook.BookShelfPos = System.currentTimeMillis();
                currentBook.save();

                // Each part is linked to the book by BookID before it is saved.
                for (ModelPartStatus modelPartStatus : partStatusList) {
                    modelPartStatus.PartOf = currentBook.BookID;
                    modelPartStatus.save();
                }

                // The book is sent along as an extra, then the current activity finishes so the
                // detail screen replaces it.
                Intent intent = new Intent(activity, ActivityStoreBookDetail.class);
                intent.putExtra("prefix_model_book", currentBook);
                activity.startActivity(intent);
                activity.finish();
                dismiss();
            }
        });

        listShelf.setAdapter(adapterChooseShelf);

        show();
    }
}
