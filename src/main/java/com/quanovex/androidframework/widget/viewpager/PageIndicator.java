/*
 * Page-change listener that can also be bound to a ViewPager, optionally at a start position, can
 * select an item, accepts a further page-change listener, and can be told to refresh when its data
 * changes.
 */
package com.quanovex.androidframework.widget.viewpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
