package buqu.radyalabs.buqucore.helper.page;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal swipes on a view: it becomes the view's touch listener, and a finger that
 * moves at least MIN_DISTANCE px sideways, more than up or down, is one swipe.
 */
public class SwipeDetector implements View.OnTouchListener {

	public enum SwipeTypeEnum {
		RIGHT_TO_LEFT, LEFT_TO_RIGHT
	}

	public interface onSwipeEvent {
		void SwipeEventDetected(View v, SwipeTypeEnum swipeType);
	}

	private static final int MIN_DISTANCE = 100;
	private final View view;
	private onSwipeEvent swipeEventListener;
	private float downX, downY;

	public SwipeDetector(View v) {
		view = v;
		// Replaces any touch listener the view already had.
		view.setOnTouchListener(this);
	}

	public SwipeDetector setOnSwipeListener(onSwipeEvent listener) {
		swipeEventListener = listener;
		return this;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// Consuming DOWN is what makes the view deliver the UP that follows.
				return true;
			case MotionEvent.ACTION_UP:
				float deltaX = event.getX() - downX;
				// For example, 150 px left and 80 px down is a right-to-left swipe, while 90 px
				// sideways is too short.
				if (Math.abs(deltaX) >= MIN_DISTANCE && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
					if (swipeEventListener != null) {
						swipeEventListener.SwipeEventDetected(view, deltaX < 0 ? SwipeTypeEnum.RIGHT_TO_LEFT : SwipeTypeEnum.LEFT_TO_RIGHT);
					}
					// A detected swipe is consumed even when no listener is set.
					return true;
				}
				// Too short or too vertical, so the event is left unconsumed.
				return false;
		}
		return false;
	}
}
