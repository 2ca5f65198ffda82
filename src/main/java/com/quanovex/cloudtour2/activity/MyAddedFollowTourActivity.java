/*
 * Shows the tours the user takes part in, as a pull-to-refresh list. Creation and every pull send
 * the same request, tagged with code 4200. The reply comes back to httpClientSuccess or
 * httpClientError of this activity, which was passed in as the handler, with that code as t. The
 * adapter starts with no rows and is filled only by a successful response.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.adapter.FollowTourAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.List;

public class MyAddedFollowTourActivity extends AppCompatActivity implements HttpClient.HttpClientHandler {
    private FollowTourAdapter adapter;
    private AutoLoadRefreshListView listView;
    private AVLoadingIndicatorView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_added_follow_tour);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        listView = (AutoLoadRefreshListView) findViewById(R.id.listView);
        progress = (AVLoadingIndicatorView) findViewById(R.id.progress);
        // Starts with a null list, and rows come only from a successful response, which replaces
        // them.
        adapter=new FollowTourAdapter(this,R.layout.item_follow_tour_list,null);
        listView.setAdapter(adapter);
        // The list has no pages, so a pull from either end loads it whole again.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                HttpService.MyParticipateRoute(4200, MyAddedFollowTourActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                HttpService.MyParticipateRoute(4200, MyAddedFollowTourActivity.this);
            }
        });
        // First load; the indicator shown just after is hidden by whichever callback answers.
        HttpService.MyParticipateRoute(4200,this);
        progress.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item
                .getItemId()){
            // The toolbar's home arrow closes the screen, and the item still goes on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        // Every response, even a failed one, first ends the loading state: dialog, pull and
        // indicator. Turning on the empty view only now keeps it from showing while the first load
        // runs. Mode.BOTH lets the list be pulled from either end from here on.
        MyProgressDialog.stopProgressDialog();
        adapter.setShowEmptyView(true);
        listView.onRefreshComplete();
        progress.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // A missing body counts as a server error, and a body flagged unsuccessful shows its own
        // message; either way the rows stay as they were.
        JsonResult jsonResult = (JsonResult) result.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(MyAddedFollowTourActivity.this,R.string.serverError);
            return;
        }
        if (!jsonResult.isSuccess()){
            ToastUtils.showShort(MyAddedFollowTourActivity.this,jsonResult.getMsg());
            return;
        }
        // t is the request code given to HttpService, unboxed to int, and 4200 replaces the whole
        // list with the returned data.
        switch ((int) t){
            case 4200:
                adapter.setList((List) jsonResult.getData(), true);
                break;
            case 4201:
                adapter.addList((List) jsonResult.getData(), true);
                break;
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        // The loading indicator is hidden and the pull ended. The adapter keeps its current rows.
        listView.onRefreshComplete();
        progress.setVisibility(View.GONE);
    }

}
