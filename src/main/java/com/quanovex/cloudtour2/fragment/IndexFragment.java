/*
 * Builds the home screen: a header one screen tall with a cover image, a title and leader and
 * footprint counts, above a list of info items. On first inflation a background task reads the
 * cached cover image, list and cover info. onPostExecute shows them and then refreshes. A refresh
 * sends two requests, one for the info list with cover info and one for the cover image. Each
 * successful reply updates the header or the list and is written back to the cache on another
 * background task. The integer codes serve both as HTTP request codes and as task codes, so each
 * callback reads GET_INFO and SAVE_INFO in its own way.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.AsyncTask;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.LeaderRankActivity;
import com.quanovex.cloudtour2.activity.MainActivity;
import com.quanovex.cloudtour2.activity.SearchIndexActivity;
import com.quanovex.cloudtour2.adapter.IndexListAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页导览
 */

public class IndexFragment extends Fragment implements HttpClient.HttpClientHandler, AsyncTask.AsyncTaskHandler,
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private View view;
    /**
     * GET_INFO is both the cache-read task and the cover image request; SAVE_INFO is both the info
     * list request and the task that caches its reply; SAVE_DATA only caches the cover image map.
     */
    private static final int GET_INFO = 1000;
    private static final int SAVE_INFO = 1100;
    private static final int SAVE_DATA = 1200;
    private Activity context;
    private TextView mTitle, mLeaderNum, mFootprintNum, mToSearchBtn;
    private DataDao dataDao;
    private IndexListAdapter adapter;
    PullToRefreshListView mListView;
    private View headView;
    private String imageUri;
    private SimpleDraweeView simpleDraweeView;
    private LinearLayout resultLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its header are built once per fragment instance; later calls reuse the kept
        // view.
        if (view != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                //先移除在添加，因为一个view不能有2个以上的父view
                vg.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_index, container, false);
            context = getActivity();
            dataDao = DataDao.getInstance();
            mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
            mListView.setOnRefreshListener(this);
            // 动态加载HeaderView
            DisplayMetrics metric = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int pxHeight = metric.heightPixels;// 屏幕高度
            headView = inflater.inflate(R.layout.fragment_index_head2, null);
            mTitle = (TextView) headView.findViewById(R.id.title);
            mLeaderNum = (TextView) headView.findViewById(R.id.leader_num);
            mFootprintNum = (TextView) headView.findViewById(R.id.footprint_num);
            mToSearchBtn = (TextView) headView.findViewById(R.id.to_search_btn);
            mLeaderNum.setOnClickListener(this);
            mFootprintNum.setOnClickListener(this);
            simpleDraweeView = (SimpleDraweeView) headView.findViewById(R.id.image);
            resultLayout = (LinearLayout) headView.findViewById(R.id.result_layout);
            // The header gets the full screen height, so it fills the first screen and the list
            // items begin below it.
            headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    pxHeight));
            adapter = new IndexListAdapter(context, R.layout.item_index_listview, null);
            // 先从缓存获取数据
            AsyncTask tasks = new AsyncTask(GET_INFO, this);
            // The cache read finishes in onPostExecute under GET_INFO.
            tasks.run();
            mListView.setAdapter(adapter);
            mListView.setOnRefreshListener(this);
            mListView.getRefreshableView().addHeaderView(headView);
            mToSearchBtn.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public <T> void httpClientSuccess(T what, HttpResult<T> httpResult) {
        mListView.onRefreshComplete();
        JsonResult result = (JsonResult) httpResult.getResult();
        if (result == null) {
            ToastUtils.showShort(context, R.string.serverError);
        } else if (!result.isSuccess()) {
            ToastUtils.showShort(context, result.getMsg());
        } else {
            switch ((Integer) what) {
                // Cover image reply: coverImg is shown at once and the whole map is cached through
                // SAVE_DATA.
                case GET_INFO: {
                    Map data = (Map) result.getData();
                    if (data != null) {
                        imageUri = MapUtils.getString(data, "coverImg");
                        simpleDraweeView.setImageURI(Uri.parse(imageUri));
                        // 封面图片数据缓存
                        AsyncTask asyncTask = new AsyncTask(SAVE_DATA, this);
                        asyncTask.run(data);
                    }
                    break;
                }
                case SAVE_INFO: {
                    Map data = (Map) result.getData();
                    if (data != null) {
                        // Both parts come from one reply; cover info updates the header only when
                        // present, while the list is set even when null.
                        List infoList = (List) MapUtils.get(data, "infoList");
                        Map indexCoverInfo = (Map) MapUtils.get(data, "indexCoverInfo");
                        if (indexCoverInfo != null) {
                            initMap(indexCoverInfo);
                        }
                        adapter.setList(infoList, true);
                        // 缓存
                        AsyncTask asyncTask2 = new AsyncTask(SAVE_INFO, this);
                        // The whole data map is cached, and SAVE_INFO in doInBackground splits it
                        // back into its two entries.
                        asyncTask2.run(data);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T what, HttpResult<T> httpResult) {
        // Errors only end the refresh; no message is shown and the content already on screen
        // stays.
        mListView.onRefreshComplete();
    }

    @Override
    public Object doInBackground(Object what, AsyncTask task, Object[] values) {
        switch ((Integer) what) {
            case GET_INFO: {
                // 获取封面图片数据
                String json = dataDao.findIndexImg(context);
                // 获取列表数据
                String jsonInfo = dataDao.findIndexList(context);
                // 获取封面信息
                String covers = dataDao.findIndexCoverInfo(context);

                // The three parsed values are returned in a fixed order (image map, info list,
                // cover map) that onPostExecute reads by index, so the two must stay in step.
                Map imgMap = JsonUtils.parseJson(json, HashMap.class);
                List list = JsonUtils.parseJson(jsonInfo, ArrayList.class);
                Map coversMap = JsonUtils.parseJson(covers, HashMap.class);
                return Arrays.asList(new Object[]{imgMap, list, coversMap});
            }
            case SAVE_INFO: {
                Map data = (Map) values[0];
                List infoList = (List) MapUtils.get(data, "infoList");
                Map indexCoverInfo = (Map) MapUtils.get(data, "indexCoverInfo");
                // List and cover info are stored as separate JSON strings, matching the separate
                // reads in GET_INFO.
                DataDao.getInstance().insertIndexList(context, JsonUtils.toJson(infoList));
                DataDao.getInstance().insertIndexCoverInfo(context, JsonUtils.toJson(indexCoverInfo));
                break;
            }
            case SAVE_DATA: {
                Map data = (Map) values[0];
                dataDao.insertIndexImg(context, JsonUtils.toJson(data));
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
        switch ((Integer) what) {
            case GET_INFO: {
                List list = (List) result;
                // The cached values are unpacked by position; a null image or cover map leaves
                // that part of the header as it is.
                Map imgMap = (Map) list.get(0);
                List infoList = (List) list.get(1);
                Map coversMap = (Map) list.get(2);
                adapter.setList(infoList, true);
                if (imgMap != null) {
                    imageUri = MapUtils.getString(imgMap, "coverImg");
                    simpleDraweeView.setImageURI(Uri.parse(imageUri));
                }
                if (coversMap != null) {
                    initMap(coversMap);
                }
                // doInBackground returns a three-element list for GET_INFO, so this reaches
                // refreshFromStart once the cached content is shown.
                if (list == null) {
                    HttpService.homeInfoList(SAVE_INFO, this, 1);
                    HttpService.homeCover(GET_INFO, this);
                } else {
                    mListView.refreshFromStart(true);
                }
                break;
            }
            default:
                break;
        }
    }

    private void initMap(Map indexCoverInfo) {
        // The title and counts area becomes visible only once cover info is available.
        resultLayout.setVisibility(View.VISIBLE);
        mTitle.setText(MapUtils.getString(indexCoverInfo, "title"));
        // Counts are concatenated to a string because TextView.setText(int) would treat the number
        // as a resource id.
        mLeaderNum.setText("" + MapUtils.getInt(indexCoverInfo, "leaderCount"));
        mFootprintNum.setText("" + MapUtils.getInt(indexCoverInfo, "stepCount"));
    }

    @Override
    public void onClick(View v) {
        if (v == mToSearchBtn) {
            Intent intent = new Intent(getActivity(), SearchIndexActivity.class);
            startActivity(intent);
        } else if (v == mLeaderNum) {
            Intent intent = new Intent(getActivity(), LeaderRankActivity.class);
            startActivity(intent);
        } else if (v == mFootprintNum) {
            // The cast requires the host to be MainActivity; the footprint count switches to tab
            // index 2 when the tab host exists.
            FragmentTabHost tabHost = ((MainActivity) getActivity()).getTabHost();
            if (tabHost != null) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Both requests go out together, and their replies arrive independently under SAVE_INFO
        // and GET_INFO, so either part of the screen can update without the other.
        HttpService.homeInfoList(SAVE_INFO, this, 1);
        HttpService.homeCover(GET_INFO, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
