/*
 * Shows paged comments for one item; the "type" and "dataId" intent extras select the item, and
 * onCreate requests page 1 at once. Pulling down requests page 1 again with tag 2500, pulling up
 * requests the adapter's next page with tag 2501, and httpClientSuccess uses the tag to replace or
 * extend the adapter's list. Each response, good or bad, ends the refresh animation and hides the
 * loading indicator. Rows are drawn from plain maps by the inner CommentListAdapter.
 */
package com.quanovex.cloudtour2.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 评论列表
 */
public class CommentListActivity extends AppCompatActivity implements HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2{
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;
    @InjectView(R.id.listView)
    AutoLoadRefreshListView mListView;
    private CommentListAdapter adapter;

    /**
     * Target ID and type read from the intent in onCreate; both default to 0 when absent and are
     * sent unchanged with every page request.
     */
    private int id;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleTextColor));
        setSupportActionBar(toolbar);
        type = getIntent().getIntExtra("type",0);
        id = getIntent().getIntExtra("dataId",0);

        adapter = new CommentListAdapter(this,null);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);

        // The first page loads with the same tag as a pull-down refresh, so both paths replace the
        // list.
        HttpService.commentList(2500,this,id,type,1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T tag, HttpResult<T> result) {
        mListView.onRefreshComplete();
        // After any successful response, the list is set to allow pulling from the start only.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
        JsonResult<List<Map>> jsonResult = (JsonResult)result.getResult();
        if(jsonResult==null){
            ToastUtils.showShort(this, R.string.serverError);
        }else {
            if(!jsonResult.isSuccess()){
                ToastUtils.showShort(this,jsonResult.getMsg());
            }else {
                switch ((int)tag){
                    case 2500:
                        List<Map> list = jsonResult.getData();
                        adapter.setList(list,true);
                        break;
                    case 2501:
                        List<Map> more = jsonResult.getData();
                        // An empty follow-up page is reported to the user; the result is still
                        // passed to addList.
                        if(more==null){
                            ToastUtils.showShort(this,"没有更多数据啦");
                        }
                        adapter.addList(more,true);
                        break;
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T tag, HttpResult<T> result) {
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        // Network failures show the error text carried by the result instead of the server
        // message.
        ToastUtils.showShort(this, result.getError());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.commentList(2500,this,id,type,1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is taken from the adapter, which holds the rows loaded so far; its reply
        // arrives as tag 2501 and is appended.
        HttpService.commentList(2501,this,id,type,adapter.getNextPage());
    }

    /**
     * Renders one comment map per row of item_comment_list: an avatar from headPath, a gender icon
     * from sex, the name, the text, and a relative time from createTime.
     */
    class CommentListAdapter extends CommonAdapter<Map>{
        public CommentListAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_comment_list, list);
        }

        @Override
        public void convert(Wrapper<Map> helper, Map item) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView)helper.getView(R.id.image);
            String url = MapUtils.getString(item,"headPath");
            // The avatar URL string is parsed straight into a Uri for the drawee view to load.
            simpleDraweeView.setImageURI(Uri.parse(url));

            ImageView genderView = (ImageView)helper.getView(R.id.gender);
            String gender = MapUtils.getString(item,"sex");
            // Only these two values set an icon; any other value clears the icon a recycled row may
            // still show.
            switch (gender){
                case "男":
                    genderView.setImageResource(R.mipmap.icon_man);
                    break;
                case "女":
                    genderView.setImageResource(R.mipmap.icon_female);
                    break;
                default:
                    genderView.setImageDrawable(null);
                    break;
            }
            helper.setText(R.id.name,MapUtils.getString(item,"name"));

            // Entries may carry their body under text or under comment; a blank text falls back to
            // comment.
            String  content = MapUtils.getString(item,"text");
            if(StringUtils.isBlank(content)){
                content = MapUtils.getString(item,"comment");
            }
            helper.setText(R.id.content,content);

            // createTime is read as a long and formatted by DateUtils.niceTime for display.
            helper.setText(R.id.time, DateUtils.niceTime(MapUtils.getLong(item,"createTime")));
        }
    }
}
