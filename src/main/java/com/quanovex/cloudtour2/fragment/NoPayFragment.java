/*
 * Lists unpaid orders in a pull-to-refresh list, in one of two modes set by the "bringId"
 * argument: 0 lists the user's own booked orders, and any other value lists purchases for that
 * bringId. Every request goes through HttpService with an integer flag, and the reply comes back
 * to httpClientSuccess or httpClientError, which switch on that flag. Depending on the flag, a
 * reply replaces the list, appends a page, removes a cancelled row or starts a WeChat or Alipay
 * payment. The row adapter's cancel and pay buttons send requests that return through the same
 * callbacks. The Alipay result comes back from a worker thread to mHandler, which reloads the list
 * when the payment succeeds.
 */
package com.quanovex.cloudtour2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.quanovex.cloudtour2.utils.PayResult;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 未支付
 */
public class NoPayFragment extends Fragment implements HttpClient.HttpClientHandler,
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private Context context;
    private AutoLoadRefreshListView listView;
    private NoPayListAdapter adapter;
    private View view;
    private AVLoadingIndicatorView progress;
    /**
     * Stays 0 unless the arguments carry a value, and it picks the mode in every request, row
     * render and click handler.
     */
    private int bringId;
    /**
     * Created in onCreate and used only by the 3700 reply to send the WeChat PayReq.
     */
    private IWXAPI api;
    /**
     * The payment thread sets msg.what to the literal 1, and that matches this constant in
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private SimpleAdapter simpleAdapter;
    /**
     * Holds the two payment options built in onCreateView: index 0 is Alipay and index 1 is
     * WeChat. The pay dialog's `which` values depend on this order.
     */
    List arrayList;
    /**
     * Set to the row whose cancellation was confirmed. The 3602 reply removes it from the
     * adapter's list by equality, and a later confirmation overwrites it.
     */
    private Map deleteMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate so the adapter, dialogs and toasts all use the hosting activity.
        context = getActivity();
        // Registered in onCreate so api exists before any 3700 reply can arrive.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_no_pay, container, false);
        Bundle bundle = getArguments();
        // With no arguments, bringId stays 0 and the fragment shows the user's own orders.
        if (bundle != null) {
            bringId = bundle.getInt("bringId", 0);
        }

        // The adapter starts with no list; the first 3600 or 3603 reply fills it through setList.
        adapter = new NoPayListAdapter(context, null);
        adapter.setShowEmptyView(true);
        listView = (AutoLoadRefreshListView) view.findViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.progress);

        // The first load always asks for page 1 with flag 3600 or 3603, which httpClientSuccess
        // treats as "replace the list".
        if (bringId == 0) // 我的订单
            HttpService.myBookedBringList(3600, this, 1, 1);
        else // 个人随行购买
            HttpService.bringGoodsOrderList(3603, this, bringId, 1, 1);
        // Shown until either callback hides it.
        progress.setVisibility(View.VISIBLE);

        // Each map supplies a "name" and an "image" key for the SimpleAdapter in the pay dialog.
        arrayList = new ArrayList();
        HashMap map1 = new HashMap();
        HashMap map2 = new HashMap();
        map1.put("name","支付宝支付");
        map1.put("image",R.drawable.iconfont_iconfontzhifubao);
        arrayList.add(map1);
        map2.put("name","微信支付");
        map2.put("image",R.drawable.iconfont_weixinzhifu);
        arrayList.add(map2);
        return view;
    }

    @Override
    public <T> void httpClientSuccess(T flag, HttpResult<T> result) {
        // Loading UI is reset on every reply, even when the server reports failure, and both pull
        // directions are enabled again.
        progress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // A null result shows the generic server error, an unsuccessful one shows the server's
        // message, and only a successful one is dispatched by flag.
        JsonResult rs = (JsonResult) result.getResult();
        if (rs == null)
            ToastUtils.showShort(context, R.string.serverError);
        else if (!rs.isSuccess())
            ToastUtils.showShort(context, rs.getMsg());
        else {
            // flag is the integer passed to the HttpService call, cast back here to choose the
            // handling.
            switch ((int) flag) {
                // Page-1 replies (3600 and 3603) replace the list, and next-page replies (3601 and
                // 3604) append to it.
                case 3600:
                    List<Map> datas = (List<Map>) rs.getData();
                    adapter.setList(datas, true);
                    break;
                case 3601:
                    datas = (List<Map>) rs.getData();
                    adapter.addList(datas, true);
                    break;
                case 3603:
                    datas = (List<Map>) rs.getData();
                    adapter.setList(datas, true);
                    break;
                case 3604:
                    datas = (List<Map>) rs.getData();
                    adapter.addList(datas, true);
                    break;
                // A successful cancellation removes the row stored in deleteMap and redraws,
                // without a new request.
                case 3602:
                    adapter.getList().remove(deleteMap);
                    adapter.notifyDataSetChanged();
                    break;
                // The reply map's fields are copied into a PayReq, and api.sendReq passes it to
                // WeChat. No payment result for this path is handled in this file.
                case 3700:
                    Map map = (Map) rs.getData();
                    PayReq req = new PayReq();
                    req.appId = MapUtils.getString(map, "appid");
                    req.partnerId = MapUtils.getString(map, "partnerid");
                    req.prepayId = MapUtils.getString(map, "prepayid");
                    req.nonceStr = MapUtils.getString(map, "noncestr");
                    req.timeStamp = MapUtils.getString(map, "timestamp");
                    req.packageValue = MapUtils.getString(map, "package");
                    req.sign = MapUtils.getString(map, "sign");
                    req.extData = "app data"; // optional
                    api.sendReq(req);
                    break;
                // The order string from the server goes to PayTask.pay on a new thread, off the
                // main thread. The result string is posted to mHandler as message 1.
                case 3701:
                    final String data = (String) rs.getData();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
                            String result = alipay.pay(data);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T flag, HttpResult<T> result) {
        MyProgressDialog.stopProgressDialog();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        progress.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        if (bringId == 0) // 我的订单
            HttpService.myBookedBringList(3600, this, 1, 1);
        else // 个人随行购买
            HttpService.bringGoodsOrderList(3603, this, bringId, 1, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        if (bringId == 0) // 我的订单
            HttpService.myBookedBringList(3601, this, 1, adapter.getNextPage());
        else // 个人随行购买
            HttpService.bringGoodsOrderList(3604, this, bringId, 1, adapter.getNextPage());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list's own adapter, and a null item opens nothing. The
        // detail screen gets both bringId and the row's "orderId".
        Map map = (Map) parent.getAdapter().getItem(position);
        if (map != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("bringId", bringId);
            intent.putExtra("orderId", MapUtils.getString(map, "orderId"));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Repeats the page-1 load; mHandler calls it after a successful Alipay payment.
     */
    public void refresh() {
        if (bringId == 0) // 我的订单
            HttpService.myBookedBringList(3600, this, 1, 1);
        else // 个人随行购买
            HttpService.bringGoodsOrderList(3603, this, bringId, 1, 1);
    }

    private boolean checkAliPay() {
        PayTask payTask = new PayTask(getActivity());
        boolean isExist = payTask.checkAccountIfExist();
        return isExist;
    }

    /**
     * Renders each order map and uses one click listener for all rows. Each clickable view's tag
     * holds its row's map, so onClick knows which order was tapped.
     */
    class NoPayListAdapter extends CommonAdapter<Map> implements View.OnClickListener {

        public NoPayListAdapter(Context context, List<Map> list) {
            super(context, R.layout.item_no_pay_list, list);
        }

        @Override
        public void convert(Wrapper<Map> helper, Map map) {
            int count = MapUtils.getInt(map, "bookedGoodsCount");
            double price = MapUtils.getDouble(map, "totalPrice");
            // The unit price is derived here and rounded to the fen: a totalPrice of 90.0 over 3
            // items gives "¥30.0", 100.0 over 3 gives "¥33.33".
            double goodsPrice = Math.round(price / count * 100) / 100.0;

            SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView(R.id.image);
            SimpleDraweeView userPhoto = (SimpleDraweeView) helper.getView(R.id.user_photo);

            // bringId does not change after onCreateView, so every row takes the same branch. Own
            // orders show the leader and "联系领队"; the other mode shows the buyer, "联系买家" and hides
            // the pay button.
            if (bringId == 0) { // 我的订单
                // The suffix "/100,100" is appended to the image path before parsing; goods images
                // get "/300,300".
                userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "leaderHead") + "/100,100"));
                helper.setText(R.id.leader_name, MapUtils.getString(map, "leaderName"));
                helper.setText(R.id.contact_leader, "联系领队");
            } else { // 个人随行购买
                userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "headPath") + "/100,100"));
                helper.setText(R.id.leader_name, MapUtils.getString(map, "name"));
                helper.setText(R.id.contact_leader, "联系买家");
                helper.setViewGone(R.id.pay_btn);
            }
            draweeView.setImageURI(Uri.parse(MapUtils.getString(map, "goodsMainImg") + "/300,300"));
            helper.setText(R.id.goods_title, MapUtils.getString(map, "goodsName"));
            helper.setText(R.id.goods_price, "¥" + goodsPrice);
            // The date is formatted from the "createTime" long, with an empty prefix.
            helper.setText(R.id.createTime, String.format("%s%s", "",
                    DateUtils.dateFormat(MapUtils.getLong(map, "createTime"), "yyyy-MM-dd HH:mm:ss")));
            helper.setText(R.id.total_num, String.format("%s%s%s", "共", MapUtils.getInt(map, "bookedGoodsCount"), "件商品"));
            // The total is shown as the raw string from the map, not the rounded figure.
            helper.setText(R.id.total_price, MapUtils.getString(map, "totalPrice"));

            LinearLayout userView = (LinearLayout)helper.getView(R.id.user_view);
            Button cancelOrderBtn = (Button) helper.getView(R.id.cancel_order);
            Button contactLeader = (Button) helper.getView(R.id.contact_leader);
            Button payBtn = (Button) helper.getView(R.id.pay_btn);
            // Listeners and tags are set again on every convert, so a recycled row view always
            // carries its current map.
            cancelOrderBtn.setOnClickListener(this);
            contactLeader.setOnClickListener(this);
            userView.setOnClickListener(this);
            payBtn.setOnClickListener(this);
            cancelOrderBtn.setTag(map);
            contactLeader.setTag(map);
            userView.setTag(map);
            payBtn.setTag(map);
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // The profile opened is the leader's ("leaderId") for own orders and the buyer's
                // ("userId") otherwise.
                case R.id.user_view:
                    Map userMap = (Map)v.getTag();
                    intent = new Intent(context, UserDetailActivity.class);
                    if (bringId == 0) { // 我的订单
                        intent.putExtra("userId", MapUtils.getInt(userMap,"leaderId"));
                    } else { // 个人随行购买
                        intent.putExtra("userId", MapUtils.getInt(userMap,"userId"));
                    }
                    startActivity(intent);
                    break;
                case R.id.contact_leader:
                    Map contactMap = (Map) v.getTag();
                    int userId; // 领队id或买家id
                    String userName; // 领队名字或买家名字
                    if (bringId == 0) { // 我的订单
                        userId = MapUtils.getInt(contactMap, "leaderId");
                        userName = MapUtils.getString(contactMap, "leaderName");
                    } else { // 个人随行购买
                        userId = MapUtils.getInt(contactMap, "userId");
                        userName = MapUtils.getString(contactMap, "name");
                    }
                    // Opens a RongIM private chat, with the numeric id turned into a string.
                    RongIM.getInstance().startPrivateChat(context, userId + "", userName);
                    break;
                // The confirmation dialog stores the row in deleteMap before sending the 3602
                // request, so the reply knows which row to remove. The progress dialog it starts
                // is stopped in either callback.
                case R.id.cancel_order:
                    final Map map = (Map) v.getTag();
                    AlertDialog.Builder builder =new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("确定取消订单吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMap = map;
                                // The status change is keyed by the row's "id", while payment and
                                // detail use "orderId".
                                HttpService.modifyOrderStatus(3602, NoPayFragment.this, MapUtils.getInt(map, "id"), "cancel");
                                MyProgressDialog.startDialog(context, "正在处理...");
                            }
                        }).setNegativeButton("取消", null);
                    builder.show();
                    break;
                case R.id.pay_btn:
                    final Map data = (Map)v.getTag();
                    // The option list is built from arrayList; -1 leaves nothing preselected, and
                    // choosing an item dismisses the dialog at once.
                    simpleAdapter = new SimpleAdapter(context,arrayList,R.layout.item_pay_list,
                            new String[]{"name", "image"},
                            new int[]{R.id.text, R.id.image});
                    new AlertDialog.Builder(context)
                            .setTitle("请选择支付方式")
                            .setSingleChoiceItems(
                                    simpleAdapter, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String orderNo = MapUtils.getString(data, "orderId");
                                            dialog.dismiss();
                                            // Choice 0 requests Alipay info (3701) and choice 1
                                            // requests WeChat info (3700). Only the WeChat path
                                            // first skips a blank orderNo.
                                            if (which==0) {
                                                HttpService.getAliPayInfo(3701, NoPayFragment.this, orderNo);
                                                MyProgressDialog.startDialog(context, "正在调起支付宝..");
                                            } else if (which ==1){
                                                if (!StringUtils.isBlank(orderNo)) {
                                                    HttpService.getWXPayInfo(3700, NoPayFragment.this, orderNo);
                                                    MyProgressDialog.startDialog(context, "正在调起微信支付..");
                                                }

                                            }
                                        }
                                    })
                            .show();
                    break;
            }
        }
    }

    /**
     * Created during field initialisation, so it binds to the looper of the thread that builds the
     * fragment. That makes handleMessage run there even though the message is sent from the
     * payment thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw result string. Status "8000" shows "支付结果确认中"
                    // without reloading, and any other status besides "9000" counts as failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        // Reloads page 1 after a successful payment.
                        refresh();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

}
