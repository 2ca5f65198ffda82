/*
 * Shows a paged comment list with pull-to-refresh. It loads page 1 on creation and on pull-down
 * with code 2700, and the next page on pull-up with code 2701. The view is inflated once and
 * reused. Every response first resets the list, the loading indicator and the progress dialog, and
 * only then replaces or extends the adapter's list.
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
import java.util.Map;

public class FollowTourCommentFragment extends Fragment implements HttpClient.HttpClientHandler ,PullToRefreshBase.OnRefreshListener2{

	private View view;
	private CommentListAdapter adapter;
	private Activity activity;
	private AutoLoadRefreshListView mListView;
	private AVLoadingIndicatorView mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the view from an earlier creation; it must leave its old parent first because a
		// View can have only one parent.
		if(view!=null){
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.fragment_follow_tour_comment, container, false);
		activity = getActivity();
		mListView = (AutoLoadRefreshListView)view.findViewById(R.id.listView);
		adapter = new CommentListAdapter(activity,null);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mProgress = (AVLoadingIndicatorView)view.findViewById(R.id.progress);
		// The last argument is the page: 1 here and on pull-down, and adapter.getNextPage() on
		// pull-up.
		HttpService.commentList(2700,this,0,3,1);
		return view;
	}

	@Override
	public <T> void httpClientSuccess(T requestCode, HttpResult<T> httpResult) {
		mListView.onRefreshComplete();
		// After each successful response the list is limited to pull-down.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mProgress.setVisibility(View.GONE);
		MyProgressDialog.stopProgressDialog();
		JsonResult jsonResult = (JsonResult) httpResult.getResult();
		if(jsonResult ==null ){
			ToastUtils.showShort(activity, R.string.serverError);
		}else if(!jsonResult.isSuccess()){
			ToastUtils.showShort(activity, jsonResult.getMsg());
		}else{
			switch ((Integer)requestCode){
				case 2700:
					List<Map> dataList = (List<Map>) jsonResult.getData();
					adapter.setList(dataList,true);
					if(dataList!=null&&dataList.isEmpty()){
					}
					break;
				case 2701:
					List<Map> nextList = (List<Map>) jsonResult.getData();
					// A null next page shows a no-more toast, and the null is still passed on to
					// addList.
					if(nextList==null){
						ToastUtils.showShort(activity, "没有更多啦!");
					}
					adapter.addList(nextList,true);
					break;
			}
		}
	}

	@Override
	public <T> void httpClientError(T requestCode, HttpResult<T> httpResult) {
		mListView.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
		MyProgressDialog.stopProgressDialog();
		// Unlike the success path, the error text here comes from the HttpResult itself.
		ToastUtils.showShort(activity, httpResult.getError());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		HttpService.commentList(2700,this,0,3,1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		HttpService.commentList(2701,this,0,3,adapter.getNextPage());

	}
}
