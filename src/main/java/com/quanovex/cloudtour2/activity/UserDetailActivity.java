/*
 * Shows one user's profile, fetched by the id passed in the intent, and lets the viewer open
 * related lists, start a chat, or follow and unfollow. onCreate binds the views and registers this
 * activity both as the click listener and as the HTTP handler. It then sends the detail request
 * and, when logged in, a follow-state request. Each request carries an integer tag (900 detail,
 * 2000 follow state, 2100 follow, 2101 unfollow) that httpClientSuccess switches on. The detail
 * reply fills userData, imageUrl and userName, which onClick later hands on, and isFollow decides
 * whether the follow button sends a follow or an unfollow request.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.activity.ImageGalleryActivity;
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

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class UserDetailActivity extends SwipeBackActivity implements HttpClient.HttpClientHandler, View.OnClickListener {


    @InjectView(R.id.user_photo)
    SimpleDraweeView mUserPhoto;
    @InjectView(R.id.gender)
    ImageView mGender;
    @InjectView(R.id.name)
    TextView mName;
    @InjectView(R.id.area_age)
    TextView mAreaAge;
    @InjectView(R.id.fans_num)
    TextView mFansNum;
    @InjectView(R.id.care_num)
    TextView mCareNum;
    @InjectView(R.id.top_bg)
    LinearLayout mTopBg;
    @InjectView(R.id.content_layout)
    LinearLayout mContentLayout;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;
    @InjectView(R.id.fans_btn)
    LinearLayout mFansBtn;
    @InjectView(R.id.my_care_btn)
    LinearLayout mMyCareBtn;
    @InjectView(R.id.purchasing_btn)
    Button mPurchasingBtn;
    @InjectView(R.id.footprint_btn)
    Button mFootprintBtn;
    @InjectView(R.id.travel_btn)
    Button mTravelBtn;
    @InjectView(R.id.follow_btn)
    Button mFollowBtn;
    @InjectView(R.id.chat_btn)
    Button mChatBtn;
    @InjectView(R.id.add_care)
    Button mAddCare;
    @InjectView(R.id.finish)
    LinearLayout mFinish;
    @InjectView(R.id.his_place)
    Button mHisPlace;
    @InjectView(R.id.who_btn)
    Button mWhoBtn;
    @InjectView(R.id.stars_layout)
    LinearLayout mStarsLayout;


    /**
     * Read from the intent extra "userId"; -1 marks an absent extra.
     */
    private int userId;
    private String imageUrl;//用户头像
    private String userName;//用户name
    /**
     * Set to 1 after a follow succeeds and 0 after an unfollow; otherwise it holds whatever
     * isAttention the server returned. It starts at 0, so a tap made before the follow-state reply
     * arrives sends a follow request.
     */
    private int isFollow; //当前用户是否关注此用户
    /**
     * Raw detail map from the 900 reply, passed whole to LeaderDetailActivity; it is null until
     * that reply arrives.
     */
    private Map userData;//用户详细信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_user_detail);
        ButterKnife.inject(this);
        userId = getIntent().getIntExtra("userId", -1);
        // An absent extra yields the -1 default, which closes the screen.
        if (userId == -1) {
            finish();
        }
        mUserPhoto.setOnClickListener(this);
        mFansBtn.setOnClickListener(this);
        mMyCareBtn.setOnClickListener(this);
        mPurchasingBtn.setOnClickListener(this);
        mFootprintBtn.setOnClickListener(this);
        mTravelBtn.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        // mCareNum shares its route with mMyCareBtn in onClick, so tapping the count opens the
        // same list.
        mCareNum.setOnClickListener(this);
        mChatBtn.setOnClickListener(this);
        mAddCare.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mWhoBtn.setOnClickListener(this);
        mHisPlace.setOnClickListener(this);
        // Tag 900 marks the detail request. The indicator shown next is hidden again by whichever
        // callback answers.
        HttpService.userDetail(900, this, userId);
        mProgress.setVisibility(View.VISIBLE);
        // The follow-state query (tag 2000) is sent only for a logged-in viewer; for a guest
        // isFollow stays 0.
        if (MyApplication.isLogin())
            HttpService.isFollow(2000, this, userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen; every item still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        // Every response, whatever its tag, first hides the loading indicator and any progress
        // dialog. A null result shows the server-error string and a failed one shows the server's
        // message, both without changing state. Only a successful result reaches the switch, where
        // t is the integer tag the request was sent with.
        mProgress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        JsonResult json = (JsonResult) httpResult.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
            return;
        } else {
            switch ((Integer) t) {
                case 900:
                    // Reveals the content and keeps the raw head path and the name for the gallery
                    // and the chat; the path kept here has no size suffix.
                    mContentLayout.setVisibility(View.VISIBLE);
                    Map map = (Map) json.getData();
                    userData = map;
                    imageUrl = MapUtils.getString(map, "headPath");
                    userName = MapUtils.getString(map, "name");
                    initUserView(map);
                    break;
                case 2000:
                    // Only isAttention 1 or 0 changes the button text; see showFollowText.
                    isFollow = MapUtils.getInt((Map) json.getData(), "isAttention");
                    showFollowText(isFollow);
                    break;
                // After a follow or unfollow succeeds, isFollow is flipped locally rather than
                // queried again, so the next tap sends the opposite request.
                case 2100:
                    ToastUtils.showShort(this, "关注成功");
                    isFollow = 1;
                    mAddCare.setText("取消关注");
                    break;
                case 2101:
                    ToastUtils.showShort(this, "取消关注成功");
                    isFollow = 0;
                    mAddCare.setText("＋ 加关注");
                default:
                    break;
            }
        }
    }

    /**
     * 是否关注显示不同的文字
     */
    private void showFollowText(int isFollow) {
        // Any value other than 1 or 0 leaves the button text unchanged.
        if (isFollow == 1) {
            mAddCare.setText("取消关注");
        } else if (isFollow == 0) {
            mAddCare.setText("+ 关注");
        }


    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        // A network failure, for any tag, clears both loading indicators and shows a generic
        // toast; isFollow and the views keep their earlier state.
        mProgress.setVisibility(View.GONE);
        ToastUtils.showShort(this, "网络异常");
        MyProgressDialog.stopProgressDialog();
    }

    private void initUserView(Map map) {
        String headPath = MapUtils.getString(map, "headPath");
        // The suffix is appended to the path before loading, so a path "p" becomes "p/300,300".
        headPath += String.format("/%s,%s", 300, 300);
        mUserPhoto.setImageURI(Uri.parse(headPath));
        mName.setText(MapUtils.getString(map, "name"));
        // An age of 0 shows only the nationality. Otherwise the two are joined by a dot, e.g.
        // nationality "X" and age 30 give "X.30".
        if (MapUtils.getInt(map, "age") == 0) {
            mAreaAge.setText(MapUtils.getString(map, "nationality"));
        } else {
            mAreaAge.setText(MapUtils.getString(map, "nationality") + "." + MapUtils.getInt(map, "age"));
        }
        mFansNum.setText("" + MapUtils.getInt(map, "attentionCount"));
        mCareNum.setText("" + MapUtils.getInt(map, "mineAttentionCount"));
        int leaderState = MapUtils.getInt(map, "leadStatus");
        // leadStatus 2 keeps the leader buttons, draws the star row and hides his_place. Any other
        // value hides the five leader buttons and draws no stars.
        if (leaderState == 2) {
            mHisPlace.setVisibility(View.GONE);
            initStars(MapUtils.getInt(map, "starLevel"));
        } else {
            mPurchasingBtn.setVisibility(View.GONE);
            mFootprintBtn.setVisibility(View.GONE);
            mTravelBtn.setVisibility(View.GONE);
            mFollowBtn.setVisibility(View.GONE);
            mWhoBtn.setVisibility(View.GONE);
        }
        // Only the two listed sex strings set an icon; any other value leaves the view's image as
        // the layout set it.
        switch (MapUtils.getString(map, "sex")) {
            case "男":
                mGender.setImageResource(R.mipmap.icon_man);
                break;
            case "女":
                mGender.setImageResource(R.mipmap.icon_female);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the injected fields; a click on any view not
        // listed here does nothing.
        if (v == mUserPhoto) {
            Intent intent = new Intent(this, ImageGalleryActivity.class);
            // The gallery receives a one-element list holding the head path without the size
            // suffix; it is null if the detail reply has not yet arrived.
            intent.putExtra("images", (Serializable) Arrays.asList(imageUrl));
            startActivity(intent);
        } else if (v == mFansBtn) {
            Intent intent = new Intent(this, FansListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (v == mMyCareBtn || v == mCareNum) {
            Intent intent = new Intent(this, MyCaredListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (v == mPurchasingBtn) {
            Intent intent = new Intent(this, PurchasingListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (v == mFootprintBtn) {
            Intent intent = new Intent(this, FootprintListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (v == mFollowBtn) {
            Intent intent = new Intent(this, FollowTourListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (v == mTravelBtn) {
            Intent intent = new Intent(this, TravelListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (v == mChatBtn) {
            // Chat and follow both require login; a guest is sent to LoginActivity instead.
            if (MyApplication.isLogin()) {
                RongIM.getInstance().startPrivateChat(this, "" + userId, userName);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

        } else if (v == mAddCare) {
            if (MyApplication.isLogin()) {
                // The progress dialog opened here is closed by whichever callback answers the 2101
                // or 2100 request.
                if (isFollow == 1) {
                    HttpService.cancelFollow(2101, this, userId);
                    MyProgressDialog.startDialog(this, "正在处理..");
                } else {
                    HttpService.addCare(2100, this, userId);
                    MyProgressDialog.startDialog(this, "正在处理..");
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

        } else if (v == mFinish) {
            finish();
        } else if (v == mWhoBtn) {
            Intent intent = new Intent(this, LeaderDetailActivity.class);
            // Passes the whole detail map from the 900 reply as the "data" extra.
            intent.putExtra("data", (Serializable) userData);
            startActivity(intent);
        } else if (v == mHisPlace) {
            // Opens WantToActivity for guests and for other users' profiles; a logged-in viewer
            // tapping this on their own profile gets no response.
            if (!MyApplication.isLogin() || MyApplication.getUserInfo().getUserId() != userId) {
                Intent intent = new Intent(this, WantToActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        }
    }

    /**
     * 绘制领队星级
     */
    private void initStars(int stars) {
        // Each case appends that many 15dp stars, each with a 5dp left margin, to mStarsLayout.
        // Level 0 still adds one star, the same as level 1, and levels outside 0–5 add none.
        // Existing children are kept, not replaced.
        switch (stars) {
            case 0:
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.mipmap.ic_leader_star);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 15), ConvertUtils.dip2px(this, 15));
                lp.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                mStarsLayout.addView(imageView, lp);
                break;
            case 1:
                for (int i = 0; i < 1; i++) {
                    ImageView imageView1 = new ImageView(this);
                    imageView1.setImageResource(R.mipmap.ic_leader_star);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 15), ConvertUtils.dip2px(this, 15));
                    lp1.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                    mStarsLayout.addView(imageView1, lp1);
                }
                break;
            case 2:
                for (int i = 0; i < 2; i++) {
                    ImageView imageView2 = new ImageView(this);
                    imageView2.setImageResource(R.mipmap.ic_leader_star);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 15), ConvertUtils.dip2px(this, 15));
                    lp2.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                    mStarsLayout.addView(imageView2, lp2);
                }
                break;
            case 3:
                for (int i = 0; i < 3; i++) {
                    ImageView imageView3 = new ImageView(this);
                    imageView3.setImageResource(R.mipmap.ic_leader_star);
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 15), ConvertUtils.dip2px(this, 15));
                    lp3.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                    mStarsLayout.addView(imageView3, lp3);
                }
                break;
            case 4:
                for (int i = 0; i < 4; i++) {
                    ImageView imageView4 = new ImageView(this);
                    imageView4.setImageResource(R.mipmap.ic_leader_star);
                    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 15), ConvertUtils.dip2px(this, 15));
                    lp4.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                    mStarsLayout.addView(imageView4, lp4);
                }
                break;
            case 5:
                for (int i = 0; i < 5; i++) {
                    ImageView imageView5 = new ImageView(this);
                    imageView5.setImageResource(R.mipmap.ic_leader_star);
                    LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(ConvertUtils.dip2px(this, 15), ConvertUtils.dip2px(this, 15));
                    lp5.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                    mStarsLayout.addView(imageView5, lp5);
                }
                break;
            default:
                break;
        }

    }


}
