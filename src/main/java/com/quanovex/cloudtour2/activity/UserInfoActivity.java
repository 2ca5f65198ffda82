/*
 * Shows the profile held by MyApplication.getUserInfo() (photo, name, gender, age) and uploads a
 * new profile photo. onCreate binds the views, fills them from that user info and registers the
 * activity as click listener for the four edit rows. When an activity result arrives with request
 * code 3 and RESULT_OK, the image file from userHeader is uploaded under tag 700. A successful
 * upload's url is then submitted under tag 800, and success of that step updates the cached user,
 * stores it as JSON in preferences and sends a broadcast. Both requests answer through
 * httpClientSuccess or httpClientError and are told apart only by tag.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.PreferencesUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.bean.UserInfo;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.UserHeader;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {
    @InjectView(R.id.modify_photo_btn)
    LinearLayout mModifyPhotoBtn;
    @InjectView(R.id.user_name)
    TextView mUserName;
    @InjectView(R.id.modify_userName_btn)
    LinearLayout mModifyUserNameBtn;
    @InjectView(R.id.user_gender)
    TextView mUserGender;
    @InjectView(R.id.modify_sex_btn)
    LinearLayout mModifySexBtn;
    @InjectView(R.id.user_age)
    TextView mUserAge;
    @InjectView(R.id.modify_age_btn)
    LinearLayout mModifyAgeBtn;
    @InjectView(R.id.user_head)
    UserHeader userHeader;
    /**
     * Photo url returned by the upload (tag 700). It is kept between the two requests so the 800
     * response can store it as the new head path.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Must run after setContentView, because it looks the views up in the inflated layout.
        // Every later use of the injected fields depends on it.
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleTextColor));
        setSupportActionBar(toolbar);
        // initUserData reads MyApplication.getUserInfo() four times, so that user info must
        // already be set when this screen opens.
        initUserData();
        initClickListener();
    }

    private void initClickListener() {
        mModifyAgeBtn.setOnClickListener(this);
        mModifyPhotoBtn.setOnClickListener(this);
        mModifySexBtn.setOnClickListener(this);
        mModifyUserNameBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUserData() {
        userHeader.setImageUrl(MyApplication.getUserInfo().getHeadPath());
        mUserAge.setText(MyApplication.getUserInfo().getAge());
        mUserGender.setText(MyApplication.getUserInfo().getSex());
        mUserName.setText(MyApplication.getUserInfo().getName());
    }

    @Override
    public void onClick(View v) {
        if (v == mModifyAgeBtn) {

        } else if (v == mModifyPhotoBtn) {

        } else if (v == mModifySexBtn) {

        } else if (v == mModifyUserNameBtn) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //需要在这个地方通知一下userHeader
        userHeader.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is acted on here; every other code is handled by userHeader alone.
        switch (requestCode) {
            case 3:
                // Tag 700 routes the upload response to the 700 branch of httpClientSuccess. A
                // cancelled pick uploads nothing.
                if (resultCode == RESULT_OK) {
                    HttpService.imageUpload(700, this, new File(userHeader.getImagePath()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        JsonResult rst = (JsonResult) result.getResult();
        if (rst == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        } else if (!rst.isSuccess()) {
            ToastUtils.showShort(this, rst.getMsg());
            return;
        }
        // The tag is the Integer passed to HttpService: 700 is the upload response and 800 the
        // photo-change response. Any other tag is ignored.
        switch ((Integer) tag) {
            case 700:
                // The upload's data is read as a map and its "url" entry is taken. A blank url
                // stops here without a second request, and the dialog stays closed.
                url = MapUtils.getString((Map) rst.getData(), "url");
                if (StringUtils.isBlank(url)) {
                    return;
                }
                HttpService.modifyPhoto(800, UserInfoActivity.this, url);
                // The dialog is restarted for the second request and is closed again by whichever
                // callback answers it.
                MyProgressDialog.startDialog(UserInfoActivity.this, "正在提交...");
                break;
            case 800:
                ToastUtils.showShort(UserInfoActivity.this, "修改成功");
                // In this class, 800 is only requested from the 700 branch, so url holds the
                // uploaded photo's address here.
                MyApplication.getUserInfo().setHeadPath(url);
                UserInfo userInfo = MyApplication.getUserInfo();
                // The updated user is serialized and stored under "userInfo" so the stored copy
                // matches the in-memory one. The broadcast action then tells any registered
                // receiver to refresh.
                String json = JsonUtils.toJson(userInfo);
                PreferencesUtils.setString(UserInfoActivity.this, "userInfo", json);
                //刷新数据请求
                Intent intent = new Intent();
                intent.setAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
                UserInfoActivity.this.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
    }
}
