/*
 * Binds a list of bookshelves to rows in a RecyclerView, one CustomUiBookShelfGroup per shelf. The
 * number of book slots per row is computed once from the screen width in the constructor. That
 * count is shared by every row the adapter creates. The book click listener given to the
 * constructor goes to each row, and the rows fill their slots in setContent.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import buqu.radyalabs.buqucore.model.ModelBookShelf;

import java.util.ArrayList;
import java.util.List;

public class AdapterBookShelfItemRecycler extends RecyclerView.Adapter<AdapterBookShelfItemRecycler.ViewHolder>{
    private Context context;
    private List<ModelBookShelf> listShelf;
    /**
     * Slot count taken from CustomUiBookShelfGroup.getCountBookInOneList. Shelves with more books
     * than this show a "more" link instead of extra slots.
     */
    private int countBookInList;

    private CustomUiBookShelfGroup.OnBookClickListener onBookClickListener;







    public AdapterBookShelfItemRecycler(Context context, CustomUiBookShelfGroup.OnBookClickListener onBookClickListener){
        this.context = context;
        // Starts empty. Callers fill it through getListShelf and then notify the adapter.
        listShelf = new ArrayList<>();

        countBookInList = CustomUiBookShelfGroup.getCountBookInOneList(context);

        this.onBookClickListener = onBookClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomUiBookShelfGroup uiShelf;
        int position;



        public ViewHolder(CustomUiBookShelfGroup v) {
            super(v);
            uiShelf = v;
        }
    }


    public List<ModelBookShelf> getListShelf(){
        return listShelf;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same slot count and listener. Rows can therefore be reused for any
        // shelf.
        CustomUiBookShelfGroup viewItem = new CustomUiBookShelfGroup(parent.getContext(), countBookInList, onBookClickListener);

        ViewHolder vh = new ViewHolder(viewItem);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ModelBookShelf shelf = listShelf.get(position);

        // setContent recycles the row's old covers before loading the new shelf's books.
        holder.uiShelf.setContent(shelf);
    }

    @Override
    public int getItemCount() {
        return listShelf.size();
    }

}
