/*
 * Shows a pull-to-refresh list of comments, requesting page 1 under request code 2900 when the
 * view is first built and on pull-down, and the adapter's next page under 2901 on pull-up. Both
 * requests answer into httpClientSuccess or httpClientError, which end the refresh and hide the
 * progress views before a 2900 reply replaces the list and a 2901 reply appends to it.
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

public class PurchasingCommentFragment extends Fragment implements HttpClient.HttpClientHandler, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {

	private View view;
	private Activity activity;
	private AutoLoadRefreshListView mListView;
	private AVLoadingIndicatorView mProgress;
	private CommentListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

 		// A cached view is detached from its old parent and reused, so the list setup and the
 		// first request happen only once per fragment instance.
 		if(view != null){
			ViewGroup p = (ViewGroup)view.getParent();
			if(p != null){
				p.removeView(view);
			}
			return view;
		}else{
			view = inflater.inflate(R.layout.fragment_purchasing_comment, container, false);
			activity = getActivity();
 			mListView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
			adapter =  new CommentListAdapter(activity,null);
			mListView.setAdapter(adapter);
			mListView.setOnRefreshListener(this);
			mProgress = (AVLoadingIndicatorView)view.findViewById(R.id.progress);
			HttpService.commentList(2900, this, 0, 4, 1);
			return view;
		}
	}

	@Override
	public <T> void httpClientSuccess(T requestCode, HttpResult<T> result) {
		mListView.onRefreshComplete();
		// Every successful reply puts the list back into pull-from-start mode.
		mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		mProgress.setVisibility(View.GONE);
		MyProgressDialog.stopProgressDialog();
		JsonResult jsonResult = (JsonResult) result.getResult();
		// A null result body is reported as a server error; an unsuccessful one shows the server's
		// message.
		if(jsonResult == null){
			ToastUtils.showShort(activity,R.string.serverError);
		}else {
			if(!jsonResult.isSuccess()){
				ToastUtils.showShort(activity,jsonResult.getMsg());
			}else {
				// The request code is the Integer passed to commentList, so only 2900 and 2901 are
				// handled here.
				switch ((Integer)requestCode) {

					case 2900: {

						List list = (List) jsonResult.getData();
						adapter.setList(list,true);
						if (list != null && list.isEmpty()) {
						}
						break;
					}
					case 2901: {

						List list = (List) jsonResult.getData();
						// A null page means there is nothing more to load and shows a toast before
						// the list call.
						if (list == null) {
							ToastUtils.showShort(activity, "没有更多啦!");
						}
						adapter.addList(list, true);
						break;
					}
				}
			}
		}
	}

	@Override
	public <T> void httpClientError(T requestCode, HttpResult<T> httpResult) {
		// The error path ends the refresh and hides progress but leaves the list mode unchanged.
		mListView.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
		MyProgressDialog.stopProgressDialog();
		ToastUtils.showShort(activity, httpResult.getError());
	}



	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {

			HttpService.commentList(2900, this, 0, 4, 1);

	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {

		// Pull-up asks for the adapter's next page under 2901, so the reply is appended rather
		// than replacing the list.
		HttpService.commentList(2901, this, 0, 4, adapter.getNextPage());

	}
}
