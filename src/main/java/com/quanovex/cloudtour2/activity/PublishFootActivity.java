/*
 * Collects a footprint's text and picked images, plus optional links: a place, one travel log, one
 * group tour and any number of purchase items. Each link is chosen in another activity whose
 * result returns through onActivityResult and is kept in a field. Publishing checks the text and
 * images, then builds a map from those fields and stores its JSON through PublishDao for the
 * current user. It then broadcasts a "foot" publish event, starts PublishFootService and closes.
 * No network request is made here.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.dao.PublishDao;
import com.quanovex.cloudtour2.service.PublishFootService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 发表足迹：文字、图片、地点，可关联自己的游记、跟团游和海带；发布时存入待上传表并启动 PublishFootService，
 * 上传前由 MergeLocalDataUtils 显示在足迹列表中。
 */
public class PublishFootActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The request codes 1001 to 1004 form one contiguous range. onActivityResult treats any code
     * outside it as belonging to the image grid, so new picker codes must stay inside the range.
     */
    private static final int REQUEST_LOCATION = 1001;
    private static final int REQUEST_TRAVEL = 1002;
    private static final int REQUEST_ROUTE = 1003;
    private static final int REQUEST_BRING = 1004;

    private EditText contentEdit;
    private ImagePickerGridView imageGrid;
    private TextView locationText, travelText, routeText, bringText;

    /**
     * Picker results kept exactly as returned; each is null until chosen and is read only by
     * publish().
     */
    private Map location;
    private Map travel;
    private Map route;
    /**
     * Starts empty rather than null, so publish() can loop over it and it can be passed to the
     * picker as the current selection.
     */
    private ArrayList<Map> brings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_foot);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        contentEdit = (EditText) findViewById(R.id.content_edit);
        imageGrid = (ImagePickerGridView) findViewById(R.id.imageGrid);
        locationText = (TextView) findViewById(R.id.location_text);
        travelText = (TextView) findViewById(R.id.travel_text);
        routeText = (TextView) findViewById(R.id.route_text);
        bringText = (TextView) findViewById(R.id.bring_text);
        locationText.setOnClickListener(this);
        travelText.setOnClickListener(this);
        routeText.setOnClickListener(this);
        bringText.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish_foot, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.commit:
                publish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == locationText) {
            startActivityForResult(new Intent(this, InputLocationActivity.class), REQUEST_LOCATION);
        } else if (v == travelText) {
            // selectIntent opens the list in selection mode, limited to the current user's own
            // entries.
            startActivityForResult(selectIntent(TravelListActivity.class), REQUEST_TRAVEL);
        } else if (v == routeText) {
            startActivityForResult(selectIntent(FollowTourListActivity.class), REQUEST_ROUTE);
        } else if (v == bringText) {
            Intent intent = new Intent(this, SelectPurchasingActivity.class);
            // Passes the current selection to the picker. Its result replaces this list rather
            // than adding to it.
            intent.putExtra("data", brings);
            startActivityForResult(intent, REQUEST_BRING);
        }
    }

    private Intent selectIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("isForSelect", true);
        // Reads the current user, so MyApplication must hold a logged-in user.
        intent.putExtra("userId", MyApplication.getUserInfo().getUserId().intValue());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes outside 1001 to 1004 go to the image grid, even when the picker was cancelled or
        // returned no data, because this check runs before the result check.
        if (requestCode < REQUEST_LOCATION || requestCode > REQUEST_BRING) {
            imageGrid.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Cancelling a picker keeps the earlier choice.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOCATION:
                location = (Map) data.getSerializableExtra("location");
                // The label shows the country and then the city, separated by a space.
                locationText.setText(MapUtils.getString(location, "countryName") + " " + MapUtils.getString(location, "cityName"));
                break;
            case REQUEST_TRAVEL:
                travel = (Map) data.getSerializableExtra("data");
                travelText.setText("游记：" + MapUtils.getString(travel, "title"));
                break;
            case REQUEST_ROUTE:
                route = (Map) data.getSerializableExtra("data");
                routeText.setText("跟团游：" + MapUtils.getString(route, "title"));
                break;
            case REQUEST_BRING:
                // Copied into a new ArrayList, so the field no longer shares the list taken from
                // the intent.
                brings = new ArrayList<>((List<Map>) data.getSerializableExtra("data"));
                // An empty selection restores the default label; otherwise, for example, three
                // items show 已关联3个海带.
                bringText.setText(brings.isEmpty() ? "关联海带" : String.format("已关联%s个海带", brings.size()));
                break;
        }
    }

    private void publish() {
        // The content is checked with isBlank but stored untrimmed.
        String content = contentEdit.getText().toString();
        List<String> images = imageGrid.getImageList();
        if (StringUtils.isBlank(content)) {
            ToastUtils.showShort(this, "请输入内容");
            return;
        }
        // At least one image is required. Because the text check comes first, missing text is
        // reported before missing images.
        if (images == null || images.isEmpty()) {
            ToastUtils.showShort(this, "请选择图片");
            return;
        }
        int userId = MyApplication.getUserInfo().getUserId().intValue();
        // One timestamp fills both date and createTime, so the two values are equal.
        long now = new Date().getTime();
        Map info = new HashMap();
        info.put("_userId", userId);
        info.put("content", content);
        // A copy of the grid's list is stored, not the grid's own list.
        info.put("contentImage", new ArrayList<>(images));
        info.put("date", now);
        info.put("createTime", now);
        // Optional links are added only when chosen, so an unset link is marked by an absent key
        // rather than a null value.
        if (location != null) {
            info.put("countryName", MapUtils.getString(location, "countryName"));
            info.put("cityName", MapUtils.getString(location, "cityName"));
        }
        if (travel != null) {
            info.put("logId", MapUtils.getInt(travel, "id"));
        }
        if (route != null) {
            info.put("routeId", MapUtils.getInt(route, "id"));
        }
        // Only each linked item's id is kept. For example, items with ids 7 and 9 give bringIds
        // [7, 9] and isBring 2.
        List<Integer> bringIds = new ArrayList<>();
        for (Map bring : brings) {
            bringIds.add(MapUtils.getInt(bring, "id"));
        }
        info.put("bringIds", bringIds);
        // isBring holds the number of linked items, 0 when none are linked.
        info.put("isBring", bringIds.size());

        // The row is written before the broadcast is sent and the service is started, so by the
        // time either runs the footprint is already stored.
        PublishDao.getInstance().insertFootUpload(this, userId, JsonUtils.toJson(info));
        // The feed merges footprints not yet uploaded, so it shows this one at once.
        Intent intent = new Intent("com.quanovex.cloudtour.publishBroadCast");
        intent.putExtra("type", "foot");
        sendBroadcast(intent);
        startService(new Intent(this, PublishFootService.class));
        // RESULT_OK tells the caller a footprint was queued, although nothing has been uploaded
        // yet.
        setResult(RESULT_OK);
        ToastUtils.showShort(this, "发布成功");
        finish();
    }
}
