/*
 * Binds each ModelCategory in listCategory to one CustomUiFrontStoreCategoryItem row of book
 * tiles, and passes book clicks to the listener given at construction. Callers fill the list
 * through getListCategory and then notify the adapter. The constructor works out the tile count
 * once, so every row, new or recycled, has the same number of tiles and only its content changes
 * on bind.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import buqu.radyalabs.buqucore.model.apiresponse.ModelCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the store front; each row is a CustomUiFrontStoreCategoryItem with a fixed number of
 * book tiles.
 */
public class AdapterStoreCategoryItemRecycler extends RecyclerView.Adapter<AdapterStoreCategoryItemRecycler.ViewHolder> {
    /**
     * The list starts empty and getItemCount is its size, so nothing shows until a caller adds
     * categories.
     */
    private List<ModelCategory> listCategory;
    private int countBookInList;

    private CustomUiFrontStoreCategoryItem.OnBookClickListener onBookClickListener;

    public AdapterStoreCategoryItemRecycler(Context context, CustomUiFrontStoreCategoryItem.OnBookClickListener onBookClickListener) {
        listCategory = new ArrayList<>();

        // Computed once from the screen width; every row gets the same tile count.
        countBookInList = CustomUiFrontStoreCategoryItem.getCountBookInOneList(context);

        this.onBookClickListener = onBookClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomUiFrontStoreCategoryItem uiCategory;

        public ViewHolder(CustomUiFrontStoreCategoryItem v) {
            super(v);
            uiCategory = v;
        }
    }

    public List<ModelCategory> getListCategory() {
        return listCategory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomUiFrontStoreCategoryItem viewItem = new CustomUiFrontStoreCategoryItem(parent.getContext(), countBookInList, onBookClickListener);
        return new ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled row keeps its tiles and listener; binding only swaps in the category at this
        // position.
        holder.uiCategory.setContent(listCategory.get(position));
    }

    @Override
    public int getItemCount() {
        return listCategory.size();
    }
}
