/*
 * Shows the user's messages in a pull-to-refresh list: opening the screen or pulling down requests
 * page 1 under tag 4300, and pulling up requests adapter.getNextPage() under tag 4301.
 * httpClientSuccess replaces the adapter's rows for 4300 and appends them for 4301, and both
 * callbacks hide the progress bar and end the refresh animation. Tapping a row opens HtmlActivity
 * with the sub-map and type chosen by the row's articleType.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.DateUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener, HttpClient.HttpClientHandler{

    private static final int REQUEST_MESSAGE = 1000;
    private static final int GET_INFO = 1001;
    private Toolbar toolbar;
    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    private ProgressBar progressBar;

    /**
     * A REQUEST_MESSAGE message reloads page 1 under the same tag as a pull-down, so its reply
     * replaces the list.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REQUEST_MESSAGE:
                    HttpService.messageList(4300, MessageListActivity.this, 1);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        this.toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        setTitle("我的消息");
        initView();
    }

    private void initView() {
        // The adapter starts with no rows; the first 4300 reply fills it.
        this.adapter = new MessageAdapter(this,null);
        this.listView = (PullToRefreshListView) findViewById(R.id.refresh_listView);
        // BOTH turns on pull-down for a reload and pull-up for the next page.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnRefreshListener(this);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        this.progressBar = (ProgressBar)findViewById(R.id.loadingPb);

        // First-page request; the progress bar shown next is hidden again by whichever callback
        // answers.
        HttpService.messageList(4300,this,1);
        if(progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        // The spinner and refresh state are reset before the reply is inspected, so they clear
        // even when the result is null or unsuccessful.
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        JsonResult json = (JsonResult) result.getResult();
        // A null JsonResult shows the generic server error and leaves the list as it was.
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
            // An unsuccessful first page empties the list; a later page keeps the rows loaded.
            if ((Integer) tag == 4300) {
                this.adapter.setList(null,true);
            }
        } else if (json.isSuccess()) {
            switch ((Integer) tag) {
                case 4300:
                    List<Map> list = (List<Map>) json.getData();
                    // Page 1 replaces whatever the list held, so a pull-down after paging shows
                    // only the first page again.
                    adapter.setList(list,true);
                    break;
                case 4301:
                    List<Map> data = (List<Map>) json.getData();
                    // Later pages are appended after the rows already shown.
                    adapter.addList(data,true);
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        // A transport error keeps the current rows and only shows the error text.
        ToastUtils.showShort(this, result.getError());
        listView.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * listView点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> data = (Map<String, Object>)parent.getAdapter().getItem(position);
        if(data != null){
            // articleType picks the sub-map and the type extra: 1 sends travelData with "log", 2
            // stepData with "step", 3 routeData with "route", 4 bringData with "bring"; any other
            // value does nothing. Each case also passes the row's coverImg as imageUrl.
            int articleType = MapUtils.getInt(data, "articleType");
            switch (articleType){
                case 1:
                    Map<String, Object> travelData = (Map<String, Object>) MapUtils.get(data, "travelData");
                    Intent intent = new Intent(this,HtmlActivity.class);
                    // The cast requires the map from MapUtils.get to be Serializable; a missing
                    // sub-map passes through as a null extra.
                    intent.putExtra("data",(Serializable) travelData);
                    intent.putExtra("imageUrl",MapUtils.getString(data,"coverImg"));
                    intent.putExtra("type","log");
                    startActivity(intent);
                    break;
                case 2:
                    Map<String, Object> stepData = (Map<String, Object>) MapUtils.get(data, "stepData");
                    Intent intent2 = new Intent(this,HtmlActivity.class);
                    intent2.putExtra("type","step");
                    intent2.putExtra("data",(Serializable) stepData);
                    intent2.putExtra("imageUrl",MapUtils.getString(data,"coverImg"));
                    startActivity(intent2);
                    break;
                case 3:
                    Map<String, Object> routeData = (Map<String, Object>) MapUtils.get(data, "routeData");
                    Intent intent3 = new Intent(this,HtmlActivity.class);
                    intent3.putExtra("data",(Serializable) routeData);
                    intent3.putExtra("imageUrl",MapUtils.getString(data,"coverImg"));
                    intent3.putExtra("type","route");
                    startActivity(intent3);
                    break;
                case 4:
                    Map<String, Object> bringData = (Map<String, Object>) MapUtils.get(data, "bringData");
                    Intent intent4 = new Intent(this,HtmlActivity.class);
                    intent4.putExtra("data",(Serializable) bringData);
                    intent4.putExtra("imageUrl",MapUtils.getString(data,"coverImg"));
                    intent4.putExtra("type","bring");
                    startActivity(intent4);
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.messageList(4300,this,1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number comes from the adapter's own paging state, and tag 4301 makes the reply
        // append rather than replace.
        int nextPage = adapter.getNextPage();
        HttpService.messageList(4301,this,nextPage);
    }

    class MessageAdapter extends CommonAdapter<Map>{

        public MessageAdapter(Context context, List<Map> list) {
            super(context, R.layout.message_list_item, list);
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map item) {
            // createTime is shown through DateUtils.niceTime, while content is set on the TextView
            // as received.
            long createTime = MapUtils.getLong(item, "createTime");
            TextView textView = (TextView) wrapper.getView(R.id.content);
            textView.setText(MapUtils.getString(item,"content"));
            wrapper.setText(R.id.time, DateUtils.niceTime(createTime));
        }
    }
}
