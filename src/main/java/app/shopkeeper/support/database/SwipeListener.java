package app.shopkeeper.support.database;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a view into swipes, taps and long presses. A fling counts as a swipe when
 * it moves further sideways than up or down and beyond the touch slop: right to left is
 * onSwipeLeft, left to right is onSwipeRight.
 */
public abstract class SwipeListener implements View.OnTouchListener {
	public final GestureDetector gestureDetector;
	public final int touchSlop;

	public SwipeListener(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Without this the detector sees no later event of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onClicked();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				onLongClicked();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) <= touchSlop) {
					return false;
				}
				if (dx < 0) {
					onSwipeLeft();
				} else {
					onSwipeRight();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public abstract void onSwipeLeft();

	public abstract void onSwipeRight();

	public abstract void onClicked();

	public abstract void onLongClicked();
}
