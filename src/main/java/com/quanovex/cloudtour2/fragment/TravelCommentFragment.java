/*
 * Shows a pull-to-refresh list of comments loaded page by page from the server. The first page is
 * requested when the view is first inflated and again on pull-down, tagged 2600, while pull-up
 * asks for the adapter's next page, tagged 2601. Both responses arrive in httpClientSuccess, which
 * uses the tag to replace or append the adapter's list. Errors and successes alike end the refresh
 * animation and hide the loading indicators.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.adapter.CommentListAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.List;

public class TravelCommentFragment extends Fragment implements HttpClient.HttpClientHandler,PullToRefreshBase.OnRefreshListener2{

    private View view;

    private Activity activity;

    private AutoLoadRefreshListView mListView;

    private CommentListAdapter adapter;

    private AVLoadingIndicatorView mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused; detaching it from its old parent lets the new
        // container add it, and the first-page request is not sent a second time.
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }else{
            view = inflater.inflate(R.layout.fragment_travel_comment,container,false);
            activity = getActivity();
            mListView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
            // The adapter starts with no list and is filled by the 2600 response.
            adapter = new CommentListAdapter(activity,null);
            mListView.setAdapter(adapter);
            mListView.setOnRefreshListener(this);

            mProgress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
            HttpService.commentList(2600, this, 0,1, 1);
        }
        return view;
    }

    @Override
    public <T> void httpClientSuccess(T what, HttpResult<T> result) {
        mListView.onRefreshComplete();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        JsonResult json = (JsonResult) result.getResult();
        // A null result means no parsable reply and gets the generic server error text; a reply
        // flagged unsuccessful shows the server's own message.
        if(json == null){
            ToastUtils.showShort(activity, R.string.serverError);
        }else{
            if(!json.isSuccess()){
                ToastUtils.showShort(activity, json.getMsg());
            }else{
                // The tag is the Integer passed to HttpService.commentList, so any other type here
                // throws ClassCastException.
                switch ((Integer) what){
                    case 2600:
                        List data = (List) json.getData();
                        // Page 1 replaces whatever the adapter held, which is how a pull-down
                        // discards older pages.
                        adapter.setList(data,true);
                        if(data != null && data.isEmpty()){
                        }
                        break;
                    case 2601:
                        data = (List) json.getData();
                        if(data == null){
                            // A null page means the server has no further comments, and the toast
                            // tells the user so.
                            ToastUtils.showShort(activity, "没有更多啦!");
                        }
                        adapter.addList(data,true);
                        break;
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T what, HttpResult<T> result) {
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        ToastUtils.showShort(activity, result.getError());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        HttpService.commentList(2600, this, 0,1, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        HttpService.commentList(2601, this,0,1, adapter.getNextPage());
    }

}
