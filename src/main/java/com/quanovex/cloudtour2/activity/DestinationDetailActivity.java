/*
 * Shows one destination described by a Map passed in the launching Intent. The screen has a cover
 * image in a collapsing app bar, two area names, four counters that each open a list screen for
 * the area, and a grid of users fetched from the server. onCreate fills the fixed parts from that
 * map and sends the request for the grid. Its reply arrives in httpClientSuccess tagged 202 and is
 * handed to LeaderAdapter. The app-bar offset listener and onCreateOptionsMenu share the menu and
 * currentState fields to swap the share icon between white and black as the bar collapses.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.activity.ImageGalleryActivity;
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
import com.quanovex.cloudtour2.widget.NoScrollGridView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own click, item-click and HTTP callback handler, so every view listener and the
 * request made in onCreate route back into methods of this class.
 */
public class DestinationDetailActivity extends BaseActivity implements View.OnClickListener, HttpClient.HttpClientHandler, AdapterView.OnItemClickListener {

    @InjectView(R.id.travel_num)
    TextView mTravelNum;
    @InjectView(R.id.travel_btn)
    LinearLayout mTravelBtn;
    @InjectView(R.id.follow_num)
    TextView mFollowNum;
    @InjectView(R.id.follow_btn)
    LinearLayout mFollowBtn;
    @InjectView(R.id.foot_step_num)
    TextView mFootStepNum;
    @InjectView(R.id.footprint_btn)
    LinearLayout mFootprintBtn;
    @InjectView(R.id.purchasing_num)
    TextView mPurchasingNum;
    @InjectView(R.id.purchasing_btn)
    LinearLayout mPurchasingBtn;
    @InjectView(R.id.gridView)
    NoScrollGridView mGridView;
    @InjectView(R.id.nestedScrollView)
    NestedScrollView mNestedScrollView;
    @InjectView(R.id.toolbar_layout)
    CollapsingToolbarLayout mToolbarLayout;
    @InjectView(R.id.top_bg)
    SimpleDraweeView topBg;
    @InjectView(R.id.app_bar)
    AppBarLayout mAppBar;
    @InjectView(R.id.cnAreaName)
    TextView cnAreaName;
    @InjectView(R.id.enAreaName)
    TextView enAreaName;
    private LeaderAdapter adapter;
    /**
     * Row for this destination, read from the "data" extra. Every label, the area id used in
     * requests and the cover URL come from it.
     */
    private Map itemData;
    /**
     * Set only in onCreateOptionsMenu and null until the options menu exists, which the offset
     * listener checks before touching the icon.
     */
    private Menu menu;
    /**
     * True while the black share icon is shown and false while the white one is, so the icon is
     * only swapped when the state really changes.
     */
    private boolean currentState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_detail);
        ButterKnife.inject(this);
        itemData = (Map) getIntent().getSerializableExtra("data");
        // Without the map nothing on the screen can be filled, so the activity closes before
        // touching any view.
        if(itemData == null){
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mToolbarLayout.setCollapsedTitleTextColor(Color.BLACK);

        initClickListener();

        String image = MapUtils.getString(itemData,"coverImg");
        topBg.setImageURI(Uri.parse(image));
        // The grid starts with a null list; its rows arrive later through httpClientSuccess.
        adapter = new LeaderAdapter(this,null);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
        // Concatenating with an empty string makes the count a CharSequence, so setText shows the
        // number instead of treating the int as a string resource id.
        mFollowNum.setText(""+ MapUtils.getInt(itemData,"routeCount"));
        mFootStepNum.setText(""+ MapUtils.getInt(itemData,"stepCount"));
        mPurchasingNum.setText(""+ MapUtils.getInt(itemData,"bringCount"));
        mTravelNum.setText(""+ MapUtils.getInt(itemData,"logCount"));

        cnAreaName.setText(MapUtils.getString(itemData,"cnAreaName"));
        enAreaName.setText(MapUtils.getString(itemData,"enAreaName"));

        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d("offset",""+verticalOffset);
                // Offset 0 means fully expanded: no collapsed title, and the white share icon over
                // the cover. Before the menu exists the icon stays white and currentState false.
                if(verticalOffset == 0){
                    mToolbarLayout.setTitle("");
                    if(currentState){
                        menu.getItem(0).setIcon(R.mipmap.ic_share_white_24dp);
                        currentState = false;
                    }
                }else if(Math.abs(verticalOffset) >= mAppBar.getTotalScrollRange()){
                    mToolbarLayout.setTitle(MapUtils.getString(itemData,"cnAreaName"));
                    if(!currentState && menu != null){
                        menu.getItem(0).setIcon(R.mipmap.ic_share_black_24dp);
                        currentState = true;
                    }
                }else{
                    // Partly collapsed: the title stays blank, but the icon already switches to
                    // black, the same as when fully collapsed.
                    mToolbarLayout.setTitle("");
                    if(!currentState && menu != null){
                        menu.getItem(0).setIcon(R.mipmap.ic_share_black_24dp);
                        currentState = true;
                    }
                }
            }
        });


        // Tag 202 comes back as t in httpClientSuccess, which is how that reply is told apart. The
        // area id from the passed map selects the users for the grid.
        HttpService.destinationLeader(202,this,MapUtils.getInt(itemData,"areaId"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from any screen opened by the buttons or the
        // grid, so the content scrolls back to the top each time.
        mNestedScrollView.smoothScrollTo(0,0);
    }



    /**
     * Registers this activity for the four counter buttons and for the collapsing toolbar, whose
     * click opens the cover image in the gallery.
     */
    private void initClickListener() {
        mToolbarLayout.setOnClickListener(this);
        mTravelBtn.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mFootprintBtn.setOnClickListener(this);
        mPurchasingBtn.setOnClickListener(this);
        mToolbarLayout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_destination_detail, menu);
        // Kept so the offset listener can change the share item's icon; that listener takes the
        // icon to be item 0 of this inflated menu.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow finishes the activity; every item, handled or not, is still passed on to
        // the superclass.
        switch (id){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each counter button opens its own list screen with the same two extras, the area
            // name and the area id from itemData.
            case R.id.travel_btn:
                Intent travelIntent = new Intent(this,TravelListActivity.class);
                travelIntent.putExtra("areaName",MapUtils.getString(itemData,"cnAreaName"));
                travelIntent.putExtra("areaId",MapUtils.getInt(itemData,"areaId"));
                startActivity(travelIntent);
                break;
            case R.id.follow_btn:
                Intent followIntent = new Intent(this,FollowTourListActivity.class);
                followIntent.putExtra("areaName",MapUtils.getString(itemData,"cnAreaName"));
                followIntent.putExtra("areaId",MapUtils.getInt(itemData,"areaId"));
                startActivity(followIntent);
                break;
            case R.id.footprint_btn:
                Intent footstepIntent = new Intent(this,FootprintListActivity.class);
                footstepIntent.putExtra("areaName",MapUtils.getString(itemData,"cnAreaName"));
                footstepIntent.putExtra("areaId",MapUtils.getInt(itemData,"areaId"));
                startActivity(footstepIntent);
                break;
            case R.id.purchasing_btn:
                Intent purchasingIntent = new Intent(this,PurchasingListActivity.class);
                purchasingIntent.putExtra("areaName",MapUtils.getString(itemData,"cnAreaName"));
                purchasingIntent.putExtra("areaId",MapUtils.getInt(itemData,"areaId"));
                startActivity(purchasingIntent);
                break;
            case R.id.toolbar_layout:
                Intent imagePagerIntent = new Intent(this,ImageGalleryActivity.class);
                // Arrays.asList returns a serializable list, which this cast relies on to pass the
                // single cover URL as the gallery's image list.
                imagePagerIntent.putExtra("images",(Serializable)Arrays.asList(MapUtils.getString(itemData,"coverImg")));
                startActivity(imagePagerIntent);
                break;
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        // A null result is reported as a generic server error, and a failed one shows the server's
        // own message. Only a successful result reaches the tag switch.
        JsonResult jsonResult = (JsonResult) httpResult.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(this, R.string.serverError);
        }else{
            if(!jsonResult.isSuccess()){
                ToastUtils.showShort(this,jsonResult.getMsg());
            }else{
                switch ((Integer)t){
                    case 202:
                        // The data of a tag-202 reply is taken to be a list of user maps, each
                        // drawn by LeaderAdapter.convert.
                        List<Map> list = (List<Map>) jsonResult.getData();
                        adapter.setList(list,true);
                        break;
                    default:break;
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        // A failed request only shows the error text; the grid keeps whatever rows it already had.
        ToastUtils.showShort(this, httpResult.getError());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row map comes from the adapter rather than from the clicked view, and its userId
        // selects the profile to open.
        Map item = (Map) parent.getAdapter().getItem(position);
        if(item != null ){
            int follow_user_id = MapUtils.getInt(item,"userId");
            Intent intent = new Intent(DestinationDetailActivity.this, UserDetailActivity.class);
            intent.putExtra("userId",follow_user_id);
            startActivity(intent);
            // Slides the new screen in from the right; 0 gives the outgoing screen no exit
            // animation.
            overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }


    /**
     * Binds each user map to an item_user_header cell with an avatar, a gender icon, a name, a
     * last area and an update time.
     */
    class LeaderAdapter extends CommonAdapter<Map>{

        public LeaderAdapter(Context context, List<Map> datas) {
            super(context, R.layout.item_user_header, datas);
        }

        @Override
        public void convert(Wrapper<Map> helper, Map item) {
            SimpleDraweeView image = (SimpleDraweeView) helper.getView(R.id.image);
            ImageView gender = (ImageView) helper.getView(R.id.gender);
            String sex = MapUtils.getString(item,"sex");
            // Only the two known sex values set an icon. Any other value clears the icon a recycled
            // cell may still show.
            if(StringUtils.equals(sex,"男")){
                gender.setImageResource(R.mipmap.icon_man);
            }else if(StringUtils.equals(sex,"女")){
                gender.setImageResource(R.mipmap.icon_female);
            }else{
                gender.setImageDrawable(null);
            }
            // The avatar URL is parsed into a Uri for the SimpleDraweeView, and updateTime is read
            // as a long and formatted by DateUtils.niceTime.
            image.setImageURI(Uri.parse(MapUtils.getString(item,"headPath")));
            helper.setText(R.id.name,MapUtils.getString(item,"name"));
            helper.setText(R.id.location,"Last @ " +MapUtils.getString(item,"lastArea"));
            helper.setText(R.id.time, DateUtils.niceTime(MapUtils.getLong(item,"updateTime")));
        }
    }
}
