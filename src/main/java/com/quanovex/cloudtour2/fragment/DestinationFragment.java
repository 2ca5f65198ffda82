/*
 * Shows a pull-to-refresh list of destinations that fills first from a local cache and then from
 * the network. On first creation the view is inflated, the loading indicator is shown and a
 * background task reads the cached JSON. Its result is shown, and only then is the first page
 * requested with code 200. A successful 200 response replaces the list and, when it is not empty,
 * a second task writes it back to the cache so the next launch starts from it. Tapping the top bar
 * or pulling down repeats the same request.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.DestinationDetailActivity;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.CacheDao;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DestinationFragment extends Fragment implements AdapterView.OnItemClickListener, HttpClient.HttpClientHandler,
		AsyncTask.AsyncTaskHandler, View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	Activity activity;
	AVLoadingIndicatorView mProgress;
	private View view;
	/**
	 * Task codes given to AsyncTask and matched as target in doInBackground and onPostExecute, so
	 * the two values must differ.
	 */
	private final int GET_DATA = 1000;
	private final int SAVE_DATA = 1001;
	private DestinationAdapter adapter;
	private Activity context;
	private LinearLayout topView;
	PullToRefreshListView mListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and init runs only on the first
		// inflation; a View can have only one parent, so it is detached from its old container
		// before it is returned again.
		if(view!=null){
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
			return  view;
		}
		view = inflater.inflate(R.layout.fragment_destination, container, false);
		init();
		return view;
	}

	private void init() {
		activity = getActivity();
		mListView = (PullToRefreshListView)view.findViewById(R.id.flexible_listView);
		// Only pull-down is enabled here, so pull-up load-more is not offered by this list.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mProgress = (AVLoadingIndicatorView)view.findViewById(R.id.progress);
		topView = (LinearLayout) view.findViewById(R.id.top_view);
		context = getActivity();
		// The adapter starts with no data and shows its empty view until the cached or network
		// list arrives.
		adapter = new DestinationAdapter(context,null);
		adapter.setShowEmptyView(true);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		topView.setOnClickListener(this);
		mProgress.setVisibility(View.VISIBLE);
		mListView.setOnRefreshListener(this);
		// The cache is read through the GET_DATA branch of doInBackground; the network request is
		// sent only from onPostExecute, after the cached list has been shown.
		AsyncTask<DestinationFragment> asyncTask = new AsyncTask<>(GET_DATA, this);
		asyncTask.run();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are the raw maps from the JSON data, and the whole map goes to the detail screen
		// under the key data.
		Map<String,Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
		if(map!=null){
			Intent intent = new Intent(getActivity(),DestinationDetailActivity.class);
			intent.putExtra("data", (Serializable) map);
			startActivity(intent);
		}
	}

	@Override
	public <T> void httpClientSuccess(T requestCode, HttpResult<T> httpResult) {
		// The indicator and the refresh state are reset before the result is checked, so they end
		// on every outcome.
		mProgress.setVisibility(View.GONE);
		mListView.onRefreshComplete();
		JsonResult jsonResult = (JsonResult) httpResult.getResult();
		if(jsonResult ==null ){
			ToastUtils.showShort(context, R.string.serverError);
		}else if(!jsonResult.isSuccess()){
			ToastUtils.showShort(context, jsonResult.getMsg());
		}else{
			// Code 200 is the first page, which replaces the list and is cached; 201 appends a
			// further page and shows a no-more toast when the server sends null data.
			switch ((Integer)requestCode){
				case 200:
					List<Map> dataList = (List<Map>) jsonResult.getData();
					adapter.setList(dataList,true);
					// A null or empty result is not cached, so the cache keeps the last non-empty
					// list.
					if(dataList!=null&&!dataList.isEmpty()){
						AsyncTask<DestinationFragment> asyncTask = new AsyncTask<>(SAVE_DATA,this);
						asyncTask.run(dataList);
					}
					break;
				case 201:
					List<Map> nextList = (List<Map>) jsonResult.getData();
					if(nextList==null){
						ToastUtils.showShort(context,"没有更多啦!");
					}
					adapter.addList(nextList,true);
					break;
			}
		}
	}

	@Override
	public <T> void httpClientError(T requestCode, HttpResult<T> httpResult) {
		ToastUtils.showShort(context,"网络不给力");
		mListView.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public Object doInBackground(Object target, AsyncTask asyncTask, Object[] objects) {
		Object object = null ;
		switch ((Integer)target){
			case GET_DATA:
				// The cached string is parsed only when it is not blank; otherwise null is
				// returned and onPostExecute sets a null list before it sends the network request.
				String destinationStr = CacheDao.getInstance().findAreaDestination(activity);
				List<Map<String,Object>> destinationList =null ;
				if (StringUtils.isNotBlank(destinationStr)) {
					destinationList = JsonUtils.parseJson(destinationStr,List.class);
				}
				object = destinationList;
				break;
			case SAVE_DATA:
				// objects[0] is the list passed to run in httpClientSuccess; it is stored as a
				// JSON string, and the null result is ignored because onPostExecute acts only on
				// GET_DATA.
				List<Map<String,Object>> list = (List<Map<String, Object>>) objects[0];
				String json = JsonUtils.toJson(list);
				CacheDao.getInstance().insertAreaDestination(activity,json);
				break;
		}
		return object;
	}

	@Override
	public void onProgressUpdate(Object target, Object[] values) {

	}

	@Override
	public void onPostExecute(Object target, Object result) {
		switch ((Integer)target){
			case GET_DATA:
				List<Map> destinationList = (List<Map>) result;
				adapter.setList(destinationList,true);
				HttpService.destination(200, this,1);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_view:
				HttpService.destination(200,this,1);
				mProgress.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		HttpService.destination(200, this, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}


	class DestinationAdapter extends CommonAdapter<Map> {

		public DestinationAdapter (Context context,List<Map> list){
			super(context,R.layout.item_listview_destination,list);
		}

		@Override
		public void convert(Wrapper<Map> wrapper, Map map) {
			wrapper.setText(R.id.title, MapUtils.getString(map, "cnAreaName"));
			wrapper.setText(R.id.english, MapUtils.getString(map, "enAreaName"));
			SimpleDraweeView imageView = (SimpleDraweeView) wrapper.getView(R.id.image);
			imageView.setImageURI(Uri.parse(MapUtils.getString(map, "coverImg")));
		}
	}
}
