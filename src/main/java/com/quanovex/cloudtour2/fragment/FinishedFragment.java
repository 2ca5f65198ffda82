/*
 * Lists finished orders in one of two modes chosen by the bringId argument, loading them page by
 * page with pull-down refresh and pull-up load-more. When bringId is 0 it queries
 * myBookedBringList with codes 3600 for the first page and 3601 for later pages. Any other value
 * queries bringGoodsOrderList for that bringId with codes 3603 and 3604. httpClientSuccess uses
 * the code to decide whether to replace or append the adapter's list. The inner adapter reads the
 * same bringId to choose the map keys for the photo, the name, the profile link and the chat
 * target.
 */
package com.quanovex.cloudtour2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.OrderDetailActivity;
import com.quanovex.cloudtour2.activity.UserDetailActivity;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import io.rong.imkit.RongIM;

import java.util.List;
import java.util.Map;

public class FinishedFragment extends Fragment implements HttpClient.HttpClientHandler,
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private AutoLoadRefreshListView listView;
    private FinishedListAdapter adapter;
    private Context context;
    private AVLoadingIndicatorView progress;
    private int bringId;//0为查看跟团部分，否则为查看提货点部分
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_finished, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, or without this key, bringId stays 0 and the first mode is used.
            bringId = bundle.getInt("bringId", 0);
        }
        context = getActivity();
        // The adapter starts empty and shows its empty view until the first page arrives.
        adapter = new FinishedListAdapter(context, null);
        adapter.setShowEmptyView(true);
        listView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
        // The last argument is the page number: 1 here, on pull-down and in refresh, and
        // adapter.getNextPage() on pull-up.
        if (bringId == 0) {
            HttpService.myBookedBringList(3600, this, 4, 1);
        } else {
            HttpService.bringGoodsOrderList(3603, this, bringId, 4, 1);
        }
        progress.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public <T> void httpClientSuccess(T requestCode, HttpResult<T> httpResult) {
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // Both pull directions are set after every response, success or error, which enables
        // pull-up load-more once a request has finished.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        JsonResult jsonResult = (JsonResult) httpResult.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(context, R.string.serverError);
        } else if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(context, jsonResult.getMsg());
        } else {
            // Codes 3600 and 3603 replace the list with a first page, and 3601 and 3604 append a
            // later page, matching the codes sent by the refresh and load-more calls.
            List orderList = null;
            switch ((Integer) requestCode) {
                case 3600:
                    orderList = (List<Map<String, Object>>) jsonResult.getData();
                    adapter.setList(orderList, true);
                    break;
                case 3601:
                    orderList = (List<Map<String, Object>>) jsonResult.getData();
                    adapter.addList(orderList, true);
                    break;
                case 3603:
                    orderList = (List<Map<String, Object>>) jsonResult.getData();
                    adapter.setList(orderList, true);
                    break;
                case 3604:
                    orderList = (List<Map<String, Object>>) jsonResult.getData();
                    adapter.addList(orderList, true);
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T requestCode, HttpResult<T> httpResult) {
        // On error only the indicator and the list state are reset; no message is shown and the
        // current rows stay.
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //下拉刷新事件
        if (bringId == 0) {
            HttpService.myBookedBringList(3600, this, 4, 1);
        } else {
            HttpService.bringGoodsOrderList(3603, this, bringId, 4, 1);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //上拉加载事件
        if (bringId == 0) {
            // The page to fetch comes from adapter.getNextPage(), and its response returns as 3601
            // or 3604 so that it is appended and does not replace the list.
            HttpService.myBookedBringList(3601, this, 4, adapter.getNextPage());
        } else {
            HttpService.bringGoodsOrderList(3604, this, bringId, 4, adapter.getNextPage());
        }
    }

    /**
     * Lets callers outside the fragment reload the first page; it sends the same request as
     * pull-down and does not show the progress indicator.
     */
    public void refresh() {
        if (bringId == 0) {
            HttpService.myBookedBringList(3600, this, 4, 1);
        } else {
            HttpService.bringGoodsOrderList(3603, this, bringId, 4, 1);
        }
    }

    class FinishedListAdapter extends CommonAdapter<Map> implements View.OnClickListener {

        public FinishedListAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_finish_list, list);
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map map) {
            // The unit price is the order total divided by the item count; for example, totalPrice
            // 120.0 with bookedGoodsCount 3 gives 40.0, shown below as ¥40.0, and the double
            // operand makes this a floating-point division.
            double goodsPrice = MapUtils.getDouble(map, "totalPrice") / MapUtils.getInt(map, "bookedGoodsCount");
            SimpleDraweeView imageView = (SimpleDraweeView) wrapper.getView(R.id.image);
            SimpleDraweeView userPhoto = (SimpleDraweeView) wrapper.getView(R.id.user_photo);
            wrapper.setText(R.id.createTime, String.format("%s%s", "", DateUtils.dateFormat(MapUtils.getLong(map, "createTime"), "yyyy-MM-dd HH:mm:ss")));
            // In the booked-tour mode the row shows the leader's photo and name, otherwise the
            // buyer's, each with a fixed suffix added to the stored image path.
            if (bringId == 0) {
                userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "leaderHead") + "/100,100"));
                wrapper.setText(R.id.leader_name, MapUtils.getString(map, "leaderName"));
                wrapper.setText(R.id.contact_leader, "联系领队");
            } else {
                userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "headPath") + "/100,100"));
                wrapper.setText(R.id.leader_name, MapUtils.getString(map, "name"));
                wrapper.setText(R.id.contact_leader, "联系买家");
            }
            imageView.setImageURI(Uri.parse(MapUtils.getString(map, "goodsMainImg") + "/300,300"));
            wrapper.setText(R.id.goods_title, MapUtils.getString(map, "goodsName"));
            wrapper.setText(R.id.goods_price, "¥" + goodsPrice);
            wrapper.setText(R.id.total_num, String.format("%s%s%s", "共", MapUtils.getInt(map, "bookedGoodsCount"), "件商品"));
            wrapper.setText(R.id.total_price, MapUtils.getString(map, "totalPrice"));
            LinearLayout userView = (LinearLayout) wrapper.getView(R.id.user_view);
            Button contactLeader = (Button) wrapper.getView(R.id.contact_leader);
            // The row's map is set as a tag on every convert call, so recycled views always carry
            // the current row's data to the shared onClick.
            contactLeader.setOnClickListener(this);
            userView.setOnClickListener(this);
            userView.setTag(map);
            contactLeader.setTag(map);
        }

        /**
         * Both clickable views in each row share this listener and are told apart by view id;
         * bringId picks leaderId and leaderName or userId and name, the same keys convert uses for
         * display.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_view:
                    Map map = (Map) v.getTag();
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    if (bringId == 0) {
                        intent.putExtra("userId", MapUtils.getInt(map, "leaderId"));
                    } else {
                        intent.putExtra("userId", MapUtils.getInt(map, "userId"));
                    }
                    startActivity(intent);
                    break;
                case R.id.contact_leader:
                    Map map2 = (Map) v.getTag();
                    int id = 0;
                    String name = "";
                    if (bringId == 0) {
                        id = MapUtils.getInt(map2, "leaderId");
                        name = MapUtils.getString(map2, "leaderName");
                    } else {
                        id = MapUtils.getInt(map2, "userId");
                        name = MapUtils.getString(map2, "name");
                    }
                    // The numeric id is turned into a string for the chat target.
                    RongIM.getInstance().startPrivateChat(context, "" + id, name);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing opens when the adapter returns no item for the tapped position.
        Map<String, Object> mapInfo = (Map<String, Object>) parent.getAdapter().getItem(position);
        if (mapInfo != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            // bringId is passed with orderId so the detail screen gets the same mode as this list.
            intent.putExtra("bringId", bringId);
            intent.putExtra("orderId", MapUtils.getString(mapInfo, "orderId"));
            startActivity(intent);
        }
    }
}
