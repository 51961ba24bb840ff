/*
 * Binds a flat list of books to CustomUiBookshelfItemV2 cover views inside a RecyclerView. Taps
 * and long taps are forwarded to AdapterView-style listeners, using the position stored in the
 * holder at bind time. Each bind first frees the view's old cover and stamps the view with a fresh
 * identity. It then starts an ImageDownloader for the book's cover. When the download finishes,
 * the callback shows the bitmap only if the view still carries that identity; otherwise it
 * recycles the bitmap. Callers fill the list from getListBook and must notify the adapter
 * themselves.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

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

public class AdapterBookShelfDetailItemRecycler extends RecyclerView.Adapter<AdapterBookShelfDetailItemRecycler.ViewHolder>{
    private Context context;
    private ArrayList<ModelBook> listBook;

    private AdapterView.OnItemClickListener onItemClick;
    private AdapterView.OnItemLongClickListener onItemLongClick;

    /**
     * Read once when the adapter is built. It is used as the size option for every cover download.
     */
    private int screenWidth;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomUiBookshelfItemV2 uiBook;
        /**
         * Written in onBindViewHolder and read by the click handlers. It always holds the last
         * bound position.
         */
        int position;

        public ViewHolder(CustomUiBookshelfItemV2 v) {
            super(v);
            uiBook = v;
            uiBook.setOnClickListener(this);
            uiBook.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The parent is passed as null and the id as 0, so listeners may only rely on the view
            // and the position.
            if (onItemClick != null)
                onItemClick.onItemClick(null, uiBook, position, 0);
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClick != null)
                onItemLongClick.onItemLongClick(null, uiBook, position, 0);
            // The long press is consumed even when no listener is set.
            return true;
        }
    }

    public AdapterBookShelfDetailItemRecycler(Context context){
        this.context = context;

        listBook = new ArrayList<ModelBook>();

        screenWidth = AppUtility.getScreenSize(context).x;
    }



    /**
     * Returns the live backing list. Changes to it are not shown until notifyDataSetChanged or a
     * similar call is made.
     */
    public ArrayList<ModelBook> getListBook(){
        return listBook;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick){
        this.onItemClick = onItemClick;
    }
    public void setOnItemLongClick(AdapterView.OnItemLongClickListener onItemLongClick){this.onItemLongClick = onItemLongClick;}

    @Override
    public AdapterBookShelfDetailItemRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomUiBookshelfItemV2 viewItem = new CustomUiBookshelfItemV2(parent.getContext());
        AdapterBookShelfDetailItemRecycler.ViewHolder vh = new AdapterBookShelfDetailItemRecycler.ViewHolder(viewItem);
        return vh;
    }

    @Override
    public void onBindViewHolder(final AdapterBookShelfDetailItemRecycler.ViewHolder holder, int position) {
        final CustomUiBookshelfItemV2 viewItem = holder.uiBook;

        ModelBook book = listBook.get(position);

        viewItem.setContent(book);
        holder.position = position;

        // Frees the previous book's cover right away. A recycled view then shows no stale cover
        // while the new download runs.
        viewItem.recycleBitmap();
        // This timestamp is the token the download callback compares. If the view is rebound
        // before the download ends, the token no longer matches and the bitmap is recycled.
        final long identity = System.currentTimeMillis();
        viewItem.setIdentity(identity);
        ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
            @Override
            public void onFinish(Bitmap bitmap, int returnCode) {
                // Only show the cover if the view was not rebound to another book meanwhile
                if (bitmap != null) {
                    if (viewItem.getIdentity() == identity)
                        viewItem.setBitmap(bitmap);
                    else
                        bitmap.recycle();
                }
            }
        };
        ImageDownloader imageDownloader = new ImageDownloader(book.CoverImageURL, context, onFinish);
        imageDownloader.setSizeOption(screenWidth, true);
        // The download is asynchronous, so onFinish runs later. By then the holder may already
        // have been rebound.
        imageDownloader.execute();
    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }
}
