/*
 * Contract for pager adapters that supply a page count and an icon resource id for each position.
 */
package com.quanovex.androidframework.widget.viewpager;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
