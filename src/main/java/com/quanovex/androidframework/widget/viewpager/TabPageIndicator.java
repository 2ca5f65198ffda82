/*
 * A horizontally scrolling row of text tabs, one per adapter page, that both follows and drives a
 * ViewPager. notifyDataSetChanged rebuilds every tab from the adapter's titles, and from its icons
 * when the adapter is an IconPagerAdapter, then selects the remembered index again. setCurrentItem
 * moves the pager, marks the chosen tab as selected, and scrolls it toward the centre. The pager's
 * onPageSelected calls back into setCurrentItem, so tab clicks and swipes end in the same state.
 * Every page callback is forwarded to an optional outside listener.
 */
package com.quanovex.androidframework.widget.viewpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanovex.androidframework.utils.ConvertUtils;

/**
 * ViewPager的标签栏，每页一个标签，标签多时可横向滚动
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Called when the user taps the tab that is already selected.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * ColorStateList uses the first state set that matches. The selected colour must therefore
     * come first, with the empty set last as the default.
     */
    private static final ColorStateList TAB_COLOR = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF1E88E5, 0xFF666666});

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private OnTabReselectedListener tabReselectedListener;
    /**
     * Remembers the last requested index so that a rebuild can restore it, clamped to the new page
     * count.
     */
    private int selectedIndex;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tab index equals the page index, because tabs are added in page order and the
            // layout holds nothing else.
            int index = tabLayout.indexOfChild(v);
            // The current page is read before changing it, so a tap on the already-selected tab
            // can be recognised as a reselect.
            int old = viewPager.getCurrentItem();
            setCurrentItem(index);
            if (old == index && tabReselectedListener != null) {
                tabReselectedListener.onTabReselected(index);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the row to the full width when the tabs are few. Because each tab
        // has width 0 and weight 1, the tabs then share that width equally.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.tabReselectedListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again returns early, which avoids registering twice and
        // rebuilding. After an adapter change, call notifyDataSetChanged directly.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // Requires a pager to be set first.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // For example, at density 2 this gives 24px padding on the sides and 12px on the top and
        // bottom.
        int padding = ConvertUtils.dip2px(getContext(), 12);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setTextColor(TAB_COLOR);
            if (adapter instanceof IconPagerAdapter) {
                // Places the icon to the left of the text. A resource id of 0 shows no icon.
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
            }
            tab.setOnClickListener(tabClickListener);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Clamps after a shrink. For example, a stored index of 4 with 3 pages becomes 2, and 0
        // pages gives 0 with nothing selected.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        if (count > 0) {
            // This also moves the pager to the restored page.
            setCurrentItem(selectedIndex);
        }
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        // The index is stored before moving the pager. A page change makes the pager call
        // onPageSelected, which re-enters this method with the same item and repeats the same
        // selection.
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            final View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            if (i == item) {
                // Posting delays the scroll until after layout, so the tab's position and width
                // are measured. For example, a tab with left 300 and width 100 in a view 400 wide
                // scrolls to 150. HorizontalScrollView limits the target to its scroll range.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step when the user swipes between pages.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
