/*
 * A RecyclerView that lays its items out in a grid and sets the column count from its own measured
 * width every time it is measured.
 */
package buqu.radyalabs.buqucore.view.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import buqu.radyalabs.buqucore.R;

/** A grid with as many columns as books of R.dimen.store_book_width fit in its width. */
public class AutoFitRecyclerView extends RecyclerView {

	private final GridLayoutManager gridLayoutManager;
	private final int columnWidth;

	public AutoFitRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columnWidth = getResources().getDimensionPixelSize(R.dimen.store_book_width);
		gridLayoutManager = new GridLayoutManager(context, 1);
		setLayoutManager(gridLayoutManager);
	}

	public GridLayoutManager getGridLayoutManager() {
		return gridLayoutManager;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// The width is known only after super.onMeasure; a 1080 px view with 300 px books gets 3
		// columns, and a view narrower than one book still gets 1.
		gridLayoutManager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
	}
}
