/*
 * Shows the orders of one item, chosen by the "bringId" extra, in four tabbed pages by order
 * state. Each page fragment gets its own copy of the same arguments. The activity keeps direct
 * references to all four fragments, so selecting a tab can call that page's refresh(). Tab
 * selection is observed through the indicator, which is bound to the pager.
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
import com.quanovex.cloudtour2.fragment.FinishedFragment;
import com.quanovex.cloudtour2.fragment.NeedSendFragment;
import com.quanovex.cloudtour2.fragment.NoPayFragment;
import com.quanovex.cloudtour2.fragment.SendFragment;

/**
 * 海带订单管理：一个海带的买家订单，按待付款、待发货、已发货、已签收分页显示。
 */
public class PurchasingManagerActivity extends AppCompatActivity {

    /**
     * Kept so onPageSelected can reach each page by index; the order matches the fragments array.
     */
    private NoPayFragment noPayFragment;
    private NeedSendFragment needSendFragment;
    private SendFragment sendFragment;
    private FinishedFragment finishedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasing_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle args = new Bundle();
        // A missing extra gives a bringId of 0.
        args.putInt("bringId", getIntent().getIntExtra("bringId", 0));
        noPayFragment = new NoPayFragment();
        needSendFragment = new NeedSendFragment();
        sendFragment = new SendFragment();
        finishedFragment = new FinishedFragment();
        Fragment[] fragments = new Fragment[]{noPayFragment, needSendFragment, sendFragment, finishedFragment};
        for (Fragment fragment : fragments) {
            // Each fragment gets its own Bundle copy, so no two pages share one arguments object.
            fragment.setArguments(new Bundle(args));
        }
        TitleFragmentPagerAdapter pagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(),
                new String[]{"待付款", "待发货", "已发货", "已签收"}, fragments);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Runs each time a tab is selected, so returning to a tab reloads its list.
                switch (position) {
                    case 0:
                        noPayFragment.refresh();
                        break;
                    case 1:
                        needSendFragment.refresh();
                        break;
                    case 2:
                        sendFragment.refresh();
                        break;
                    case 3:
                        finishedFragment.refresh();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
