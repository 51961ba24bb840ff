/*
 * Moves one book to another shelf, chosen from a full-screen list of all shelves, and then
 * restarts the detail screen of the shelf the book came from. The constructor reads ActivityMain's
 * shared shelf list, sorts it by position, fills AdapterMoveBook from it and shows itself. Picking
 * the book's current shelf just closes the dialog. Any other shelf saves the book there and shows
 * a toast.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import buqu.radyalabs.buqucore.controller.bookshelf.AdapterMoveBook;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogMoveBookFromDetail extends Dialog {

    /**
     * Reference to ActivityMain's shared list, sorted by BookShelfPosition before the adapter is
     * filled.
     */
    List<ModelBookShelf> listBookShelf;
    AdapterMoveBook adapterMoveBook;

    RecyclerView listShelf;
    LinearLayoutManager linearLayoutManager;

    /**
     * posShelf must be a valid index into the shared list as it was before sorting, otherwise get
     * throws IndexOutOfBoundsException.
     */
    public DialogMoveBookFromDetail(final Context context, final ModelBook modelBook, final int posShelf){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.custom_dialog_move_book);
        listShelf = (RecyclerView) findViewById(R.id.listItem);

        // Outside taps do not close the dialog, but the done button does.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listBookShelf = ActivityMain.getListShelf();
        // posShelf indexes the order the caller saw, so the shelf is taken before the sort.
        final ModelBookShelf fromShelf = listBookShelf.get(posShelf);
        // This sorts ActivityMain's shared list in place, so it also reorders the main screen's
        // list.
        Collections.sort(listBookShelf, new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf mbs1, ModelBookShelf mbs2) {
                // compare without subtracting, positions are timestamps and the difference can overflow an int
                return mbs1.BookShelfPosition < mbs2.BookShelfPosition ? -1
                        : (mbs1.BookShelfPosition > mbs2.BookShelfPosition ? 1 : 0);
            }
        });

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listShelf.setLayoutManager(linearLayoutManager);


        adapterMoveBook = new AdapterMoveBook(context);
        // The adapter is filled after the sort, so a row position is also an index into
        // listBookShelf, which the click handler relies on.
        adapterMoveBook.getListModelShelf().addAll(listBookShelf);
        adapterMoveBook.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: for a book on the shelf with ID 3, tapping the row for shelf 3 only
                // closes the dialog. Nothing is saved and no activity restarts.
                long currentShelfId = modelBook.BookShelfID;
                if (currentShelfId == listBookShelf.get(position).getId()) {
                    dismiss();
                } else {
                    // The new shelf ID and a current-time BookShelfPos are set together and
                    // written with one save.
                    modelBook.BookShelfID = listBookShelf.get(position).getId();
                    modelBook.BookShelfPos = System.currentTimeMillis();
                    modelBook.save();
                    SpannableString messageToast = new SpannableString(getContext().getResources().getString(R.string.language_set_notif_book_moved_to) + " " + listBookShelf.get(position).BookShelfName);
                    // The Roboto-Light span covers the whole toast text, from index 0 to its
                    // length.
                    TypefaceSpan font = new TypefaceSpan(getContext(), "Roboto-Light.ttf");
                    messageToast.setSpan(font,0,messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_SHORT).show();
                    dismiss();
                    // The detail screen restarts on fromShelf, the shelf the book left, in a
                    // cleared task.
                    Intent intent = new Intent(context, ActivityBookshelfDetail.class);
                    intent.putExtra("shelf", fromShelf);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        });

        listShelf.setAdapter(adapterMoveBook);

        show();
    }
}
