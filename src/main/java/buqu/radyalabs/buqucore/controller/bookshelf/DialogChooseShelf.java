/*
 * Lets the user pick one bookshelf from a vertical list, or jump to the shelf-management or
 * add-shelf dialogs. The shelf list passed in is sorted by ascending position, while the rows come
 * from the list shared through ActivityMain. Tapping a row stores its index in positionChoose and
 * closes the dialog, so a dismiss listener can read the choice through getPositionChoose. The
 * caller shows the dialog.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogChooseShelf extends Dialog {
    ImageButton doneBtn;
    TextView edit;
    ImageView add;
    RecyclerView listShelf;
    LinearLayoutManager linearLayoutManager;
    AdapterChooseShelf adapter;
    /**
     * Index of the tapped row; it stays null when the dialog closes through the done button or by
     * opening one of the other dialogs.
     */
    Integer positionChoose;

    public DialogChooseShelf(Context context, final List<ModelBookShelf> bookShelf) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Sorts in place, so the caller's list is reordered too; Long.compare gives the sign
        // directly, without the overflow a subtraction cast to int could hit.
        Collections.sort(bookShelf, new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf emp1, ModelBookShelf emp2) {
                return Long.compare(emp1.BookShelfPosition, emp2.BookShelfPosition);
            }
        });

        setContentView(R.layout.custom_dialog_manage_shelf_choose);

        listShelf = (RecyclerView) this.findViewById(R.id.listItem);
        doneBtn = (ImageButton) this.findViewById(R.id.doneBtn);
        edit = (TextView) this.findViewById(R.id.edit);
        add = (ImageView) this.findViewById(R.id.add);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        List<ModelBookShelf> listBookShelf = ActivityMain.getListShelf();

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);
        adapter = new AdapterChooseShelf(context);
        // Rows are taken from the shared list once, here, so the index a click reports refers to
        // the shelf order at this moment.
        adapter.getListModelShelf().addAll(listBookShelf);
        adapter.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss() so a dismiss listener already sees the choice.
                positionChoose = position;
                dismiss();
            }
        });
        listShelf.setAdapter(adapter);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is opened before this one closes, and it receives the same, now
                // sorted, shelf list.
                DialogManageShelf dialogManageShelf = new DialogManageShelf(getContext(), bookShelf);
                dialogManageShelf.show();
                dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAddShelf dialogAddShelf = new DialogAddShelf(getContext(), bookShelf);
                dialogAddShelf.show();
                dismiss();
            }
        });
    }

    public Integer getPositionChoose() {
        return positionChoose;
    }
}
