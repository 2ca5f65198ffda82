/*
 * Shows a paged server list of purchasing offers, lets the user tick any number of them, and hands
 * the ticked entries back to the calling screen. onCreate wires the list to an inner adapter and
 * listeners, takes the earlier selection from the intent extra "data", and asks for page 1.
 * Answers come back through httpClientSuccess or httpClientError, keyed by the integer tag sent
 * with each request. The adapter reads the shared selectList to draw check states, and item clicks
 * edit that same list.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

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
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectPurchasingActivity extends AppCompatActivity implements
        HttpClient.HttpClientHandler,
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2{
    @InjectView(R.id.listView)
    AutoLoadRefreshListView mListView;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;

    SelectPurchasingAdapter adapter;

    /**
     * Holds the ticked rows as Map objects; membership uses Map.equals, so an entry carried in
     * from the intent counts as ticked when its contents equal a server row's.
     */
    private List selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_purchasing);
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adapter = new SelectPurchasingAdapter(this, null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);

        // Replaces the empty default list with whatever the caller passed as "data", so earlier
        // picks stay ticked when the screen opens.
        selectList = (List) getIntent().getSerializableExtra("data");

        // Tag 500 with page 1 means a fresh load; the tag comes back as the first argument of the
        // callbacks.
        HttpService.selectBringList(500, this,
                null, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_purchasing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.commit:
                Intent intent = new Intent();
                // The cast is needed for putExtra; the caller reads the picks back from the same
                // "data" key along with RESULT_OK.
                intent.putExtra("data", (Serializable) selectList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T object, HttpResult<T> response) {
        // Whatever the outcome, the refresh spinner and the loading indicator are cleared and
        // pulling is set back to start-only.
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        JsonResult jsonResult = (JsonResult) response.getResult();
        if (null == jsonResult) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(this, jsonResult.getMsg());
        } else {
            // The tag picks how rows are merged: 500 (first load or pull down) replaces them, 501
            // (pull up) appends the next page to what is shown.
            switch ((Integer)object) {
                case 500:
                    adapter.setList((List) jsonResult.getData(), true);
                    break;

                case 501:
                    adapter.addList((List) jsonResult.getData(), true);
                    break;
            }
        }

    }

    @Override
    public <T> void httpClientError(T object, HttpResult<T> response) {
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        // Same reset as on success, but no message is shown and the rows stay as they were.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map map = (Map) parent.getAdapter().getItem(position);
        if (map != null) {
            // Clicking toggles the row: present in selectList means remove, absent means add;
            // notifyDataSetChanged then redraws so convert swaps the check icons.
            if (selectList.contains(map)) {
                selectList.remove(map);
            } else {
                selectList.add(map);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.selectBringList(500, this,
                null, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the adapter's next page under tag 501 so the answer is appended rather than
        // replacing the rows.
        HttpService.selectBringList(501, this,
                null, adapter.getNextPage());
    }

    /**
     * Inner, not static, so convert can read the activity's selectList while drawing each row.
     */
    public class SelectPurchasingAdapter extends CommonAdapter<Map> {
        private Context context;

        public SelectPurchasingAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_select_purchasing_list, list);
            this.context = context;
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map item) {
            SimpleDraweeView image = (SimpleDraweeView) wrapper.getView(R.id.image);
            SimpleDraweeView userPhoto = (SimpleDraweeView) wrapper.getView(R.id.user_photo);
            ImageView imageNormal = (ImageView) wrapper.getView(R.id.image_normal);
            ImageView imageChecked = (ImageView) wrapper.getView(R.id.image_checked);
            ImageView gender = (ImageView) wrapper.getView(R.id.gender);

            // Exactly one of the two icons is shown: checked for rows in selectList, normal
            // otherwise.
            if (selectList.contains(item)) {
                imageNormal.setVisibility(View.GONE);
                imageChecked.setVisibility(View.VISIBLE);
            } else {
                imageNormal.setVisibility(View.VISIBLE);
                imageChecked.setVisibility(View.GONE);
            }

            // A size suffix is added to each image path, e.g. "img/a" becomes "img/a/400,400"; the
            // user photo gets "/200,200".
            image.setImageURI(Uri.parse(MapUtils.getString(item, "goodsMainImg") + "/400,400"));
            userPhoto.setImageURI(Uri.parse(MapUtils.getString(item, "headPath") + "/200,200"));

            wrapper.setText(R.id.user_name, MapUtils.getString(item, "name"));
            wrapper.setText(R.id.goods_name, MapUtils.getString(item, "title"));
            // Label and value are joined with a space, so a goodsCount of 3 reads as the label
            // then " 3"; the price format has no space, giving "RMB ¥25" for 25.
            wrapper.setText(R.id.goods_num, String.format("%s %s", "数量x", MapUtils.getString(item, "goodsCount")));
            wrapper.setText(R.id.booked_num, String.format("%s %s", "已预定x", MapUtils.getString(item, "reserveCount")));
            wrapper.setText(R.id.goods_price, String.format("%s%s", "RMB ¥", MapUtils.getString(item, "goodsPrice")));

            // The "sex" value picks one of two icons.
            switch (MapUtils.getString(item, "sex")) {
                case "男":
                    gender.setImageResource(R.mipmap.icon_man);
                    break;

                case "女":
                    gender.setImageResource(R.mipmap.icon_female);
                    break;
            }
        }
    }
}
