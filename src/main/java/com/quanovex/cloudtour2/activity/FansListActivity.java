/*
 * Lists the fans of the user whose id arrives in the "userId" extra, loaded page by page from the
 * server into a pull-to-refresh list. onCreate requests page 1 with tag 1200 and shows the loading
 * indicator. Pulling down repeats that request, while pulling up asks for the adapter's next page
 * with tag 1201. Both callbacks end the refresh gesture, put the list back in pull-from-start mode
 * and hide the indicator. On success, tag 1200 replaces the list and tag 1201 appends to it.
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
import java.util.Map;

public class FansListActivity extends AppCompatActivity implements HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2 {

    @InjectView(R.id.listView)
    AutoLoadRefreshListView mListView;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;
    private int userId;
    FansListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        ButterKnife.inject(this);
        // A missing extra gives 0, which is still sent as the user id in every request.
        userId = getIntent().getIntExtra("userId",0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleTextColor));
        setSupportActionBar(toolbar);

        adapter = new FansListAdapter(this,R.layout.item_fans_listview,null);
        adapter.setShowEmptyView(true);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);

        HttpService.fansList(1200,this,userId,1);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        // Done before the result is checked, so a failed or empty reply still stops the refresh
        // animation and hides the spinner.
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
        JsonResult jsonResult = (JsonResult) httpResult.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(this, R.string.serverError);
        }else{
            if(!jsonResult.isSuccess()){
                ToastUtils.showShort(this,jsonResult.getMsg());
            }else{
                List<Map> list;
                switch ((Integer)t){

                    case 1200://首次加载粉丝列表
                        list = (List<Map>) jsonResult.getData();
                        adapter.setList(list,true);
                        break;
                    case 1201://上拉加载更多粉丝
                        list = (List<Map>) jsonResult.getData();
                        // A null data field shows the no-more notice; addList is still called with
                        // it afterwards.
                        if(list == null){
                            ToastUtils.showShort(this,"没有更多啦!");
                        }
                        adapter.addList(list,true);
                        break;
                    default:break;
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        // Only the list and spinner state are reset here; unlike the success path, no message is
        // shown.
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.fansList(1200,this,userId,1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page number is taken from the adapter, and tag 1201 makes the reply append to
        // the list rather than replace it.
        HttpService.fansList(1201,this,userId,adapter.getNextPage());
    }
}
