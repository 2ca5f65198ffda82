package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ResourcesUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 登录：账号密码登录（4600）或QQ、微信授权后登录（4601）。
 * 注册和找回密码结束后以 CLEAR_TOP 回到本页，已登录时本页随即关闭。
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {

    private EditText nameEdit;
    private EditText pwdEdit;
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nameEdit = (EditText) findViewById(R.id.login_name_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.forget_pwd_btn).setOnClickListener(this);
        findViewById(R.id.qq_login_btn).setOnClickListener(this);
        findViewById(R.id.wx_login_btn).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (MyApplication.isLogin()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                String name = nameEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();
                if (StringUtils.isBlank(name) || StringUtils.isBlank(password)) {
                    ToastUtils.showShort(this, "账号和密码不能为空");
                } else {
                    HttpService.login(4600, this, name, password);
                    MyProgressDialog.startDialog(this, "正在登录...");
                }
                break;
            case R.id.register_btn:
                startActivity(new Intent(this, InputPhoneActivity.class));
                break;
            case R.id.forget_pwd_btn:
                Intent intent = new Intent(this, InputPhoneActivity.class);
                intent.putExtra("type", "password");
                startActivity(intent);
                break;
            case R.id.qq_login_btn:
                new UMQQSsoHandler(this, ResourcesUtils.getString(this, R.string.qq_appId),
                        ResourcesUtils.getString(this, R.string.qq_appKey)).addToSocialSDK();
                platformLogin(SHARE_MEDIA.QQ, "qq");
                break;
            case R.id.wx_login_btn:
                new UMWXHandler(this, ResourcesUtils.getString(this, R.string.wx_appId),
                        ResourcesUtils.getString(this, R.string.wx_appKey)).addToSocialSDK();
                platformLogin(SHARE_MEDIA.WEIXIN, "weixin");
                break;
        }
    }

    /**
     * 第三方授权，取得 openId 和资料后交给服务器登录
     */
    private void platformLogin(final SHARE_MEDIA platform, final String platformName) {
        mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA media) {
                final String openId = value == null ? null : value.getString("uid");
                if (StringUtils.isBlank(openId)) {
                    ToastUtils.showShort(LoginActivity.this, "授权失败");
                    return;
                }
                mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if (status != 200 || info == null) {
                            ToastUtils.showShort(LoginActivity.this, "获取用户信息失败");
                            return;
                        }
                        boolean qq = platform == SHARE_MEDIA.QQ;
                        String sex = qq ? MapUtils.getString(info, "gender")
                                : (MapUtils.getInt(info, "sex") == 2 ? "女" : "男");
                        HttpService.loginByPlatForm(4601, LoginActivity.this, platformName, openId, sex,
                                MapUtils.getString(info, qq ? "profile_image_url" : "headimgurl"),
                                MapUtils.getString(info, qq ? "screen_name" : "nickname"));
                        MyProgressDialog.startDialog(LoginActivity.this, "正在登录...");
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA media) {
                ToastUtils.showShort(LoginActivity.this, "授权失败：" + e.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                ToastUtils.showShort(LoginActivity.this, "授权取消");
            }
        });
    }

    /**
     * 保存服务器返回的用户并通知各页面用户已变更
     */
    static void loginSuccess(Context context, Map user) {
        MyApplication.refreshUserInfo(context, user);
        Intent intent = new Intent();
        intent.setAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
        context.sendBroadcast(intent);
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
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        JsonResult json = (JsonResult) result.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            switch ((Integer) tag) {
                case 4600:
                case 4601:
                    loginSuccess(this, (Map) json.getData());
                    ToastUtils.showShort(this, "登录成功");
                    finish();
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        ToastUtils.showShort(this, R.string.serverError);
    }
}
