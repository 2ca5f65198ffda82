/*
 * Lists travels in one of three modes chosen from the fragment arguments: one user's travels when
 * userId is set, a list filtered by area or keywords, or the default list. The default list is
 * shown first from a local cache and written back to it after each fresh first page. Server
 * replies share httpClientSuccess and are told apart by tag: 400 replaces the list with page 1,
 * 401 appends the next page, and 1503 confirms a delete. Cache reads and writes go through
 * AsyncTask callbacks tagged GET_DATA and SAVE_DATA. With isForSelect a tap returns the travel to
 * the calling activity, and with isPublished a long press offers deletion.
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
import com.quanovex.cloudtour2.adapter.TravelListAdapter;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TravelFragment extends Fragment implements HttpClient.HttpClientHandler,
        PullToRefreshBase.OnRefreshListener2,AsyncTask.AsyncTaskHandler,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    View view;

    AutoLoadRefreshListView mListView;

    Activity activity;

    AVLoadingIndicatorView progress;

    TravelListAdapter adapter;

    /**
     * Tags for the cache tasks, kept apart from the HTTP tags 400, 401 and 1503.
     */
    private final int GET_DATA = 1000;

    private final int SAVE_DATA = 1001;

    int userId;

    int areaId;

    boolean isCollect;

    boolean isPublished;

    String keywords;

    /**
     * Set only on the default, cached path, so only that list is written to the cache.
     */
    boolean saveCache;

    boolean isForSelect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised once; later calls detach it from its old parent and
        // return it unchanged, so no request is sent again.
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }else{
            view = inflater.inflate(R.layout.fragment_travel,container,false);
            init();
        }
        return view;
    }

    private boolean existUserId(){
        // Zero marks an absent id, which is also what Bundle.getInt returns for a missing key.
        return userId != 0;
    }

    private boolean existKeywords() { return StringUtils.isNotBlank(keywords);}

    private boolean existAreaId(){
        return areaId != 0;
    }


    private void init() {
        Bundle bundle = getArguments();
        if(bundle != null){
            // Missing keys leave userId and areaId at 0 and keywords null, which the branch below
            // reads as absent.
            userId = bundle.getInt("userId");
            areaId = bundle.getInt("areaId");
            isCollect = bundle.getBoolean("isCollect",false);
            isForSelect = bundle.getBoolean("isForSelect",false);
            isPublished = bundle.getBoolean("isPublished",false);
            keywords = bundle.getString("keywords");
        }
        mListView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);

        activity = getActivity();
        adapter = new TravelListAdapter(getActivity(),R.layout.item_travel_list,null);

        if(isForSelect){
            mListView.setOnItemClickListener(this);
            // In select mode a row tap goes to onItemClick, and the adapter is told not to make
            // its item views clickable.
            adapter.setItemViewClickable(false);
        }

        if(isPublished){
            mListView.getRefreshableView().setOnItemLongClickListener(this);
        }
        adapter.setShowEmptyView(true);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        progress.setVisibility(View.VISIBLE);
        // A user id wins over area and keywords, and the cache is used only when all three are
        // absent; for example, userId 0 with areaId 5 falls to the last branch and requests area
        // 5.
        if(existUserId()){
            HttpService.travelList(400, this,userId,0,null,isCollect, 1);
        }else if(!existKeywords() && !existAreaId()){
            AsyncTask task = new AsyncTask(GET_DATA,this);
            task.run();
            // Marks this list for caching, so each later non-empty page 1 is stored.
            saveCache = true;
            mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener < ListView >() {

                @Override
                public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                    // Stops the parent from taking over the touch while the list is being pulled.
                    refreshView.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (direction){
                        case PULL_FROM_START:
                            refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
                            if(!(existUserId())){
                                // The last-updated label is built by DateUtils.calFreshTime from
                                // the refresh time stored by DataDao.
                                long time = DataDao.getInstance().findTravelFreshTime(activity);
                                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.calFreshTime(time));
                            }
                            break;
                    }
                }
            });

        }else{
            HttpService.travelList(400, this,0,areaId,keywords,isCollect, 1);
        }
    }

    @Override
    public <T> void httpClientSuccess(T what, HttpResult<T> result) {
        progress.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        // After a success only pull-down is enabled, while httpClientError switches to BOTH.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        JsonResult json = (JsonResult) result.getResult();
        if(json == null){
            ToastUtils.showShort(activity, R.string.serverError);
        }else{
            if(!json.isSuccess()){
                ToastUtils.showShort(activity, json.getMsg());
            }else{
                switch ((Integer) what){
                    case 400:
                        List data = (List) json.getData();
                        adapter.setList(data,true);
                        // An empty or null page is not cached, so the previous cache stays in
                        // place.
                        if(saveCache && data != null && !data.isEmpty()){
                            AsyncTask task = new AsyncTask(SAVE_DATA,this);
                            task.run(data);
                        }
                        break;
                    case 401:
                        data = (List) json.getData();
                        // A null page means there is nothing more, and the list is left as it is.
                        if(data == null){
                            ToastUtils.showShort(activity, "没有更多啦!");
                        }else{
                            adapter.addList(data,true);
                        }
                        break;
                    case 1503:
                        ToastUtils.showShort(activity,"删除成功");
                        // deleteItem is the map confirmed in the long-press dialog; List.remove
                        // matches it by equals, so the first equal entry is dropped.
                        if(deleteItem != null){
                            adapter.getList().remove(deleteItem);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public <T> void httpClientError(T what, HttpResult<T> result) {
        mListView.onRefreshComplete();
        progress.setVisibility(View.GONE);
        ToastUtils.showShort(activity,result.getError());
        // After a failure both pull directions are allowed again, unlike after a success.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // The keywords of the arguments or the last search are sent again, so a searched list
        // stays filtered.
        HttpService.travelList(400, this,userId,areaId, keywords,isCollect, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        HttpService.travelList(401, this,userId,areaId, keywords,isCollect, adapter.getNextPage());
    }

    @Override
    public Object doInBackground(Object taskId, AsyncTask task, Object[] params) {
        // Returns null for SAVE_DATA and when no cache string is stored, so onPostExecute then
        // sets a null list.
        List<Map> data = null;
        switch ((Integer) taskId){
            case GET_DATA:
                String json = DataDao.getInstance().findTravel(activity);
                if(StringUtils.isNotBlank(json)){
                    data =  JsonUtils.parseJson(json,List.class);
                }
                break;
            case SAVE_DATA:
                // params[0] is the page-1 list passed to task.run in httpClientSuccess.
                json = JsonUtils.toJson((List) params[0]);
                DataDao.getInstance().insertTravel(activity,json);
                break;
        }
        return data;
    }

    @Override
    public void onProgressUpdate(Object taskId, Object[] process) {

    }

    @Override
    public void onPostExecute(Object taskId, Object result) {
        // Runs for both tasks; SAVE_DATA has no case, so it only hides the indicator and ends any
        // refresh.
        progress.setVisibility(View.GONE);
        mListView.onRefreshComplete();
        List<Map> data;
        switch ((Integer) taskId){
            case GET_DATA:
                data = (List<Map>) result;
                // The cached list, possibly null, is shown first, and then the list is asked to
                // refresh from the start.
                adapter.setList(data,true);
                mListView.refreshFromStart(true);
                HttpService.stepList(300, this,0L,0, null,isCollect,  1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped travel map is returned to the caller under the "data" extra with RESULT_OK,
        // and the hosting activity closes.
        Map travel = (Map) parent.getAdapter().getItem(position);
        final Intent intent = new Intent();
        intent.putExtra("data",(Serializable) travel);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    /**
     * Reloads page 1 with the new keywords. Before the view is created they only go into the
     * arguments, from which init sends the first request.
     */
    public void search(String keywords) {
        this.keywords = keywords;
        // Without arguments the keywords live only in this field; init keeps them because it reads
        // the bundle only when one exists.
        if (mListView == null) {
            if (getArguments() != null) {
                getArguments().putString("keywords", keywords);
            }
            return;
        }
        HttpService.travelList(400, this, userId, areaId, keywords, isCollect, 1);
        if(progress != null){
            progress.setVisibility(View.VISIBLE);
        }
    }

    private Map deleteItem;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Map map = (Map) parent.getAdapter().getItem(position);
        // A row without an item map is not consumed.
        if(map == null){
            return false;
        }
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete is sent only after confirmation, tagged 1503 and carrying the item's
                // id, and the map is remembered so the reply can remove that row.
                HttpService.travelDelete(1503, TravelFragment.this, MapUtils.getInt(map,"id"));
                deleteItem = map;
            }
        }).setNegativeButton("取消",null).show();
        // Returning true consumes the long press.
        return true;
    }
}
