package buqu.radyalabs.buqucore.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The caller loads page 1 itself,
 * so the first onLoadMore gets page 2; a page that adds nothing ends the loading.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 5;

	private int previousTotal = 0;
	/**
	 * Starts true so the first scroll only records the size of page 1, which the caller loaded.
	 */
	private boolean loading = true;
	private int current_page = 1;

	private LinearLayoutManager linearLayoutManager;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
		this.linearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = linearLayoutManager.getItemCount();
		int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

		// The page asked for last has arrived once the list grows.
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		// Near the end means at most VISIBLE_THRESHOLD items remain past the first visible one.
		// For example, with 20 items, 6 visible and the first visible at 9: 14 <= 14, so the next
		// page is asked for.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
			current_page++;
			onLoadMore(current_page);
			// Stays true until the list grows, so further scrolls don't ask again. A page that
			// adds nothing keeps it true for good.
			loading = true;
		}
	}

	/** Starts over from page 1, for a list that was cleared and refilled by its caller. */
	public void reset(int previousTotal, boolean loading) {
		// The caller passes the new list size and whether a load is already running.
		this.previousTotal = previousTotal;
		this.loading = loading;
		this.current_page = 1;
	}

	public abstract void onLoadMore(int current_page);
}
