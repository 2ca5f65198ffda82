package com.quanovex.cloudtour2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 详情页：游记(log)、足迹(step)、跟团游(route)、海带(bring)的网页，可收藏、评论、参加跟团游、购买海带。
 */
public class HtmlActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {

    /** type 的位置 + 1 即评论、收藏用的类型编号 */
    private static final String[] TYPES = {"log", "step", "route", "bring"};
    private static final String[] TITLES = {"游记详情", "足迹详情", "跟团游详情", "海带详情"};

    WebView mWebView;
    View mProgress;
    TextView mCollectBtn;
    EditText mCommentEdit;
    private Map data;
    private String type;
    private int typeCode;
    private int id;
    private boolean isCollected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        data = (Map) getIntent().getSerializableExtra("data");
        type = getIntent().getStringExtra("type");
        typeCode = ArrayUtils.indexOf(TYPES, type) + 1;
        id = MapUtils.getInt(data, "id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (typeCode > 0) {
            toolbar.setTitle(TITLES[typeCode - 1]);
        }
        setSupportActionBar(toolbar);

        mProgress = findViewById(R.id.progress);
        mCollectBtn = (TextView) findViewById(R.id.collect_btn);
        mCommentEdit = (EditText) findViewById(R.id.comment_edit);
        int[] buttons = {R.id.collect_btn, R.id.comment_list_btn, R.id.author_btn, R.id.join_btn,
                R.id.buy_btn, R.id.bring_foot_btn, R.id.send_btn};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
        findViewById(R.id.join_btn).setVisibility(typeCode == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.bring_foot_btn).setVisibility(typeCode == 4 ? View.VISIBLE : View.GONE);
        boolean finish = getIntent().getBooleanExtra("finish", false);
        findViewById(R.id.buy_btn).setVisibility(typeCode == 4 && !finish ? View.VISIBLE : View.GONE);

        final boolean bottom = getIntent().getBooleanExtra("bottom", false);
        if (bottom) {
            mCommentEdit.requestFocus();
        }
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                // "bottom": 打开时直接到评论处
                if (bottom) {
                    view.pageDown(true);
                }
            }
        });
        mWebView.loadUrl(HttpService.apiHost + "/web/tour/" + type + "/" + id);

        if (MyApplication.isLogin()) {
            HttpService.isCollection(5000, this, typeCode, id);
        }
    }

    private void showCollect() {
        mCollectBtn.setText(isCollected ? "已收藏" : "收藏");
    }

    /**
     * 需要登录的操作：未登录时打开登录页并返回 false
     */
    private boolean checkLogin() {
        if (!MyApplication.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_btn:
                if (checkLogin()) {
                    if (isCollected) {
                        HttpService.cancelCollect(5002, this, typeCode, id);
                    } else {
                        HttpService.collect(5001, this, typeCode, id);
                    }
                }
                break;
            case R.id.send_btn:
                String text = mCommentEdit.getText().toString().trim();
                if (StringUtils.isBlank(text)) {
                    ToastUtils.showShort(this, "请输入评论内容");
                } else if (checkLogin()) {
                    HttpService.commentAdd(5003, this, MapUtils.getInt(data, "userId"), id, typeCode, text);
                }
                break;
            case R.id.comment_list_btn:
                Intent comments = new Intent(this, CommentListActivity.class);
                comments.putExtra("type", typeCode);
                comments.putExtra("dataId", id);
                startActivity(comments);
                break;
            case R.id.author_btn:
                Intent author = new Intent(this, UserDetailActivity.class);
                author.putExtra("userId", MapUtils.getInt(data, "userId"));
                startActivity(author);
                break;
            case R.id.join_btn:
                if (checkLogin()) {
                    HttpService.route_participate(5004, this, id);
                }
                break;
            case R.id.buy_btn:
                if (checkLogin()) {
                    Intent buy = new Intent(this, BookPurchasingActivity.class);
                    buy.putExtra("data", (Serializable) data);
                    startActivity(buy);
                }
                break;
            case R.id.bring_foot_btn:
                Intent foots = new Intent(this, BringFootListActivity.class);
                foots.putExtra("bringId", id);
                startActivity(foots);
                break;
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
        JsonResult json = (JsonResult) result.getResult();
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            switch ((Integer) tag) {
                case 5000:
                    isCollected = MapUtils.getInt((Map) json.getData(), "isCollection") == 1;
                    showCollect();
                    break;
                case 5001:
                case 5002:
                    isCollected = (Integer) tag == 5001;
                    showCollect();
                    ToastUtils.showShort(this, isCollected ? "收藏成功" : "已取消收藏");
                    break;
                case 5003:
                    mCommentEdit.setText("");
                    ToastUtils.showShort(this, "评论成功");
                    break;
                case 5004:
                    ToastUtils.showShort(this, "参加成功");
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        ToastUtils.showShort(this, result.getError());
    }
}
