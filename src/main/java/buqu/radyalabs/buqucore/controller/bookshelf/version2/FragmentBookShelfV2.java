/*
 * Fragment for the main bookshelf screen, showing the main activity's shared shelf list in a
 * vertical list adapter that reports book taps back to it. A tap on a book opens the reader, and a
 * long press opens the manage dialog for that book. The settings button opens the shelf-choosing
 * dialog. Both dialogs reload the adapter from the shared list when they are dismissed, so changes
 * to shelves show without recreating the fragment.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.bookreader.ActivityBookReading;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import java.util.List;

public class FragmentBookShelfV2 extends Fragment implements CustomUiBookShelfGroup.OnBookClickListener {

    private static final String TAG = "FragmentBookshelfV2";

    /**
     * Created in onCreateView, so the getter returns null before the view exists.
     */
    private DialogInterface.OnDismissListener dismissListenerLongTap;

    List<ModelBookShelf> listShelf;

    public static FragmentBookShelfV2 newInstance() {
        FragmentBookShelfV2 fragment = new FragmentBookShelfV2();
        return fragment;
    }

    AdapterBookShelfItemRecycler mAdapter;

    /**
     * Reloads the shared list and replaces the adapter's contents (clear then addAll, so no shelf
     * is duplicated), then redraws every row.
     */
    private void loadBooks() {
        listShelf = ActivityMain.getListShelf();
        mAdapter.getListShelf().clear();
        mAdapter.getListShelf().addAll(listShelf);
        mAdapter.notifyDataSetChanged();
    }


    private RecyclerView mListView;

    private ImageView buttonSetting;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentBookShelfV2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf_v2, container, false);


        listShelf = ActivityMain.getListShelf();
        buttonSetting = (ImageView) view.findViewById(R.id.actionSetting);
        mListView = (RecyclerView) view.findViewById(android.R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new AdapterBookShelfItemRecycler(getActivity(), this);
        // The adapter holds its own copy of the shelves, which only changes when loadBooks runs
        // again.
        mAdapter.getListShelf().addAll(listShelf);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);

        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown only after the dismiss listener is set, so no dismissal can
                // be missed.
                DialogChooseShelfV2 dialogChooseShelfV2 = new DialogChooseShelfV2(getActivity());
                dialogChooseShelfV2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadBooks();
                    }
                });
                dialogChooseShelfV2.show();

            }
        });

        // One listener shared by every long-press dialog, so all of them trigger the same reload.
        dismissListenerLongTap = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadBooks();
            }
        };

        return view;
    }

    /**
     * Lets other code register the same reload callback on dialogs it creates.
     */
    public DialogInterface.OnDismissListener getDismissListenerLongTap() {
        return dismissListenerLongTap;
    }

    @Override
    public void onBookClick(ModelBook book) {
        Intent intent = new Intent(getActivity(), ActivityBookReading.class);
        intent.putExtra("prefix_model_book", book);
        startActivity(intent);
    }

    @Override
    public void onBookLongClick(ModelBook book) {
        // Casts the host activity to ActivityMain, so this fragment must be hosted by that
        // activity or the long press throws. The same reload listener is set on the dialog and
        // handed to the activity.
        DialogManageBookV2 manageBookV2 = new DialogManageBookV2( (ActivityMain)getActivity(), book, listShelf );
        manageBookV2.setOnDismissListener(dismissListenerLongTap);
        ((ActivityMain)getActivity()).setDismissListenerLongTap(dismissListenerLongTap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
