/*
 * Shows a paged, pull-to-refresh list of goods loaded through HttpService.productList and returns
 * the chosen item to the caller. Each request carries a tag that the callbacks get back as t: 3000
 * asks for page 1 and replaces the list, and 3001 asks for the adapter's next page and appends it.
 * A receiver registered in onCreate and removed in onDestroy reloads page 1 whenever the
 * goods-added broadcast arrives. Tapping a row returns its Map in the "data" extra with RESULT_OK
 * and finishes.
 */
package com.quanovex.cloudtour2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 选择商品：分页列出商品，点选一件后把它放在 "data" 中返回；新增的商品由 AddGoodsActivity 的广播带回。
 */
public class SelectGoodsActivity extends AppCompatActivity implements HttpClient.HttpClientHandler,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    AutoLoadRefreshListView mListView;
    GoodsAdapter adapter;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    GoodsAddedReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mListView = (AutoLoadRefreshListView) findViewById(R.id.listView);
        // Starts with a null list; the first page comes from the request at the end of onCreate.
        adapter = new GoodsAdapter(this, null);
        adapter.setShowEmptyView(true);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);

        receiver = new GoodsAddedReceiver();
        registerReceiver(receiver, new IntentFilter("com.quanovex.cloudtour.goodsAddedBroadCast"));

        // Tag 3000 with page 1 is a full reload; httpClientSuccess replaces the adapter's list for
        // this tag.
        HttpService.productList(3000, this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_goods, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.addGoodsMenu:
                startActivity(new Intent(this, AddGoodsActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are Map items. A null item does nothing and leaves the screen open.
        Map map = (Map) parent.getAdapter().getItem(position);
        if (map != null) {
            Intent intent = new Intent();
            // The Map goes into the result Intent as a Serializable extra, so the values it holds
            // must be serializable too.
            intent.putExtra("data", (Serializable) map);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.productList(3000, this, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The adapter supplies the page number. Tag 3001 makes the result get appended rather than
        // replacing the list.
        HttpService.productList(3001, this, adapter.getNextPage());
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        // Ends the refresh indicator before any check, so it also stops when the server reports a
        // failure.
        mListView.onRefreshComplete();
        JsonResult json = (JsonResult) result.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else if ((Integer) t == 3000) {
            adapter.setList((List<Map>) json.getData(), true);
        } else {
            adapter.addList((List<Map>) json.getData(), true);
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        // Only stops the refresh indicator; the rows already shown stay in place.
        mListView.onRefreshComplete();
    }

    class GoodsAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1 with the replace tag, so a newly added item appears in a fresh
            // list.
            HttpService.productList(3000, SelectGoodsActivity.this, 1);
        }
    }

    public class GoodsAdapter extends CommonAdapter<Map> {

        public GoodsAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_select_goods, list);
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map item) {
            SimpleDraweeView image = (SimpleDraweeView) wrapper.getView(R.id.image);
            // The same "/200,200" suffix is added to the user's head path in UserCenterFragment.
            image.setImageURI(Uri.parse(MapUtils.getString(item, "mainImg") + "/200,200"));
            wrapper.setText(R.id.goods_name, MapUtils.getString(item, "cnName"));
        }
    }
}
