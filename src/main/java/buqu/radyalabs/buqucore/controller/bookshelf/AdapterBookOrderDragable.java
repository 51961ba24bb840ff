/*
 * Backs a RecyclerView list of books that the user reorders by dragging, through the
 * advrecyclerview draggable adapter interface. The adapter owns the list of ModelBook, which
 * callers fill through getListModelBooks before the list is shown. As a drag proceeds, onMoveItem
 * rewrites that same list, so after the drop it already holds the new order for the caller to read
 * back. Each row's id is its book id, and a drag may start only from a touch that lands right of
 * the drag icon's left edge.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class AdapterBookOrderDragable extends RecyclerView.Adapter<AdapterBookOrderDragable.MyViewHolder>
        implements DraggableItemAdapter<AdapterBookOrderDragable.MyViewHolder>, View.OnClickListener {


    private static final String TAG = "AdapterBookOrderDragable";
    private Context context;

    private ArrayList<ModelBook> listModelBooks ;

    //getter
    public ArrayList<ModelBook> getListModelBooks() {
        return listModelBooks;
    }

    public AdapterBookOrderDragable(Context context) {

        this.context = context;
        this.listModelBooks = new ArrayList<>();
        // Stable ids come from getItemId, so each book in the list needs a distinct id for rows to
        // be tracked correctly while they move.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {

        // The position must be inside the list; no bounds check is made here.
        return listModelBooks.get(position).getId();
    }


    @Override
    public int getItemViewType(int position) {

        return 0;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public AdapterBookOrderDragable.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // allocate a new view
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View book = inflater.inflate(R.layout.custom_ui_reorder_book_item, null);

        AdapterBookOrderDragable.MyViewHolder vh = new AdapterBookOrderDragable.MyViewHolder(book);
        return vh;

    }

    @Override
    public void onBindViewHolder(AdapterBookOrderDragable.MyViewHolder holder, int position) {


        ModelBook bookItem = listModelBooks.get(position);

        holder.bookName.setText(bookItem.BookTitle);
        holder.getDragStateFlags();

    }

    @Override
    public int getItemCount() {

        return listModelBooks.size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        AppUtility.logD(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // A drop on the same slot changes nothing, so the list is left alone and no move is
        // announced.
        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed and then re-inserted at toPosition. For example, moving 0 to 2 in
        // [A,B,C,D] gives [B,C,D] and then [B,C,A,D], so A ends at index 2 as requested.
        final ModelBook item = listModelBooks.remove(fromPosition);

        listModelBooks.add(toPosition, item);
        // Announces only the move, so the RecyclerView animates the row instead of rebinding the
        // whole list.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Any x past the icon's left edge is accepted, including points beyond its right side, so the
     * whole strip from the icon to the row's end works as a handle.
     */
    @Override
    public boolean onCheckCanStartDrag(AdapterBookOrderDragable.MyViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left

        return x > holder.iconDrag.getLeft();



    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(AdapterBookOrderDragable.MyViewHolder holder, int position) {
        // Returning null sets no range, so a row can be dropped at any position.
        return null;
    }

    public class MyViewHolder extends AbstractDraggableItemViewHolder {

        ImageView iconDrag;
        TextView bookName;

        public MyViewHolder(View book) {
            super(book);
            bookName = (TextView) book.findViewById(R.id.bookName);
            // The font is set once, when the holder is created, and every later bind reuses it.
            bookName.setTypeface(FontTypeLocal.getInstance(context).getFontType());

            iconDrag = (ImageView) book.findViewById(R.id.iconDrag);
        }
    }
}
