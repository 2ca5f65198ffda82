/*
 * Screen that takes a phone number, checks it locally, asks the server whether it exists, and then
 * opens the next step of one of three flows. The "type" intent extra is read once in onCreate and
 * kept in a field. It picks the toolbar title and, after a successful server reply, which activity
 * receives the number. The click handler sends the request tagged 4500 and opens a progress
 * dialog, and both HTTP callbacks close that dialog.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.quanovex.cloudtour2.utils.VerifyUtils;

import org.apache.commons.lang.StringUtils;

public class InputPhoneActivity extends AppCompatActivity implements HttpClient.HttpClientHandler {
	
	@InjectView(R.id.phone_edit)
	EditText mPhoneEdit;
	@InjectView(R.id.next_btn)
	Button mNextBtn;
	
	/**
	 * Flow selector taken from the launching intent: "password", "perfect", or anything else
	 * (including null), which falls through to registration.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone);
		ButterKnife.inject(this);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		type = getIntent().getStringExtra("type");
		if (StringUtils.equals(type, "password")) {
			toolbar.setTitle("找回密码");
		}else if (StringUtils.equals(type, "perfect")) {
			toolbar.setTitle("完善账户信息");
		}
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order, blank first and then format via VerifyUtils.isMobileNO,
				// so only a number that passes both reaches the server.
				if (StringUtils.isBlank(mPhoneEdit.getText().toString())) {
					ToastUtils.showShort(InputPhoneActivity.this, "手机号码不能为空");
				}else if(!VerifyUtils.isMobileNO(mPhoneEdit.getText().toString())){
					ToastUtils.showShort(InputPhoneActivity.this, "不正确的手机格式");
				}else {
					// 4500 comes back as the identification in the callbacks, where it selects the
					// handling branch.
					HttpService.existPhone(4500, InputPhoneActivity.this, mPhoneEdit.getText().toString());
					MyProgressDialog.startDialog(InputPhoneActivity.this, "处理中...");
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Home finishes the screen but still delegates to the superclass for the return value.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public <T> void httpClientSuccess(T identification, HttpResult<T> httpResult) {
		MyProgressDialog.stopProgressDialog();
		JsonResult json = (JsonResult) httpResult.getResult();
		// A missing result body and a server-side failure both stop here with a toast, so
		// navigation happens only on a successful reply.
		if (json == null) {
			ToastUtils.showShort(InputPhoneActivity.this, R.string.serverError);
			return;
		}
		
		if (!json.isSuccess()) {
			ToastUtils.showShort(InputPhoneActivity.this, json.getMsg());
			return;
		}
		
		switch ((Integer) identification) {
		case 4500:
			if (StringUtils.equals(type, "password")) {
				Intent intent = new Intent(InputPhoneActivity.this,FindPwdActivity.class);
				intent.putExtra("phone", mPhoneEdit.getText().toString());
				startActivity(intent);
			}else if (StringUtils.equals(type, "perfect")) {
				Intent intent = new Intent(InputPhoneActivity.this,PerfectAccountActivity.class);
				intent.putExtra("phone", mPhoneEdit.getText().toString());
				startActivity(intent);
				// Only the perfect-account flow closes this screen; the password and registration
				// flows leave it on the back stack.
				finish();
			}else {
				Intent intent = new Intent(InputPhoneActivity.this,RegisterActivity.class);
				intent.putExtra("phone", mPhoneEdit.getText().toString());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public <T> void httpClientError(T identification, HttpResult<T> httpResult) {
		// An error only closes the dialog and shows no message.
		MyProgressDialog.stopProgressDialog();
	}
	
}
