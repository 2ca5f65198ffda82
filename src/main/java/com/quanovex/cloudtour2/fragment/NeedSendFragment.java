/*
 * Lists orders for a bringId read from the fragment arguments. Pulling down reloads from page 1,
 * pulling up appends the next page, and the user can mark an order as sent. Every request goes
 * through HttpService with a tag, and httpClientSuccess picks the action by that tag: 3603
 * replaces the list, 3604 appends to it, and 3602 removes the row held in sendItem. The inner
 * adapter binds each row and handles its contact, send and user views; the send button stores its
 * row in sendItem before the confirmation dialog, and the 3602 reply depends on that field. Both
 * HTTP callbacks end the refresh and progress indicators before looking at the result.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quanovex.androidframework.widget.MyProgressDialog;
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
 * Serves as HTTP callback, refresh listener and row click listener for its own list.
 */
public class NeedSendFragment extends Fragment implements HttpClient.HttpClientHandler, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private View view;
    private AutoLoadRefreshListView listView;
    private AVLoadingIndicatorView progress;
    private NeedSendListAdapter adapter;
    private Context context;
    /**
     * Stays 0 when the fragment has no arguments, since the field keeps its default.
     */
    private int bringId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the key is absent.
            bringId = bundle.getInt("bringId");
        }
        view = inflater.inflate(R.layout.fragment_need_send, container, false);
        context = getActivity();
        listView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);
        // Starts with no data, and the 3603 reply fills it.
        adapter = new NeedSendListAdapter(context, null);
        adapter.setShowEmptyView(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // The last argument is the page: 1 here and on pull-down, and adapter.getNextPage() when
        // loading more.
        HttpService.bringGoodsOrderList(3603, this, bringId, 2, 1);
        progress.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Row chosen for marking as sent. It is set by the send button before its dialog and removed
     * from the list when the 3602 reply succeeds.
     */
    private Map sendItem;

    @Override
    public <T> void httpClientSuccess(T what, HttpResult<T> httpResult) {
        // Runs for every reply, list loads included, so the processing dialog opened after a send
        // confirmation is closed here.
        MyProgressDialog.stopProgressDialog();
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // The mode is set back to BOTH after each reply, so pulls in both directions stay
        // available.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        JsonResult result = (JsonResult) httpResult.getResult();
        if (result == null) {
            ToastUtils.showShort(context, R.string.serverError);
            return;
        }
        if (!result.isSuccess()) {
            ToastUtils.showShort(context, result.getMsg());
            return;
        }
        switch ((int) what) {
            case 3603:
                List res = (List) result.getData();
                adapter.setList(res, true);
                break;
            case 3604:
                adapter.addList((List) result.getData(), true);
                break;
            case 3602:
                // List.remove compares with equals, so the first row equal to sendItem is taken
                // out before the list is redrawn.
                adapter.getList().remove(sendItem);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public <T> void httpClientError(T what, HttpResult<T> httpResult) {
        MyProgressDialog.stopProgressDialog();
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        HttpService.bringGoodsOrderList(3603, this, bringId, 2, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Tag 3604 makes the reply append to the list instead of replacing it.
        HttpService.bringGoodsOrderList(3604, this, bringId, 2, adapter.getNextPage());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the adapter the parent reports, and a null item is ignored.
        Map param = (Map) parent.getAdapter().getItem(position);
        if (param == null) {
            return;
        }
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("bringId", bringId);
        // orderId is sent as a string, while bringId goes as an int.
        intent.putExtra("orderId", MapUtils.getString(param, "orderId"));
        startActivity(intent);
    }

    /**
     * One listener instance serves the three clickable views of every row. Each view carries its
     * row map as its tag, so onClick knows which order it acts on.
     */
    class NeedSendListAdapter extends CommonAdapter<Map> implements View.OnClickListener {

        public NeedSendListAdapter(Context context, List<Map> data) {
            super(context, R.layout.item_need_send_list, data);
        }

        @Override
        public void convert(Wrapper<Map> holder, Map item) {
            // Unit price as a double rounded to the fen, for example totalPrice 90.0 over
            // bookedGoodsCount 3 gives 30.0, and 100.0 over 3 gives 33.33.
            double goodsPrice = Math.round(MapUtils.getDouble(item, "totalPrice") / (MapUtils.getInt
                    (item, "bookedGoodsCount") ) * 100) / 100.0;
            SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.image);
            SimpleDraweeView userPhoto = (SimpleDraweeView) holder.getView(R.id.user_photo);
            // A fixed suffix is appended to each stored image address before loading.
            userPhoto.setImageURI(Uri.parse(MapUtils.getString(item, "headPath") + "/100,100"));
            image.setImageURI(Uri.parse(MapUtils.getString(item, "goodsMainImg") + "/300,300"));
            holder.setText(R.id.leader_name, MapUtils.getString(item, "name"));
            holder.setText(R.id.goods_title, MapUtils.getString(item, "goodsName"));
            // Shows the rounded unit price, while total_price shows totalPrice as the map holds
            // it.
            holder.setText(R.id.goods_price, "¥" + goodsPrice);
            // The empty first part leaves only the createTime timestamp, formatted as yyyy-MM-dd
            // HH:mm:ss.
            holder.setText(R.id.createTime, String.format("%s%s", "", DateUtils.dateFormat
                    (MapUtils.getLong(item, "createTime"),
                            "yyyy-MM-dd HH:mm:ss")));
            // Places bookedGoodsCount between two fixed pieces of text.
            holder.setText(R.id.total_num, String.format("%s%s%s", "共", MapUtils.getInt(item, "bookedGoodsCount"), "件商品"));
            holder.setText(R.id.total_price, MapUtils.getString(item, "totalPrice"));
            LinearLayout userView = (LinearLayout) holder.getView(R.id.user_view);
            Button contactBtn = (Button) holder.getView(R.id.contact_btn);
            Button commitBtn = (Button) holder.getView(R.id.commit_has_send);
            commitBtn.setOnClickListener(this);
            contactBtn.setOnClickListener(this);
            userView.setOnClickListener(this);
            // Tags are set on every bind, so the views of a recycled row point at the item now
            // shown.
            commitBtn.setTag(item);
            contactBtn.setTag(item);
            userView.setTag(item);
        }

        @Override
        public void onClick(View v) {
            // Chooses the action by view id, since all three views share this listener.
            switch (v.getId()) {
                case R.id.contact_btn:
                    Map item = (Map) v.getTag();
                    int userId = MapUtils.getInt(item, "userId");
                    // The int user id is turned into a string for the private chat and passed with
                    // the row's name.
                    RongIM.getInstance().startPrivateChat(context, ""+userId, MapUtils.getString
                            (item, "name"));
                    break;
                case R.id.commit_has_send:
                    Map param = (Map) v.getTag();
                    // Stored before the dialog opens; the 3602 reply removes whatever row this
                    // field holds at that time.
                    sendItem = param;
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("确定已发货了吗?")
                            .setPositiveButton
                                    ("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sends the row's id field with the status text send,
                                            // and the reply comes back tagged 3602.
                                            HttpService.modifyOrderStatus(3602, NeedSendFragment
                                                    .this, MapUtils.getInt(param, "id"), "send");
                                            // The processing dialog is closed by whichever HTTP
                                            // callback runs.
                                            MyProgressDialog.startDialog(context, "处理中...");
                                        }
                                    }).setNegativeButton
                            ("取消", null).show();

                    break;
                case R.id.user_view:
                    Map user = (Map) v.getTag();
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // userId is passed as an int extra.
                    intent.putExtra("userId", MapUtils.getInt(user, "userId"));
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Public entry that reloads page 1 with tag 3603, replacing the list the same way a pull-down
     * does.
     */
    public void refresh() {
        HttpService.bringGoodsOrderList(3603, this, bringId, 2, 1);
    }
}
