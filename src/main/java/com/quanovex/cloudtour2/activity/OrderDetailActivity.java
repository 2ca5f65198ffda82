/*
 * Shows one order's details and lets the user pay, cancel it or mark it sent. init reads bringId
 * and orderId from the launching intent and, when orderId is present, requests the details. Each
 * server reply reaches httpClientSuccess, which dispatches on the request code given to
 * HttpService: 3801 for details, 3701 for Alipay info, 3700 for WeChat info and 3602 for status
 * changes. setInfo fills the views and keeps the details map and the other party's id and name in
 * fields that the click handlers read later. Alipay payment runs on a worker thread and reports
 * back through mHandler on the UI thread.
 */
package com.quanovex.cloudtour2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.quanovex.cloudtour2.utils.PayResult;
import com.quanovex.cloudtour2.widget.AVLoadingIndicatorView;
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
 * The activity is its own HTTP callback and click listener, so every request reply and every
 * button tap goes through the methods below.
 */
public class OrderDetailActivity extends AppCompatActivity implements HttpClient.HttpClientHandler,View.OnClickListener{
    /**
     * userId and userName hold the other party, as filled in by setInfo: the buyer when bringId is
     * non-zero, otherwise the leader. They stay at 0 and null until the details load.
     */
    private int userId;
    private String userName;
    /**
     * Comes from the intent extra of the same name and is 0 when that extra is absent. A non-zero
     * value switches setInfo to the buyer's fields and shows the send button for paid orders.
     */
    private int bringId;
    private IWXAPI api;
    /**
     * Holds the two payment choices built in init, each a map with "name" and "image". Their order
     * fixes the dialog index tested in onClick: 0 is Alipay and 1 is WeChat.
     */
    List arrayList;
    private SimpleAdapter simpleAdapter;
    /**
     * The intent's order id, used for detail requests. The pay dialog reads the orderId inside map
     * instead.
     */
    private String orderId;
    /**
     * The last details map from a 3801 reply. Cancel, send and pay read its "id" and "orderId"
     * from here.
     */
    private Map map;
    @InjectView(R.id.status_text)
    TextView mStatusText;
    @InjectView(R.id.name_edit)
    TextView mNameEdit;
    @InjectView(R.id.phone_num)
    TextView mPhoneNum;
    @InjectView(R.id.address_edit)
    TextView mAddressEdit;
    @InjectView(R.id.add_info)
    LinearLayout mAddInfo;
    @InjectView(R.id.user_photo)
    SimpleDraweeView mUserPhoto;
    @InjectView(R.id.leader_name)
    TextView mLeaderName;
    @InjectView(R.id.user_view)
    LinearLayout mUserView;
    @InjectView(R.id.image)
    SimpleDraweeView mImage;
    @InjectView(R.id.goods_title)
    TextView mGoodsTitle;
    @InjectView(R.id.goods_price)
    TextView mGoodsPrice;
    @InjectView(R.id.goods_num)
    TextView mGoodsNum;
    @InjectView(R.id.total_num)
    TextView mTotalNum;
    @InjectView(R.id.total_price)
    TextView mTotalPrice;
    @InjectView(R.id.createTime)
    TextView mCreateTime;
    @InjectView(R.id.contact_leader)
    Button mContactLeader;
    @InjectView(R.id.cancel_order)
    Button mCancelOrder;
    @InjectView(R.id.pay_btn)
    Button mPayBtn;
    @InjectView(R.id.data_layout)
    ScrollView mDataLayout;
    @InjectView(R.id.do_layout)
    LinearLayout mDoLayout;
    @InjectView(R.id.progress)
    AVLoadingIndicatorView mProgress;
    @InjectView(R.id.order_code)
    TextView mOrderCode;
    @InjectView(R.id.send_btn)
    Button mSendBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.inject, because injection looks the
        // views up in it.
        setContentView(R.layout.activity_book_goods);
        ButterKnife.inject(this);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        init();
    }

    private void init() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        mSendBtn.setOnClickListener(this);
        mUserView.setOnClickListener(this);
        mContactLeader.setOnClickListener(this);
        mCancelOrder.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        // Read before the first request, so bringId is already set when the 3801 reply reaches
        // setInfo.
        bringId=getIntent().getIntExtra("bringId",0);
        orderId=getIntent().getStringExtra("orderId");
        // Details load only for a non-blank orderId. Otherwise nothing reaches setInfo and this
        // class never makes the data and action panels visible.
        if (StringUtils.isNotBlank(orderId)){
            HttpService.orderDetail(3801,this,orderId);
            mProgress.setVisibility(View.VISIBLE);
        }
        arrayList=new ArrayList<Map<String ,Object>>();
        Map itemMap1=new HashMap();
        Map itemMap2=new HashMap();
        itemMap1.put("name","支付宝支付");
        itemMap1.put("image",R.drawable.iconfont_iconfontzhifubao);
        arrayList.add(itemMap1);
        itemMap2.put("name","微信支付");
        itemMap2.put("image",R.drawable.iconfont_weixinzhifu);
        arrayList.add(itemMap2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_detail,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Refresh sends the same 3801 request, so its reply takes the same path and setInfo
            // rewrites every field and the stored map.
            case R.id.refresh:
                HttpService.orderDetail(3801,this,orderId);
                mProgress.setVisibility(View.VISIBLE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void httpClientSuccess(T target, HttpResult<T> result) {
        // Both the inline indicator and the modal dialog are hidden on every reply, whichever
        // request started them.
        mProgress.setVisibility(View.GONE);
        MyProgressDialog.stopProgressDialog();
        // A null JsonResult is shown as a server error, and a result flagged unsuccessful shows
        // the server's message. Only successful results reach the switch.
        JsonResult json=(JsonResult) result.getResult();
        if (json==null){
            ToastUtils.showShort(this,R.string.serverError);
        }else{
            if (!json.isSuccess()){
                ToastUtils.showShort(this,json.getMsg());
            }else{
                // target is the request code that was passed to HttpService, unboxed to an int.
                switch ((int)target){
                    case 3801:{
                        // The data and action panels are made visible only after a successful
                        // detail reply.
                        mDoLayout.setVisibility(View.VISIBLE);
                        mDataLayout.setVisibility(View.VISIBLE);
                        Map map= (Map) json.getData();
                        this.map=map;
                        setInfo(map);
                    }
                    break;
                    case 3701:
                        // data is the payment string from the server, and PayTask receives it
                        // unchanged.
                        final String data = (String) json.getData();
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(OrderDetailActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(data);

                                // The result is posted to mHandler. That handler was created by a
                                // field initializer on the UI thread, so the toasts and finish in
                                // handleMessage run there.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // Each Alipay attempt starts its own new thread, keeping the pay call off
                        // the UI thread.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        break;
                    case 3700:
                        // Each PayReq field is copied from the reply key of the same meaning, and
                        // api.sendReq hands the request to WeChat. This class never receives the
                        // outcome of a WeChat payment.
                        Map wxMap= (Map) json.getData();
                        PayReq req=new PayReq();
                        req.appId= MapUtils.getString(wxMap,"appid");
                        req.partnerId= MapUtils.getString(wxMap,"partnerid");
                        req.prepayId=MapUtils.getString(wxMap,"prepayid");
                        req.nonceStr=MapUtils.getString(wxMap,"noncestr");
                        req.timeStamp=MapUtils.getString(wxMap,"timestamp");
                        req.packageValue=MapUtils.getString(wxMap,"package");
                        req.sign=MapUtils.getString(wxMap,"sign");
                        req.extData="app data";
                        api.sendReq(req);
                        break;
                    // Cancel and send both use 3602, so either successful status change shows a
                    // "success" toast and closes the screen.
                    case 3602:
                        ToastUtils.showShort(this,"成功");
                        finish();
                        break;
                }
            }
        }

    }

    /**
     * Applies the status-specific visibility, then fills the common fields. Views are hidden here;
     * only the send button is shown again, for the seller of a paid order, so a refresh after the
     * buyer pays lets him mark it sent.
     */
    private void setInfo(Map map){
        String status=MapUtils.getString(map,"status");
        // A status outside these four cases leaves the status text and buttons as they were.
        switch (status){
            case "unpay":
                mStatusText.setText("等待买家付款");
                mSendBtn.setVisibility(View.GONE);
                break;
            case "pay":
                mStatusText.setText("买家已付款，等待发货");
                if (bringId==0){
                    mSendBtn.setVisibility(View.GONE);
                }else{
                    mSendBtn.setVisibility(View.VISIBLE);
                }
                mPayBtn.setVisibility(View.GONE);
                mCancelOrder.setVisibility(View.GONE);
                break;
            case "send":
                mStatusText.setText("已发货");
                mPayBtn.setVisibility(View.GONE);
                mCancelOrder.setVisibility(View.GONE);
                mSendBtn.setVisibility(View.GONE);
                break;
            case "finish":
                mStatusText.setText("已完成");
                mPayBtn.setVisibility(View.GONE);
                mCancelOrder.setVisibility(View.GONE);
                mSendBtn.setVisibility(View.GONE);
                break;
        }
        // Unit price is derived from the total, rounded to the fen. For example, totalPrice 59.7
        // with bookedGoodsCount 3 gives 19.9, shown as "¥19.9". The division is floating point,
        // so a count of 0 gives a meaningless number instead of throwing.
        double goodsPrice= Math.round(MapUtils.getDouble(map,"totalPrice") * 100 / MapUtils.getInt(map,"bookedGoodsCount")) / 100.0;
        mImage.setImageURI(Uri.parse(MapUtils.getString(map,"goodsMainImg")+"/300,300"));
        // bringId picks whose photo, name and id are shown, and the id and name are kept for the
        // chat and profile actions. For example, bringId 5 shows headPath, userName and userId,
        // while 0 shows leaderHead, leaderName and leaderId.
        if (bringId!=0){
            mContactLeader.setText("联系买家");
            mUserPhoto.setImageURI(Uri.parse(MapUtils.getString(map,"headPath")+"/100,100"));
            mLeaderName.setText("买家:"+MapUtils.getString(map,"userName"));
            userId=MapUtils.getInt(map,"userId");
            userName=MapUtils.getString(map,"userName");
        }else{
            mContactLeader.setText("联系领队");
            mUserPhoto.setImageURI(Uri.parse(MapUtils.getString(map,"leaderHead")+"/100,100"));
            mLeaderName.setText(""+MapUtils.getString(map,"leaderName"));
            userId=MapUtils.getInt(map,"leaderId");
            userName=MapUtils.getString(map,"leaderName");
        }
        mGoodsPrice.setText("\u00a5"+goodsPrice);
        mGoodsTitle.setText(MapUtils.getString(map, "goodsName"));
        mNameEdit.setText(MapUtils.getString(map,"contacts"));
        mPhoneNum.setText(MapUtils.getString(map, "phone"));
        mAddressEdit.setText(MapUtils.getString(map,"address"));
        // For a count of 3 this renders as 共3件商品 ("3 items in total").
        mTotalNum.setText(String.format("%s%s%s", "共", MapUtils.getInt(map, "bookedGoodsCount"), "件商品"));
        mTotalPrice.setText(MapUtils.getString(map,"totalPrice"));
        mOrderCode.setText(String.format("%s%s", "订单编号:", MapUtils.getString(map, "orderId")));
        // createTime is read as a long and formatted with the pattern given to DateUtils.
        mCreateTime.setText(String.format("%s%s", "创建时间:", DateUtils.dateFormat(MapUtils.getLong(map,"createTime"), "yyyy-MM-dd HH:mm:ss")));
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        // Errors close both progress indicators as success does, then only show a network toast.
        // The screen's contents stay as they were.
        mProgress.setVisibility(View.GONE);
        ToastUtils.showLong(this, "网络异常");
        MyProgressDialog.stopProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the injected fields.
        if (v==mUserView){
            Intent intent=new Intent(this,UserDetailActivity.class);
            // userId is still 0 if the details have not loaded yet.
            intent.putExtra("userId",userId);
            startActivity(intent);
        }else if (v==mContactLeader){
            // RongIM takes the target id as a string, so userId is joined with an empty string.
            RongIM.getInstance().startPrivateChat(OrderDetailActivity.this,userId+"",userName);
        }else if (v==mCancelOrder){
            // The cancel request is sent only from the positive button. The negative button's
            // listener is null, so it just dismisses the dialog.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定取消订单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HttpService.modifyOrderStatus(3602,OrderDetailActivity.this,MapUtils.getInt(map,"id"),"cancel");
                    MyProgressDialog.startDialog(OrderDetailActivity.this,"正在处理...");
                }
            }).setNegativeButton("取消",null).show();
        }else if (v==mSendBtn){
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定修改订单状态为发货吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the same request code as cancel and differs only in the status string
                    // "send".
                    HttpService.modifyOrderStatus(3602,OrderDetailActivity.this,MapUtils.getInt(map,"id"),"send");
                    MyProgressDialog.startDialog(OrderDetailActivity.this,"处理中...");
                }
            }).setNegativeButton("取消",null).show();
        }else if (v==mPayBtn){
            // The adapter is rebuilt on every tap from arrayList. It maps "name" to R.id.text and
            // "image" to R.id.image in item_pay_list.
            simpleAdapter =new SimpleAdapter(this,arrayList,R.layout.item_pay_list,new String[]{"name","image"},new int[]{R.id.text,R.id.image});
            // A checked item of -1 means no choice starts selected. A tap both dismisses the
            // dialog and starts the matching request.
            new AlertDialog.Builder(this).setTitle("请选择支付方式").setSingleChoiceItems(simpleAdapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String orderId=MapUtils.getString(map,"orderId");
                    dialog.dismiss();
                    // The WeChat branch sends nothing when orderId is blank, and then no progress
                    // dialog opens.
                    if (which==0){
                        HttpService.getAliPayInfo(3701,OrderDetailActivity.this,orderId);
                        MyProgressDialog.startDialog(OrderDetailActivity.this,"正在调起支付宝..");
                    }else if (which==1){
                        if (!StringUtils.isBlank(orderId)){
                            HttpService.getWXPayInfo(3700,OrderDetailActivity.this,orderId);
                            MyProgressDialog.startDialog(OrderDetailActivity.this,"正在调起微信支付..");
                        }
                    }
                }
            }).show();
        }
    }
    /**
     * Tags Alipay results posted to mHandler. Messages with any other what value are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string from PayTask. Only its resultStatus decides
                    // which toast is shown.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // finish only schedules the close, so the broadcast below still goes out.
                        // setPackage limits delivery to receivers inside this app.
                        finish();
                        Intent intent=new Intent();
                        intent.putExtra("code","0");
                        intent.setAction("com.quanovex.cloudtour.PayBroadCast");
                        intent.setPackage(getPackageName());
                       OrderDetailActivity.this.sendBroadcast(intent);
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * check whether the device has authentication alipay account.
     */
    private boolean checkAliPay() {
        // Builds a new PayTask bound to this activity only to ask whether an account exists.
        PayTask payTask=new PayTask(this);
        boolean isExist = payTask.checkAccountIfExist();
        return isExist;
    }
}
