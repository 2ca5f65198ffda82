/*
 * Lists orders in pages with pull-to-refresh, in one of two modes chosen by the bringId argument.
 * Zero lists the current user's booked entries (tags 3600 and 3601); any other value lists the
 * orders of that one entry (tags 3603 and 3604). The first tag of each pair loads page 1 and
 * replaces the adapter list, and the second appends adapter.getNextPage(). The inner adapter
 * renders rows and handles their buttons. Confirming receipt sends a status change tagged 3602,
 * and updateItem carries that row over to httpClientSuccess, which removes it.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient.HttpClientHandler;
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

public class SendFragment extends Fragment implements HttpClientHandler, OnRefreshListener2, AdapterView.OnItemClickListener {

    private Context context;
    private View view;
    private AutoLoadRefreshListView listView;
    private AVLoadingIndicatorView progress;
    /**
     * The row whose receipt was last confirmed, read when the 3602 answer arrives; a second
     * confirmation before the first answer replaces it.
     */
    private Map updateItem;
    /**
     * Zero, also the value when the argument is missing, selects the user's own list. The same
     * test switches the row labels, the chat target and the profile target.
     */
    private int bringId;
    private HasSendListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bringId = bundle.getInt("bringId");
        }
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_sended, container, false);
        adapter = new HasSendListAdapter(context, null);
        adapter.setShowEmptyView(true);
        listView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);

        // The initial load uses the page-one tag of the chosen mode; the constant 3 is passed
        // unchanged in every list request.
        if (bringId == 0) {
            HttpService.myBookedBringList(3600, this, 3, 1);
        } else {
            HttpService.bringGoodsOrderList(3603, this, bringId, 3, 1);
        }
        progress.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public <T> void httpClientSuccess(T action, HttpResult<T> httpResult) {
        // Any answer closes both the inline indicator and the modal dialog started by a receipt
        // confirmation, and enables both pull directions.
        progress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        listView.onRefreshComplete();
        listView.setMode(Mode.BOTH);
        JsonResult result = (JsonResult) httpResult.getResult();
        if (result == null) {
            ToastUtils.showShort(context, R.string.serverError);
            return;
        }
        if (!result.isSuccess()) {
            ToastUtils.showShort(context, result.getMsg());
            return;
        }
        List<Map> list = null;
        switch ((Integer) action) {
            case 3600: {
                list = (List<Map>) result.getData();
                adapter.setList(list, true);
                break;
            }
            case 3601: {
                list = (List<Map>) result.getData();
                adapter.addList(list, true);
                break;
            }
            case 3602: {
                // List.remove uses equals, and updateItem is the same map the adapter holds, so
                // that row disappears without a reload.
                adapter.getList().remove(updateItem);
                adapter.notifyDataSetChanged();
                break;
            }
            case 3603: {
                list = (List<Map>) result.getData();
                adapter.setList(list, true);
                break;
            }
            case 3604: {
                list = (List<Map>) result.getData();
                adapter.addList(list, true);
                break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T action, HttpResult<T> httpResult) {
        // Errors only reset the loading state; no message is shown and the list keeps its rows.
        MyProgressDialog.stopProgressDialog();
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.setMode(Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (bringId == 0) {
            HttpService.myBookedBringList(3600, this, 3, 1);
        } else {
            HttpService.bringGoodsOrderList(3603, this, bringId, 3, 1);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (bringId == 0) {
            // Next-page requests take the page number from the adapter and use the appending tag
            // of the current mode.
            HttpService.myBookedBringList(3601, this, 3, adapter.getNextPage());
        } else {
            HttpService.bringGoodsOrderList(3604, this, bringId, 3, adapter.getNextPage());
        }
    }

    /**
     * Sends the same page-one request as a pull-down, so callers outside the fragment can reload
     * the list.
     */
    public void refresh() {
        if (bringId == 0) {
            HttpService.myBookedBringList(3600, this, 3, 1);
        } else {
            HttpService.bringGoodsOrderList(3603, this, bringId, 3, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A null item is skipped; a real row opens its order detail.
        Map map = (Map) adapterView.getAdapter().getItem(i);
        if (map != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            // The detail screen gets the mode's bringId, zero for the user's own list, together
            // with the row's orderId.
            intent.putExtra("bringId", bringId);
            intent.putExtra("orderId", MapUtils.getString(map, "orderId"));
            startActivity(intent);
        }
    }

    /**
     * One adapter instance is the click listener for the buttons of all rows. Each clickable view
     * carries its row map as a tag, so onClick can tell which row was touched.
     */
    class HasSendListAdapter extends CommonAdapter<Map> implements View.OnClickListener {

        public HasSendListAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_has_send_list, list);
        }

        @Override
        public void convert(Wrapper<Map> wrapper, Map item) {
            // Unit price is the total divided by the count. For example, totalPrice 30.0 and
            // bookedGoodsCount 3 give 10.0, shown as ¥10.0.
            double price = MapUtils.getDouble(item, "totalPrice") / MapUtils.getInt(item, "bookedGoodsCount");
            SimpleDraweeView imageView = ((SimpleDraweeView) wrapper.getView(R.id.image));
            SimpleDraweeView userPhoto = (SimpleDraweeView) wrapper.getView(R.id.user_photo);
            wrapper.setText(R.id.createTime, String.format("%s%s", "", DateUtils.dateFormat(MapUtils.getLong(item, "createTime"), "yyyy-MM-dd HH:mm:ss")));
            // In the user's own list the row shows the leader. In a single entry's order list it
            // shows the buyer instead, and the receive button is hidden.
            if (bringId == 0) {
                // Image paths from the row get a fixed suffix appended before they are parsed into
                // a Uri.
                userPhoto.setImageURI(Uri.parse(MapUtils.getString(item, "leaderHead") + "/100,100"));
                wrapper.setText(R.id.leader_name, MapUtils.getString(item, "leaderName"));
                wrapper.setText(R.id.contact_leader, "联系领队");
            } else {
                userPhoto.setImageURI(Uri.parse(MapUtils.getString(item, "headPath") + "/100,100"));
                wrapper.setText(R.id.leader_name, MapUtils.getString(item, "name"));
                wrapper.setText(R.id.contact_leader, "联系买家");
                wrapper.setViewGone(R.id.receive_btn);
            }
            imageView.setImageURI(Uri.parse(MapUtils.getString(item, "goodsMainImg") + "/300,300"));
            wrapper.setText(R.id.goods_title, MapUtils.getString(item, "goodsName"));
            wrapper.setText(R.id.goods_price, "¥" + price);
            wrapper.setText(R.id.total_num, String.format("%s%s%s", "共", MapUtils.getInt(item, "bookedGoodsCount"), "件商品"));
            wrapper.setText(R.id.total_price, MapUtils.getString(item, "totalPrice"));

            LinearLayout linearLayout = (LinearLayout) wrapper.getView(R.id.user_view);
            Button receiveBtn = (Button) wrapper.getView(R.id.receive_btn);
            Button contactBtn = (Button) wrapper.getView(R.id.contact_leader);
            // Tags are set on every bind, so a view reused for another row carries that row's map.
            contactBtn.setOnClickListener(this);
            contactBtn.setTag(item);
            receiveBtn.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
            receiveBtn.setTag(item);
            linearLayout.setTag(item);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.receive_btn: {
                    final Map map = (Map) view.getTag();
                    // The status change is sent only after the user confirms. updateItem is set
                    // just before the request so the success handler knows which row to drop.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("亲,确定收到货了吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateItem = map;
                            HttpService.modifyOrderStatus(3602, SendFragment.this,
                                    MapUtils.getInt(map, "id"), "finish");
                            MyProgressDialog.startDialog(context, "正在处理...");
                        }
                    }).setNegativeButton("取消", null).show();
                    break;
                }
                case R.id.contact_leader: {
                    Map map = (Map) view.getTag();
                    int id;
                    String name;
                    // The chat partner follows the mode: the leader in the user's own list, the
                    // buyer in an order list. RongIM takes the id as a string.
                    if (bringId == 0) {
                        id = MapUtils.getInt(map, "leaderId");
                        name = MapUtils.getString(map, "leaderName");
                    } else {
                        id = MapUtils.getInt(map, "userId");
                        name = MapUtils.getString(map, "name");
                    }
                    RongIM.getInstance().startPrivateChat(context, id + "", name);
                    break;
                }
                case R.id.user_view: {
                    Map map = (Map) view.getTag();
                    Intent i = new Intent(context, UserDetailActivity.class);
                    // The profile opened follows the same mode rule as the chat target.
                    if (bringId == 0) {
                        i.putExtra("userId", MapUtils.getInt(map, "leaderId"));
                    } else {
                        i.putExtra("userId", MapUtils.getInt(map, "userId"));
                    }
                    startActivity(i);
                    break;
                }
            }
        }
    }
}
