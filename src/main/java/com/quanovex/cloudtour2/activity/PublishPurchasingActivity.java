/*
 * Screen for publishing a purchasing offer for one goods item: the user picks start and end dates
 * in a date dialog, a country and city in LocationPoiActivity, and one goods item in
 * SelectGoodsActivity. Picker results come back through onActivityResult into locationMap and the
 * adapter's one-item list. The commit menu item validates with check(), reads price and counts
 * from the goods row, and posts everything under request tag 1502. The HTTP callbacks close the
 * progress dialog, and on success the screen broadcasts the publish action and finishes.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 发布海带
 */

public class PublishPurchasingActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {
    /**
     * Request code for the location picker; onActivityResult matches it to read the "location"
     * extra.
     */
    private final int REQUEST_LOCATION = 1001;
    /**
     * Request code for the goods picker; onActivityResult matches it to read the "data" extra.
     */
    private final int SELECT_GOODS = 1000;
    @InjectView(R.id.title)
    EditText mTitle;
    @InjectView(R.id.start_time)
    EditText mStartTime;
    @InjectView(R.id.end_time)
    EditText mEndTime;
    @InjectView(R.id.area)
    EditText mArea;
    @InjectView(R.id.add_goods)
    LinearLayout mAddGoods;
    @InjectView(R.id.purchasingList)
    ListView mPurchasingList;
    @InjectView(R.id.start_time_btn)
    LinearLayout mStartTimeBtn;
    @InjectView(R.id.end_time_btn)
    LinearLayout mEndTimeBtn;
    @InjectView(R.id.area_btn)
    LinearLayout mAreaBtn;


    /**
     * Epoch milliseconds of the last accepted start date, 0 until one is picked.
     */
    long startTime;
    long endTime;

    private GoodsListAdapter adapter;
    /**
     * Backing list for the adapter; it is cleared before each new goods pick, so it holds at most
     * one map.
     */
    private List dataList = new ArrayList();

    /**
     * Country and city chosen in LocationPoiActivity. It stays null until a location result
     * arrives, and commit reads its ids and names.
     */
    private Map locationMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_purchasing);
        // Must follow setContentView, since the ids are looked up in that layout; the listeners
        // below rely on the injected fields.
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mStartTimeBtn.setOnClickListener(this);
        mEndTimeBtn.setOnClickListener(this);
        mAreaBtn.setOnClickListener(this);
        mArea.setOnClickListener(this);
        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        mAddGoods.setOnClickListener(this);
        // Starts with a null list, which check() counts as no goods chosen.
        adapter = new GoodsListAdapter(this, null);
        mPurchasingList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_published_purchasing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
                finish();
                break;
            }
            case R.id.commit:{
                if (check()) {
                    Map args = new HashMap();
                    // Reads the entered values from the first visible row. With at most one goods
                    // item this is that item's row, so the row must be laid out for getChildAt(0)
                    // to return it.
                    View first = mPurchasingList.getChildAt(0);
                    EditText price = (EditText)first.findViewById(R.id.price);
                    EditText limitCount = (EditText)first.findViewById(R.id.limit_num);
                    EditText allCount = (EditText)first.findViewById(R.id.total_num);
                    if (StringUtils.isBlank(price.getText().toString()) || StringUtils.isBlank(limitCount.getText().toString()) || StringUtils.isBlank(allCount.getText().toString())) {
                        ToastUtils.showShort(this, "商品信息不完整");
                        // Returning true consumes the menu event without sending anything.
                        return true;
                    }
                    args.put("_userId", MyApplication.getUserInfo().getUserId());
                    args.put("abstractInfo", mTitle.getText().toString());
                    args.put("countryId", MapUtils.getString(locationMap, "countryId"));
                    args.put("cityId", MapUtils.getString(locationMap, "cityId"));
                    args.put("countryName", MapUtils.getString(locationMap, "countryName"));
                    args.put("cityName", MapUtils.getString(locationMap, "cityName"));
                    // Goods id, name and main image come from the adapter's first item, the map
                    // returned by SelectGoodsActivity.
                    args.put("goodsId", MapUtils.getString(((List<Map>)adapter.getList()).get(0), "id"));
                    args.put("goodsName", MapUtils.getString(((List<Map>)adapter.getList()).get(0), "cnName"));
                    args.put("goodsPrice", price.getText().toString());
                    args.put("goodsCount", allCount.getText().toString());
                    args.put("goodsMainImg", MapUtils.getString(((List<Map>)adapter.getList()).get(0), "mainImg"));
                    args.put("limitCount", limitCount.getText().toString());
                    args.put("startTime", mStartTime.getText().toString());
                    args.put("endTime", mEndTime.getText().toString());
                    // The 1502 tag comes back as t in the HTTP callbacks, where httpClientSuccess
                    // switches on it; the dialog started next is closed by either callback.
                    HttpService.purchasingPublish(1502, this, args);
                    MyProgressDialog.startDialog(this, "正在提交...");
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks dates and goods before commit and shows a toast for each rule broken. When the start
     * is blank, no other rule is checked; otherwise a bad end date and a missing goods item can
     * both show. For example, a filled start, a blank end and no goods give two toasts and false.
     */
    private boolean check () {
        boolean isOk = true;
        if (StringUtils.isBlank(mStartTime.getText().toString())) {
            ToastUtils.showShort(this, "填入海带开始时间");
            isOk = false;
        } else {
            if (StringUtils.isBlank(mEndTime.getText().toString())) {
                ToastUtils.showShort(this, "填入海带结束时间");
                isOk = false;
            } else if (mEndTime.getText().toString().compareTo(mStartTime.getText().toString()) < 0) {
                // The end may be picked first, or the start moved past it; both are yyyy-MM-dd.
                ToastUtils.showShort(this, "结束时间不能小于开始时间");
                isOk = false;
            }
            if (adapter.getList() == null || adapter.getList().isEmpty()) {
                ToastUtils.showShort(this, "请选择商品信息");
                isOk = false;
            }
        }

        return isOk;
    }

    @Override
    public void onClick(View view) {
        // Each date field and its button open the dialog for that field. The area row and field
        // open LocationPoiActivity with showLocation false, answered under REQUEST_LOCATION, and
        // the add row opens SelectGoodsActivity under SELECT_GOODS.
        if (view == mStartTimeBtn || view == mStartTime) {
            selectTime(mStartTime);
        } else if (view == mEndTimeBtn || view == mEndTime)
            selectTime(mEndTime);
        else if (view == mAreaBtn || view == mArea) {
            Intent intent = new Intent(this, LocationPoiActivity.class);
            intent.putExtra("showLocation", false);
            startActivityForResult(intent, REQUEST_LOCATION);
        } else if (view == mAddGoods) {
            Intent intent = new Intent(this, SelectGoodsActivity.class);
            startActivityForResult(intent, SELECT_GOODS);
        }
    }

    private void selectTime(final TextView textView) {
        // Captured when the dialog opens; it is both the dialog's initial date and the lower bound
        // for a start date.
        final Calendar now = Calendar.getInstance();

        // Create a date picker starting at today
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // set() keeps the time of day of this later moment, so picking today is not
                // earlier than now and passes.
                picked.set(year, month, day);
                if (textView == mStartTime) {
                    if (picked.getTime().getTime() < now.getTime().getTime()) {
                        ToastUtils.showShort(PublishPurchasingActivity.this, "开始时间不能小于今天");
                        return;
                    } else {
                        // Only an accepted start updates startTime. A rejected one returns before
                        // the text changes, leaving the earlier value.
                        startTime = picked.getTime().getTime();
                    }
                } else if (textView == mEndTime) {
                    // Compares with the last accepted start, or with 0 if none, so any end date
                    // passes before a start is chosen.
                    if (picked.getTime().getTime() < startTime) {
                        ToastUtils.showShort(PublishPurchasingActivity.this, "结束时间不能小于开始时间");
                        return;
                    }
                }

                // The picker's month is zero-based, hence month + 1. Month and day are padded to
                // two digits so the yyyy-MM-dd texts compare correctly as strings in check();
                // month 0 and day 5 become -01-05.
                textView.setText(String.format("%s-%s-%s", year, StringUtils.leftPad(String.valueOf(month + 1), 2, "0"), StringUtils.leftPad(String.valueOf(day), 2, "0")));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // Show
        datePickerDialog.show(getFragmentManager(), "datePickerDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, keeping the previous goods and location.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_GOODS: {
                    if (data != null) {
                        // Replaces any earlier goods, so the list shows a single item.
                        Map goods = (Map)data.getSerializableExtra("data");
                        dataList.clear();
                        dataList.add(goods);
                        adapter.setList(dataList, true);
                    }
                    break;
                }
                case REQUEST_LOCATION: {
                    if (data != null) {
                        locationMap = (Map)data.getSerializableExtra("location");
                        mArea.setText(MapUtils.getString(locationMap, "countryName") + " " + MapUtils.getString(locationMap, "cityName"));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Renders each goods map as an image from its mainImg and a title from its cnName in
     * item_goods_edit_list rows, which also hold the price and count fields read on commit.
     */
    class GoodsListAdapter extends CommonAdapter<Map> {

        /**
         * 在子类的构造方法中指定视图资源布局
         *
         * @param context 上下文
         * @param mDatas  数据源
         */
        public GoodsListAdapter(Context context,  List<Map> mDatas) {
            super(context, R.layout.item_goods_edit_list, mDatas);
        }

        @Override
        public void convert(Wrapper<Map> viewHolder, Map item) {
            final SimpleDraweeView image = (SimpleDraweeView) viewHolder.getView(R.id.image);
            // Appends /200,200 to the mainImg value, so a mainImg of X loads X/200,200.
            String img = String.format("%s/200,200", MapUtils.getString(item, "mainImg"));
            image.setImageURI(Uri.parse(img));
            viewHolder.setText(R.id.goods_title, MapUtils.getString(item, "cnName"));
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        // The result is cast to JsonResult. A null one shows the server error string, an
        // unsuccessful one shows the server's message, and only a successful 1502 reply goes on.
        JsonResult jsonResult = (JsonResult) result.getResult();
        if (jsonResult == null) {
            // 服务器错误
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!jsonResult.isSuccess()) {
            // 错误
            ToastUtils.showShort(this, jsonResult.getMsg());
        } else {
            switch ((Integer) t) {
                case 1502: {
                    ToastUtils.showShort(this, "发布成功");
                    Intent intent = new Intent();
                    // Broadcasts the publish action with type "bring" so receivers of that action
                    // can react, then closes the screen.
                    intent.putExtra("type", "bring");
                    intent.setAction("com.quanovex.cloudtour.publishBroadCast");
                    sendBroadcast(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        // Only dismisses the progress dialog. No message is shown and the form stays filled, so
        // commit can be tried again.
        MyProgressDialog.stopProgressDialog();
    }
}
