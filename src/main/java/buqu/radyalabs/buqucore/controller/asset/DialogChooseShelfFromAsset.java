/*
 * Full-screen dialog, shown as soon as it is built, that lists the shelves from ActivityMain and
 * files the given book on the one the user taps. A tap stores the shelf id and a time-based
 * position on the book, saves it, then points each part status at the book's id and saves it
 * before dismissing. The Done button closes the dialog without saving anything.
 */
package buqu.radyalabs.buqucore.controller.asset;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogChooseShelfFromAsset extends Dialog {

    RecyclerView listShelf;
    ModelBook currentBook;
    List<ModelPartStatus> partStatusList;
    LinearLayoutManager linearLayoutManager;
    AdapterChooseShelf adapterChooseShelf;

    public DialogChooseShelfFromAsset(final Activity activity, ModelBook modelBook,ArrayList<ModelPartStatus> parts) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Sorts the shared shelf list itself, ascending by BookShelfPosition; the adapter copy and
        // the tap handler both read this order, so a tapped position maps to the same shelf.
        Collections.sort(ActivityMain.getListShelf(), new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf emp1, ModelBookShelf emp2) {
                return Long.compare(emp1.BookShelfPosition, emp2.BookShelfPosition);
            }
        });

        setContentView(R.layout.custom_dialog_choose_shelf_from_asset);
        listShelf = (RecyclerView) findViewById(R.id.listItem);
        currentBook = modelBook;

        // A null part list becomes empty, so the save loop on tap does nothing.
        if(parts != null){
            partStatusList = parts;
        }else{
            partStatusList = new ArrayList<ModelPartStatus>();
        }

        List<ModelBookShelf> listBookShelf = ActivityMain.getListShelf();

        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);
        adapterChooseShelf = new AdapterChooseShelf(activity);
        adapterChooseShelf.getListModelShelf().addAll(listBookShelf);
        adapterChooseShelf.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the shared list, which matches the adapter because both were taken from
                // it after the sort.
                currentBook.BookShelfID = ActivityMain.getListShelf().get(position).getId();
                // Stamped with the current time, so a book filed later gets a larger BookShelfPos.
                currentBook.BookShelfPos = System.currentTimeMillis();
                currentBook.save();

                for(ModelPartStatus modelPartStatus : partStatusList){
                    modelPartStatus.PartOf = currentBook.BookID;
                    modelPartStatus.save();
                }

                dismiss();
            }
        });
        listShelf.setAdapter(adapterChooseShelf);

        // Touches outside are ignored; a shelf tap or Done closes it.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also ends in dismiss, so a dismiss listener the caller sets runs here
                // too.
                cancel();
            }
        });

        // Shown from the constructor, so callers only construct it; listeners added afterwards
        // still apply to the open dialog.
        show();
    }


}
