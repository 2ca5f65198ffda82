package com.quanovex.androidframework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanovex.androidframework.widget.viewpager.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    @Test
    public void tabsFollowThePagerAndItsPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> titles = new ArrayList<String>(Arrays.asList("行程", "第1天"));
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return titles.size();
            }

            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        indicator.setViewPager(pager);
        final List<String> events = new ArrayList<String>();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                events.add("selected " + position);
            }
        });
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            public void onTabReselected(int position) {
                events.add("reselected " + position);
            }
        });
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals("第1天", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList("selected 1", "reselected 1"), events);

        titles.add("第2天");
        pager.getAdapter().notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        indicator.setCurrentItem(2);
        assertEquals(3, tabs.getChildCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }
}
