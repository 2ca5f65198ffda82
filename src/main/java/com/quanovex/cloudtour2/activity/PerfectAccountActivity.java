/*
 * Binds the phone number passed in the intent to the current account. The user first requests a
 * verification code, then submits a password and nickname. Requests go through HttpService with an
 * integer tag, and every reply comes back to httpClientSuccess, which dispatches on that tag. A
 * code reply stores the code, a bind reply starts a user-detail request, and the detail reply is
 * handed to LoginActivity.loginSuccess before the screen closes. A code must be fetched before the
 * submit check can pass, and the detail request starts only after binding succeeds.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 第三方账号绑定手机号：验证码（4602）、绑定（4605），成功后重新取用户资料（4606）并刷新当前用户。
 */
public class PerfectAccountActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {

    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText nicknameEdit;
    /**
     * Phone number from the "phone" extra. It is shown on screen and sent with both the code
     * request and the bind request.
     */
    private String phone;
    /** 服务器返回的验证码，提交前核对 */
    String veriCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.phone_text)).setText("手机号：" + phone);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        // The nickname starts as the current user's name so it can be kept as is. MyApplication
        // must already hold a user here.
        nicknameEdit.setText(MyApplication.getUserInfo().getName());
        findViewById(R.id.get_code_btn).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_code_btn) {
            // Requests a code without showing a dialog. The reply arrives with tag 4602 and fills
            // veriCode.
            HttpService.getVeriCode(4602, this, phone);
            return;
        }
        // Values are trimmed, so input of only spaces counts as blank.
        String code = codeEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();
        String nickname = nicknameEdit.getText().toString().trim();
        if (StringUtils.isBlank(code) || StringUtils.isBlank(password) || StringUtils.isBlank(nickname)) {
            ToastUtils.showShort(this, "输入项不能为空");
        } else if (!code.equals(veriCode)) {
            ToastUtils.showShort(this, "验证码不正确");
        } else {
            // The dialog is started after the request; both the success and the error handler stop
            // it.
            HttpService.perfectAccount(4605, this, phone, password, nickname);
            MyProgressDialog.startDialog(this, "正在提交...");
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
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        // Whatever the tag, each reply first closes the dialog opened for its request.
        MyProgressDialog.stopProgressDialog();
        JsonResult json = (JsonResult) result.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            // The tag is the Integer given when the request was made, so it tells which step this
            // reply belongs to.
            switch ((Integer) tag) {
                case 4602:
                    veriCode = MapUtils.getString((Map) json.getData(), "code");
                    ToastUtils.showShort(this, "验证码已发送");
                    break;
                case 4605:
                    // Binding succeeded, so fetch the current user's updated profile and reopen
                    // the dialog for this second request.
                    HttpService.userDetail(4606, this, MyApplication.getUserInfo().getUserId().intValue());
                    MyProgressDialog.startDialog(this, "正在提交...");
                    break;
                case 4606:
                    // user_detail 不带 rongToken，沿用当前用户的
                    Map user = (Map) json.getData();
                    user.put("rongToken", MyApplication.getUserInfo().getRongToken());
                    // The merged profile goes through the same LoginActivity.loginSuccess handoff
                    // that RegisterActivity uses for a login reply.
                    LoginActivity.loginSuccess(this, user);
                    ToastUtils.showShort(this, "账户信息已完善");
                    finish();
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        // A failure at any step only reports a server error, and the user can press the same
        // button again.
        MyProgressDialog.stopProgressDialog();
        ToastUtils.showShort(this, R.string.serverError);
    }
}
