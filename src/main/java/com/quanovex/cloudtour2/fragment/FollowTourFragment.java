/*
 * Shows a paged list of follow-tour entries fetched through HttpService, in a mode picked from the
 * fragment arguments: filtered by user, filtered by area or keywords, or unfiltered with a local
 * cache. In the unfiltered mode a background GET_DATA task first loads the cached JSON list,
 * onPostExecute shows it and then requests the first page, and non-empty first-page replies are
 * written back through SAVE_DATA. Network replies arrive in httpClientSuccess or httpClientError
 * and are told apart by request code: 600 replaces the list, 601 appends the next page, 1506
 * confirms a delete. Selection mode returns a tapped item to the calling activity, and published
 * mode lets a long press delete an item.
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
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.adapter.FollowTourAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FollowTourFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2, HttpClient.HttpClientHandler, AsyncTask.AsyncTaskHandler, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Task ids passed to AsyncTask and switched on in doInBackground and onPostExecute, so the two
     * values must differ.
     */
    private final int GET_DATA = 1000;
    private final int SAVE_DATA = 1001;

    FollowTourAdapter adapter;

    View view;

    AutoLoadRefreshListView mListView;

    AVLoadingIndicatorView progress;

    Activity activity;


    /**
     * Filter values read once in init(); 0 means no filter, as existUserId and existAreaId test,
     * and in init() userId takes precedence over areaId and keywords.
     */
    int userId;

    int areaId;
    boolean isCollect;

    /**
     * Set only in the unfiltered path of init(); while true, every non-empty 600 reply is cached
     * through SAVE_DATA, including replies to later pull-down refreshes.
     */
    boolean saveCache;

    /**
     * isForSelect makes a tap return the item to the calling activity; isPublished enables delete
     * on long press.
     */
    boolean isForSelect;
    boolean isPublished;
    String keywords;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the fragment's view is recreated, so it is detached from
        // its old parent before being returned again, because an Android view can have only one
        // parent; init() runs only for the first inflate.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = layoutinflater.inflate(R.layout.fragment_follow_tour, container, false);
            init();
        }
        return view;
    }

    private boolean existUserId() {
        return userId != 0;
    }

    private boolean existKeywords() {
        return StringUtils.isNotBlank(keywords);
    }

    private boolean existAreaId() {
        return areaId != 0;
    }


    /**
     * 初始化数据
     */
    private void init() {
        // Without arguments every filter keeps its default, which leads to the unfiltered cached
        // path below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("userId");
            areaId = bundle.getInt("areaId");
            isCollect = bundle.getBoolean("isCollect", false);
            isForSelect = bundle.getBoolean("isForSelect", false);
            isPublished = bundle.getBoolean("isPublished", false);
            keywords = bundle.getString("keywords");
        }
        mListView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        //只能下拉刷新
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
        activity = getActivity();
        // The adapter starts with a null list; data arrives later from the cache task or from a
        // 600 reply.
        adapter = new FollowTourAdapter(getActivity(), R.layout.item_follow_tour_list, null);
        if (isForSelect) {
            // In selection mode item views are made non-clickable in the adapter and taps are
            // handled by this fragment's onItemClick.
            adapter.setItemViewClickable(false);
            mListView.setOnItemClickListener(this);
        }
        if (isPublished) {
            mListView.getRefreshableView().setOnItemLongClickListener(this);
        }
        adapter.setShowEmptyView(true);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);


        // The spinner stays visible until the first callback (httpClientSuccess, httpClientError
        // or onPostExecute) hides it.
        progress.setVisibility(View.VISIBLE);
        // Only one first load is started. Example: userId 7 with keywords "x" requests user 7's
        // list with area 0 and null keywords, so the keywords are not sent.
        if (existUserId()) {
            HttpService.followTourList(600, this, userId, 0, null, isCollect, 1);
        } else if (existKeywords() || existAreaId()) {
            HttpService.followTourList(600, this, 0, areaId, keywords, isCollect, 1);
        } else {
            // GET_DATA reads the cached list in doInBackground; onPostExecute then shows it and
            // asks the server for the fresh first page.
            AsyncTask task = new AsyncTask(GET_DATA, this);
            task.run();

            saveCache = true;

            mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                @Override
                public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                    // Stops the parent views from taking over the touch while the list is being
                    // pulled.
                    refreshView.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (direction) {
                        case PULL_FROM_START:
                            refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
                            if (!existUserId()) {
                                // The stored refresh time is turned into the "last updated" label
                                // by DateUtils.calFreshTime.
                                long time = DataDao.getInstance().findTravelFreshTime(activity);
                                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.calFreshTime(time));
                            }
                            break;
                    }
                }
            });
        }

    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshBase
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Pull-down always asks for page 1 with code 600, so the reply replaces the list and is
        // not appended; all current filters are passed.
        HttpService.followTourList(600, this, userId, areaId, keywords, isCollect, 1);
    }

    /**
     * 上拉加载更多
     *
     * @param pullToRefreshBase
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // The adapter supplies the next page number, and code 601 makes the reply be appended.
        HttpService.followTourList(601, this, userId, areaId, keywords, isCollect, adapter.getNextPage());
    }

    @Override
    public <T> void httpClientSuccess(T requestCode, HttpResult<T> httpResult) {
        progress.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        // A successful reply returns the list to pull-down only, while httpClientError enables
        // both directions.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        JsonResult jsonResult = (JsonResult) httpResult.getResult();
        //如果结果为空,服务端未知错误
        if (jsonResult == null) {
            ToastUtils.showShort(activity, R.string.serverError);
            return;
        }
        // A failure reported by the server shows the server's own message.
        if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(activity, jsonResult.getMsg());
            return;
        }
        switch ((Integer) requestCode) {
            case 600:
                List resultList = (List) jsonResult.getData();
                adapter.setList(resultList, true);

                // Only the unfiltered path caches, and only for a non-empty list, so an empty
                // reply keeps the last cached list.
                if (saveCache) {
                    if (resultList != null && !resultList.isEmpty()) {
                        AsyncTask task = new AsyncTask(SAVE_DATA, this);
                        task.run(resultList);
                    }
                }
                break;
            case 601:
                List nextPageList = (List) jsonResult.getData();
                // A null page shows the end-of-list toast and ends the request; any other list,
                // empty or not, goes to addList.
                if (nextPageList == null) {
                    ToastUtils.showShort(activity, "没有更多啦!");
                    break;
                }
                adapter.addList(nextPageList, true);
                break;
            case 1506:
                ToastUtils.showShort(activity, "删除成功");
                // deleteItem is the map from the last confirmed long press; removing that object
                // from the adapter's list updates the view without reloading.
                if (deleteItem != null){
                    adapter.getList().remove(deleteItem);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public <T> void httpClientError(T requestCode, HttpResult<T> httpResult) {
        mListView.onRefreshComplete();
        progress.setVisibility(View.GONE);
        ToastUtils.showShort(activity, httpResult.getError());
        // After a failure both pull directions are enabled.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public Object doInBackground(Object taskId, AsyncTask asyncTask, Object[] objects) {
        Object resultObj = null;
        switch ((Integer) taskId) {
            case GET_DATA:
                // A blank or missing cache leaves resultObj null, which onPostExecute passes to
                // the adapter as the list.
                String resultStr = DataDao.getInstance().findFollowTour(activity);
                if (StringUtils.isNotBlank(resultStr)) {
                    resultObj = JsonUtils.parseJson(resultStr, List.class);
                }
                break;
            case SAVE_DATA:
                // objects[0] is the list handed to task.run in httpClientSuccess; SAVE_DATA
                // returns null.
                List list = (List) objects[0];
                String json = JsonUtils.toJson(list);
                DataDao.getInstance().insertFollowTour(activity, json);
                break;
        }
        return resultObj;
    }

    @Override
    public void onProgressUpdate(Object taskId, Object[] objects) {

    }

    @Override
    public void onPostExecute(Object taskId, Object result) {
        progress.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        // Only GET_DATA needs follow-up on completion; a finished SAVE_DATA only hides the spinner
        // and ends the refresh.
        switch ((Integer) taskId) {
            case GET_DATA:
                List<Map> datas = (List) result;
                adapter.setList(datas, true);
                mListView.refreshFromStart(true);

                // The network request starts after the cached list is shown; user, area and
                // keywords are sent as 0 and null because this path runs only when none of them
                // was given.
                HttpService.followTourList(600, this, 0, 0, null, isCollect, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped map goes into the result as a Serializable extra under "data", and the host
        // activity finishes with RESULT_OK for its caller.
        Map map = (Map) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("data", (Serializable) map);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Replaces the keyword filter and reloads page 1 with code 600, keeping userId, areaId and
     * isCollect.
     */
    public void search(String keywords) {
        this.keywords = keywords;
        // Before the view is created the keywords only go into the arguments, from which init()
        // sends the first request.
        if (mListView == null) {
            if (getArguments() != null) {
                getArguments().putString("keywords", keywords);
            }
            return;
        }
        HttpService.followTourList(600, this, userId, areaId, keywords, isCollect, 1);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The item waiting for the 1506 delete reply, set when the user confirms the delete.
     */
    private Map deleteItem;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Map map = (Map) parent.getAdapter().getItem(position);
        // A null item leaves the long press unconsumed and opens no dialog.
        if (map == null) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定删除吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is identified by the item's "id" value; the negative
                        // button only closes the dialog.
                        HttpService.FollowTourDelete(1506, FollowTourFragment.this, MapUtils.getInt(map, "id"));
                        deleteItem = map;
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returning true consumes the long press.
        return true;
    }


}
