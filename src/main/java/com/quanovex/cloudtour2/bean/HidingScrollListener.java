/*
 * Touch listener that tracks vertical finger movement by raw screen Y. It calls onHide after more
 * than 15 pixels upward while shown, and onShow after more than 15 downward while hidden;
 * subclasses supply both.
 */
package com.quanovex.cloudtour2.bean;

import android.view.MotionEvent;
import android.view.View;

public abstract class HidingScrollListener implements View.OnTouchListener {
    private int lastY;
    /**
     * Sum of this gesture's movement in the current toggle direction, cleared on finger up and on
     * each toggle.
     */
    private int moveDistance = 0;
    private boolean isVisible = true;
    private int downY;


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_UP:
                moveDistance = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // accumulate movement in the hiding/showing direction and toggle past a threshold
                int offsetY = (int) event.getRawY() - lastY;
                // The check runs before this move's offset is added, so the toggle fires on the
                // following move event. For example, moves of -10 then -10 reach -20, and the
                // third move event hides.
                if (isVisible && moveDistance < -15) {
                    moveDistance = 0;
                    isVisible = false;
                    onHide();
                }
                if (!isVisible && moveDistance > 15) {
                    moveDistance = 0;
                    isVisible = true;
                    onShow();
                }
                if ((isVisible && offsetY < 0) || (!isVisible && offsetY > 0)) {
                    moveDistance += offsetY;
                }
                lastY = (int) event.getRawY();
                break;

        }

        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }


    public abstract void onHide();

    public abstract void onShow();

}
