/*
 * Shows a paged comment list loaded through HttpService.commentList with the fixed arguments 0 and
 * 2 plus a page number. Page 1 is requested with code 2800 on the first inflate and on each
 * pull-down, and its reply replaces the adapter's list. A pull-up asks for the adapter's next page
 * with code 2801, and its reply is appended. Both callbacks end the refresh, hide the spinner and
 * stop MyProgressDialog before looking at the result.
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

public class FootprintCommentFragment extends Fragment implements HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2 {

    private View view;
    private Activity activity;

    private AutoLoadRefreshListView mListView;

    private CommentListAdapter adapter;

    private AVLoadingIndicatorView mProgress;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is reused on recreation and detached from its old parent first, since
        // a view can have only one parent; setup and the first request run only on the first
        // inflate.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = layoutinflater.inflate(R.layout.fragment_footprint_comment, container, false);
            activity = getActivity();
            mListView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
            // The adapter starts with a null list until the first 2800 reply arrives.
            adapter = new CommentListAdapter(activity, null);
            mListView.setAdapter(adapter);
            mListView.setOnRefreshListener(this);
            mProgress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
            // Initial load of page 1; the spinner shown here is hidden by either callback.
            HttpService.commentList(2800, this, 0, 2, 1);
            mProgress.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public <T> void httpClientSuccess(T requestCode, HttpResult<T> httpResult) {
        mListView.onRefreshComplete();
        // After a successful reply the list allows pull-down only.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProgress.setVisibility(View.GONE);
        // The shared progress dialog is stopped on every reply, success or error.
        MyProgressDialog.stopProgressDialog();
        JsonResult jsonResult = (JsonResult) httpResult.getResult();
        //如果结果为空,服务端未知错误
        if (jsonResult == null) {
            ToastUtils.showShort(activity, R.string.serverError);
            return;
        }
        if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(activity, jsonResult.getMsg());
            return;
        }
        // 2800 replies replace the list and 2801 replies are appended.
        switch ((Integer) requestCode) {
            case 2800://默认接口
                List resultList = (List) jsonResult.getData();
                adapter.setList(resultList, true);
                if (resultList != null && resultList.isEmpty()) {
                }
                break;
            case 2801:
                List nextPageList = (List) jsonResult.getData();
                // A null next page shows the end-of-list toast and is still passed to addList.
                if (nextPageList == null) {
                    ToastUtils.showShort(activity, "没有更多啦!");
                }
                adapter.addList(nextPageList, true);
                break;
        }
    }

    @Override
    public <T> void httpClientError(T requestCode, HttpResult<T> httpResult) {
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        ToastUtils.showShort(activity, httpResult.getError());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        HttpService.commentList(2800, this, 0, 2, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // The adapter supplies the next page number, and code 2801 routes the reply to the append
        // branch.
        HttpService.commentList(2801, this, 0, 2, adapter.getNextPage());
    }
}
