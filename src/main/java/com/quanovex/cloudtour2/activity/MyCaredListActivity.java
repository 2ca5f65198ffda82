/*
 * Lists the users a given user cares about, page by page, in a pull-to-refresh list. The first
 * load or a pull down asks for page 1 with code 1300 and replaces the rows. A pull up asks for the
 * adapter's next page with code 1301 and appends. Both requests answer through httpClientSuccess
 * or httpClientError, which tell them apart by the code in t.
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
import com.quanovex.cloudtour2.adapter.FansListAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.List;

public class MyCaredListActivity extends AppCompatActivity implements
        PullToRefreshBase.OnRefreshListener2, HttpClient.HttpClientHandler {

    @InjectView(R.id.listView)
    AutoLoadRefreshListView mListView;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;

    FansListAdapter adapter;

    private int userId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cared_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleTextColor));
        setSupportActionBar(toolbar);
        // Must follow setContentView, since it looks up mListView and mProgress in the inflated
        // layout, and both are used just below.
        ButterKnife.inject(this);
        // A missing extra gives user id 0, which is still sent in every request.
        userId = getIntent().getIntExtra("userId", 0);
        adapter = new FansListAdapter(this, R.layout.item_fans_listview, null);
        // The empty view is allowed from the start, before any data arrives.
        adapter.setShowEmptyView(true);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        HttpService.myCaredList(1300, this, userId, 1);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item
                .getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.myCaredList(1300, this, userId, 1);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page to ask for comes from the adapter's own state.
        HttpService.myCaredList(1301, this, userId, adapter.getNextPage());

    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        // Both callbacks end the pull and hide the indicator. They also set PULL_FROM_START, which
        // leaves only pulling from the top of the list enabled in the pull-to-refresh library.
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
        // A null body or an unsuccessful one shows a toast and keeps the current rows.
        JsonResult jsonResult = (JsonResult) result.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        }
        if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(this, jsonResult.getMsg());
            return;
        }
        switch ((int) t) {
            case 1300: {
                List list = (List) jsonResult.getData();
                adapter.setList(list, true);
                break;
            }
            case 1301: {
                List list = (List) jsonResult.getData();
                // A null page is reported to the user as the end of the list.
                if (list == null) {
                    ToastUtils.showShort(this, "没有更多啦!");
                }
                adapter.addList(list, true);

                break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        // On failure no message is shown and the adapter keeps its rows.
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
    }
}
