/*
 * Screen for creating a goods entry from a name, a description and picked images. Commit runs a
 * background task that compresses and uploads the images one at a time and collects the returned
 * URLs. onPostExecute then sends HttpService.createGoods with request code 3100, and the HTTP
 * callbacks finish the flow. One progress dialog stays open across both stages, and its message
 * changes as each image is handled.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Intent;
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
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ImageUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.ImagePickerGridView;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AddGoodsActivity extends AppCompatActivity implements AsyncTask.AsyncTaskHandler, HttpClient.HttpClientHandler {
    @InjectView(R.id.name_edit)
    EditText mNameEdit;
    @InjectView(R.id.desc_edit)
    EditText mDescEdit;
    @InjectView(R.id.imageGrid)
    ImagePickerGridView mImageGrid;
    /**
     * Task id passed to AsyncTask and given back as what to doInBackground and onPostExecute,
     * which both switch on it.
     */
    private final int COMPRESS_IMAGE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleTextColor));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_goods, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.commit:
                if (check()) {
                    // The dialog started next stays open until onPostExecute reports a failure or
                    // an HTTP callback stops it.
                    AsyncTask task = new AsyncTask(COMPRESS_IMAGE, this);
                    task.run(mImageGrid.getImageList());
                    MyProgressDialog.startDialog(this, "开始处理..");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean check() {
        // All three parts are required: a non-blank name, a non-blank description and a non-null,
        // non-empty image list; one shared prompt covers every case.
        if (StringUtils.isBlank(this.mNameEdit.getText().toString()) ||
                StringUtils.isBlank(this.mDescEdit.getText().toString()) ||
                mImageGrid.getImageList() == null || mImageGrid.getImageList().isEmpty()) {
            ToastUtils.showShort(this, "请填入商品的基本信息");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the grid unfiltered; check and the upload task later
        // read the images back through getImageList.
        mImageGrid.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object doInBackground(Object what, AsyncTask task, Object[] params) {
        switch ((Integer) what) {
            case COMPRESS_IMAGE:
                // params[0] is the image list passed to task.run; the cast is unchecked.
                List<String> images = (List<String>) params[0];
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    // Copied into a final local for the Runnable, which is posted with
                    // runOnUiThread so the dialog is changed on the main thread; with i = 0 the
                    // message shows image 1.
                    final int page = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.setMessage("正在上传第" + (page + 1) + "张图片");
                        }
                    });
                    // Each image is compressed to a new file before upload, and that file is
                    // deleted on every path below, on success and on failure.
                    File file = ImageUtils.getInstance(this).compressImage(images.get(i), 1024, 768, 500);
                    HttpResult result = HttpService.imageUpload(file);
                    // Any failure returns null at once and drops the URLs already collected, so
                    // onPostExecute sends nothing.
                    if (result.isOk()) {
                        JsonResult jsonResult = (JsonResult) result.getResult();
                        if (jsonResult == null) {
                            if (file != null) {
                                file.delete();
                            }
                            return null;
                        }
                        if (!jsonResult.isSuccess()) {
                            if (file != null) {
                                file.delete();
                            }
                            return null;
                        }
                        // The upload response data is a map whose url entry is collected in list
                        // order.
                        String url = MapUtils.getString((Map) jsonResult.getData(), "url");
                        urls.add(url);
                        if (file != null) {
                            file.delete();
                        }
                    } else {
                        // A network failure aborts the batch too, after deleting the compressed
                        // file.
                        if (file != null) {
                            file.delete();
                        }
                        return null;
                    }
                }
                // On success the list holds one URL per image, in the grid's order.
                return urls;
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Object what, Object[] progresses) {

    }

    @Override
    public void onPostExecute(Object what, Object result) {
        switch ((Integer) what) {
            case COMPRESS_IMAGE:
                // null means an upload failed or was rejected. The dialog is closed here because no
                // request follows.
                if (result == null) {
                    MyProgressDialog.stopProgressDialog();
                    ToastUtils.showShort(this, "图片上传失败，请检查网络连接");
                    return;
                }
                // From here the dialog stays open and is closed by httpClientSuccess or
                // httpClientError.
                List<String> urls = (List<String>) result;
                MyProgressDialog.setMessage("正在提交....");
                HttpService.createGoods(3100, this, mNameEdit.getText().toString(), mDescEdit.getText().toString(), urls);
                break;
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        // The cast assumes a JsonResult body; null is reported as a server error.
        JsonResult jsonResult = (JsonResult) result.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(this, R.string.serverError);
            return;
        }
        if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(this, jsonResult.getMsg());
            return;
        }
        // 3100 matches the code passed to createGoods; other codes are ignored.
        switch ((Integer) t) {
            case 3100:
                ToastUtils.showShort(this, "添加成功");
                finish();
                Intent intent = new Intent();
                // Broadcast with this action so any registered receiver learns that goods were
                // added.
                intent.setAction("com.quanovex.cloudtour.goodsAddedBroadCast");
                sendBroadcast(intent);
                break;
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> result) {
        // Only the dialog is closed; no message is shown and the form stays filled for another
        // try.
        MyProgressDialog.stopProgressDialog();
    }
}
