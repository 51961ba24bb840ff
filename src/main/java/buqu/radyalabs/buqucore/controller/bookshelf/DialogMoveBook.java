/*
 * Moves one book to another bookshelf chosen from a list of all shelves, in a full-screen dialog
 * that shows itself when built. The rows come from the shelf list shared through ActivityMain.
 * Tapping the book's current shelf just closes the dialog. Tapping any other shelf updates the
 * book's shelf id and position, saves the book, shows a toast and restarts the main activity on a
 * fresh task.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;

import java.util.List;

public class DialogMoveBook extends Dialog {
    RecyclerView listShelf;
    List<ModelBookShelf> listBookShelf;
    LinearLayoutManager linearLayoutManager;
    AdapterMoveBook adapterMoveBook;
    ModelBook currentBook;
    List<ModelPartStatus> partStatusList;

    public DialogMoveBook(final Context context, final ModelBook modelBook) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_move_book);

        listShelf = (RecyclerView) findViewById(R.id.listItem);

        // Taps outside the dialog do not close it; the done button or a tap on a shelf does.
        setCanceledOnTouchOutside(false);

        this.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter and the click handler both use this list, so a click's position indexes the
        // shelf that row shows, as long as the list is not changed while the dialog is open.
        listBookShelf = ActivityMain.getListShelf();

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);
        adapterMoveBook = new AdapterMoveBook(context);
        adapterMoveBook.getListModelShelf().addAll(listBookShelf);

        adapterMoveBook.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Comparing against the current id turns a tap on the book's own shelf into a
                // plain close, with nothing saved.
                long currentShelfId = modelBook.BookShelfID;
                if (currentShelfId == listBookShelf.get(position).getId()) {
                    dismiss();
                } else {
                    modelBook.BookShelfID = listBookShelf.get(position).getId();
                    // The time of the move becomes the book's position within the target shelf.
                    modelBook.BookShelfPos = System.currentTimeMillis();
                    modelBook.save();
                    SpannableString messageToast = new SpannableString("Book moved to " + listBookShelf.get(position).BookShelfName);
                    messageToast.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), 0, messageToast.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_SHORT).show();
                    // The main activity is restarted on a clear task so it reloads the shelves;
                    // this dialog closes first, as the restart ends the activity it is shown in.
                    dismiss();
                    Intent intent = new Intent(context, ActivityMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        });
        listShelf.setAdapter(adapterMoveBook);

        // Callers need not call show(), because the dialog is visible as soon as it is
        // constructed; DialogManageBook relies on this when it closes itself right after creating
        // it.
        show();

    }
}
