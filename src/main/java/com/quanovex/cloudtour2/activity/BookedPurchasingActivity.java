/*
 * Shows the user's orders in four tabs, from awaiting payment to signed for, each backed by its
 * own fragment in a ViewPager. Selecting a tab refreshes that tab's fragment. A broadcast receiver
 * is registered in onCreate and removed in onDestroy; when a payment broadcast reports code "0",
 * it refreshes the unpaid and paid tabs. The two getters expose the unpaid and paid pages to other
 * code.
 */
package com.quanovex.cloudtour2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.viewpager.TabPageIndicator;
import com.quanovex.androidframework.widget.viewpager.TitleFragmentPagerAdapter;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.fragment.FinishedFragment;
import com.quanovex.cloudtour2.fragment.NoPayFragment;
import com.quanovex.cloudtour2.fragment.PayedFragment;
import com.quanovex.cloudtour2.fragment.SendFragment;

import java.util.List;

public class BookedPurchasingActivity extends AppCompatActivity implements HttpClient.HttpClientHandler {


    TabPageIndicator indicator;
    TitleFragmentPagerAdapter pagerAdapter;


    private FinishedFragment finishedFragment;
    private SendFragment sendFragment;
    private NoPayFragment noPayFragment;

    /**
     * Returns the page actually placed in the pager, which after recreation may be the restored
     * fragment rather than a new instance.
     */
    public NoPayFragment getNoPayFragment() {
        return noPayFragment;
    }

    public PayedFragment getPayedFragment() {
        return payedFragment;
    }

    private PayedFragment payedFragment;
    PayReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_purchasing);
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        initFragment();
        // Registered after initFragment, so the fields the receiver refreshes are already set. The
        // unregister call in onDestroy must stay paired with this one.
        receiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quanovex.cloudtour.PayBroadCast");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * The page that the fragment manager restored when the screen was recreated (under the tag
     * FragmentPagerAdapter gives it), else the new one; the fields must point at the pages shown.
     */
    private <T extends Fragment> T page(int position, T fragment) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return restored != null ? (T) restored : fragment;
    }

    private void initFragment() {
        // The positions here must match the title order and the indices page() looks up. Each
        // field then holds the fragment the pager will show, so the refresh calls below reach a
        // displayed page.
        noPayFragment = page(0, new NoPayFragment());
        payedFragment = page(1, new PayedFragment());
        sendFragment = page(2, new SendFragment());
        finishedFragment = page(3, new FinishedFragment());
        // Titles and fragments are parallel arrays: index i of one labels index i of the other.
        pagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), new String[]{
                "待付款", "待发货", "已发货", "已签收"}, new Fragment[]{noPayFragment, payedFragment, sendFragment, finishedFragment});

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each selection refreshes the page just shown, so a tab's list reloads every time
                // that tab is opened.
                switch (position) {
                    case 0:
                        noPayFragment.refresh();
                        break;
                    case 1:
                        payedFragment.refresh();
                        break;
                    case 2:
                        sendFragment.refresh();
                        break;
                    case 3:
                        finishedFragment.refresh();
                        break;
                    default:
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
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

            @Override
            public void onTabReselected(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {

        // A null body shows a server error and a failed one shows its message. Only successful
        // replies reach the tag switch.
        JsonResult json = (JsonResult) httpResult.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            switch ((Integer) t) {
                case 3600:
                    List list = (List) json.getData();
                    break;

            }

        }

    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        // Every failed request shows the same generic error toast.
        ToastUtils.showShort(this, "错误");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * Listens for the payment broadcast. Code "0" refreshes the unpaid and paid tabs, and any
     * other code shows a failure toast.
     */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing code extra gives null, which fails the "0" check and so shows the
                // failure toast.
                String code = intent.getStringExtra("code");
                if ("0".equals(code)) {
                    if (noPayFragment != null) {
                        noPayFragment.refresh();
                    }
                    if (payedFragment != null) {
                        payedFragment.refresh();
                    }

                } else {
                    ToastUtils.showShort(context, "支付失败");
                }
            }
        }
    }
}
