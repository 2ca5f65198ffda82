/*
 * Runs the settings screen: it shows the installed version name, offers a password change and a
 * logout to signed-in users, and checks the server for a newer build. Clicks on the three active
 * views all go to one onClick, which tells them apart by view identity. The version check is an
 * HTTP request tagged 3200 whose answer arrives in httpClientSuccess or httpClientError; a
 * successful answer opens an upgrade dialog that can start a background download of the returned
 * url. packageInfo, read once in onCreate, supplies both the shown name and the versionCode sent.
 */
package com.quanovex.cloudtour2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.DownLoadManagerUtils;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.PackageUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {
    @InjectView(R.id.modifyPwdBtn)
    LinearLayout mModifyPwdBtn;
    @InjectView(R.id.versionText)
    TextView mVersionText;
    @InjectView(R.id.versionLoadingPb)
    ProgressBar mVersionLoadingPb;
    @InjectView(R.id.versionView)
    LinearLayout mVersionView;
    @InjectView(R.id.loginOutBtn)
    Button mLoginOutBtn;

    /**
     * Set in onCreate before any listener is attached, so the version click always finds it
     * filled.
     */
    PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        packageInfo = PackageUtils.getPackageInfo(this);

        mModifyPwdBtn.setOnClickListener(this);
        mLoginOutBtn.setOnClickListener(this);

        mVersionView.setOnClickListener(this);

        mVersionText.setText("版本:" + packageInfo.versionName);

        // Signed-out users keep only the version row; both account actions are hidden.
        if (!MyApplication.isLogin()) {
            mModifyPwdBtn.setVisibility(View.GONE);
            mLoginOutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the three fields given this listener reach a
        // branch.
        if (v == mLoginOutBtn) {
            //切换账号
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("确定退出当前账号吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm the stored user info is replaced with null, other screens
                            // are told through a broadcast, and RESULT_OK goes to the caller; push
                            // is unregistered after finish is called, which still runs because
                            // finish only schedules the close.
                            MyApplication.refreshUserInfo(SettingActivity.this, null);
                            Intent intent = new Intent();
                            intent.setAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
                            sendBroadcast(intent);
                            setResult(RESULT_OK);
                            finish();
                            //注销信鸽通知
                            XGPushManager.unregisterPush(SettingActivity.this);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (v == mVersionView) {
            //检查版本更新
            mVersionLoadingPb.setVisibility(View.VISIBLE);
            // Sends the installed versionCode under tag 3200; the spinner shown above is hidden
            // again in either callback.
            HttpService.versionCheck(3200, this, packageInfo.versionCode);
        } else if (v == mModifyPwdBtn) {
            Intent intent = new Intent(this, ModifyPwdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T object, HttpResult<T> response) {
        // The spinner is hidden first so it clears even when the answer is an error message.
        mVersionLoadingPb.setVisibility(View.GONE);

        JsonResult jsonResult = (JsonResult) response.getResult();
        // A null body gets the generic server-error text; a failed reply shows the server's own
        // message instead.
        if (null == jsonResult) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(this, jsonResult.getMsg());
        } else {
            switch ((Integer) object) {
                case 3200:
                    // Left before the answer came: no dialog on a closed screen.
                    if (isFinishing()) {
                        break;
                    }
                    Map data = (Map) jsonResult.getData();
                    // url is final so the button listener below can capture it; versionName goes
                    // into the title and content becomes the dialog body.
                    final String url = MapUtils.getString(data, "url");
                    String versionName = MapUtils.getString(data, "versionName");
                    String content = MapUtils.getString(data, "content");

                    new AlertDialog.Builder(this, R.style.DialogStyle)
                            .setTitle(String.format("升级提示：最新版本 %s", versionName))
                            .setMessage(content)
                            .setPositiveButton("确认升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the url to DownLoadManagerUtils with the activity as
                                    // context and a fixed title, then only tells the user the
                                    // download runs in the background.
                                    DownLoadManagerUtils.downLoad(
                                            SettingActivity.this,
                                            url,
                                            "云悠悠");
                                    ToastUtils.showShort(SettingActivity.this, "程序在后台下载");
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T object, HttpResult<T> response) {
        // A failed request only hides the spinner; no message is shown.
        mVersionLoadingPb.setVisibility(View.GONE);
    }

}
