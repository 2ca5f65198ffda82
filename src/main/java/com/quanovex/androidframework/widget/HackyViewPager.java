/*
 * A ViewPager that catches IllegalArgumentException from its touch handling and reports the event
 * as not handled, so the exception never reaches the caller.
 */
package com.quanovex.androidframework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可缩放图片放在ViewPager中时，多点触控会抛出IllegalArgumentException(pointerIndex out of range)，这里忽略它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not intercept, which leaves the gesture with
            // the child view.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false drops this one event for the pager, and later events are handled as
            // usual.
            return false;
        }
    }
}
