/*
 * A ViewPager that, while paging is off, neither handles nor intercepts touches, so swipes do
 * nothing and touches reach the pages' own views.
 */
package buqu.radyalabs.buqucore.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off, so only setCurrentItem changes the page. */
public class BuquViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public BuquViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The check short-circuits: with paging off, the pager's own touch handling never runs and
		// the event is left unconsumed.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
