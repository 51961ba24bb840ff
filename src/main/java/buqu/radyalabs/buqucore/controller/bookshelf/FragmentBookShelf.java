/*
 * Fragment that lists the books of one bookshelf in a grid and lets the user switch shelves,
 * manage a book by long press, or open it by tap. On creation it sorts the shelf list from
 * ActivityMain by shelf position and loads the first shelf's books, sorted by book position, into
 * the adapter. currentPosShelf records which shelf is shown. loadBooks reloads that shelf whenever
 * the shelf chooser picks a new one or the book-management dialog closes. loadBooks writes to the
 * shelf-name view, so it depends on onCreateView having run.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookreader.ActivityBookReading;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.view.custom.AutoFitRecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentBookShelf extends Fragment implements AdapterView.OnItemClickListener {
    //=========GlobalVariable=============
    private final String TAG = FragmentBookShelf.class.getSimpleName();
    private TextView shelfName;

    /**
     * Index into listShelf of the shelf on screen; 0 matches the shelf onCreate loads.
     */
    int currentPosShelf =0;
    private List<ModelBook> modelBook;
    private List<ModelBookShelf> listShelf;

    //=========UIElement==================
    private AutoFitRecyclerView listBook;
    private ImageView buttonSetting;
    private AdapterCatalogBookRecycler adapter;
    /**
     * Built in onCreate and handed both to each management dialog and to ActivityMain, so closing
     * either path reloads the current shelf.
     */
    private DialogInterface.OnDismissListener dismissListenerLongTap;

    //=========Custom Method==============
    public static FragmentBookShelf newInstance() {
        FragmentBookShelf fragment = new FragmentBookShelf();
        return  fragment;
    }

    //=========Override Method============
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sorts listShelf in place by BookShelfPosition, so index 0 below is the lowest-positioned
        // shelf. The list must hold at least one shelf, or get(0) throws.
        listShelf = ActivityMain.getListShelf();
        Collections.sort(listShelf, new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf emp1, ModelBookShelf emp2) {
                return Long.compare(emp1.BookShelfPosition, emp2.BookShelfPosition);
            }
        });
        adapter = new AdapterCatalogBookRecycler(getActivity());
        // onCreate always starts from shelf 0 and leaves currentPosShelf unchanged.
        modelBook = listShelf.get(0).items();
        Collections.sort(modelBook,new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook mb1, ModelBook mb2) {
                return Long.compare(mb1.BookShelfPos, mb2.BookShelfPos);
            }
        });
        adapter.getListBook().addAll(modelBook);
        dismissListenerLongTap = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadBooks();
            }
        };
    }

    private void loadBooks()
    {
        // Empties the previous shelf's list and the adapter before refilling from the shelf at
        // currentPosShelf. The list is then sorted by BookShelfPos, the same way onCreate does it.
        // notifyDataSetChanged redraws the grid because the whole list was replaced.
        modelBook.clear();
        adapter.getListBook().clear();
        modelBook = listShelf.get(currentPosShelf).items();
        // shelfName is assigned in onCreateView, so calling this before the view exists throws a
        // NullPointerException.
        shelfName.setText(listShelf.get(currentPosShelf).BookShelfName);
        Collections.sort(modelBook,new Comparator<ModelBook>() {
            @Override
            public int compare(ModelBook mb1, ModelBook mb2) {
                return Long.compare(mb1.BookShelfPos, mb2.BookShelfPos);
            }
        });
        adapter.getListBook().addAll(modelBook);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets other classes attach the same reload-on-dismiss behaviour to dialogs they open.
     */
    public DialogInterface.OnDismissListener getDismissListenerLongTap() {
        return dismissListenerLongTap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookshelf,container,false);
        listBook = (AutoFitRecyclerView) view.findViewById(R.id.list_book);
        shelfName = (TextView)view.findViewById(R.id.shelfName);
        buttonSetting = (ImageView)view.findViewById(R.id.actionSetting);
        // Shows the name of the shelf whose books the adapter holds: the first one after onCreate,
        // the chosen one after loadBooks.
        shelfName.setText(listShelf.get(currentPosShelf).BookShelfName);
        listBook.setAdapter(adapter);

        listBook.setVerticalScrollBarEnabled(false);

        // Item clicks
        adapter.setOnItemClick(this);
        adapter.setOnItemLongClick(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
               // The position comes from the adapter's own list, so it indexes the books currently
               // shown.
               ModelBook book = adapter.getListBook().get(position);
               // The shelf index and the whole list go with the book, so the dialog can act across
               // shelves. The dismiss listener then refreshes this grid afterwards.
               DialogManageBook manageBook = new DialogManageBook((ActivityMain)getActivity(),currentPosShelf,book,listShelf);
               manageBook.setOnDismissListener(dismissListenerLongTap);
               ((ActivityMain)getActivity()).setDismissListenerLongTap(dismissListenerLongTap);
               // Returning true consumes the long press, so the tap listener does not also open
               // the reader.
               return true;
            }
        });

        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogChooseShelf dialogChooseShelf = new DialogChooseShelf(getActivity(),listShelf);
                dialogChooseShelf.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A null choice means the chooser closed without a selection, so the
                        // current shelf and grid stay as they are.
                        if (dialogChooseShelf.getPositionChoose() != null) {
                            currentPosShelf = dialogChooseShelf.getPositionChoose();
                            loadBooks();
                        }
                    }
                });
                dialogChooseShelf.show();
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ModelBook book = adapter.getListBook().get(position);

        Intent intent = new Intent(getActivity(), ActivityBookReading.class);
        // The book goes to the reader as an intent extra under this key, so the reader must read
        // the same key. This also requires ModelBook to be Serializable or Parcelable.
        intent.putExtra("prefix_model_book", book);
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime to collect; it does not force memory to be freed.
        System.gc();
    }
}
