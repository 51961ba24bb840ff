/*
 * Fragment that shows the books of one shelf in a self-fitting grid. The shelf comes from the
 * "shelf" serializable argument and is matched by name against the main activity's shared shelf
 * list, and that shelf's books are loaded. The books are sorted by stored position before being
 * added to the adapter. Because the fragment's list and the adapter then share one order, a tapped
 * position indexes straight into bookUnderThisBookshelf. A tap opens the book in the reader, and a
 * long press opens the manage dialog for that book.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookreader.ActivityBookReading;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.view.custom.AutoFitRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentBookShelfDetail extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "FBookShelfDetail";

    List<ModelBook> bookUnderThisBookshelf;

    private AutoFitRecyclerView mListView;

    private ModelBookShelf intentBookshelf;

    private AdapterBookShelfDetailItemRecycler mAdapter;

    /**
     * Sets no arguments, so the caller must call setArguments with a "shelf" entry before the view
     * is created, or onCreateView fails.
     */
    public static FragmentBookShelfDetail newInstance() {
        FragmentBookShelfDetail fragment = new FragmentBookShelfDetail();
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentBookShelfDetail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookshelf_detail_grid, container, false);

        // Starts empty so the screen shows no books if no shelf in the shared list has the
        // argument's name.
        bookUnderThisBookshelf = new ArrayList<>();
        intentBookshelf = (ModelBookShelf) getArguments().getSerializable("shelf");
        List<ModelBookShelf> listShelf = ActivityMain.getListShelf();

        // Matching is by name, not id; if several shelves share the name, the last one wins
        // because the loop never stops early.
        for ( int i=0; i<listShelf.size(); i++ ) {
            if ( intentBookshelf.BookShelfName.equals(listShelf.get(i).BookShelfName) ) {
                bookUnderThisBookshelf = listShelf.get(i).items();
            }
        }

        mListView = (AutoFitRecyclerView) view.findViewById(android.R.id.list);
        mAdapter = new AdapterBookShelfDetailItemRecycler(getActivity());
        // Ascending by position, matching the order the reorder dialogs save, so books appear in
        // their saved order.
        Collections.sort(bookUnderThisBookshelf, new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook emp1, ModelBook emp2) {
                return emp1.BookShelfPos < emp2.BookShelfPos ? -1 : (emp1.BookShelfPos > emp2.BookShelfPos ? 1 : 0);
            }
        });
        // The adapter is filled only after sorting, which keeps adapter positions equal to indexes
        // in bookUnderThisBookshelf for both click handlers.
        mAdapter.getListBook().addAll(bookUnderThisBookshelf);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnItemClick(this);
        mAdapter.setOnItemLongClick(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ActivityBookReading.class);
        // The book is passed under the "prefix_model_book" key that the reader activity is started
        // with here.
        intent.putExtra("prefix_model_book", bookUnderThisBookshelf.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is only constructed; returning true consumes the long press so it is not also
        // handled as a tap.
        new DialogManageBookFromDetail(getActivity(), bookUnderThisBookshelf.get(position), ActivityMain.getListShelf());
        return true;
    }

}
