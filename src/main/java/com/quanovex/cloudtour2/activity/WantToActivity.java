/*
 * Lists a user's "want to" tours page by page in a pull-to-refresh list. The user id comes from
 * the "userId" intent extra. onCreate requests page 1 and shows a loading indicator, while
 * pull-down and pull-up request page 1 again or the adapter's next page. Every response reaches
 * httpClientSuccess, which stops the refresh animation and hides the indicator before it replaces
 * or appends the adapter's rows by tag.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.adapter.FollowTourAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.List;

// 他「想」的行程
public class WantToActivity extends AppCompatActivity implements HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2 {
    @InjectView(R.id.listView)
    AutoLoadRefreshListView listView;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView progress;
    private int userId;
    private FollowTourAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_to);
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 0 is the default when the extra is missing and is treated as no user. The activity
        // closes before any request is made or the adapter is created.
        userId = getIntent().getIntExtra("userId", 0);
        if (userId == 0) {
            finish();
            return;
        }
        // Loads page 1. Tag 4401 (first load, pull-down) replaces the list; 4402 (pull-up) appends.
        HttpService.herWantTo(4401, this, userId, 1);
        // The adapter starts with null data and its empty view enabled, and it supplies the page
        // number for later pull-up loads.
        adapter = new FollowTourAdapter(this, R.layout.item_follow_tour_list, null);
        adapter.setShowEmptyView(true);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        // Refresh and indicator are reset before the result checks, so a null or unsuccessful
        // response does not leave them running.
        listView.onRefreshComplete();
        progress.setVisibility(View.GONE);
        JsonResult rst = (JsonResult) result.getResult();
        if (rst == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        } else if (!rst.isSuccess()) {
            ToastUtils.showShort(this, rst.getMsg());
            return;
        }
        switch ((Integer) tag) {
            case 4401:
                adapter.setList((List) rst.getData(), true);
                break;
            case 4402:
                adapter.addList((List) rst.getData(), true);
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        // A failed request only stops the animations; the list keeps its current rows.
        listView.onRefreshComplete();
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts at page 1 under tag 4401, so the list is replaced rather than
        // extended.
        HttpService.herWantTo(4401, this, userId, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number comes from adapter.getNextPage(), so paging follows what the adapter has
        // loaded so far.
        HttpService.herWantTo(4402, this, userId, adapter.getNextPage());
    }
}
