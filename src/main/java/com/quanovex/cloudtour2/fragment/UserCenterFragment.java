/*
 * Builds the "mine" page once and reuses that root view on later onCreateView calls, detaching it
 * from its old parent first. showUser reads MyApplication's current user and switches between the
 * login prompt and the profile and personal sections. It runs on the first build, on every
 * onResume, and when request code 100 or the settings request returns. The message badge counts
 * the local push-message store and is refreshed by a receiver that is registered on the first
 * build and removed in onDestroy. Each id in BUTTONS opens its screen; list screens get the user's
 * id and a flag.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.xinge.dao.XinGeMsgDao;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.BookedPurchasingActivity;
import com.quanovex.cloudtour2.activity.FansListActivity;
import com.quanovex.cloudtour2.activity.FollowTourListActivity;
import com.quanovex.cloudtour2.activity.InputPhoneActivity;
import com.quanovex.cloudtour2.activity.LoginActivity;
import com.quanovex.cloudtour2.activity.MessageListActivity;
import com.quanovex.cloudtour2.activity.MyAddedFollowTourActivity;
import com.quanovex.cloudtour2.activity.MyCaredListActivity;
import com.quanovex.cloudtour2.activity.MyCommentActivity;
import com.quanovex.cloudtour2.activity.MyFootprintListActivity;
import com.quanovex.cloudtour2.activity.PublishFootActivity;
import com.quanovex.cloudtour2.activity.PublishPurchasingActivity;
import com.quanovex.cloudtour2.activity.PublishRouterActivity;
import com.quanovex.cloudtour2.activity.PublishTravelActivity;
import com.quanovex.cloudtour2.activity.PurchasingListActivity;
import com.quanovex.cloudtour2.activity.SettingActivity;
import com.quanovex.cloudtour2.activity.ToBeLeaderActivity;
import com.quanovex.cloudtour2.activity.TravelListActivity;
import com.quanovex.cloudtour2.activity.UserInfoActivity;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.bean.UserInfo;

import org.apache.commons.lang.StringUtils;

/**
 * 我的：未登录时只有登录入口；登录后显示头像、昵称、关注数和个人的各个列表入口。
 * 每次显示本页和 MainActivity 的 100（用户变更）时重新显示用户；收到推送广播时刷新消息数。
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the settings screen; on return, like code 100, it triggers showUser.
     */
    private static final int REQUEST_SETTING = 400;

    /**
     * Every id here must exist in the layout, because a null findViewById result would throw on
     * setOnClickListener. An id does something only if onClick has a case for it.
     */
    private static final int[] BUTTONS = {R.id.login_btn, R.id.user_layout, R.id.message_btn, R.id.order_btn,
            R.id.care_btn, R.id.fans_btn, R.id.comment_btn, R.id.added_tour_btn, R.id.my_foot_btn, R.id.my_travel_btn,
            R.id.my_tour_btn, R.id.my_bring_btn, R.id.collect_foot_btn, R.id.collect_travel_btn, R.id.collect_tour_btn,
            R.id.collect_bring_btn, R.id.publish_foot_btn, R.id.publish_travel_btn, R.id.to_leader_btn,
            R.id.publish_route_btn, R.id.publish_bring_btn, R.id.perfect_btn, R.id.setting_btn};

    /**
     * Kept for the fragment's lifetime, so the view lookups, listeners and receiver are set up
     * only once.
     */
    private View view;
    /**
     * Captured on the first build and used as the Context for intents, the message store and the
     * receiver.
     */
    private Activity activity;
    private SimpleDraweeView userHead;
    private TextView userName;
    private TextView userCount;
    private TextView msgCount;
    private MsgReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container. A View can have only one
        // parent, so it must be removed before it is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_user_center, container, false);
            activity = getActivity();
            userHead = (SimpleDraweeView) view.findViewById(R.id.user_head);
            userName = (TextView) view.findViewById(R.id.user_name);
            userCount = (TextView) view.findViewById(R.id.user_count);
            msgCount = (TextView) view.findViewById(R.id.msg_count);
            for (int id : BUTTONS) {
                view.findViewById(id).setOnClickListener(this);
            }
            receiver = new MsgReceiver();
            // Registered only on the first build, so each fragment instance has at most one
            // receiver; onDestroy unregisters it.
            activity.registerReceiver(receiver, new IntentFilter("com.quanovex.cloudtour.msgReceiveBroadCast"));
            showUser();
        }
        return view;
    }

    /**
     * 每次回到本页都重新显示用户：申请领队、改头像等在别的页面改了当前用户
     */
    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    /**
     * 按当前用户显示头部和入口
     */
    private void showUser() {
        UserInfo userInfo = MyApplication.getUserInfo();
        boolean login = userInfo != null;
        // When logged out, only login_layout is visible, and the method returns before reading any
        // user fields.
        view.findViewById(R.id.login_layout).setVisibility(login ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.user_layout).setVisibility(login ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.mine_layout).setVisibility(login ? View.VISIBLE : View.GONE);
        if (!login) {
            return;
        }
        // With no head path the image view is left untouched, so any earlier image stays.
        if (StringUtils.isNotBlank(userInfo.getHeadPath())) {
            userHead.setImageURI(Uri.parse(userInfo.getHeadPath() + "/200,200"));
        }
        userName.setText(userInfo.getName());
        userCount.setText("关注 " + userInfo.getMineAttentionCount());
        // Example: leadStatus 0 shows only the become-leader button, 2 shows only the leader
        // section, and 1 hides both.
        view.findViewById(R.id.to_leader_btn).setVisibility(userInfo.getLeadStatus() == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.leader_layout).setVisibility(userInfo.getLeadStatus() == 2 ? View.VISIBLE : View.GONE);
        // 第三方账号可绑定手机号
        boolean platform = StringUtils.isNotBlank(userInfo.getPlatformName()) && !"system".equals(userInfo.getPlatformName());
        // Example: a platformName of "system" or blank hides the button; any other name shows it.
        view.findViewById(R.id.perfect_btn).setVisibility(platform ? View.VISIBLE : View.GONE);
        // Here the badge is refreshed only for a logged-in user; the receiver refreshes it at any
        // time.
        showMsgCount();
    }

    private void showMsgCount() {
        int count = XinGeMsgDao.getInstance(activity).msgCount();
        // Zero or fewer messages show empty text rather than "0".
        msgCount.setText(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.user_layout:
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.message_btn:
                // 打开消息列表后清空本地推送计数
                XinGeMsgDao.getInstance(activity).deleteAll();
                // Shows the cleared count right away, so the badge is already empty on return.
                showMsgCount();
                startActivity(new Intent(activity, MessageListActivity.class));
                break;
            case R.id.order_btn:
                startActivity(new Intent(activity, BookedPurchasingActivity.class));
                break;
            case R.id.care_btn:
                // A null flag passes only userId.
                openList(MyCaredListActivity.class, null);
                break;
            case R.id.fans_btn:
                openList(FansListActivity.class, null);
                break;
            case R.id.comment_btn:
                startActivity(new Intent(activity, MyCommentActivity.class));
                break;
            case R.id.added_tour_btn:
                startActivity(new Intent(activity, MyAddedFollowTourActivity.class));
                break;
            case R.id.my_foot_btn:
                // The "published" type separates the user's own footprints; collect_foot_btn opens
                // the same screen with no extra.
                Intent intent = new Intent(activity, MyFootprintListActivity.class);
                intent.putExtra("type", "published");
                startActivity(intent);
                break;
            case R.id.collect_foot_btn:
                startActivity(new Intent(activity, MyFootprintListActivity.class));
                break;
            case R.id.my_travel_btn:
                openList(TravelListActivity.class, "isPublished");
                break;
            case R.id.collect_travel_btn:
                openList(TravelListActivity.class, "isCollect");
                break;
            case R.id.my_tour_btn:
                openList(FollowTourListActivity.class, "isPublished");
                break;
            case R.id.collect_tour_btn:
                openList(FollowTourListActivity.class, "isCollect");
                break;
            case R.id.my_bring_btn:
                openList(PurchasingListActivity.class, "isPublished");
                break;
            case R.id.collect_bring_btn:
                openList(PurchasingListActivity.class, "isCollect");
                break;
            case R.id.publish_foot_btn:
                startActivity(new Intent(activity, PublishFootActivity.class));
                break;
            case R.id.publish_travel_btn:
                startActivity(new Intent(activity, PublishTravelActivity.class));
                break;
            case R.id.to_leader_btn:
                startActivity(new Intent(activity, ToBeLeaderActivity.class));
                break;
            case R.id.publish_route_btn:
                startActivity(new Intent(activity, PublishRouterActivity.class));
                break;
            case R.id.publish_bring_btn:
                startActivity(new Intent(activity, PublishPurchasingActivity.class));
                break;
            case R.id.perfect_btn:
                Intent perfect = new Intent(activity, InputPhoneActivity.class);
                perfect.putExtra("type", "perfect");
                startActivity(perfect);
                break;
            case R.id.setting_btn:
                // Started for a result so that onActivityResult reruns showUser when settings
                // closes.
                startActivityForResult(new Intent(activity, SettingActivity.class), REQUEST_SETTING);
                break;
        }
    }

    /**
     * 以我的 userId 打开列表，flag 为 isPublished 或 isCollect
     */
    private void openList(Class<?> cls, String flag) {
        Intent intent = new Intent(activity, cls);
        // Requires a logged-in user with a non-null userId; a null user or id throws here.
        intent.putExtra("userId", MyApplication.getUserInfo().getUserId().intValue());
        if (flag != null) {
            // The flag becomes a boolean extra set to true; for example "isCollect" opens the
            // collected items.
            intent.putExtra(flag, true);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 100 shares the settings handling. resultCode is ignored, so any return,
            // including a cancel, refreshes the header.
            case 100:
            case REQUEST_SETTING:
                // view is null until onCreateView has run, and showUser dereferences it.
                if (view != null) {
                    showUser();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null if the view was never built, in which case nothing was registered.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * 收到推送后刷新消息数
     */
    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the badge is refreshed; the rest of the header waits for showUser.
            showMsgCount();
        }
    }
}
