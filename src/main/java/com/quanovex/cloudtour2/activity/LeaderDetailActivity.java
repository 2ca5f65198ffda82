/*
 * Read-only profile page for a tour leader whose data arrives as a Serializable map in the "data"
 * extra. onCreate closes the screen at once if the map is absent. Otherwise initUserView fills the
 * header fields, sets the gender icon and adds one square image to the strip for each entry of
 * tourEscortPass. headPath and leaderPhoto are kept in fields so onClick can pass them to
 * ImageGalleryActivity.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.activity.ImageGalleryActivity;
import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LeaderDetailActivity extends SwipeBackActivity implements View.OnClickListener{
	
	@InjectView(R.id.finish)
	LinearLayout mFinish;
	@InjectView(R.id.top_bg)
	LinearLayout mTopBg;
	@InjectView(R.id.user_photo)
	SimpleDraweeView mUserPhoto;
	@InjectView(R.id.gender)
	ImageView mGender;
	@InjectView(R.id.name)
	TextView mName;
	@InjectView(R.id.counrty)
	TextView mCounrty;
	@InjectView(R.id.work_years)
	TextView mWorkYears;
	@InjectView(R.id.desc)
	TextView mDesc;
	@InjectView(R.id.content_layout)
	LinearLayout mContentLayout;
	@InjectView(R.id.image_layout)
	LinearLayout mImageLayout;
	
	private List<String> leaderPhoto;
	private Map userData;
	private String headPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader_detail);
		ButterKnife.inject(this);
		
		userData = (Map) getIntent().getSerializableExtra("data");
		if (userData == null) {
			finish();
			return;
		}
		
		initUserView(userData);
	}

	@SuppressWarnings("unchecked")
	private void initUserView(Map map) {
		headPath = MapUtils.getString(map, "headPath");
		// Appends a size suffix, e.g. "img/a" becomes "img/a/300,300", and a null headPath gives
		// "null/300,300". The gallery receives this suffixed path too.
		headPath = headPath + String.format("/%s,%s",300,300);
		mUserPhoto.setImageURI(Uri.parse(headPath));
		mName.setText(MapUtils.getString(map, "name"));
		mCounrty.setText(MapUtils.getString(map, "nationality"));
		mWorkYears.setText("工作年限:"+MapUtils.getInt(map,"leadYear"));
		mDesc.setText(MapUtils.getString(map, "resume"));
		String sex = MapUtils.getString(map, "sex");
		mFinish.setOnClickListener(this);
		mUserPhoto.setOnClickListener(this);
		
		// Only the two listed values set an icon, and any other value leaves mGender as the layout
		// defines it. A null sex throws NullPointerException in the switch.
		switch (sex) {
		case "男":
			mGender.setImageResource(R.mipmap.icon_man);
			break;
		case "女":
			mGender.setImageResource(R.mipmap.icon_female);
			break;
		}
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		leaderPhoto = (List<String>) MapUtils.get(map, "tourEscortPass");
		for (String str : leaderPhoto) {
			SimpleDraweeView image = new SimpleDraweeView(this);
			image.setOnClickListener(this);
			// Half the screen width less 10dp, used for both sides so each image is square. For
			// example, widthPixels 1080 with dip2px returning 30 gives 510 px.
			int width = outMetrics.widthPixels / 2 - ConvertUtils.dip2px(this, 10);
			FrameLayout.LayoutParams linLp = new FrameLayout.LayoutParams(width, width);  
	        linLp.setMargins(0, 0, ConvertUtils.dip2px(this, 5), 0);    
			
	        image.setLayoutParams(linLp);
			image.setImageURI(Uri.parse(str));
			mImageLayout.addView(image);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mFinish) {
			finish();
		}else if (v == mUserPhoto) {
			Intent intent = new Intent(this,ImageGalleryActivity.class);
			intent.putExtra("images",(Serializable) Arrays.asList(headPath));
			startActivity(intent);
		}else {
			// Any view reaching this branch is a strip image, the only other views with this
			// listener. Each of them opens the full list, not only the tapped image.
			Intent intent = new Intent(this,ImageGalleryActivity.class);
			intent.putExtra("images",(Serializable) leaderPhoto);
			startActivity(intent);
		}
	}
	
}
