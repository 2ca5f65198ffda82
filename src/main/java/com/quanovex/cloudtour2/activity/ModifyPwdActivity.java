/*
 * Lets the user change the password: the commit button validates three fields, then sends the old
 * and new passwords under tag 4100 and shows a progress dialog that both callbacks stop. On a
 * successful reply the activity shows a confirmation toast and finishes; any other outcome leaves
 * the screen open with a message.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;

import org.apache.commons.lang.StringUtils;

public class ModifyPwdActivity extends AppCompatActivity implements HttpClient.HttpClientHandler{

    private EditText newPassEdit;
    private EditText newPassEdit2;
    private Button commitBtn;
    private EditText oldPassEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        oldPassEdit = (EditText) findViewById(R.id.modify_old_pwd);
        newPassEdit = (EditText) findViewById(R.id.modify_new_pwd);
        newPassEdit2 = (EditText) findViewById(R.id.modify_new_pwd2);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so leading or trailing spaces are never part of the
                // submitted passwords; checkInput reads the same fields again the same way.
                String oldPassword = oldPassEdit.getText().toString().trim();
                String newPassword = newPassEdit.getText().toString().trim();
                if(checkInput()){
                    //提交修改密码
                    HttpService.modifyPassword(4100,ModifyPwdActivity.this,
                            oldPassword,newPassword);
                    // The dialog starts after the request is issued; httpClientSuccess and
                    // httpClientError each stop it.
                    MyProgressDialog.startDialog(ModifyPwdActivity.this,"正在提交数据...");
                }
            }
        });

    }

    /**
     * 校验输入数据
     */
    private boolean checkInput() {
        boolean result = false;
        String oldPassword = oldPassEdit.getText().toString().trim();
        String newPassword = newPassEdit.getText().toString().trim();
        String newPassword2 = newPassEdit2.getText().toString().trim();
        // Emptiness is checked first, so the mismatch message appears only when all three fields
        // are filled; result stays false unless both checks pass.
        if(TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(newPassword2)){
            ToastUtils.showShort(this, "输入项不能为空");
        }else {
            // Only the two new entries are compared; the old password is only tested for emptiness
            // here.
            if(!newPassword.equals(newPassword2)){
                ToastUtils.showShort(this, "两次输入密码不一致");
            }else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        // A blank body ends handling right after the dialog is dismissed, with no message shown.
        String body = result.getBody();
        if(!StringUtils.isBlank(body)){
            if (!result.isOk()) {
                ToastUtils.showShort(this, result.getError());
            } else {
                // The body is parsed here rather than read from getResult; a null parse result is
                // reported as a server error.
                JsonResult jsonResult = JsonUtils.parseJson(result.getBody(), JsonResult.class);
                if (jsonResult == null) {
                    ToastUtils.showShort(this, R.string.serverError);
                } else if (!jsonResult.isSuccess()) {
                    ToastUtils.showShort(this, jsonResult.getMessage());
                } else {
                    switch ((Integer) tag) {
                        case 4100:
                            ToastUtils.showShort(this, "修改成功");
                            // Finishing happens only on a successful 4100 reply, so any error
                            // keeps the screen open for another try.
                            this.finish();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        ToastUtils.showShort(this,"修改失败");
    }
}
