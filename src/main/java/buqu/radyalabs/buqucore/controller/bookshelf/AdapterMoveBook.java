/*
 * RecyclerView adapter that lists shelves by name as choices. Callers fill the list through
 * getListModelShelf and register a listener with setOnItemClick. A tap on any row reports the
 * position from that row's last bind. The holder is a plain RecyclerView.ViewHolder, so rows
 * cannot be dragged.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import java.util.ArrayList;

public class AdapterMoveBook extends RecyclerView.Adapter<AdapterMoveBook.MyViewHolder> {

    private Context context;

    private ArrayList<ModelBookShelf> listModelShelf ;

    //getter
    public ArrayList<ModelBookShelf> getListModelShelf() {
        return listModelShelf;
    }

    public AdapterMoveBook(Context context) {

        this.context = context;
        this.listModelShelf = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {

        // Stable ids are not switched on here, so these shelf ids do not drive row tracking.
        return listModelShelf.get(position).getId();
    }


    @Override
    public int getItemViewType(int position) {

        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    private AdapterView.OnItemClickListener onItemClick;

    //adding item click listener
    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick){

        this.onItemClick = onItemClick;
    }

    @Override
    public AdapterMoveBook.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // allocate a new view
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View book = inflater.inflate(R.layout.custom_ui_asset_choose_shelf_item, null);

        MyViewHolder vh = new MyViewHolder(book);
        return vh;

    }

    @Override
    public void onBindViewHolder(AdapterMoveBook.MyViewHolder holder, int position) {


        ModelBookShelf shelfItem = listModelShelf.get(position);

        holder.shelfName.setText(shelfItem.BookShelfName);

        // Stored so the row's click handler can report which shelf was chosen.
        holder.setPosition(position);


    }

    @Override
    public int getItemCount() {

        return listModelShelf.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView shelfName;
        int position;

        public MyViewHolder(View shelf) {
            super(shelf);

            // The listener is on the whole row, so a tap anywhere on it counts as choosing that
            // shelf.
            shelf.setOnClickListener(this);
            shelfName = (TextView) shelf.findViewById(R.id.shelfName);
            // The font comes from the adapter's context and is set once, at creation.
            shelfName.setTypeface(FontTypeLocal.getInstance(context).getFontType());

        }

        public void setPosition(int position){

            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // A tap made before any listener is set does nothing.
            if(onItemClick != null){


                onItemClick.onItemClick(null,v,position,0);

            }
        }

    }
}
