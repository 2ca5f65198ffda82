/*
 * Shows a pageable, pull-to-refresh ranking list of users and lets the viewer follow or unfollow
 * each one. onCreate requests page 1 with tag 2300. httpClientSuccess routes each reply by its
 * tag: 2300 builds or replaces the adapter, and 2301 appends the page that a pull-up asked for.
 * Tapping a row opens that user's detail screen with the row's userId. The inner adapter draws
 * each row and sends follow requests itself; it puts the tapped userId in the outer id field so
 * its own reply handler knows which rows to flip.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.List;
import java.util.Map;

/**
 * Acts as its own HTTP callback, refresh listener and row-click listener, so every list-level
 * reply arrives at the two httpClient methods below.
 */
public class LeaderRankActivity extends AppCompatActivity implements HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Filled by ButterKnife.inject in onCreate and null before that call.
     */
    @InjectView(R.id.listView)
    AutoLoadRefreshListView mListView;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;

    /**
     * Created on the first successful 2300 reply and reused after that; it stays null until then.
     */
    private LeaderRankAdapter adapter;
    /**
     * Holds the userId of the row whose follow button was last tapped; the adapter's onClick
     * writes it and its reply handler reads it to find the rows to update.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_rank);
        // Must run before the listener calls below, because it is what assigns mListView and
        // mProgress.
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置toolbar替换actionBar
        setSupportActionBar(toolbar);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // Tag 2300 marks a first-page load, the same tag a pull-down uses, so both go through the
        // replace branch of the reply handler; the spinner stays shown until either callback hides
        // it.
        HttpService.leaderRank(2300, this, 1);
        mProgress.setVisibility(View.VISIBLE);

    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        // Every reply, whatever its content, ends the pull animation, limits pulling to the start
        // edge and hides the spinner before the body is checked.
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
        JsonResult json = (JsonResult) result.getResult();
        // A missing body gets the generic server-error toast and a failed one shows the server's
        // own message; only a success is dispatched by tag.
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            switch ((Integer) tag) {
                case 2300:
                    List<Map> leaderRankList = (List<Map>) json.getData();
                    // The first successful page creates and attaches the adapter; later page-1
                    // replies, such as one from a pull-down, hand the new list to the existing
                    // adapter.
                    if (adapter == null) {
                        adapter = new LeaderRankAdapter(this, leaderRankList);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.setList(leaderRankList, true);
                    }
                    break;
                case 2301:
                    List<Map> list = (List<Map>) json.getData();
                    // A null page shows the no-more-data toast but is still passed to addList.
                    if (list == null) {
                        ToastUtils.showShort(this, "没有更多数据啦");
                    }
                    // Appends after the rows already shown; onPullUpToRefresh takes the page
                    // number from adapter.getNextPage.
                    adapter.addList(list, true);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes this screen, and the item is still passed to super
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        // A failure only resets the list and spinner state and shows no message, so the list keeps
        // what it showed before.
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.leaderRank(2300, this, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Needs adapter to exist, which happens only after a first page has loaded successfully.
        HttpService.leaderRank(2301, this, adapter.getNextPage());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, the one the click position indexes; a
        // null item opens nothing.
        Map map = (Map) parent.getAdapter().getItem(position);
        if (map != null) {
            int userId = MapUtils.getInt(map, "userId");
            Intent intent = new Intent(this, UserDetailActivity.class);
            // Passes the row's userId under the key userId, and the entering screen slides in from
            // the right with no exit animation.
            intent.putExtra("userId", userId);
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    /**
     * Binds each ranking row from a Map and handles the follow button in every row; it is its own
     * HTTP callback, so follow replies never reach the activity's handler.
     */
    class LeaderRankAdapter extends CommonAdapter<Map> implements View.OnClickListener, HttpClient.HttpClientHandler {


        public LeaderRankAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_leader_rank_list, list);
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map item) {
            SimpleDraweeView image = (SimpleDraweeView) wrapper.getView(R.id.image);
            // The head value gets "/300,300" appended before parsing, so a head of X loads
            // X/300,300.
            image.setImageURI(Uri.parse(MapUtils.getString(item, "head") + "/300,300"));
            List<String> list = (List<String>) MapUtils.get(item, "specialty");
            int stars = MapUtils.getInt(item, "stars");
            int leadStatus = MapUtils.getInt(item, "leadStatus");
            ViewGroup specialtyView = (ViewGroup) wrapper.getView(R.id.specialty);
            ViewGroup startView = (ViewGroup) wrapper.getView(R.id.start_layout);
            String sex = MapUtils.getString(item, "sex");
            int userId = MapUtils.getInt(item, "userId");
            ImageView genderView = (ImageView) wrapper.getView(R.id.gender);
            wrapper.setText(R.id.name, MapUtils.getString(item, "userName"));
            TextView addCare = (TextView) wrapper.getView(R.id.add_care);
            // The row's Map rides on the button as its tag, so onClick can read its userId and
            // isAttention without knowing the position.
            addCare.setTag(item);
            addCare.setOnClickListener(this);
            // The viewer's own row hides its follow button; when there is no user info, the
            // button's visibility is left as it was.
            if (MyApplication.getUserInfo() != null) {
                if (MyApplication.getUserInfo().getUserId() == userId) {
                    addCare.setVisibility(View.INVISIBLE);
                } else {
                    addCare.setVisibility(View.VISIBLE);
                }
            }
            int isAttention = MapUtils.getInt(item, "isAttention");
            // An isAttention of 1 shows the unfollow text, and any other value shows the follow
            // text.
            if (isAttention == 1) {
                addCare.setText("取消关注");
            } else {
                addCare.setText("+ 关注");
            }

            // Only the two listed sex values set a gender icon; other values leave the icon
            // unchanged.
            switch (sex) {
                case "男":
                    genderView.setImageResource(R.mipmap.icon_man);
                    break;
                case "女":
                    genderView.setImageResource(R.mipmap.icon_female);
                    break;
            }

            // Rows are recycled, so the chips from the previous binding are cleared before this
            // item's specialties are added; each specialty becomes a white 12dp text chip with a
            // 5dp left margin.
            specialtyView.removeAllViewsInLayout();
            if (list != null && !list.isEmpty()) {
                for (String text : list) {
                    TextView textView = new TextView(context);
                    textView.setText(text);
                    textView.setBackgroundResource(R.drawable.text_bg1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                    textView.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                    specialtyView.addView(textView, lp);
                }
            }
            // Stars are cleared for the same reason and are drawn only when leadStatus is 2.
            startView.removeAllViewsInLayout();
            if (leadStatus == 2) {
                // The stars value picks how many 15dp star icons to add, each with a 5dp left
                // margin: 3 adds three, 0 still adds one, and values outside 0 to 5 add none.
                switch (stars) {
                    case 1:
                        for (int i = 0; i < 1; i++) {
                            ImageView starImageView = new ImageView(context);
                            starImageView.setImageResource(R.mipmap.ic_leader_star);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(context, 15), ConvertUtils.dip2px(context, 15));
                            lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                            startView.addView(starImageView, lp);
                        }
                        break;
                    case 2:
                        for (int i = 0; i < 2; i++) {
                            ImageView starImageView = new ImageView(context);
                            starImageView.setImageResource(R.mipmap.ic_leader_star);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(context, 15), ConvertUtils.dip2px(context, 15));
                            lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                            startView.addView(starImageView, lp);
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 3; i++) {
                            ImageView starImageView = new ImageView(context);
                            starImageView.setImageResource(R.mipmap.ic_leader_star);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(context, 15), ConvertUtils.dip2px(context, 15));
                            lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                            startView.addView(starImageView, lp);
                        }
                        break;
                    case 4:
                        for (int i = 0; i < 4; i++) {
                            ImageView starImageView = new ImageView(context);
                            starImageView.setImageResource(R.mipmap.ic_leader_star);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(context, 15), ConvertUtils.dip2px(context, 15));
                            lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                            startView.addView(starImageView, lp);
                        }
                        break;
                    case 5:
                        for (int i = 0; i < 5; i++) {
                            ImageView starImageView = new ImageView(context);
                            starImageView.setImageResource(R.mipmap.ic_leader_star);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(context, 15), ConvertUtils.dip2px(context, 15));
                            lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                            startView.addView(starImageView, lp);
                        }
                        break;
                    case 0:
                        ImageView starImageView = new ImageView(context);
                        starImageView.setImageResource(R.mipmap.ic_leader_star);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(context, 15), ConvertUtils.dip2px(context, 15));
                        lp.setMargins(ConvertUtils.dip2px(context, 5), 0, 0, 0);
                        startView.addView(starImageView, lp);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_care:
                    // Without a login, the tap shows a prompt and opens LoginActivity instead of
                    // sending anything.
                    if (MyApplication.isLogin()) {
                        Map map = (Map) v.getTag();
                        int isAttention = MapUtils.getInt(map, "isAttention");
                        // Stored on the outer activity because the reply handler gets only the tag
                        // and must use this to find the rows for this user.
                        LeaderRankActivity.this.id = MapUtils.getInt(map, "userId");
                        // A followed user (isAttention 1) gets an unfollow request tagged 1401,
                        // and anyone else gets a follow request tagged 1400; the progress dialog
                        // stays up until one of the adapter's HTTP callbacks closes it.
                        if (isAttention == 1) {
                            HttpService.cancelFollow(1401, this, MapUtils.getInt(map, "userId"));
                        } else {
                            HttpService.addCare(1400, this, MapUtils.getInt(map, "userId"));
                        }
                        MyProgressDialog.startDialog(context, "正在处理...");
                    } else {
                        ToastUtils.showShort(context, "请先登录帐号");
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }

        @Override
        public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
            // Every reply first closes the dialog that onClick opened.
            MyProgressDialog.stopProgressDialog();
            JsonResult json = (JsonResult) result.getResult();
            if (json == null) {
                ToastUtils.showShort(context, R.string.serverError);
            } else if (!json.isSuccess()) {
                ToastUtils.showShort(context, json.getMsg());
            } else {
                switch ((Integer) tag) {
                    case 1400:
                        ToastUtils.showShort(context, "关注成功");
                        // Each row whose userId matches the stored id is marked followed, so all
                        // entries for that user change; notifyDataSetChanged then rebinds the rows
                        // so the button text follows the new isAttention.
                        for (int i = 0; i < list.size(); i++) {
                            if (MapUtils.getInt(list.get(i), "userId") == LeaderRankActivity.this.id) {
                                list.get(i).put("isAttention", 1);
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    case 1401:
                        ToastUtils.showShort(context, "取消关注成功");
                        // Same walk as the follow case, setting isAttention back to 0.
                        for (int i = 0; i < list.size(); i++) {
                            if (MapUtils.getInt(list.get(i), "userId") == LeaderRankActivity.this.id) {
                                list.get(i).put("isAttention", 0);
                            }
                        }
                        notifyDataSetChanged();
                        break;
                }

            }
        }

        @Override
        public <T> void httpClientError(T tag, HttpResult<T> result) {
            // A failed follow or unfollow only closes the dialog, so isAttention and the button
            // text stay as they were.
            MyProgressDialog.stopProgressDialog();
        }
    }
}
