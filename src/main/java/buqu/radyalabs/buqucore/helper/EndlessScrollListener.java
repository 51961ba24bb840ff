package buqu.radyalabs.buqucore.helper;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled near its end. The first page is loaded by the
 * caller before this listener is set, so the first call asks for page 2; the next call waits
 * until the list has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, first visible 20, 6 visible, threshold 5: 31 >= 30 items, so the next page
        // is asked for.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // Set before onLoadMore, so a scroll event fired while onLoadMore runs doesn't ask
            // again.
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
