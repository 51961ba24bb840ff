/*
 * Shows the books of one shelf, picked by the "position" argument, in a grid backed by
 * AdapterCatalogBookRecycler. onCreate takes the shelf list shared with ActivityMain, sorts the
 * shelves by BookShelfPosition and the chosen shelf's books by BookShelfPos, and fills the adapter
 * before any view exists. onCreateView then binds that adapter and shows either the grid or an
 * empty notice. A tap opens ActivityBookReading for the tapped book. A long tap builds a
 * DialogManageBook, and one dismiss listener reloads the list through loadBooks when that dialog
 * closes. The shelf list is sorted in place, so ActivityMain and every other reader of it see the
 * new order.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.alternate5;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookreader.ActivityBookReading;
import buqu.radyalabs.buqucore.controller.bookshelf.AdapterCatalogBookRecycler;
import buqu.radyalabs.buqucore.controller.bookshelf.DialogManageBook;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.view.custom.AutoFitRecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentBookShelfBookListA5 extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Same list object that ActivityMain.getListShelf() returns. Indexes such as currentPosShelf
     * refer to its order after the sort in onCreate.
     */
    private List<ModelBookShelf> listShelf;
    private List<ModelBook> modelBook;
    private AutoFitRecyclerView listBook;
    private AdapterCatalogBookRecycler adapter;

    private final String TAG = "FragmentBookShelf";
    private DialogInterface.OnDismissListener dismissListenerLongTap;

    TextView notifEmpty;

    /**
     * Index into listShelf after sorting. It is also passed to DialogManageBook so the dialog
     * works on the same shelf.
     */
    int currentPosShelf = 0;
    public FragmentBookShelfBookListA5() {

    }

    public static FragmentBookShelfBookListA5 newInstance() {
        FragmentBookShelfBookListA5 fragment = new FragmentBookShelfBookListA5();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle. If it has no "position" key, Bundle.getInt gives 0, which is
        // the first shelf.
        currentPosShelf = getArguments().getInt("position");
        listShelf = ActivityMain.getListShelf();
        // Sorts ascending by BookShelfPosition. For positions 300, 100, 200, the sorted order is
        // 100, 200, 300, so position 1 selects the shelf with 200.
        Collections.sort(listShelf, new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf emp1, ModelBookShelf emp2) {
                return Long.compare(emp1.BookShelfPosition, emp2.BookShelfPosition);
            }
        });
        adapter = new AdapterCatalogBookRecycler(getActivity());

        // The shelf's own item list is sorted in place and then copied into the adapter's list.
        // The two lists are separate containers that hold the same books.
        modelBook = listShelf.get(currentPosShelf).items();
        Collections.sort(modelBook, new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook mb1, ModelBook mb2) {
                return Long.compare(mb1.BookShelfPos, mb2.BookShelfPos);
            }
        });
        adapter.getListBook().addAll(modelBook);



        // Built once so that both the dialog and ActivityMain get the same instance. Either one
        // can trigger a reload of this shelf.
        dismissListenerLongTap = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface aDialog) {
                loadBooks();
            }
        };
    }

    /**
     * Re-reads the selected shelf's items, sorts them again by BookShelfPos, refills the adapter's
     * list and redraws it. Because the current shelf contents are read again, edits made in the
     * manage dialog show up.
     */
    private void loadBooks(){
        modelBook.clear();
        adapter.getListBook().clear();

        modelBook = listShelf.get(currentPosShelf).items();
        Collections.sort(modelBook, new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook mb1, ModelBook mb2) {
                return Long.compare(mb1.BookShelfPos, mb2.BookShelfPos);
            }
        });
        adapter.getListBook().addAll(modelBook);

        adapter.notifyDataSetChanged();
    }
    /**
     * Gives other code the same listener that is handed to ActivityMain on a long tap.
     */
    public DialogInterface.OnDismissListener getDismissListenerLongTap()
    {
        return dismissListenerLongTap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf_booklist_a5, container, false);

        // The adapter already holds the sorted books from onCreate, so the grid fills as soon as
        // it is attached.
        listBook = (AutoFitRecyclerView) view.findViewById(R.id.list_book);
        listBook.setAdapter(adapter);
        listBook.setVerticalScrollBarEnabled(false);


        notifEmpty = (TextView) view.findViewById(R.id.notifEmpty);
        notifEmpty.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
        // Checked only when the view is created, using the count loaded in onCreate.
        if (adapter.getListBook().size() == 0) {
            notifEmpty.setVisibility(View.VISIBLE);
            listBook.setVisibility(View.GONE);
        }
        else {
            notifEmpty.setVisibility(View.GONE);
            listBook.setVisibility(View.VISIBLE);
        }

        // The fragment itself receives taps; see onItemClick below.
        adapter.setOnItemClick(this);

        adapter.setOnItemLongClick(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter's list, so it matches the order that was
                // bound, not the raw order of the shelf.
                ModelBook book = adapter.getListBook().get(position);


                // Requires the host to be an ActivityMain, because the activity is cast for both
                // the dialog and the listener registration.
                DialogManageBook manageBook = new DialogManageBook((ActivityMain) getActivity(), currentPosShelf, book, listShelf);
                manageBook.setOnDismissListener(dismissListenerLongTap);
                ((ActivityMain)getActivity()).setDismissListenerLongTap(dismissListenerLongTap);

                // Returning true consumes the long press, so no normal tap follows it.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the book in the adapter's list and passes it to the reader screen under the
        // extra key "prefix_model_book".
        ModelBook book = adapter.getListBook().get(position);
        Intent intent = new Intent(getActivity(), ActivityBookReading.class);
        intent.putExtra("prefix_model_book", book);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the VM to collect garbage once the fragment is destroyed. The VM may ignore the
        // request.
        System.gc();
    }
}
