/*
 * Lets the user pick a place and returns it as a map in the "location" result extra, with "type"
 * set to "location" for the device's current position or "city" for an area picked from the list.
 * The current position comes from a broadcast after asking the application for a fix. The area
 * list is read first from a local cache by a background task, and then from the server in pages
 * when the cache is empty. Top-level rows open this same activity one level down with that row as
 * parent, and a RESULT_OK from that child is passed back up. The search keywords in `keywords` are
 * shared by the cache query, the server paging and the add-area action.
 */
package com.quanovex.cloudtour2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.AreaDao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LocationPoiActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, AdapterView.OnItemClickListener, HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2, AsyncTask.AsyncTaskHandler {
    Toolbar toolbar;
    PullToRefreshListView listView;
    PoiAdapter adapter;
    BDLocation location;
    MenuItem locationAddMenu;
    MyApplication application;
    SearchView searchView;
    TextView locationView;
    boolean showLocation, showCity;
    /**
     * Parent area passed in as the "location" extra; null means the top-level list, which sets the
     * default title, leaves pId at 0 and shows the next-level buttons in PoiAdapter.
     */
    Map curLocation;
    /**
     * Parent area id sent with the cache query, the server list and the add-area call; stays 0
     * when there is no parent.
     */
    long pId;
    /**
     * Task type handed to AsyncTask and matched again in doInBackground and onPostExecute.
     */
    private final int GET_AREA_DATA = 1000;
    String pName;
    /**
     * Current search term; it starts empty, and the server fallback in onPostExecute runs only
     * while it is blank.
     */
    String keywords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        setContentView(R.layout.activity_location_poi);
        showLocation = getIntent().getBooleanExtra("showLocation", true);
        showCity = getIntent().getBooleanExtra("showCity", true);
        // 初始化头部菜单栏
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        curLocation = (Map) getIntent().getSerializableExtra("location");
        if(curLocation!=null){
            pId = MapUtils.getLong(curLocation,"id");
            pName = MapUtils.getString(curLocation,"cnAreaName") ;
            getSupportActionBar().setTitle(pName);

        }else{
            getSupportActionBar().setTitle("地点选择");
        }
        locationView = (TextView) findViewById(R.id.locationText);
        locationView.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pulling stays off until the first server reply, when httpClientSuccess or
        // httpClientError switches it to BOTH.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setShowIndicator(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quanovex.yunyouyou.locationBroadCast");
        // Paired with unregisterReceiver in onDestroy; the fix asked for below arrives later
        // through this receiver.
        registerReceiver(locationReceiver, filter);
        if (showLocation) {
            application.requestLocation();
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.GONE);
        }
        // The adapter is made even with the list hidden: the search and its replies fill it.
        adapter = new PoiAdapter(this, null);
        listView.setAdapter(adapter);
        if (showCity) {
            listView.setVisibility(View.VISIBLE);
            // Reads the cache first; onPostExecute asks the server only if that gives nothing.
            getData();
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void getData() {
        AsyncTask asyncTask = new AsyncTask<Integer>(GET_AREA_DATA, this);
        asyncTask.run();
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null extra shows the failure text but keeps any earlier fix in the field, so a tap
            // on the text can still return the last good position.
            BDLocation location = intent.getParcelableExtra("location");
            if (location == null) {
                locationView.setText("定位失败");
            } else {
                LocationPoiActivity.this.location = location;
                locationView.setText(String.format("%s %s %s", location.getCountry(), location.getCity(), location.getStreet()));
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location_poi, menu);
        MenuItem searchItem = menu.findItem(R.id.searchMenu);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        locationAddMenu = menu.findItem(R.id.locationAddMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.locationAddMenu:
                // Adds an area named by the current keywords under pId; a reply tagged 1802 is
                // handled in httpClientSuccess by reloading page one.
                HttpService.areaAdd(this, keywords, pId);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is forwarded with the same intent and this activity closes, so a pick made
        // in a nested level unwinds every level; a cancel keeps this level open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Stored before the refresh so any reload that follows reads the new term.
        keywords = s ;
        listView.refreshFromStart(true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone does not search; only a submit changes keywords.
        return true;
    }

    @Override
    public boolean onClose() {
        keywords = "";
        listView.refreshFromStart(true);
        requestData(1);
        // Returning false lets SearchView carry out its own close behaviour.
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locationText:
                // Taps are ignored until a fix has arrived.
                if (location != null) {
                    selectedOkFromLocation();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through the parent's adapter so the position matches the list's own items; rows
        // without data give null and are skipped.
        Map poiInfo = (Map) parent.getAdapter().getItem(position);
        if (poiInfo != null) {
            selectedOkFromCity(poiInfo);
        }
    }

    private void selectedOkFromLocation() {
        Intent intent = new Intent();
        Map map = new HashMap();
        map.put("street", location.getStreet());
        map.put("lat", location.getLatitude());
        map.put("lon", location.getLongitude());
        map.put("district",location.getDistrict());
        map.put("address",location.getAddrStr());
        map.put("des",location.getLocationDescribe());
        map.put("countryName",location.getCountry());
        map.put("cityName",location.getCity());
        map.put("type", "location");
        intent.putExtra("location", (Serializable) map);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectedOkFromCity(Map item) {
        // A row without "pid" gets 0 and is treated as a country.
        long countryId = MapUtils.getLong(item,"pid",0);
        String countryName = pName ;
        long cityId=MapUtils.getLong(item,"id");
        String cityName=MapUtils.getString(item,"cnAreaName");
        // For a top-level row {id 86, no pid, name X}, countryId becomes 86 and countryName X,
        // with cityId 0 and cityName empty; for a row with pid 86 under a parent named pName, the
        // country name is taken from pName and the city comes from the row.
        if(countryId<=0){
            countryId=cityId ;
            countryName=cityName;
            cityId=0;
            cityName="" ;
        }
        Intent intent = new Intent();
        Map map = new HashMap();
        map.put("countryId", countryId);
        map.put("cityId", cityId);
        map.put("countryName", countryName);
        map.put("cityName", cityName);
        map.put("type", "city");
        intent.putExtra("location", (Serializable) map);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Page 1 is tagged 1800 and replaces the list; later pages are tagged 1801 and are appended,
     * and the tags are matched in httpClientSuccess.
     */
    private void requestData(int page) {
        if (page <= 1) {
            HttpService.areaList(1800, this, pId, keywords,page);
        } else {
            HttpService.areaList(1801, this, pId, keywords,page);
        }
    }

    @Override
    public <T> void httpClientSuccess(T target, HttpResult<T> result) {
        // Every reply, including an error inside the JSON, stops the dialog, ends the refresh and
        // enables pulling in both directions.
        MyProgressDialog.stopProgressDialog();
        // The adapter's empty view is turned on only once a server reply has come in.
        adapter.setShowEmptyView(true);
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        JsonResult json = (JsonResult) result.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            // target is the tag given with the request, such as 1800 or 1801 from requestData.
            switch ((Integer) target) {
                case 1800: {
                    List<Map> list = (List<Map>) json.getData();
                    adapter.setList(list, true);
                    break;
                }
                case 1801: {
                    List<Map> list = (List<Map>) json.getData();
                    adapter.addList(list, true);
                    break;
                }
                case 1802:
                    listView.refreshFromStart(true);
                    requestData(1);
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T target, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ToastUtils.showShort(this, result.getError());
    }

    /**
     * Pull-down reads the cache again, not the server; the server is asked only if the cache is
     * empty and no keywords are set.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
            getData();
    }

    /**
     * The adapter supplies the next page number; any value above 1 is appended through tag 1801.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // 加载更多
        requestData(adapter.getNextPage());
    }

    @Override
    public Object doInBackground(Object type, AsyncTask asyncTask, Object[] params) {
        List<Map> list = null;
        switch ((int) type) {
            // 从缓存中拿数据
            case GET_AREA_DATA: {
                list = AreaDao.getInstance().findAreaList(getApplicationContext(), pId,keywords);
            }
            break;
        }
        return list;
    }

    @Override
    public void onProgressUpdate(Object type, Object[] params) {

    }

    @Override
    public void onPostExecute(Object type, Object data) {
        switch ((int) type) {
            case GET_AREA_DATA:
                List<Map> list = (List<Map>) data;
                adapter.setList(list, true);
                // 第一次取数据时，数据库没有缓存先联网请求数据
                if((list == null || list.isEmpty()) && StringUtils.isBlank(keywords)){
                    requestData(1);
                }
                listView.onRefreshComplete();
                break;
            default:
                break;
        }
    }


    /**
     * Rows show each area's cnAreaName; the adapter also listens for taps on each row's next-level
     * button.
     */
    class PoiAdapter extends CommonAdapter<Map> implements View.OnClickListener {
        public PoiAdapter(Context context, List<Map> list) {
            super(context, R.layout.poi_list_item, list);
        }

        @Override
        public void convert(Wrapper<Map> holder, Map data) {
            String name = MapUtils.getString(data, "cnAreaName");
            holder.setText(R.id.poiName, name);
            // 顶级列表时，显示进入下一级的按钮
            if(curLocation==null){
                FrameLayout next = (FrameLayout) holder.getView(R.id.next);
                next.setOnClickListener(this);
                // The row's map rides on the view's tag and becomes the child's "location" extra
                // in onClick.
                next.setTag(holder.getData());

            }else{
                holder.setViewGone(R.id.next);
            }

        }

        @Override
        public void onClick(View v) {
            // The child keeps showLocation, and showCity falls back to true; its RESULT_OK comes
            // back through onActivityResult.
            Intent intent = new Intent(LocationPoiActivity.this, LocationPoiActivity.class);
            intent.putExtra("showLocation", showLocation);
            intent.putExtra("location", (Serializable) v.getTag());
            startActivityForResult(intent, 1);
        }
    }
}
