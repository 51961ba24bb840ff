/*
 * Shows a full-screen dialog listing every shelf from the main activity's shared shelf list, so
 * the user can move one book to another shelf. The constructor builds the list, wires the handlers
 * and shows the dialog, so callers only need to create it. Tapping the shelf the book is already
 * on just closes the dialog. Tapping any other shelf saves the book under that shelf, shows a
 * toast, and restarts the main activity so it is rebuilt with the new layout.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookshelf.AdapterMoveBook;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;

import java.util.List;

/**
 * Dialog that moves a single book; only the constructor's local parameter is used for the book
 * being moved.
 */
public class DialogMoveBookV2 extends Dialog {

    ModelBook currentBook;
    List<ModelPartStatus> partStatusList;
    RecyclerView listShelf;

    List<ModelBookShelf> listBookShelf;

    LinearLayoutManager linearLayoutManager;
    AdapterMoveBook adapterMoveBook;

    public DialogMoveBookV2(final Context context, final ModelBook modelBook) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_move_book);

        listShelf = (RecyclerView) findViewById(R.id.listItem);

        setCanceledOnTouchOutside(false);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter gets a copy of this list in the same order, so a tapped position can be
        // looked up directly in listBookShelf.
        listBookShelf = ActivityMain.getListShelf();
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);

        adapterMoveBook = new AdapterMoveBook(context);
        adapterMoveBook.getListModelShelf().addAll(listBookShelf);

        adapterMoveBook.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                long currentShelfId = modelBook.BookShelfID;

                // Compares shelf ids rather than object identity, so picking the current shelf is
                // a no-op that only closes the dialog.
                if ( currentShelfId == listBookShelf.get(position).getId() ) {
                    dismiss();
                } else {
                    modelBook.BookShelfID = listBookShelf.get(position).getId();
                    // A millisecond timestamp is far larger than the 0-based indices the reorder
                    // dialogs write, so the moved book sorts after every book already ordered on
                    // the target shelf.
                    modelBook.BookShelfPos = System.currentTimeMillis();
                    modelBook.save();

                    SpannableString messageToast = new SpannableString( getContext().getResources().getString(R.string.language_set_notif_book_moved_to) + " " + listBookShelf.get(position).BookShelfName );
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_SHORT).show();

                    // The dialog is closed before the restart; NEW_TASK is needed because the
                    // context may not be an activity, and CLEAR_TASK drops the old screens so the
                    // main activity reloads its shelves.
                    dismiss();
                    Intent intent = new Intent(context, ActivityMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }

            }
        });

        listShelf.setAdapter(adapterMoveBook);




        show();

    }

}
