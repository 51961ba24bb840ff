/*
 * Backs the shelf-management list, where shelves can be reordered by dragging, deleted or renamed.
 * The constructor takes the delete and rename callbacks. Each holder sends a tap on its delete
 * icon or on its name to the matching callback, along with the row's layout position. onMoveItem
 * reorders listModelShelf in place during a drag, so getListModelShelf returns the new order once
 * the drop ends. The shelf whose id is 1 never shows a delete icon, and a drag may start only from
 * a touch that falls horizontally within the drag icon.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class AdapterManageShelfOrderDragable extends RecyclerView.Adapter<AdapterManageShelfOrderDragable.MyViewHolder>
        implements DraggableItemAdapter<AdapterManageShelfOrderDragable.MyViewHolder>, View.OnClickListener {

    private static final String TAG = "AdapterManageShelfOrderDragable";
    private Context context;

    private ArrayList<ModelBookShelf> listModelShelf ;

    //getter
    public ArrayList<ModelBookShelf> getListModelShelf() {
        return listModelShelf;
    }

    public AdapterManageShelfOrderDragable(Context context, AdapterView.OnItemClickListener onDelete, AdapterView.OnItemClickListener onEditShelfName) {

        this.context = context;
        this.onDelete = onDelete;
        this.onEditShelfName = onEditShelfName;
        this.listModelShelf = new ArrayList<>();
        // Stable ids come from the shelf ids, so each shelf needs a distinct id for rows to be
        // tracked correctly during a drag.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {

        return listModelShelf.get(position).getId();
    }


    @Override
    public int getItemViewType(int position) {

        return 0;
    }


    private AdapterView.OnItemClickListener onDelete;
    /**
     * Either callback may be null; the holder checks each one before calling it.
     */
    private AdapterView.OnItemClickListener onEditShelfName;

    @Override
    public void onClick(View v) {

    }

    @Override
    public AdapterManageShelfOrderDragable.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // allocate a new view
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View book = inflater.inflate(R.layout.custom_ui_shelf_item, null);

        MyViewHolder vh = new MyViewHolder(book);
        return vh;

    }

    @Override
    public void onBindViewHolder(AdapterManageShelfOrderDragable.MyViewHolder holder, int position) {


        ModelBookShelf shelfItem = listModelShelf.get(position);

        holder.shelfName.setText(shelfItem.BookShelfName);
        holder.setPosition(position);

        // The shelf with id 1 cannot be deleted from this list. INVISIBLE rather than GONE keeps
        // the icon's space, so the name and the drag icon stay in the same place on every row.
        if(shelfItem.getId()==1){

            holder.delete.setVisibility(View.INVISIBLE);
        }
        else{

            // Holders are reused, so visibility must be set back explicitly; otherwise a holder
            // that once showed shelf 1 would keep its delete icon hidden for other shelves.
            holder.delete.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {

        return listModelShelf.size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        AppUtility.logD(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // A drop on the same slot leaves the list and the RecyclerView untouched.
        if (fromPosition == toPosition) {
            return;
        }

        // Remove-then-insert puts the shelf exactly at toPosition. For example, moving 3 to 1 in
        // [A,B,C,D] gives [A,B,C] and then [A,D,B,C].
        final ModelBookShelf item = listModelShelf.remove(fromPosition);

        listModelShelf.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * x must fall strictly between the icon's left and right edges. For example, with the icon
     * spanning 600 to 680, x = 640 starts a drag and x = 700 does not.
     */
    @Override
    public boolean onCheckCanStartDrag(AdapterManageShelfOrderDragable.MyViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left

        return (x > holder.iconDrag.getLeft() && x < holder.iconDrag.getRight());

    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(AdapterManageShelfOrderDragable.MyViewHolder holder, int position) {
        // Null sets no range, so a shelf can be dropped at any position.
        return null;
    }

    public class MyViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener {

        TextView shelfName;
        ImageView iconDrag;
        ImageView delete;
        /**
         * Index from the last bind; after a drag moves rows without rebinding, it can differ from
         * the current position, so the callbacks report getLayoutPosition(), the row's place on
         * screen, which is known even before the rebind that follows a drop.
         */
        int position;

        public MyViewHolder(View shelf) {
            super(shelf);
            shelfName = (TextView) shelf.findViewById(R.id.shelfName);
            shelfName.setTypeface(FontTypeLocal.getInstance(context).getFontType(),Typeface.BOLD);
            iconDrag = (ImageView) shelf.findViewById(R.id.iconDrag);
            delete = (ImageView) shelf.findViewById(R.id.delete);
            // Only the delete icon and the name get click listeners, not the whole row, so taps
            // elsewhere do nothing and the drag icon is left to the drag handling.
            delete.setOnClickListener(this);
            shelfName.setOnClickListener(this);
        }

        public void setPosition(int position){

            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The tapped child is found by comparing it with the two views wired in the
            // constructor.
            if (v.equals(delete)) {


                if (onDelete != null) {

                    // The parent is null and the id is 0; the position is the row's current place
                    // on screen.
                    onDelete.onItemClick(null, delete, getLayoutPosition(), 0);

                }

            }
            else if(v.equals(shelfName)){

                if (onEditShelfName != null) {

                    onEditShelfName.onItemClick(null, shelfName, getLayoutPosition(), 0);
                }

            }
        }
    }
}
