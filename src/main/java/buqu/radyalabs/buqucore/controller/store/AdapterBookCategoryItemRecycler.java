/*
 * Binds a growing list of books to store book tiles. Callers add to the list returned by
 * getListBook and then notify. Each bind fills a tile and starts a cover download sized to the
 * screen width, and a tap passes the bound position to the listener set with setOnItemClick.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the store's book tiles (cover and prices), reporting taps through an
 * AdapterView-style listener.
 */
public class AdapterBookCategoryItemRecycler extends RecyclerView.Adapter<AdapterBookCategoryItemRecycler.ViewHolder> {

    /**
     * Context for the cover downloads.
     */
    private Context context;

    /**
     * Returned live, not copied, so callers change it directly and must notify afterwards.
     */
    private ArrayList<ModelBook> listBook;

    /**
     * Screen width in pixels, read once; covers are decoded to it.
     */
    private int screenWidth = 0;

    private AdapterView.OnItemClickListener onItemClick;

    public AdapterBookCategoryItemRecycler(Context context) {
        this.context = context;
        this.listBook = new ArrayList<>();
        screenWidth = AppUtility.getScreenSize(context).x;
    }

    public ArrayList<ModelBook> getListBook() {
        return listBook;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomUiFrontStoreBookItem uiBook;
        /**
         * Updated on every bind, so a tap reports the book shown now.
         */
        int position;

        public ViewHolder(CustomUiFrontStoreBookItem v) {
            super(v);
            uiBook = v;
            uiBook.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before a listener is set are dropped.
            if (onItemClick != null) {
                // No AdapterView exists here, so the parent is null and the id is 0.
                onItemClick.onItemClick(null, uiBook, position, 0);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One tile per holder, created in code with no layout inflation.
        return new ViewHolder(new CustomUiFrontStoreBookItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CustomUiFrontStoreBookItem vItem = holder.uiBook;
        final ModelBook item = listBook.get(position);

        // Releases the previous book's bitmap before the holder shows a new one.
        vItem.recycleBitmap();
        vItem.setContent(item);
        holder.position = position;

        // Guards against a late cover from an earlier bind of this holder.
        final long identity = System.currentTimeMillis();
        // E.g. a holder bound at t1 and rebound at t2 recycles the cover started at t1 when it
        // lands.
        vItem.setIdentity(identity);

        ImageDownloader imageDownloader = new ImageDownloader(item.CoverImageURL, context, new ImageDownloader.OnImageFinishDownload() {
            @Override
            public void onFinish(Bitmap bitmap, int resultType) {
                // A null bitmap leaves the tile without a cover.
                if (bitmap != null) {
                    if (vItem.getIdentity() == identity) {
                        vItem.setBitmap(bitmap);
                    } else {
                        bitmap.recycle();
                    }
                }
            }
        });
        imageDownloader.setSizeOption(screenWidth, true);
        imageDownloader.execute();
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }
}
