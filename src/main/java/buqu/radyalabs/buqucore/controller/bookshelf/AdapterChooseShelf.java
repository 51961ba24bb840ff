/*
 * RecyclerView adapter that lists shelves by name and book count so the user can pick one. Callers
 * fill the list through getListModelShelf and register a listener with setOnItemClick. A tap
 * anywhere on a row reports the position from that row's last bind. The holder extends
 * AbstractDraggableItemViewHolder, but this adapter implements no drag interface, so rows cannot
 * be dragged.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;

public class AdapterChooseShelf extends RecyclerView.Adapter<AdapterChooseShelf.MyViewHolder> {

    private static final String TAG = "AdapterChooseShelf";
    private Context context;

    private ArrayList<ModelBookShelf> listModelShelf ;

    //getter
    public ArrayList<ModelBookShelf> getListModelShelf() {
        return listModelShelf;
    }

    public AdapterChooseShelf(Context context) {

        this.context = context;
        this.listModelShelf = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {

        // Stable ids are not switched on in this adapter, so RecyclerView does not rely on these
        // shelf ids to track rows.
        return listModelShelf.get(position).getId();
    }


    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    private AdapterView.OnItemClickListener onItemClick;

    //adding item click listener
    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick){

        this.onItemClick = onItemClick;
    }

    @Override
    public AdapterChooseShelf.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // allocate a new view
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View book = inflater.inflate(R.layout.custom_ui_shelf_choose_item, null);

        MyViewHolder vh = new MyViewHolder(book);
        return vh;

    }

    @Override
    public void onBindViewHolder(AdapterChooseShelf.MyViewHolder holder, int position) {


        ModelBookShelf shelfItem = listModelShelf.get(position);

        holder.shelfName.setText(shelfItem.BookShelfName);
        // The count is turned into a String first, because setText with a bare int would be read
        // as a string resource id.
        holder.countBooks.setText(""+shelfItem.items().size());

        // The holder keeps this index so onClick can report it without looking the position up
        // again.
        holder.setPosition(position);


    }

    @Override
    public int getItemCount() {

        return listModelShelf.size();
    }

    public class MyViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener{

        TextView shelfName;
        TextView countBooks;
        int position;

        public MyViewHolder(View shelf) {
            super(shelf);

            shelf.setOnClickListener(this);
            shelfName = (TextView) shelf.findViewById(R.id.shelfName);

            // Bold is applied on top of the app font, so both the name and the count use that face
            // in bold.
            shelfName.setTypeface(FontTypeLocal.getInstance(context).getFontType(),Typeface.BOLD);
            countBooks = (TextView) shelf.findViewById(R.id.countBooks);

            countBooks.setTypeface(FontTypeLocal.getInstance(context).getFontType(),Typeface.BOLD);

        }

        public void setPosition(int position){

            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if(onItemClick != null){


                // The reported view is the whole row, the parent is null and the id is 0.
                onItemClick.onItemClick(null,v,position,0);

            }
        }

    }
}
