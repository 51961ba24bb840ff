/*
 * RecyclerView adapter that lists shelves by name and reports taps through an
 * AdapterView.OnItemClickListener. Callers fill the list returned by getListModelShelf directly.
 * Each holder remembers the position it was last bound to and passes it on click, with a null
 * parent view and an id of 0.
 */
package buqu.radyalabs.buqucore.controller.asset;

import android.app.Activity;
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

import java.util.ArrayList;

public class AdapterChooseShelf extends RecyclerView.Adapter<AdapterChooseShelf.MyViewHolder> {

    private Activity activity;
    private ArrayList<ModelBookShelf> listModelShelf = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClick;

    public AdapterChooseShelf(Activity activity) {
        this.activity = activity;

    }

    public ArrayList<ModelBookShelf> getListModelShelf() {
        return listModelShelf;
    }

    @Override
    public long getItemId(int position) {
        // Returns the shelf's own id rather than the position; RecyclerView relies on it only when
        // stable ids are turned on.
        return listModelShelf.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shelf = inflater.inflate(R.layout.custom_ui_asset_choose_shelf_item, null);

        return new MyViewHolder(shelf);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ModelBookShelf shelf = listModelShelf.get(position);

        holder.shelfName.setText(shelf.BookShelfName);
        // Stored on every bind so a reused holder reports its current row, not the one it was
        // created for.
        holder.setPosition(position);

    }

    @Override
    public int getItemCount() {
        return listModelShelf.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        int position;
        TextView shelfName;

        public MyViewHolder(View shelf) {
            super(shelf);

            shelf.setOnClickListener(this);

            shelfName = (TextView) shelf.findViewById(R.id.shelfName);
            // Reads the adapter's activity, which is why this holder is an inner class and not a
            // static one.
            shelfName.setTypeface(FontTypeLocal.getInstance(activity).getFontType(), Typeface.BOLD);
        }


        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // With no listener set, taps are ignored.
            if (onItemClick != null) {
                onItemClick.onItemClick(null, v, position, 0);
            }

        }
    }
}
