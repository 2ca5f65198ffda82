/*
 * Screen for entering a recipient name, phone and address and submitting them as a new address.
 * The commit menu item validates the fields, sends HttpService.addAddress tagged with request code
 * 3302 and shows a progress dialog. The HttpClientHandler callbacks close the dialog and report a
 * null or rejected result as a toast. The screen finishes once request 3302 succeeds.
 */
package com.quanovex.cloudtour2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;

import org.apache.commons.lang.StringUtils;

public class AddAddressActivity extends AppCompatActivity implements HttpClient.HttpClientHandler {
    @InjectView(R.id.name_edit)
    EditText mNameEdit;
    @InjectView(R.id.phone_edit)
    EditText mPhoneEdit;
    @InjectView(R.id.desc_edit)
    EditText mDescEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Must follow setContentView, because injection looks the fields up in the inflated
        // layout, and they stay null without it.
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_address, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen without submitting.
            case android.R.id.home:
                finish();
                break;
            case R.id.commit:
                // Fields are checked in the order name, phone, address; the first blank one
                // (StringUtils.isBlank also treats whitespace as blank) shows its prompt and stops
                // the submit, so nothing is sent.
                if (StringUtils.isBlank(this.mNameEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请输入收获人名称");
                    return false;
                }
                if (StringUtils.isBlank(this.mPhoneEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请输入联系电话");
                    return false;
                }
                if (StringUtils.isBlank(this.mDescEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请输入地址");
                    return false;
                }
                // 3302 is the request code that the HTTP layer hands back as t, which
                // httpClientSuccess switches on; the dialog opened next is closed by either
                // callback.
                HttpService.addAddress(3302, this, mNameEdit.getText().toString(),
                        mPhoneEdit.getText().toString(), mDescEdit.getText().toString());
                MyProgressDialog.startDialog(this, "正在提交...");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        // The cast assumes the response body was parsed as a JsonResult; null means nothing usable
        // came back.
        JsonResult jsonResult = (JsonResult) result.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        }
        if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(this, jsonResult.getMsg());
            return;
        }
        // t is the Integer request code; codes other than 3302 are ignored after a successful
        // response.
        switch ((Integer) t) {
            case 3302:
                ToastUtils.showShort(this, "添加成功");
                finish();
                break;
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        // Only the dialog is closed; no message is shown and the screen stays open with its fields
        // filled.
        MyProgressDialog.stopProgressDialog();
    }
}
