/*
 * Shows a paged list of footprint entries and picks at setup which server query feeds it: one
 * user's entries, a keyword or area search, a bring list, or the default feed. Server replies come
 * back through httpClientSuccess keyed by request code. Codes 300 and 303 replace the list with
 * page 1, 301 and 304 append the next page, and 1504 confirms a delete. Pull-down and pull-up
 * reissue the same query. Only the default feed shows the top bar and uses the local cache: it
 * first loads cached data on a background task, then writes each non-empty page-1 reply back to
 * the cache.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.LeaderRankActivity;
import com.quanovex.cloudtour2.adapter.FootprintAdapter;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.utils.MergeLocalDataUtils;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FootprintFragment extends Fragment
		implements HttpClient.HttpClientHandler,
		PullToRefreshBase.OnRefreshListener2,
		AsyncTask.AsyncTaskHandler,
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Background task codes for the cache read and write; they go through doInBackground and
	 * onPostExecute rather than the HTTP callbacks.
	 */
	private final int GET_DATA = 1000;
	private final int SAVE_DATA = 1001;
	AutoLoadRefreshListView mListView;
	
	View view;
	View toLeaderBtn;
	FootprintAdapter adapter;
	ViewGroup topBar;
	Activity activity;
	AVLoadingIndicatorView progress;
	private int mListViewFirstItem  = 0;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;
	/**
	 * Entry whose delete request has been sent; it is set from the confirm dialog and removed from
	 * the adapter when the 1504 reply succeeds.
	 */
	private Map deleteItem;

	String keywords;
	/**
	 * saveCache is set only on the default feed, so only that feed's page-1 replies are written to
	 * the local cache.
	 */
	boolean saveCache, showTopBar, isCollect, isPublished;
	long userId;
	int areaId, bringId;
	/** 列表滚动至顶部 */
	public void scrollToTop(){
		if(mListView != null){
			mListView.refreshFromStart(true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, and a kept view is detached from its
		// old parent before being returned, since a view can have only one parent; init therefore
		// runs only on the first inflation.
		if(view != null){
			ViewGroup vg = (ViewGroup)view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}else{
			view = inflater.inflate(R.layout.fragment_footprint, container, false);
			init();
		}
		return view;
	}

	private boolean existUserId() {
		return userId != 0;
	}

	private boolean existBringId() {
		return bringId != 0;
	}

	private boolean existKeywords() {
		return StringUtils.isNotBlank(keywords);
	}

	private boolean existAreaId() {
		return areaId != 0;
	}

	private void init(){
		Bundle bundle = getArguments();
		if (bundle != null) {
			// userId is read with getInt, so the id must be passed as an int argument; a missing
			// key gives 0, which the exist checks treat as absent.
			userId = bundle.getInt("userId");
			areaId = bundle.getInt("areaId");
			bringId = bundle.getInt("bringId");
			isCollect = bundle.getBoolean("isCollect", false);
			isPublished = bundle.getBoolean("isPublished", false);
			keywords = bundle.getString("keywords");
			showTopBar = bundle.getBoolean("showTopBar", false);
		}
		
		mListView = (AutoLoadRefreshListView)view.findViewById(R.id.listView);
		// Pull-up paging stays off until the first reply or error, when both HTTP callbacks switch
		// the list to Mode.BOTH.
		mListView.setMode(Mode.PULL_FROM_START);
		progress = (AVLoadingIndicatorView)view.findViewById(R.id.progress);
		topBar = (ViewGroup)view.findViewById(R.id.topBar);
		toLeaderBtn = view.findViewById(R.id.leader_rank);
		topBar.setOnClickListener(this);
		toLeaderBtn.setOnClickListener(this);
		activity = getActivity();
		adapter = new FootprintAdapter(getActivity(), null);
		adapter.setShowEmptyView(true);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		// Long-press delete is wired only when the isPublished argument is set.
		if (isPublished) {
			mListView.getRefreshableView().setOnItemLongClickListener(this);
		}
		progress.setVisibility(View.VISIBLE);

		// The first matching filter wins: user id or showTopBar, then keywords or area, then bring
		// id, else the default feed; with showTopBar set and no user id, a userId of 0 is sent.
		if (existUserId() || showTopBar) {
			topBar.setVisibility(View.GONE);
			HttpService.stepList(300, this, userId, 0, null, isCollect, 1);
		} else if (existKeywords() || existAreaId()) {
			topBar.setVisibility(View.GONE);
			HttpService.stepList(300, this, 0l, areaId, keywords, isCollect, 1);
		} else if (existBringId()) {
			topBar.setVisibility(View.GONE);
			HttpService.bringStepList(303, this, bringId, 1);
		} else {
			topBar.setVisibility(View.VISIBLE);
			// Default feed: cached entries are shown first, then onPostExecute either refreshes
			// or, when there are none, fetches page 1.
			AsyncTask task = new AsyncTask(GET_DATA, this);
			task.run();
			saveCache = true;
			mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView,
										State state, Mode direction) {
					// Keeps the parent from taking the touch stream while the list is being
					// pulled.
					refreshView.getParent().requestDisallowInterceptTouchEvent(true);
					switch (direction) {
						case PULL_FROM_START:
							refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
							if (!existUserId()) {
								// The last-updated label is built from the stored footprint
								// refresh time by DateUtils.calFreshTime.
								long time = DataDao.getInstance().findFootprintFreshTime(activity);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.calFreshTime(time));
							}
							break;
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public <T> void httpClientSuccess(T what,HttpResult<T> httpResult) {
		// Every reply ends the refresh and hides the spinner before the result is checked, so
		// failures don't leave the spinner showing.
		mListView.onRefreshComplete();
		mListView.setMode(Mode.BOTH);
		progress.setVisibility(View.GONE);
		JsonResult result = (JsonResult) httpResult.getResult();
	    if(result == null){
	    	ToastUtils.showShort(activity, R.string.serverError);
	    }else if(!result.isSuccess()){
	    	ToastUtils.showShort(activity, result.getMsg());
	    }else{
	    	switch ((Integer)what) {
			case 300:
				List list = (List) result.getData();
				// The server page is merged with the adapter's local entries and the user info
				// before display, while the raw list, not the merged one, decides whether to
				// cache.
				List<Map> tmpList = MergeLocalDataUtils.mergeLocalFoot(activity, list, MyApplication.getUserInfo(), adapter.getLocalList(true));
				adapter.setList(tmpList, true);
				if(saveCache){
					if(list != null && !list.isEmpty()){
						AsyncTask taskSave = new AsyncTask(SAVE_DATA,this);
						// The raw response body is cached, which lets the GET_DATA path parse it
						// back as a JsonResult.
						taskSave.run(httpResult.getBody());
					}
				}
				break;
			case 301:
				List list2 = (List) result.getData();
				List<Map> tmpList2 = MergeLocalDataUtils.mergeLocalFoot(activity, list2, MyApplication.getUserInfo(), adapter.getLocalList(false));
				// A null merged page is treated as the end of the list; otherwise the page is
				// appended.
				if (tmpList2 == null) {
					ToastUtils.showShort(activity, "没有更多啦!");
				} else {
					adapter.addList(tmpList2, true);
				}
				break;
				// Bring lists skip both the local merge and the cache.
				case 303:
					List list3 = (List) result.getData();
					adapter.setList(list3, true);
					break;
				case 304:
					List list4 = (List) result.getData();
					adapter.addList(list4, true);
					break;
				case 1504:
					ToastUtils.showShort(activity, "删除成功");
					if (deleteItem != null) {
						// List.remove(Object) drops the first element equal to the held map, and
						// notifyDataSetChanged redraws the list.
						adapter.getList().remove(deleteItem);
						adapter.notifyDataSetChanged();
					}
			default:
				break;
			}
	    }
	}

	@Override
	public <T> void httpClientError(T what,HttpResult<T> httpResult) {
		// Errors also end the refresh and enable paging, so the user can retry by pulling.
		mListView.onRefreshComplete();
		progress.setVisibility(View.GONE);
		ToastUtils.showShort(activity, httpResult.getError());
		mListView.setMode(Mode.BOTH);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		// Pull-down reissues page 1 with code 300 or 303 so the list is replaced; unlike init,
		// userId, areaId and keywords are all sent together.
		if (existBringId()) {
			HttpService.bringStepList(303, this, bringId, 1);
		} else {
			HttpService.stepList(300, this, userId, areaId, keywords, isCollect, 1);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (existBringId()) {
			// Pull-up takes the page number from the adapter and uses code 301 or 304 so results
			// are appended.
			HttpService.bringStepList(304, this, bringId, adapter.getNextPage());
		} else {
			HttpService.stepList(301, this, userId, areaId, keywords, isCollect, adapter.getNextPage());
		}
	}

	@Override
	public Object doInBackground(Object what, AsyncTask task, Object[] values) {
	    // Runs off the main thread; its return value reaches onPostExecute under the same code.
	    switch ((Integer)what) {
		case GET_DATA:
		    {
		    	String json = DataDao.getInstance().findFootprint(activity);
		    	JsonResult result = null;
		    	List footprint = null;
			    // A blank cache leaves footprint null, so only local entries are merged in.
			    if(StringUtils.isNotBlank(json)){
			    	result = JsonUtils.parseJson(json, JsonResult.class);
			    }
				if (result != null) {
					footprint = (List)result.getData();
				}

				return MergeLocalDataUtils.mergeLocalFoot(activity, footprint, MyApplication.getUserInfo(), adapter.getLocalList(true));
		    }
		case SAVE_DATA:
			{
				// values[0] is the response body given to taskSave.run; SAVE_DATA returns null and
				// onPostExecute has no case for it.
				String json = (String) values[0];
				DataDao.getInstance().insertFootprint(activity,json);
				break;
			}
		default:
		    break;
	    }
	    return null;
	}

	@Override
	public void onProgressUpdate(Object what, Object[] values) {
		
	}

	@Override
	public void onPostExecute(Object what, Object result) {
		progress.setVisibility(View.GONE);
		mListView.onRefreshComplete();
	    switch ((Integer)what) {
		case GET_DATA:
		    {
		    	List<Map> list = (List)result;
		    	adapter.setList(list, true);
		    	// With nothing cached or local, page 1 of the unfiltered feed is fetched;
		    	// otherwise the list refreshes from the top.
		    	if(list == null ){
					HttpService.stepList(300, this, 0l, 0, null, isCollect, 1);
		    	}else{
					mListView.refreshFromStart(true);
		    	}
		    }
		    break;
		default:
		    break;
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBar:
			scrollToTop();
			break;
		case R.id.leader_rank:
			Intent intent = new Intent(activity, LeaderRankActivity.class);
	        startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:
			// Request 200 scrolls back only when the returned type extra equals foot.
			if(data != null && StringUtils.equals(data.getStringExtra("type"),"foot")){
				scrollToTop();
			}
			break;
			case 300: {
				long time = DataDao.getInstance().findFootprintFreshTime(activity);
				// The stored time is compared in seconds: with a stored time of 1000 and now 1200,
				// 200 > 180, so more than three minutes have passed and the list refreshes.
				if (new Date().getTime() / 1000 - time > 3 * 60) {
					scrollToTop();
				}
				break;
			}
		default:
			break;
		}
	}

	public void search(String search) {
		// Only keywords change, and the user and area filters are kept. Before init has run they
		// only go into the arguments, from which init sends the first request.
		keywords = search;
		if (mListView == null) {
			if (getArguments() != null) {
				getArguments().putString("keywords", search);
			}
			return;
		}
		HttpService.stepList(300, this, userId, areaId, keywords, isCollect, 1);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Map map = (Map)parent.getAdapter().getItem(position);
		// A null item returns false, so the long press is not consumed.
		if (map == null) {
			return false;
		}

		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("确定删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete reply is handled in httpClientSuccess under code 1504, which
						// removes the entry held in deleteItem.
						HttpService.FootprintDelete(1504, FootprintFragment.this, MapUtils.getInt(map, "id"));
						deleteItem = map;
					}
				}).setNegativeButton("取消", null)
				.show();
		// Returning true consumes the long press so no item click follows.
		return true;
	}
}
