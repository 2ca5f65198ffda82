/*
 * Collects a leader application (name, sex, birthday, email, specialties and two photos in each of
 * two grids) and sends it to the server. On commit, the form is checked first. Photos that have no
 * server URL in imageUrlMap are then compressed on a background task and uploaded one at a time,
 * and each success records original path → URL in the map. When all uploads end, the checks run
 * again. If no photo still lacks a URL, the form is submitted under request tag 4202, and a
 * successful reply marks the user's lead status and closes the screen.
 */
package com.quanovex.cloudtour2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ImageUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.bean.UserInfo;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.FlowLayout;
import com.quanovex.cloudtour2.utils.ImageUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is its own click listener, background-task handler, upload listener and HTTP
 * handler, so every callback returns here and works on the shared fields below.
 */
public class ToBeLeaderActivity extends AppCompatActivity implements View.OnClickListener, AsyncTask.AsyncTaskHandler, ImageUpload.Listener, HttpClient.HttpClientHandler {
    private EditText nameEdit, sexEdit, birthdayEdit, emailEdit;
    private FlowLayout specialtyEdit;
    private Button commitBtn;
    private LinearLayout addSpecial;
    private ImagePickerGridView idCardImageGrid, leaderCardImageGrid;
    /**
     * The index into this array is the same value kept in selectPosition.
     */
    private String[] sexArr = {"男", "女"};
    private Toolbar toolbar;
    private ArrayList<String> specialList;
    /**
     * Lets onActivityResult tell the specialty screen's result apart from results meant for the
     * image grids.
     */
    private static final int REQUEST_SPECIAL = 1002;
    /**
     * Task id handed to AsyncTask; the callbacks here don't check it.
     */
    private static final int COMPRESS = 1000;
    /**
     * -1 leaves the sex dialog with nothing preselected; after a pick it holds that index, so
     * reopening the dialog shows the previous choice.
     */
    private int selectPosition = -1;
    /**
     * Maps each local image path, as returned by a grid's getImageList, to its uploaded URL.
     * Entries are added only in uploadItemComplete. A missing or blank value means that photo
     * still needs uploading, so photos uploaded on an earlier attempt are not sent again.
     */
    private Map<String, String> imageUrlMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrlMap = new HashMap<>();
        setContentView(R.layout.activity_to_be_leader);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        initViews();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.name);
        sexEdit = (EditText) findViewById(R.id.sex);
        birthdayEdit = (EditText) findViewById(R.id.birthday);
        emailEdit = (EditText) findViewById(R.id.email);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        addSpecial = (LinearLayout) findViewById(R.id.add_special);
        specialtyEdit = (FlowLayout) findViewById(R.id.specialty_edit);
        idCardImageGrid = (ImagePickerGridView) findViewById(R.id.idCardImageGrid);
        leaderCardImageGrid = (ImagePickerGridView) findViewById(R.id.teamCardImageGrid);
        // Each grid holds at most two images, and checkInput demands at least two, so each grid
        // needs exactly two.
        idCardImageGrid.setMaxImageSize(2);
        leaderCardImageGrid.setMaxImageSize(2);

        sexEdit.setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);
        addSpecial.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // Starts empty and is replaced as a whole by the list returned from AddSpecialActivity.
        specialList = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items; the home
        // button is still handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up/home button closes the screen; super is still called after finish().
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle("性别选择");
        // A pick stores its index, writes the label into the field and dismisses the dialog, so no
        // confirm button is needed.
        builder.setSingleChoiceItems(sexArr, selectPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPosition = which;
                sexEdit.setText(sexArr[which]);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sex:
                showSexDialog();
                break;
            case R.id.birthday:
                // The date picker opens on today's date.
                Calendar calendar = Calendar.getInstance();
                mirko.android.datetimepicker.date.DatePickerDialog datePickerDialog = mirko.android.datetimepicker.date.DatePickerDialog.newInstance(new mirko.android.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(mirko.android.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. Month and day are padded to two
                        // digits, so year 1990, monthOfYear 2, day 5 gives "1990-03-05".
                        birthdayEdit.setText(String.format("%s-%s-%s", year, StringUtils.leftPad(String.valueOf((monthOfYear + 1)), 2, "0"), StringUtils.leftPad(String.valueOf(dayOfMonth), 2, "0")));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show(getFragmentManager(), "datePickerDialog");
                break;
            case R.id.add_special:
                Intent intent = new Intent(ToBeLeaderActivity.this, AddSpecialActivity.class);
                // Passes the current specialties so the next screen starts from what is already
                // chosen.
                intent.putStringArrayListExtra("special", specialList);
                startActivityForResult(intent, REQUEST_SPECIAL);
                break;
            case R.id.commitBtn:
                if (checkInput()) {
                    List<String> compressImage = findCompressImg();
                    if (compressImage.isEmpty()) {
                        //如果没有压缩图片，直接提交即可
                        submit();
                        return;
                    }
                    MyProgressDialog.startDialog(ToBeLeaderActivity.this, "正在处理图片");
                    // Compression runs off the UI thread. Its result arrives in onPostExecute,
                    // which starts the upload.
                    AsyncTask asyncTask = new AsyncTask<List<String>>(COMPRESS, this);
                    asyncTask.run(compressImage);
                }
                break;
        }
    }

    /**
     * Returns paths from both grids, ID-card photos first, whose URL in imageUrlMap is missing or
     * blank. Before upload it decides what to compress; after upload it shows what failed.
     */
    private List<String> findCompressImg() {
        List<String> compressList = new ArrayList<>();
        List<String> list = idCardImageGrid.getImageList();
        for (String img : list) {
            String url = imageUrlMap.get(img);
            if (StringUtils.isBlank(url)) {
                compressList.add(img);
            }
        }
        list = leaderCardImageGrid.getImageList();
        for (String img : list) {
            String url = imageUrlMap.get(img);
            if (StringUtils.isBlank(url)) {
                compressList.add(img);
            }
        }
        return compressList;
    }

    /**
     * Callers reach this only after findCompressImg returned an empty list, so every grid path
     * maps to an uploaded URL. The URLs keep the order of each grid.
     */
    public void submit() {
        String name = nameEdit.getText().toString();
        String sex = sexEdit.getText().toString();
        String birthday = birthdayEdit.getText().toString();
        String email = emailEdit.getText().toString();
        List<String> idCardImage = new ArrayList<>();
        List<String> leaderCardImage = new ArrayList<>();

        List<String> list = idCardImageGrid.getImageList();
        for (String img : list) {
            String url = imageUrlMap.get(img);
            idCardImage.add(url);
        }
        list = leaderCardImageGrid.getImageList();
        for (String img : list) {
            String url = imageUrlMap.get(img);
            leaderCardImage.add(url);
        }
        MyProgressDialog.startDialog(ToBeLeaderActivity.this, "正在提交...");
        // Tag 4202 comes back to httpClientSuccess to choose how the reply is handled.
        HttpService.leaderApply(4202, this, name, birthday, sex, email, specialList, idCardImage, leaderCardImage, MyApplication.getUserInfo().getPlatformName());
    }

    /**
     * Shows a toast for the first rule that fails and returns true only if every rule passes. The
     * order is: required text fields, the phone check for non-"system" platforms, specialties,
     * photo counts, then email format.
     */
    private boolean checkInput() {
        String name = nameEdit.getText().toString();
        String sex = sexEdit.getText().toString();
        String birthday = birthdayEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String phone = emailEdit.getText().toString();
        List<String> idList = idCardImageGrid.getImageList();
        List<String> leaderList = leaderCardImageGrid.getImageList();

        if (StringUtils.isBlank(name) || StringUtils.isBlank(sex) || StringUtils.isBlank(birthday) || StringUtils.isBlank(email)) {
            ToastUtils.showShort(this, "必填信息不能为空");
            return false;
        }
        // A blank platform name or the value "system" skips this check.
        if (StringUtils.isNotBlank(MyApplication.getUserInfo().getPlatformName()) && !MyApplication.getUserInfo().getPlatformName().equals("system") && StringUtils.isBlank(phone)) {
            //第三方平台登录时提示手机号码
            ToastUtils.showShort(this, "手机号码不能为空");
            return false;
        }
        // These branches show a toast and fall through to the final return false.
        if (specialList == null || specialList.size() == 0) {
            ToastUtils.showShort(this, "专长不能为空");
        } else if (leaderList == null || idList == null || leaderList.size() < 2 || idList.size() < 2) {
            ToastUtils.showShort(this, "请选择照片");
        } else if (!isEmail(email)) {
            ToastUtils.showShort(this, "不正确的邮箱格式");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful specialty result replaces the list and rebuilds the chips. Every other
        // result goes to both image grids.
        if (requestCode == REQUEST_SPECIAL && resultCode == RESULT_OK) {
            specialList = data.getStringArrayListExtra("special");
            // Old chips are cleared first so that rebuilding does not duplicate them.
            specialtyEdit.removeAllViews();
            if (specialList != null) {
                for (String string : specialList) {
                    TextView textView = new TextView(this);
                    textView.setText(string.trim());
                    textView.setBackgroundResource(R.drawable.text_bg1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    textView.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    // A 5dp left margin separates adjacent chips.
                    lp.setMargins(ConvertUtils.dip2px(this, 5), 0, 0, 0);
                    specialtyEdit.addView(textView, lp);
                }
            }

        } else {
            idCardImageGrid.onActivityResult(requestCode, resultCode, data);
            leaderCardImageGrid.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public Object doInBackground(Object target, AsyncTask task, Object[] params) {
        //压缩图片
        List<String> compressList = (List<String>) params[0];
        List<ImageUpload.Media> uploadList = new ArrayList<>();

        for (String img : compressList) {
            // The compressed copy is a separate file; the original path is kept as source so the
            // uploaded URL can later be looked up by the path the grid reports.
            File temp = ImageUtils.getInstance(this).compressImage(img, 800, 600, 500);
            UploadImage uploadImage = new UploadImage();
            uploadImage.setSourceFile(img);
            uploadImage.setUploadFile(temp);

            uploadList.add(uploadImage);
        }
        // This list becomes the argument of onPostExecute.
        return uploadList;
    }

    @Override
    public void onProgressUpdate(Object target, Object[] values) {

    }

    @Override
    public void onPostExecute(Object target, Object o) {
        //开始上传
        List<ImageUpload.Media> uploadList = (List<ImageUpload.Media>) o;
        // Uploads each media item to the image endpoint, with this activity receiving progress,
        // per-item results and completion.
        ImageUpload uploadTask = new ImageUpload(this, this, uploadList, HttpService.apiHost + "/CloudTourResApi/material/image/0");
        uploadTask.execute();
        MyProgressDialog.startDialog(this, "开始上传文件");
    }

    @Override
    public void uploadComplete() {
        // Runs once the uploads finish; it does not tell success from failure itself, so it checks
        // again for paths still missing a URL.
        MyProgressDialog.startDialog(this, "上传完成");
        Log.e("TAG", "所有文件上传完成");
        if (checkInput()) {
            List<String> compressImage = findCompressImg();
            if (compressImage.isEmpty()) {
                //如果没有压缩图片，直接提交即可
                submit();
                return;
            }
            //有图片没有上传成功：不再重新上传，告知用户
            ToastUtils.showShort(this, "图片上传失败，请检查网络连接");
        }
        // Stops the dialog when validation fails or a photo is still missing a URL. On the submit
        // path it returns early, leaving the dialog for httpClientSuccess or httpClientError to
        // stop.
        MyProgressDialog.stopProgressDialog();
    }

    @Override
    public void uploadProgress(ImageUpload.Media media, int index) {
        // index is zero-based; the message shows it counting from 1.
        Log.e("TAG", "正在上传第" + (index + 1) + "个文件");
        MyProgressDialog.startDialog(this, "正在上传第" + (index + 1) + "张图片");
    }

    @Override
    public void uploadItemComplete(ImageUpload.Media media, int index, Object returnData) {
        Log.e("TAG", "上传" + (index + 1) + "个文件成功");
        Map data = (Map) returnData;
        UploadImage uploadImage = (UploadImage) media;
        String url = MapUtils.getString(data, "url");
        // Keyed by the original path, so the next findCompressImg call skips this photo.
        imageUrlMap.put(uploadImage.getSourceFile(), url);

        // The compressed temp file is no longer needed once uploaded.
        uploadImage.getUploadFile().delete();
    }

    @Override
    public void uploadItemError(ImageUpload.Media media, int index, String msg) {
        Log.e("TAG", "上传错误");

        UploadImage uploadImage = (UploadImage) media;
        //图片无法压缩时没有上传文件
        if (uploadImage.getUploadFile() != null) {
            uploadImage.getUploadFile().delete();
        }
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        // Stopped first so the dialog closes for every outcome, including a null or failed result.
        MyProgressDialog.stopProgressDialog();
        JsonResult json = (JsonResult) result.getResult();

        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        }

        if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
            return;
        }

        // The tag is cast to Integer; only 4202 has handling.
        switch ((Integer) tag) {
            case 4202:
                new AlertDialog.Builder(this, R.style.DialogStyle).setTitle("提示").setMessage("申请已经提交，请等待审核")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Lead status 1 is saved to the shared user info only after the
                                // user confirms; setCancelable(false) means the dialog can only
                                // close through this button.
                                UserInfo userInfo = MyApplication.getUserInfo();
                                userInfo.setLeadStatus(1);
                                MyApplication.setUserInfo(userInfo);
                                finish();
                            }
                        }).setCancelable(false).create().show();
                break;
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        ToastUtils.showShort(this, result.getError());
    }

    /**
     * Pairs an original image path with its compressed file. The upload file is what ImageUpload
     * sends; the source path is the key for imageUrlMap.
     */
    class UploadImage implements ImageUpload.Media {
        private File uploadFile;
        private String sourceFile;

        @Override
        public File getUploadFile() {
            return uploadFile;
        }

        public void setUploadFile(File uploadFile) {
            this.uploadFile = uploadFile;
        }

        public String getSourceFile() {
            return sourceFile;
        }

        public void setSourceFile(String sourceFile) {
            this.sourceFile = sourceFile;
        }
    }
}
