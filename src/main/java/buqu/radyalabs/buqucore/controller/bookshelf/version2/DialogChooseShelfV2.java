/*
 * Shows a full-screen dialog that lists the shelves from ActivityMain's shared list in a vertical
 * RecyclerView fed by AdapterChooseShelf. The constructor sets up the window, wires the buttons
 * and fills the adapter, so a caller only has to construct the dialog and call show(). The edit
 * and add buttons each open another shelf dialog and then close this one, so only one of these
 * dialogs stays up.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookshelf.AdapterChooseShelf;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import java.util.List;

public class DialogChooseShelfV2 extends Dialog{
    AdapterChooseShelf adapter;
    List<ModelBookShelf> bookShelf;
    Integer positionChoose;

    RecyclerView listShelf;
    ImageButton doneBtn;
    TextView edit;
    ImageView add;

    LinearLayoutManager linearLayoutManager;

    public DialogChooseShelfV2(Context context) {
        super(context);
        // The title feature is requested before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout draw its own frame, and MATCH_PARENT in both
        // directions stretches the window over the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_manage_shelf_choose);

        listShelf = (RecyclerView)findViewById(R.id.listItem);
        doneBtn = (ImageButton) findViewById(R.id.doneBtn);
        edit = (TextView) findViewById(R.id.edit);
        add = (ImageView) findViewById(R.id.add);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bookShelf = ActivityMain.getListShelf();

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);

        adapter = new AdapterChooseShelf(context);
        // The adapter is filled by adding every shelf from the shared list, in the list's current
        // order.
        adapter.getListModelShelf().addAll(bookShelf);
        listShelf.setAdapter(adapter);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The manage dialog is built from this dialog's context, and this dialog is
                // dismissed right after so the two do not stack.
                DialogManageShelfV2 dialogManageShelfV2 = new DialogManageShelfV2(getContext());
                dialogManageShelfV2.show();
                dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAddShelfV2 dialogAddShelfV2 = new DialogAddShelfV2(getContext());
                dialogAddShelfV2.show();
                dismiss();
            }
        });


    }


    public Integer getPositionChoose(){
        return positionChoose;
    }
}
