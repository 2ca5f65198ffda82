package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 收货地址列表：标出之前选中的地址，点选一条后把它放在 "data" 中返回。
 */
public class AddressListActivity extends AppCompatActivity implements HttpClient.HttpClientHandler, AdapterView.OnItemClickListener {
    private static final int REQUEST_ADD = 1001;

    private Map selectAddress;
    private AddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        selectAddress = (Map) getIntent().getSerializableExtra("data");
        adapter = new AddressAdapter(this, null);
        adapter.setShowEmptyView(true);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        HttpService.addressList(3300, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.addAddressMenu:
                startActivityForResult(new Intent(this, AddAddressActivity.class), REQUEST_ADD);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddAddressActivity returns no result, so the list is reloaded whenever it closes.
        if (requestCode == REQUEST_ADD) {
            HttpService.addressList(3300, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map map = (Map) parent.getAdapter().getItem(position);
        if (map != null) {
            Intent intent = new Intent();
            intent.putExtra("data", (Serializable) map);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        JsonResult json = (JsonResult) result.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            adapter.setList((List<Map>) json.getData(), true);
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        ToastUtils.showShort(this, R.string.serverError);
    }

    public class AddressAdapter extends CommonAdapter<Map> {

        public AddressAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_address_list, list);
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map item) {
            wrapper.setText(R.id.user_name, MapUtils.getString(item, "userName"));
            wrapper.setText(R.id.phone, MapUtils.getString(item, "phone"));
            wrapper.setText(R.id.address, MapUtils.getString(item, "address"));
            if (selectAddress != null && StringUtils.equals(MapUtils.getString(item, "id"), MapUtils.getString(selectAddress, "id"))) {
                wrapper.setViewVisible(R.id.checked);
            } else {
                wrapper.setViewGone(R.id.checked);
            }
        }
    }
}
