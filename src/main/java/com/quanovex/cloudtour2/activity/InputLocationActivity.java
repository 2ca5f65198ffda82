/*
 * Screen that collects a country and a city name and returns them to the caller as an activity
 * result. onCreate binds the views and routes both buttons to onClick, which either closes the
 * screen or validates the input and returns it.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class InputLocationActivity extends SwipeBackActivity implements View.OnClickListener{
	
	@InjectView(R.id.finish_btn)
	LinearLayout mFinishBtn;
	@InjectView(R.id.country)
	EditText mCountry;
	@InjectView(R.id.city)
	EditText mCity;
	@InjectView(R.id.commit_button)
	Button mCommitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_location);
		ButterKnife.inject(this);
		
		
		mFinishBtn.setOnClickListener(this);
		mCommitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if (v == mFinishBtn) {
			finish();
		}else if (v == mCommitButton) {
			// Both fields must be non-blank, and whitespace-only text counts as blank, but
			// accepted text is stored untrimmed.
			if (StringUtils.isBlank(mCity.getText().toString()) || StringUtils.isBlank(mCountry.getText().toString())) {
				ToastUtils.showShort(this, "请输入国家城市名称");
			}else {
				Intent intent = new Intent();
				Map map = new HashMap();
				map.put("countryName", mCountry.getText().toString());
				map.put("cityName", mCity.getText().toString());
				
				// The "location" extra is a HashMap with keys countryName and cityName. The finish
				// button sets no result, so the caller sees RESULT_CANCELED.
				intent.putExtra("location", (Serializable)map);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
