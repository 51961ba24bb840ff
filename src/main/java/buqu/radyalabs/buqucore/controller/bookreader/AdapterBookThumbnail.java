/*
 * Shows one thumbnail cell per book page in a RecyclerView, with the page count taken from the
 * BookDownloadManager. Each created holder is recorded in a list. Binding clears the cell's old
 * bitmap, sets its page number and bookmark marker, and then hands the cell to the manager to load
 * its thumbnail. The highlight is tracked by activePosition and activeThumbnail. setActivePosition
 * takes effect only at the next bind, while setActiveView moves the highlight at once among
 * existing holders. Taps are forwarded to the OnItemClickListener with the cell's page position.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import buqu.radyalabs.buqucore.helper.page.BookDownloadManager;

import java.util.ArrayList;

public class AdapterBookThumbnail extends RecyclerView.Adapter<AdapterBookThumbnail.ViewHolder> {

    private Context context;
    private AdapterView.OnItemClickListener onItemClick;
    /**
     * Every holder ever created is kept here and never removed, so setActiveView can scan cells
     * the RecyclerView has not rebound.
     */
    private ArrayList<ViewHolder> listViewThumbnail;
    private BookDownloadManager bookDownloadManager;
    private FragmentBookPage.BookSource bookSource;
    /**
     * The page index to highlight when its cell is bound; it is 0 until setActivePosition is
     * called.
     */
    private int activePosition;
    /**
     * The holder currently drawn with the selected frame; it is turned off before another holder
     * takes the highlight.
     */
    private ViewHolder activeThumbnail;

    public AdapterBookThumbnail(Context context, BookDownloadManager bookDownloadManager, AdapterView.OnItemClickListener onItemClick, FragmentBookPage.BookSource bookSource) {
        this.context = context;
        this.bookDownloadManager = bookDownloadManager;
        this.onItemClick = onItemClick;
        this.listViewThumbnail = new ArrayList<>();
        this.bookSource = bookSource;
    }

    @Override
    public AdapterBookThumbnail.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomUiThumbnailItem customUiThumbnailItem = new CustomUiThumbnailItem(context);
        ViewHolder vh = new ViewHolder(customUiThumbnailItem, onItemClick);
        listViewThumbnail.add(vh);
        return vh;
    }

    public void setActivePosition(int activePosition) {
        this.activePosition = activePosition;
    }

    @Override
    public void onBindViewHolder(AdapterBookThumbnail.ViewHolder holder, int position) {
        // Frees the bitmap left from the page this holder showed before, so a reused cell starts
        // blank while the new thumbnail loads.
        holder.uiThumbnailItem.recycleBitmap();
        // The page position is set before the cell reaches the manager, so the cell reports the
        // new page through getPagePosition.
        holder.uiThumbnailItem.setPosition(position);
        holder.uiThumbnailItem.setBookmark(bookSource.isBookmark(position));
        bookDownloadManager.loadThumbnailHolder(holder.uiThumbnailItem);
        // For example, with activePosition 3, binding page 3 moves the highlight to this holder.
        // Any other page is drawn unselected, which also clears a reused holder that was
        // highlighted.
        if (activePosition == position) {
            if (activeThumbnail != null) {
                activeThumbnail.uiThumbnailItem.setActive(false);
            }
            activeThumbnail = holder;
            activeThumbnail.uiThumbnailItem.setActive(true);
        } else {
            holder.uiThumbnailItem.setActive(false);
        }
    }

    @Override
    public int getItemCount() {
        return bookDownloadManager.getSize();
    }

    /**
     * This highlights the bound holder showing the page. If no holder currently shows it, nothing
     * changes and the old highlight stays. A holder in the recycle pool keeps its old page but has
     * no adapter position, so it is never taken.
     */
    public void setActiveView(int position) {
        // activePosition is not changed here, so a later bind still highlights whatever
        // setActivePosition last stored.
        for (ViewHolder item : listViewThumbnail) {
            if (item.getAdapterPosition() == position) {
                if (activeThumbnail != null) {
                    activeThumbnail.uiThumbnailItem.setActive(false);
                }
                activeThumbnail = item;
                activeThumbnail.uiThumbnailItem.setActive(true);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomUiThumbnailItem uiThumbnailItem;
        private AdapterView.OnItemClickListener onPosClick;

        public ViewHolder(CustomUiThumbnailItem v, AdapterView.OnItemClickListener onPosClick) {
            super(v);
            uiThumbnailItem = v;
            uiThumbnailItem.setOnClickListener(this);
            this.onPosClick = onPosClick;
        }

        @Override
        public void onClick(View v) {
            // Passes the page index set by setPosition, not the adapter position, with a null
            // parent and an id of 0.
            onPosClick.onItemClick(null, uiThumbnailItem, uiThumbnailItem.getPosition(), 0);
        }
    }
}
