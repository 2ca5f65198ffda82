/*
 * Screen for buying one goods item: it takes the item as a map extra, lets the user choose a
 * delivery address and a quantity, submits the order, then hands payment to Alipay or WeChat Pay.
 * Each HttpService call gets an integer tag, and httpClientSuccess routes replies on the same
 * numbers: 3400 fills in the image and name, 3500 opens the payment chooser, 3700 sends a WeChat
 * pay request and 3701 runs the Alipay task. The Alipay result comes back through mHandler, which
 * closes the screen and opens OrderDetailActivity. The goods map, the chosen address and orderId
 * are the state these steps share.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the click listener for the address views, the quantity buttons and the submit button,
 * and as the reply handler for every HttpService request it starts.
 */
public class BookPurchasingActivity extends AppCompatActivity implements View.OnClickListener, HttpClient.HttpClientHandler {


    @InjectView(R.id.name_edit)
    TextView mNameEdit;
    @InjectView(R.id.phone_num)
    TextView mPhoneNum;
    @InjectView(R.id.address_edit)
    TextView mAddressText;
    @InjectView(R.id.add_info)
    LinearLayout mAddressView;
    @InjectView(R.id.purchasing_image)
    SimpleDraweeView mPurchasingImage;
    @InjectView(R.id.purchasing_goods_name)
    TextView mPurchasingGoodsName;
    @InjectView(R.id.purchasing_goods_price)
    TextView mPurchasingGoodsPrice;
    @InjectView(R.id.total_price)
    TextView mTotalPrice;
    @InjectView(R.id.ali_pay_btn)
    Button mAliPayBtn;
    @InjectView(R.id.pay_weChat_btn)
    Button mPayWeChatBtn;
    @InjectView(R.id.select_info)
    TextView mSelectInfo;
    @InjectView(R.id.minus_btn)
    Button mMinusBtn;
    @InjectView(R.id.value_text)
    TextView mValueText;
    @InjectView(R.id.plus_btn)
    Button mPlusBtn;
    @InjectView(R.id.limit_num)
    TextView mLimitNum;
    @InjectView(R.id.commit_btn)
    Button mCommitBtn;

    /**
     * Request code for AddressListActivity, and the only code onActivityResult reacts to.
     */
    private static final int REQUEST_ADDRESS = 1000;

    /**
     * Address map returned by AddressListActivity. It is null until the user picks one, and
     * submitting is refused while it is null.
     */
    private Map selectAddress;

    /**
     * Goods data from the "data" extra, read throughout for price, counts, ids and titles.
     */
    private Map map;

    /**
     * Set from the 3500 reply and passed to OrderDetailActivity after payment or cancel.
     */
    private String orderId;

    private IWXAPI api;
    private SimpleAdapter simpleAdapter;
    /**
     * Rows of the payment chooser. Index 0 is Alipay and index 1 is WeChat, and the chooser's
     * click handler depends on that order.
     */
    List arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_purchasing);
        ButterKnife.inject(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        map = (Map) getIntent().getSerializableExtra("data");
        if (map == null) {
            finish();
        }
        // Until an address is chosen, the prompt shows and the address block stays hidden;
        // onActivityResult swaps the two.
        mSelectInfo.setVisibility(View.VISIBLE);
        mAddressView.setVisibility(View.GONE);

        mSelectInfo.setOnClickListener(this);
        mAddressView.setOnClickListener(this);

        mMinusBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        mLimitNum.setText(String.format("%s %s%s", "每人限购", MapUtils.getInt(map, "limitCount"), "件"));

        mValueText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the total as unit price times quantity on every change. For example,
                // goodsPrice 12.5 and text "3" give 37.5. The text must parse as a number, which
                // holds because the plus and minus handlers write only integers. The result is
                // stored as plain double text because submit parses it back.
                mTotalPrice.setText(BigDecimal.valueOf(MapUtils.getDouble(map, "goodsPrice")).multiply(new BigDecimal(s.toString())).doubleValue() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The order of the additions fixes the chooser's row indices: Alipay first, WeChat second.
        arrayList=new ArrayList();
        HashMap<String,Object> aliPayItem=new HashMap<>();
        HashMap<String,Object> weChatItem=new HashMap<>();
        aliPayItem.put("name", "支付宝支付");
        aliPayItem.put("image", R.drawable.iconfont_iconfontzhifubao);
        arrayList.add(aliPayItem);

        weChatItem.put("name", "微信支付");
        weChatItem.put("image", R.drawable.iconfont_weixinzhifu);
        arrayList.add(weChatItem);


        mPurchasingGoodsPrice.setText(String.format("%s %s", "RMB ¥", MapUtils.getString(map, "goodsPrice")));
        // The initial total is one unit's price, written as plain double text so
        // Double.parseDouble in the submit branch can read it.
        mTotalPrice.setText(MapUtils.getDouble(map, "goodsPrice") + "");

        // Fetches the goods details. The reply arrives in the 3400 branch, which sets the image
        // and the name.
        HttpService.goodsInfo(3400, this, MapUtils.getInt(map, "goodsId"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Address taps need a login. A logged-out user is sent to LoginActivity with no result
        // expected, so they must tap again afterwards. Otherwise the address list opens with the
        // current selection (null at first) and returns through onActivityResult.
        if (v == mSelectInfo || v == mAddressView) {
            if (!MyApplication.isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("data", (Serializable) selectAddress);
                startActivityForResult(intent, REQUEST_ADDRESS);
            }

        } else if (v == mMinusBtn) {
            // The quantity cannot drop below one; at 1 a toast is shown instead.
            if (Integer.parseInt(mValueText.getText().toString()) == 1) {
                ToastUtils.showShort(this, "至少购买一件");
            } else {
                int value = Integer.parseInt(mValueText.getText().toString()) - 1;
                mValueText.setText(value + "");
            }

        } else if (v == mPlusBtn) {
            // Stock left is goodsCount minus reserveCount. The per-person limit is checked before
            // stock, so with limitCount 5, goodsCount 10 and reserveCount 8 (remains 2), the
            // quantity stops at 2 with the stock toast. Both checks test equality, so increments
            // stop only at the exact boundary value.
            int remains = MapUtils.getInt(map, "goodsCount") - MapUtils.getInt(map, "reserveCount");
            if (Integer.parseInt(mValueText.getText().toString()) == MapUtils.getInt(map, "limitCount")) {
                ToastUtils.showShort(this, "每人限购" + MapUtils.getInt(map, "limitCount") + "件");
            } else if (Integer.parseInt(mValueText.getText().toString()) == remains) {
                ToastUtils.showShort(this, "库存为" + remains + "件");
            } else {
                int value = Integer.parseInt(mValueText.getText().toString()) + 1;
                mValueText.setText(value + "");
            }

        } else if (v == mCommitBtn) {

            // Submitting needs a chosen address and positive stock; either one missing shows a
            // toast and sends nothing.
            if (selectAddress == null) {
                ToastUtils.showShort(this, "请选择地址信息");

            } else {
                int remains = MapUtils.getInt(map, "goodsCount") - MapUtils.getInt(map, "reserveCount");
                if (remains <= 0) {
                    ToastUtils.showShort(this, "库存不足");
                } else {
                    // Sends ids and titles from the goods map, the quantity and total parsed from
                    // the screen, and the recipient shown from the chosen address. The progress
                    // dialog stays up until httpClientSuccess or httpClientError closes it.
                    HttpService.bookGoods(3500, this, MapUtils.getInt(map, "userId"), MapUtils.getInt(map, "id"), MapUtils.getString(map, "title"),
                            MapUtils.getInt(map, "goodsId"), MapUtils.getString(map, "goodsName"), MapUtils.getString(map, "goodsMainImg"),
                            Integer.parseInt(mValueText.getText().toString()), Double.parseDouble(mTotalPrice.getText().toString()), mNameEdit.getText().toString(),
                            mAddressText.getText().toString(), mPhoneNum.getText().toString());
                    MyProgressDialog.startDialog(this, "正在提交...");

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return that carries data counts as a selection.
        switch (requestCode) {
            case REQUEST_ADDRESS:
                if (data != null) {
                    mSelectInfo.setVisibility(View.GONE);
                    mAddressView.setVisibility(View.VISIBLE);
                    // This local map shadows the goods field, so only the address is replaced
                    // here.
                    Map map = (Map) data.getSerializableExtra("data");
                    selectAddress = map;
                    mNameEdit.setText(MapUtils.getString(map, "userName"));
                    mPhoneNum.setText(MapUtils.getString(map, "phone"));
                    mAddressText.setText(MapUtils.getString(map, "address"));
                }
                break;
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        // Closes the progress dialog before anything else, whichever request replied.
        MyProgressDialog.stopProgressDialog();
        JsonResult json = (JsonResult) httpResult.getResult();
        // A null body shows a generic server error and a failed one shows its own message. Only
        // successful replies reach the tag switch.
        if (json == null) {
            ToastUtils.showShort(this, R.string.serverError);
        } else if (!json.isSuccess()) {
            ToastUtils.showShort(this, json.getMsg());
        } else {
            switch ((Integer) t) {
                case 3400:
                    Map map = (Map) json.getData();
                    mPurchasingImage.setImageURI(Uri.parse(MapUtils.getString(map, "mainImg")));
                    mPurchasingGoodsName.setText(MapUtils.getString(map, "name"));
                    break;
                case 3500:
                    final Map order = (Map) json.getData();
                    // Kept in the field so the cancel button and the Alipay result handler can
                    // open the matching order detail.
                    orderId = MapUtils.getString(order, "orderId");
                    simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.item_pay_list, new String[]{"name", "image"}, new int[]{R.id.text, R.id.image});
                    // The chooser can't be dismissed with back or an outside tap. Cancel closes
                    // this screen and opens the order detail.
                    new AlertDialog.Builder(this).setTitle("请选择支付方式").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                            Intent intent = new Intent(BookPurchasingActivity.this, OrderDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                        }
                    }).setSingleChoiceItems(simpleAdapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String orderId = MapUtils.getString(order, "orderId");
                            dialog.dismiss();
                            // which is the row index in arrayList: 0 starts the Alipay request,
                            // and 1 starts the WeChat request, but only when the order id is not
                            // blank.
                            if (which == 0) {
                                HttpService.getAliPayInfo(3701, BookPurchasingActivity.this, orderId);
                                MyProgressDialog.startDialog(BookPurchasingActivity.this, "正在调起支付宝..");

                            } else if (which == 1) {
                                if (!StringUtils.isBlank(orderId)) {
                                    HttpService.getWXPayInfo(3700, BookPurchasingActivity.this, orderId);
                                    MyProgressDialog.startDialog(BookPurchasingActivity.this, "正在调起微信支付..");
                                }
                            }

                        }
                    }).show();
                    break;
                case 3700:
                    Map payInfo = (Map) json.getData();
                    // Copies the server's signed payment fields into the WeChat request field by
                    // field.
                    PayReq req = new PayReq();
                    req.appId = MapUtils.getString(payInfo, "appid");
                    req.partnerId = MapUtils.getString(payInfo, "partnerid");
                    req.prepayId = MapUtils.getString(payInfo, "prepayid");
                    req.nonceStr = MapUtils.getString(payInfo, "noncestr");
                    req.timeStamp = MapUtils.getString(payInfo, "timestamp");
                    req.packageValue = MapUtils.getString(payInfo, "package");
                    req.sign = MapUtils.getString(payInfo, "sign");
                    req.extData = "app data";
                    Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
                    api.sendReq(req);
                    break;
                case 3701:
                    // The order string from the server, handed unchanged to PayTask.pay.
                    final String data =(String)json.getData();
                    // The Alipay SDK call blocks, so it runs off the UI thread and reports back via mHandler
                    Runnable payRunnable =new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay =new PayTask(BookPurchasingActivity.this);
                            String result =alipay.pay(data);
                            Message msg =new Message();
                            // SDK_PAY_FLAG marks the message so mHandler can pick out the payment
                            // result.
                            msg.what =SDK_PAY_FLAG;
                            msg.obj =result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread =new Thread(payRunnable);
                    payThread.start();
                    break;

            }

        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        MyProgressDialog.stopProgressDialog();

    }
    /**
     * The what value for Alipay result messages posted from the payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created during construction on the main thread, so it handles messages there, which lets it
     * show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BookPurchasingActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 8000 gets its own toast, and any other status falls through to the
                        // failure toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(BookPurchasingActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(BookPurchasingActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Every status ends here: the screen closes and the order detail for orderId
                    // opens.
                    finish();
                    Intent intent = new Intent(BookPurchasingActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    break;

                default:
                    break;

            }
        }
    };
}
