/*
 * Shows four comment pages, one per content kind, in a swipeable pager with a tab strip above it;
 * the toolbar's home button closes the screen.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quanovex.androidframework.widget.viewpager.TabPageIndicator;
import com.quanovex.androidframework.widget.viewpager.TitleFragmentPagerAdapter;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.FollowTourCommentFragment;
import com.quanovex.cloudtour2.fragment.FootprintCommentFragment;
import com.quanovex.cloudtour2.fragment.PurchasingCommentFragment;
import com.quanovex.cloudtour2.fragment.TravelCommentFragment;

/**
 * 我的评论：游记、足迹、跟团游、海带四类评论各一页
 */
public class MyCommentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Titles and fragments are matched by index, so both arrays must keep the same order and
        // length: the first title labels the first fragment, and so on.
        TitleFragmentPagerAdapter pagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(),
                new String[]{"游记", "足迹", "跟团游", "海带"},
                new Fragment[]{new TravelCommentFragment(), new FootprintCommentFragment(),
                        new FollowTourCommentFragment(), new PurchasingCommentFragment()});
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // The tab strip is bound to the pager after the pager has its adapter, so its tabs mirror
        // the adapter's four pages.
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button closes this screen, and the call still falls through to the
            // superclass, whose result is returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
