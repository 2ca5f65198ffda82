/*
 * Lists the user's own paid orders in a pull-to-refresh list. Requests go to
 * HttpService.myBookedBringList with 2 as its second argument, and the replies are dispatched in
 * httpClientSuccess: flag 3600 replaces the list and 3601 appends a page. Each row links to the
 * leader's profile and a chat with them, and tapping a row opens the order detail.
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

/**
 * 已支付
 */
public class PayedFragment extends Fragment implements HttpClient.HttpClientHandler,
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private Context context;
    private AutoLoadRefreshListView listView;
    private PayedListAdapter adapter;
    private View view;
    private AVLoadingIndicatorView progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here because this fragment has no onCreate.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_payed, container, false);
        adapter = new PayedListAdapter(context, null);
        adapter.setShowEmptyView(true);
        listView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);

        // The first load asks for page 1 with the replace flag 3600.
        HttpService.myBookedBringList(3600, this, 2, 1);
        progress.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public <T> void httpClientSuccess(T flag, HttpResult<T> result) {
        // Loading UI is reset on every reply, whatever the result. No MyProgressDialog is stopped
        // because this fragment never starts one.
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // A null result shows the generic server error, an unsuccessful one shows the server's
        // message, and only a successful one reaches the switch.
        JsonResult rs = (JsonResult) result.getResult();
        if (rs == null)
            ToastUtils.showShort(context, R.string.serverError);
        else if (!rs.isSuccess())
            ToastUtils.showShort(context, rs.getMsg());
        else {
            // Only 3600 and 3601 are handled; any other flag is ignored.
            switch ((int) flag) {
                case 3600:
                    List<Map> datas = (List<Map>) rs.getData();
                    adapter.setList(datas, true);
                    break;
                case 3601:
                    datas = (List<Map>) rs.getData();
                    adapter.addList(datas, true);
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T flag, HttpResult<T> result) {
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Repeats the page-1 load for callers outside the fragment.
     */
    public void refresh() {
        HttpService.myBookedBringList(3600, this, 2, 1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        HttpService.myBookedBringList(3600, this, 2, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // The next page number comes from the adapter, and the reply is appended through flag
        // 3601.
        HttpService.myBookedBringList(3601, this, 2, adapter.getNextPage());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the unpaid list, only "orderId" is passed, with no bringId extra.
        Map map = (Map) parent.getAdapter().getItem(position);
        if (map != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("orderId", MapUtils.getString(map, "orderId"));
            startActivity(intent);
        }
    }

    /**
     * Renders each paid order and makes two views clickable, each tagged with its row's map so
     * onClick can find the order.
     */
    class PayedListAdapter extends CommonAdapter<Map> implements View.OnClickListener{

        public PayedListAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_payed_list, list);
        }

        @Override
        public void convert(Wrapper<Map> helper, Map map) {
            int count = MapUtils.getInt(map, "bookedGoodsCount");
            double price = MapUtils.getDouble(map, "totalPrice");
            // The unit price is derived and rounded to the fen: a totalPrice of 90.0 over 3 items
            // gives "¥30.0", 100.0 over 3 gives "¥33.33". The total itself is shown as the raw
            // string from the map.
            double goodsPrice = Math.round(price / count * 100) / 100.0;

            SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView(R.id.image);
            SimpleDraweeView userPhoto = (SimpleDraweeView) helper.getView(R.id.user_photo);

            // There is no mode here: every row shows the leader, with the same "/100,100" and
            // "/300,300" path suffixes as the unpaid list.
            userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "leaderHead") + "/100,100"));
            draweeView.setImageURI(Uri.parse(MapUtils.getString(map, "goodsMainImg") + "/300,300"));

            helper.setText(R.id.leader_name, MapUtils.getString(map, "leaderName"));
            helper.setText(R.id.goods_title, MapUtils.getString(map, "goodsName"));
            helper.setText(R.id.goods_price, "¥" + goodsPrice);
            helper.setText(R.id.createTime, String.format("%s%s", "",
                    DateUtils.dateFormat(MapUtils.getLong(map, "createTime"), "yyyy-MM-dd HH:mm:ss")));
            helper.setText(R.id.total_num, String.format("%s%s%s", "共", MapUtils.getInt(map, "bookedGoodsCount"), "件商品"));
            helper.setText(R.id.total_price, MapUtils.getString(map, "totalPrice"));

            Button contactLeader = (Button) helper.getView(R.id.contact_leader);
            LinearLayout userView = (LinearLayout)helper.getView(R.id.user_view);
            // Listeners and tags are set again on every convert, so recycled views always carry
            // the current row.
            contactLeader.setOnClickListener(this);
            userView.setOnClickListener(this);
            contactLeader.setTag(map);
            userView.setTag(map);
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // Opens the leader's profile by "leaderId".
                case R.id.user_view:
                    Map userMap = (Map)v.getTag();
                    intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("userId", MapUtils.getInt(userMap,"leaderId"));
                    startActivity(intent);
                    break;
                case R.id.contact_leader:
                    Map contactMap = (Map) v.getTag();
                    // Starts a RongIM private chat with the leader, with the id turned into a
                    // string.
                    int userId = MapUtils.getInt(contactMap, "leaderId");
                    String userName =MapUtils.getString(contactMap, "leaderName");
                    RongIM.getInstance().startPrivateChat(context, userId + "", userName);
                    break;
            }
        }
    }

}
