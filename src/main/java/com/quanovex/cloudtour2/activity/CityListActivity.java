/*
 * Lets the user pick an area within a country received from the caller, and returns both to it.
 * onCreate reads the country map from the "data" extra, binds the views, and attaches an empty
 * AreaListAdapter with the loading indicator shown. Responses arrive through httpClientSuccess,
 * where tag 1800 replaces the adapter's list and tag 1801 appends to it; errors only hide the
 * indicator. Tapping a row sends the country map and the tapped area map back as the activity
 * result and closes the screen.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.adapter.AreaListAdapter;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 国家区域列表
 */
public class CityListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,HttpClient.HttpClientHandler {
    @InjectView(R.id.listView)
    ListView mListView;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;

    private AreaListAdapter adapter;
    /**
     * Country map from the launching intent, passed back unchanged together with the chosen area.
     */
    private  Map counrtyItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        counrtyItem = (Map)getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_city_list);
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleTextColor));
        setSupportActionBar(toolbar);

        // Starts with a null list; rows appear once a response is handed to setList.
        adapter = new AreaListAdapter(this,R.layout.item_area_list,null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        Map map =(Map) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        // Both maps are cast to Serializable for the extras, so the caller can read them back with
        // getSerializableExtra under these keys.
        intent.putExtra("countryItem",(Serializable)counrtyItem);
        intent.putExtra("cityItem",(Serializable)map);
        setResult(RESULT_OK,intent);
        finish();

    }


    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        mProgress.setVisibility(View.GONE);
        JsonResult<List<Map>> jsonResult = (JsonResult)result.getResult();
        // A null result body is reported as a generic server error rather than as a failed call.
        if(jsonResult==null){
            ToastUtils.showShort(this,R.string.serverError);
        }else {
            if(!jsonResult.isSuccess()){
                ToastUtils.showShort(this,jsonResult.getMsg());
            }else {
                switch ((int)tag){
                    case 1800:
                        List<Map> area = jsonResult.getData();
                        adapter.setList(area,true);
                        break;
                    case 1801:
                        List<Map> areaMore = jsonResult.getData();
                        adapter.addList(areaMore,true);
                        break;
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        mProgress.setVisibility(View.GONE);

    }
}
