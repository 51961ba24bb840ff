package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.R;

import java.util.ArrayList;

/**
 * The captions of a catalog tab's sub-categories; the chosen one is shown selected.
 */
public class AdapterListCatalog extends ArrayAdapter<String> {

    /**
     * Starts at 0, so the first caption shows as selected until setSelectedItem is called.
     */
    private int selectedItem = 0;

    /**
     * listId is the id of the list the captions fill (FragmentCatalog passes R.id.list_category);
     * every row is a plain text item.
     */
    public AdapterListCatalog(Context context, int listId, ArrayList<String> captions) {
        super(context, android.R.layout.simple_list_item_1, captions);
    }

    /**
     * Only stores the position. Rows change when they are next bound, and nothing here asks the
     * list to redraw.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(R.drawable.category_tab_style);
        // Set on every bind so that a recycled row doesn't keep another position's selected state.
        view.setSelected(position == selectedItem);
        return view;
    }
}
