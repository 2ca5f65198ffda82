/*
 * Fragment pager adapter that pairs a list of fragments with a list of tab titles, taken either as
 * arrays or as lists. getCount reports zero unless both lists are non-null and non-empty;
 * otherwise it reports the fragment count. getItem and getPageTitle index straight into the lists
 * by position.
 */
package com.quanovex.androidframework.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public class TitleFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    public TitleFragmentPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        // A null or empty array leaves the field null, which isEmpty treats the same as an empty
        // list, so getCount returns 0.
        if (titles != null && titles.length > 0) {
            this.titles = Arrays.asList(titles);
        }
        if (fragments != null && fragments.length > 0) {
            this.fragments = Arrays.asList(fragments);
        }
    }

    public TitleFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    private boolean isEmpty() {
        return (this.titles == null || this.titles.isEmpty()) || (this.fragments == null || this.fragments.isEmpty());
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when there are at least as many titles as fragments: 3 titles over
        // 2 fragments gives titles.get(position), while 2 titles over 3 fragments gives an empty
        // title for every page.
        return this.titles.size() >= this.fragments.size() ? this.titles.get(position) : "";
    }
}
