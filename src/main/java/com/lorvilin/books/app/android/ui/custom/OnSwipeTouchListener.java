/*
 * Feeds each touch event to a GestureDetector and maps its taps and horizontal flings onto four
 * hook methods that are empty here, so a subclass overrides those it needs.
 */
package com.lorvilin.books.app.android.ui.custom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal swipes, single taps and double taps on a view. The touch events still reach
 * the view, so it keeps scrolling, selecting text and zooming.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels and velocity in pixels per second, each of which must be strictly
     * exceeded.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSingleTap() {
    }

    public void onDoubleTap() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only once a second tap is ruled out, so a double tap does
            // not also call onSingleTap.
            onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The qualified call reaches the outer class's hook, not this listener's own
            // onDoubleTap of the same name.
            OnSwipeTouchListener.this.onDoubleTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Only mainly horizontal flings that are long and fast enough count as swipes.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // Example: a fling from x=300 to x=120 while y moves 40 gives diffX=-180, which
                // beats both |diffY| and 100, so at more than 100 px/s it is reported as a left
                // swipe.
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
