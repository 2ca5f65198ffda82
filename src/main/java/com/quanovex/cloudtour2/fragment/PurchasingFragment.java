/*
 * Shows a pull-to-refresh list of purchasing entries, filtered by the user, step, area or keyword
 * arguments, or left unfiltered. Requests go through HttpService with tag 500 for a first page,
 * which replaces the adapter's list, and tag 501 for the next page, which appends to it; both
 * answers arrive in httpClientSuccess. Only the unfiltered list uses the local cache: initView
 * runs a GET_DATA task, whose result is handled in onPostExecute. While saveCache is set, each
 * non-empty first page is written back through a SAVE_DATA task. In published mode a row tap opens
 * a two-choice dialog.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient.HttpClientHandler;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.HtmlActivity;
import com.quanovex.cloudtour2.activity.PurchasingManagerActivity;
import com.quanovex.cloudtour2.activity.SearchGoodsActivity;
import com.quanovex.cloudtour2.adapter.PurchasingAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PurchasingFragment extends Fragment implements View.OnClickListener, HttpClientHandler, OnRefreshListener2, AsyncTask.AsyncTaskHandler, AdapterView.OnItemClickListener {

    private View view;
    AutoLoadRefreshListView mListView;
    ViewGroup topBar;
    LinearLayout mSearchBtn;
    AVLoadingIndicatorView mProgress;
    /**
     * Zero in userId, areaId or stepId means no filter, as the exist* checks read it;
     * Bundle.getInt returns 0 for a missing key.
     */
    int userId;
    int areaId;
    int stepId;
    /**
     * Task action codes, kept apart from the HTTP request tags 500 and 501 used by the network
     * callbacks.
     */
    private final int GET_DATA = 1000;
    private final int SAVE_DATA = 1001;
    private Activity activity;
    boolean isCollect;
    private PurchasingAdapter adapter;
    String keywords;
    /**
     * Set only in the unfiltered branch of initView; it gates writing first-page results to the
     * cache.
     */
    boolean saveCache;
    boolean showTopbar;
    boolean isPublished;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created. It must be detached from its old
        // parent first, because Android refuses to add a view that already has a parent. initView
        // is not run again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }

        view = inflater.inflate(R.layout.fragment_purchasing, container, false);

        initView();
        return view;
    }

    public void scrollToTop() {
        if (mListView != null) {
            // Used when the top bar is tapped and after activity results; it asks the list to
            // refresh from its start.
            mListView.refreshFromStart(true);
        }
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

    private boolean existStepId() {
        return stepId != 0;
    }

    private void initView() {
        // Arguments are read once here. Missing keys leave the zero, false and null defaults,
        // which select the unfiltered branch below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("userId");
            areaId = bundle.getInt("areaId");
            stepId = bundle.getInt("stepId");
            isCollect = bundle.getBoolean("isCollect", false);
            isPublished = bundle.getBoolean("isPublished", false);
            showTopbar = bundle.getBoolean("showTopBar", false);
            keywords = bundle.getString("keywords");
        }
        topBar = (ViewGroup) view.findViewById(R.id.topBar);
        mListView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        mListView.setMode(Mode.PULL_FROM_START);
        mProgress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
        mSearchBtn = (LinearLayout) view.findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
        activity = getActivity();

        // The adapter starts with no list; setShowEmptyView lets it show its empty view until data
        // arrives.
        adapter = new PurchasingAdapter(getActivity(), R.layout.item_purchasing_list, null);
        adapter.setShowEmptyView(true);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        topBar.setOnClickListener(this);
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        // The indicator stays visible until the first answer reaches httpClientSuccess,
        // httpClientError or onPostExecute.
        mProgress.setVisibility(View.VISIBLE);
        // Only published lists take row taps here, which open the dialog in onItemClick; the
        // adapter's own click handling is turned off.
        if (isPublished) {
            mListView.setOnItemClickListener(this);
            adapter.setClickable(false);
        }
        // Branch order matters: a user id wins over a step id, which wins over keywords or area.
        // For example, userId 7 with stepId 3 requests by user only. Each filtered branch hides
        // the top bar and asks for page 1 with tag 500.
        if (existUserId() || showTopbar) {
            topBar.setVisibility(View.GONE);

            HttpService.purchasingList(500, this, userId, 0, 0, null, isCollect, 1);
        } else if (existStepId()) {
            HttpService.purchasingList(500, this, 0, 0, stepId, null, false, 1);
            topBar.setVisibility(View.GONE);
        } else if (existKeywords() || existAreaId()) {
            topBar.setVisibility(View.GONE);
            HttpService.purchasingList(500, this, 0, areaId, 0, keywords, isCollect, 1);
        } else {
            topBar.setVisibility(View.VISIBLE);

            // Unfiltered list: show the cached data first and cache fresh results
            AsyncTask startTask = new AsyncTask(GET_DATA, this);
            startTask.run();

            // Only this branch caches, so filtered results never overwrite the unfiltered cache.
            saveCache = true;
            // For pulls from the top, the listener keeps the parent from taking the touch. It also
            // labels the header with the last refresh time, read from DataDao and formatted by
            // DateUtils.calFreshTime.
            mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

                @Override
                public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
                    refreshView.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (direction) {
                        case PULL_FROM_START: {
                            refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
                            if (!existUserId()) {
                                long time = DataDao.getInstance().findPurchasingFreshTime(activity);
                                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.calFreshTime(time));
                            }
                            break;
                        }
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
    public void onClick(View v) {
        if (v == mSearchBtn) {
            Intent i = new Intent(getActivity(), SearchGoodsActivity.class);
            startActivity(i);
        } else if (v == topBar) {
            scrollToTop();
        }
    }

    @Override
    public <T> void httpClientSuccess(T action, HttpResult<T> httpResult) {
        // Refresh state and indicator are cleared before the result is checked, so they also end
        // on a failed or empty answer. The mode goes back to pull-down only.
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        mListView.setMode(Mode.PULL_FROM_START);

        JsonResult result = (JsonResult) httpResult.getResult();
        if (result == null) {
            ToastUtils.showShort(activity, R.string.serverError);
            return;
        }
        if (!result.isSuccess()) {
            ToastUtils.showShort(activity, result.getMsg());
            return;
        }
        List<Map> list = null;
        // The action is the tag given to HttpService: 500 replaces the list with a first page, and
        // 501 appends the next page.
        switch ((Integer) action) {
            case 500: {
                list = (List<Map>) result.getData();
                adapter.setList(list, true);
                // Only non-empty first pages are cached, so an empty answer never overwrites the
                // stored list.
                if (saveCache && list != null && !list.isEmpty()) {
                    AsyncTask saveTask = new AsyncTask(SAVE_DATA, this);
                    saveTask.run(list);
                }
                break;
            }
            case 501: {
                list = (List<Map>) result.getData();
                // A null page means there are no further entries; addList is still called with it.
                if (list == null) {
                    ToastUtils.showShort(activity, "没有更多啦!");
                }
                adapter.addList(list, true);
                break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T action, HttpResult<T> httpResult) {
        mListView.onRefreshComplete();
        mProgress.setVisibility(View.GONE);
        ToastUtils.showShort(activity, httpResult.getError());
        // After an error both pull directions are enabled, so the user can retry either way; the
        // next success narrows it again.
        mListView.setMode(Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always reloads page 1 with all current filters, including keywords set later
        // through search.
        HttpService.purchasingList(500, this, userId, areaId, stepId, keywords, isCollect, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number comes from the adapter; the answer is tagged 501 and appended.
        HttpService.purchasingList(501, this, userId, areaId, stepId, keywords, isCollect, adapter.getNextPage());
    }

    @Override
    public Object doInBackground(Object action, AsyncTask task, Object[] params) {
        List<Map> list = null;
        switch ((Integer) action) {
            case GET_DATA: {
                // GET_DATA reads the cached JSON. A blank cache leaves the list null, which
                // onPostExecute treats as having no cache.
                String json = DataDao.getInstance().findPurchasing(activity);
                if (StringUtils.isNotBlank(json)) {
                    list = JsonUtils.parseJson(json, List.class);
                }
                break;
            }
            case SAVE_DATA: {
                // SAVE_DATA serialises the page passed to run and stores it; it returns null
                // because nothing is displayed.
                List<Map> saveList = (List<Map>) params[0];
                String json = JsonUtils.toJson(saveList);
                DataDao.getInstance().insertPurchasing(activity, json);
                break;
            }
        }
        return list;
    }

    @Override
    public void onProgressUpdate(Object action, Object[] values) {

    }

    @Override
    public void onPostExecute(Object action, Object result) {
        // Both task actions end the loading state, but only GET_DATA has a result to show.
        mProgress.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        List<Map> list;
        switch ((Integer) action) {
            case GET_DATA: {
                list = (List<Map>) result;
                adapter.setList(list, true);
                // Without a cache, the first unfiltered page is requested directly. With one, the
                // cached rows stay shown while a refresh from the top replaces them.
                if (list == null) {
                    HttpService.purchasingList(500, this, 0, 0, 0, null, false, 1);
                } else {
                    mListView.refreshFromStart(true);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 with type bring in the result triggers a reload from the top; other
        // codes and a null intent are ignored.
        switch (requestCode) {
            case 200: {
                if (data == null) {
                    break;
                }
                String type = data.getStringExtra("type");
                if (StringUtils.equals(type, "bring")) {
                    mListView.refreshFromStart(true);
                }
                break;
            }
        }
    }

    /**
     * Can be called from outside. The new keywords also apply to later pull refreshes. Before the
     * view is built they only go into the arguments, from which initView sends the first request.
     */
    public void search(String keywords) {
        this.keywords = keywords;
        if (mListView == null) {
            if (getArguments() != null) {
                getArguments().putString("keywords", keywords);
            }
            return;
        }
        // Tag 500, so the answer replaces the list rather than appending to it.
        HttpService.purchasingList(500, this, userId, areaId, stepId, keywords, isCollect, 1);
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dialog choices; their positions 0 and 1 are what the dialog listener in onItemClick
     * dispatches on.
     */
    String[] actions = {"查看海带详情", "海带订单管理"};

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Map map = (Map) adapterView.getAdapter().getItem(i);
        if (map != null) {
            // No item is preselected (-1), so the listener runs only on a real choice and then
            // dismisses the dialog.
            new AlertDialog.Builder(activity).setTitle("请选择要进行的操作").setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent i = new Intent(activity, HtmlActivity.class);
                        // The row map is passed whole, so it must be Serializable at runtime or
                        // the cast throws ClassCastException.
                        i.putExtra("data", (Serializable) map);
                        i.putExtra("type", "bring");
                        activity.startActivity(i);
                    } else if (which == 1) {
                        Intent i = new Intent(activity, PurchasingManagerActivity.class);
                        // The manager screen gets only the row's id, under the key bringId.
                        i.putExtra("bringId", MapUtils.getInt(map, "id"));
                        startActivity(i);
                    }
                    dialog.dismiss();
                }

            }).show();
        }
    }
}
