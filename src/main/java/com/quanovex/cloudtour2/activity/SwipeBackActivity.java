/*
 * Base activity that finishes when a touch starts in the left sixth of the window and ends far
 * enough to the right.
 */
package com.quanovex.cloudtour2.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * 从屏幕左边缘向右滑动关闭界面
 */
public class SwipeBackActivity extends AppCompatActivity {
    private float downX = -1, downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int width = getWindow().getDecorView().getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只有从左边缘开始的滑动才关闭界面
                downX = ev.getX() < width / 6 ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // Example for a 1080-px-wide window: the touch must start at x < 180. A drag from
                // (100, 500) to (500, 600) gives dx 400, which is more than 360 and more than 2 ×
                // 100, so the activity closes.
                if (downX >= 0 && dx > width / 3 && dx > 2 * Math.abs(ev.getY() - downY)) {
                    downX = -1;
                    // Children get CANCEL instead of UP, so the lift does not complete a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    finish();
                    overridePendingTransition(0, android.R.anim.slide_out_right);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
