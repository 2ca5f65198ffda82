/*
 * Hosts the app's five bottom tabs in a FragmentTabHost and, on creation, schedules background
 * jobs through one Handler: a user-detail refresh, starting the three publish services, a daily
 * version check and a two-day area-data refresh. Delayed messages carry each job to
 * MainActivityHandler, which fires an HttpService request tagged with a number, and
 * httpClientSuccess switches on that tag to apply the reply. Two broadcast receivers and the
 * tab-change listener pass events on to each fragment the support fragment manager lists, by
 * calling onActivityResult with request code 100, 200 or 300. The receivers are registered in
 * onCreate and unregistered in onDestroy, and the back key needs two presses within two seconds to
 * finish.
 */
package com.quanovex.cloudtour2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.DownLoadManagerUtils;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.PackageUtils;
import com.quanovex.androidframework.utils.PreferencesUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.bean.UserInfo;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.AreaDao;
import com.quanovex.cloudtour2.fragment.DestinationFragment;
import com.quanovex.cloudtour2.fragment.FootprintFragment;
import com.quanovex.cloudtour2.fragment.IndexFragment;
import com.quanovex.cloudtour2.fragment.PurchasingFragment;
import com.quanovex.cloudtour2.fragment.UserCenterFragment;
import com.quanovex.cloudtour2.service.PublishFootService;
import com.quanovex.cloudtour2.service.PublishRouteService;
import com.quanovex.cloudtour2.service.PublishTravelService;
import com.quanovex.cloudtour2.utils.RongCloudEvent;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends BaseActivity implements  TabHost.OnTabChangeListener,
HttpClient.HttpClientHandler{

    private FragmentTabHost tabHost;
    /**
     * The titles, drawables and fragments arrays are read at the same index in onCreate, so they
     * must keep the same length and order; each title is also the tab tag that onTabChanged
     * matches against.
     */
    private String[] titles = {"首页", "目的地", "全球足迹", "海带购", "我的"};
    private int[] drawables = {R.drawable.tab1_selected, R.drawable.tab2_selected, R.drawable.tab3_selected,
            R.drawable.tab4_selected, R.drawable.tab5_selected};
    private Class[] fragments = {IndexFragment.class, DestinationFragment.class, FootprintFragment.class,
            PurchasingFragment.class, UserCenterFragment.class};
    private Handler handler;

    /**
     * Message codes dispatched by MainActivityHandler; each must stay distinct so a delayed
     * message reaches the right case.
     */
    private final int REST_BACK_COUNT = 1000;
    private final int FRESH_USER_INFO = 1001;
    private final int VERSION_CHECK = 1002;
    private final int START_SERVICE = 1003;
    private final int REQUEST_LOGIN = 1004;
    private final int REQUEST_AREA_DATA = 1005;
    /**
     * Counts back presses inside the exit window: the first press raises it to 1 and the
     * REST_BACK_COUNT message two seconds later puts it back to 0.
     */
    private int backCount = 0;

    /**
     * Kept as fields so onDestroy can unregister the same receiver instances that onCreate
     * registered.
     */
    UserInfoReceiver receiver;
    PublishReceiver publishReceiver;

    public FragmentTabHost getTabHost() {
        return tabHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new MainActivityHandler();
        receiver = new UserInfoReceiver();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Senders must broadcast this exact action string for UserInfoReceiver to run; the publish
        // action below uses a different string.
        intentFilter.addAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
        this.registerReceiver(receiver, intentFilter);
        publishReceiver = new PublishReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.quanovex.cloudtour.publishBroadCast");
        this.registerReceiver(publishReceiver, intentFilter);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; it binds the host to the support fragment manager
        // and the tabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        final int length = titles.length;
        for (int i = 0; i < length; i++) {
            // A fresh indicator view is inflated for each tab and filled with the icon and title
            // at index i.
            ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.menu_view, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.tab_img);
            imageView.setImageResource(drawables[i]);
            TextView textView = (TextView) view.findViewById(R.id.tab_title);
            textView.setText(titles[i]);
            TabHost.TabSpec spec = tabHost.newTabSpec(titles[i]).setIndicator(view);
            tabHost.addTab(spec, fragments[i], null);
        }
        // The listener is attached only after this initial selection, so selecting tab 0 here does
        // not reach onTabChanged.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
        // Login-only work: the user-detail refresh fires after 200 ms and the publish services
        // start after 5000 ms, while the IM connection, push registration and RongCloudEvent setup
        // run at once.
        if (MyApplication.isLogin()) {
            handler.sendEmptyMessageDelayed(FRESH_USER_INFO, 200);
            handler.sendEmptyMessageDelayed(START_SERVICE,5000);
            //连接融云服务器
            connectRongServer();
            registerPush();
            RongCloudEvent.init(this);
        }
        //检查版本更新
        versionCheck();
        //更新城市地域数据
        areaRefreshCheck();
    }

    /**
     * 检查地域名称更新
     */
    private void areaRefreshCheck(){
        // A stored value of 0 means never refreshed, and the key is written only after a
        // successful save in httpClientSuccess, so a failed fetch or save is retried on the next
        // launch. Example: a stored time three days ago gives a diff of 259,200,000 ms, above the
        // 172,800,000 ms two-day limit, so the request is scheduled.
        long time = PreferencesUtils.getLong(this, "areaRefreshTime", 0);
        long nowTime = new Date().getTime();
        long diff = nowTime - time;
        if(time == 0 || diff > 2 * 24 * 60 * 60 * 1000) {
            //两天以上没有更新地域数据
            handler.sendEmptyMessageDelayed(REQUEST_AREA_DATA,500);
        }
    }

    /**
     * 检查版本更新
     */
    private void versionCheck() {
        // Same scheme as areaRefreshCheck with a one-day limit of 86,400,000 ms under the key
        // "time", which httpClientSuccess writes once a 3200 reply is successful.
        long time = PreferencesUtils.getLong(this, "time", 0);
        long nowTime = new Date().getTime();
        long diff = nowTime - time;
        if(time == 0 || diff > 1 * 24 * 60 * 60 * 1000) {
            //一天以上没有检查版本
            handler.sendEmptyMessageDelayed(VERSION_CHECK,500);
        }
    }


    /**
     * 信鸽注册
     */
    private void registerPush() {
        // The user info is dereferenced without a null check, so callers only call this after
        // MyApplication.isLogin returns true.
        UserInfo userInfo = MyApplication.getUserInfo();
        int userId = userInfo.getUserId();
        String account = "";
        // Ids up to 9 get a leading zero so the account has at least two characters: id 7 becomes
        // "07", while id 12 stays "12".
        if(userId <= 9){
            account = String.format("%s%s",0,userId);
        } else {
            account += userId;
        }
        // The callbacks only log the outcome; a failed registration changes no app state.
        XGPushManager.registerPush(this, account,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; super still runs for every item, including this
        // one.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                Intent intent = new Intent(this,SearchGoodsActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press warns and arms a 2000 ms window. A second press before
        // REST_BACK_COUNT resets backCount finishes the activity. Other keys (volume) go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCount <= 0) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                backCount++;
                handler.sendEmptyMessageDelayed(REST_BACK_COUNT, 2000);
                return false;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * fragment 切换
     */
    @Override
    public void onTabChanged(String s) {
        // Only the footprint tab triggers work: each fragment the manager holds receives
        // onActivityResult with request code 300, so the fragment that cares can react to the
        // switch.
        switch (s) {
            case "全球足迹":
                List<Fragment> list = this.getSupportFragmentManager().getFragments();
                for (Fragment fragment : list) {
                    //通知fragment切换到全球足迹
                    fragment.onActivityResult(300, Activity.RESULT_OK, null);
                }
                break;
        }
    }

    /**
     * Inner class so it can reach the activity's fields and pass the activity to HttpService as
     * the response handler; each case runs one job scheduled from onCreate, the check methods or
     * onKeyDown.
     */
    class MainActivityHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REST_BACK_COUNT:
                    backCount = 0;
                    break;
                case FRESH_USER_INFO:
                    UserInfo userInfo = MyApplication.getUserInfo();
                    // Tag 900 routes the user-detail reply to the matching case in
                    // httpClientSuccess.
                    HttpService.userDetail(900,MainActivity.this,userInfo.getUserId().intValue());
                    break;
                case VERSION_CHECK:
                    PackageInfo packageInfo = PackageUtils.getPackageInfo(MainActivity.this);
                    // Sends the installed versionCode; the reply under tag 3200 decides whether an
                    // upgrade dialog appears.
                    HttpService.versionCheck(3200,MainActivity.this,packageInfo.versionCode);
                    break;
                case START_SERVICE:
                    startService(new Intent(MainActivity.this, PublishTravelService.class));
                    startService(new Intent(MainActivity.this, PublishFootService.class));
                    startService(new Intent(MainActivity.this, PublishRouteService.class));
                    break;
                case REQUEST_AREA_DATA:
                    // Tag 4700 routes the full area list to the AreaDao save in httpClientSuccess.
                    HttpService.areaListAll(4700,MainActivity.this);
                    break;
            }

        }
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        // A null or unsuccessful JsonResult ends handling silently for every tag, so no time stamp
        // is written and the checks run again on a later launch.
        JsonResult jsonResult = (JsonResult) result.getResult();
        if(jsonResult == null || !jsonResult.isSuccess()){
            return;
        }
        switch ((Integer) tag){
            case 900:
                Map<String, Object> user = (Map<String, Object>) jsonResult.getData();
                // The locally held rongToken is put into the server's user map before
                // refreshUserInfo stores it, so the token survives the refresh; connectRongServer
                // then reconnects with it.
                user.put("rongToken",MyApplication.getUserInfo().getRongToken());
                MyApplication.refreshUserInfo(this, user);
                connectRongServer();
                break;
            case 3200:
                //记录上一次版本检查时间
                PreferencesUtils.setLong(this, "time", new Date().getTime());
                Map<String, Object> data = (Map<String, Object>) jsonResult.getData();
                final String url = MapUtils.getString(data, "url");
                final String versionName = MapUtils.getString(data, "versionName");
                String content = MapUtils.getString(data, "content");
                // Any exception while building or showing the dialog is caught and ignored; the
                // check time above is already written, so no dialog appears again until the
                // one-day limit passes.
                try{
                    final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.DialogStyle).setTitle(String.format("升级提示：最新版本 %s", versionName))
                            .setMessage(content).setPositiveButton("确认升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button hands the url to DownLoadManagerUtils
                                    // for a background download under the given title.
                                    DownLoadManagerUtils.downLoad(MainActivity.this, url, "云悠悠");
                                    ToastUtils.showShort(MainActivity.this, "程序在后台下载");
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }catch(Exception e){
                    //无操作
                }
                break;

            case 4700:
                // A null list or a save that returns false leaves areaRefreshTime unchanged, so
                // the refresh is scheduled again on the next launch.
                List areaData = (List) jsonResult.getData();
                if (areaData != null) {
                    boolean saveResult = AreaDao.getInstance().saveArea(this.getApplicationContext(), areaData);
                    if (saveResult) {
                        //记录更新地域名称更新
                        PreferencesUtils.setLong(this, "areaRefreshTime", new Date().getTime());
                    }
                }
                break;
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {

    }

    /**
     * 接受到用户信息变更广播
     */
    class UserInfoReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Push registration is redone with the current user id, then each fragment is told of
            // the change through request code 100, even when no user is logged in.
            if (MyApplication.isLogin()) {
                registerPush();
            }
            List<Fragment> list = getSupportFragmentManager().getFragments();
            for(Fragment fragment:list){
                fragment.onActivityResult(100,Activity.RESULT_OK,null);
            }
        }
    }

    /**
     * 发布游记广播处理
     */
    class PublishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            for(Fragment fragment:list){
                // The broadcast intent is passed on as the result data, so fragments handling
                // request code 200 can read its extras.
                fragment.onActivityResult(200,Activity.RESULT_OK,intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering both receivers pairs with their registration in onCreate; a receiver left
        // registered would leak the activity.
        unregisterReceiver(this.receiver);
        unregisterReceiver(this.publishReceiver);
    }


    private void connectRongServer() {
        // 融云服务器连接
        if (MyApplication.getUserInfo() == null) return;
        if (StringUtils.isBlank(MyApplication.getUserInfo().getRongToken())) return;
        RongIM.connect(MyApplication.getUserInfo().getRongToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d("RONG", "onTokenIncorrect");
            }

            @Override
            public void onSuccess(String s) {
                Log.d("RONG", "onSuccess:" + s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("RONG", "onError:" + errorCode);
            }
        });
    }

}
