/*
 * Binds each purchase-request map in the list to a row: goods image, poster avatar and name, goods
 * fields, location, posted and remaining time, gender icon and a follow button. A row tap opens
 * HtmlActivity with the whole map, type "bring" and whether the request has ended, and an avatar
 * tap opens UserDetailActivity. The adapter is also the click listener of every follow button and
 * the HTTP callback. A tap stores the poster's user id in id, sends a follow (code 1400) or
 * unfollow (1401) request and shows a progress dialog. A successful reply flips isAttention on all
 * rows by that poster, redraws, adjusts the user's attention count and sends a broadcast.
 */
package com.quanovex.cloudtour2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.HtmlActivity;
import com.quanovex.cloudtour2.activity.UserDetailActivity;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @Describe 求代购
 */
public class PurchasingAdapter extends CommonAdapter<Map> implements View.OnClickListener, HttpClient.HttpClientHandler {
    /**
     * Used to start activities, show toasts and the progress dialog, and send broadcasts. The
     * avatar click casts it to Activity, so that path needs an Activity context.
     */
    private Context context;
    private boolean clickable;
    /**
     * User id of the latest follow-button tap. It is written in onClick and read when the reply
     * arrives, so httpClientSuccess knows which rows to update.
     */
    private int id;

    public PurchasingAdapter(Context context, int LayoutId, List<Map> list) {
        super(context, LayoutId, list);
        this.context = context;
        // Row taps open the detail page by default. setClickable takes effect as rows are bound
        // again.
        this.clickable = true;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void convert(Wrapper<Map> wrapper, final Map map) {
        SimpleDraweeView image = wrapper.getView(R.id.image);
        SimpleDraweeView userPhoto = wrapper.getView(R.id.user_photo);
        ImageView gender = wrapper.getView(R.id.gender);
        final int userId = MapUtils.getInt(map, "userId");
        // The "/800,480" suffix is appended only for this list image; the detail page receives the
        // plain goodsMainImg URL.
        image.setImageURI(Uri.parse(MapUtils.getString(map, "goodsMainImg") + "/800,480"));
        userPhoto.setImageURI(Uri.parse(MapUtils.getString(map, "headPath")));

        wrapper.setText(R.id.user_name, MapUtils.getString(map, "name"));
        wrapper.setText(R.id.goods_name, MapUtils.getString(map, "goodsName"));
        wrapper.setText(R.id.title, MapUtils.getString(map, "title"));
        wrapper.setText(R.id.goods_num, String.format("%s %s", "数量x", MapUtils.getString(map, "goodsCount")));
        wrapper.setText(R.id.booked_num, String.format("%s %s", "已预定x", MapUtils.getString(map, "reserveCount")));

        wrapper.setText(R.id.goods_price, String.format("%s%s", "RMB ¥", MapUtils.getString(map, "goodsPrice")));

        String country = MapUtils.getString(map, "countryName");
        String city = MapUtils.getString(map, "cityName");

        // StringUtils.isBlank counts null, empty and whitespace as blank. When both are blank the
        // label is hidden. Otherwise it reads "@ country city", or just the one present: country
        // "Japan" with a blank city gives "@ Japan".
        if (StringUtils.isBlank(country) && StringUtils.isBlank(city)) {
            wrapper.setViewGone(R.id.location);
        } else {
            wrapper.setViewVisible(R.id.location);
            if (StringUtils.isBlank(country)) {
                wrapper.setText(R.id.location, "@ " + MapUtils.getString(map, "cityName"));
            } else {
                if (StringUtils.isBlank(city)) {
                    wrapper.setText(R.id.location, "@ " + MapUtils.getString(map, "countryName"));
                } else {
                    wrapper.setText(R.id.location, "@ " + MapUtils.getString(map, "countryName") + " " + MapUtils.getString(map, "cityName"));
                }
            }
        }

        // endTime is compared with the device clock in milliseconds at bind time, so the countdown
        // text changes only when the row is bound again. An endTime equal to now gives remainTime
        // 0 and counts as ended.
        long createTime = MapUtils.getLong(map, "createTime");
        long endTime = MapUtils.getLong(map, "endTime");
        wrapper.setText(R.id.time, DateUtils.getGoodShowTime(createTime));
        // Final so the row click listener can capture it and pass it as the "finish" extra.
        final boolean isFinished;
        long nowTime = new Date().getTime();
        long remainTime = endTime - nowTime;
        if (remainTime <= 0) {
            wrapper.setText(R.id.remain_time, "已结束");
            isFinished = true;
        } else {
            wrapper.setText(R.id.remain_time, DateUtils.remainShowTime(remainTime));
            isFinished = false;
        }

        if (clickable) {
            wrapper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("data", (Serializable) map);
                    intent.putExtra("imageUrl",MapUtils.getString(map,"goodsMainImg"));
                    intent.putExtra("type", "bring");
                    intent.putExtra("finish", isFinished);
                    context.startActivity(intent);
                }
            });
        } else {
            // Order matters: View.setOnClickListener marks the view clickable again even for a
            // null listener, so setClickable(false) must come after it.
            wrapper.getView().setOnClickListener(null);
            wrapper.getView().setClickable(false);
        }

        TextView add_care = wrapper.getView(R.id.add_care);
        // The row's map rides on the button as its tag. One shared onClick serves every row's
        // button and reads the tag to learn which poster to follow.
        add_care.setTag(map);
        add_care.setOnClickListener(this);
        //如果是自己
        if (MyApplication.isLogin()) {
            // The button is set to INVISIBLE, which keeps its layout space, when the poster is the
            // logged-in user. When logged out, the button keeps whatever visibility it already
            // had.
            if (MyApplication.getUserInfo().getUserId() == userId) {
                add_care.setVisibility(View.INVISIBLE);
            } else {
                add_care.setVisibility(View.VISIBLE);

            }
        }

        // 1 means the user already follows this poster; any other value shows the follow label.
        int isAttention = MapUtils.getInt(map, "isAttention");
        if (isAttention == 1) {
            add_care.setText("取消关注");
        } else {
            add_care.setText("+ 关注");
        }

        String sex = MapUtils.getString(map, "sex");
        // Values other than 男 and 女 (a missing sex reads as "") clear the icon a recycled row may
        // still show.
        switch (sex) {
            case "男":
                gender.setImageResource(R.mipmap.icon_man);
                break;
            case "女":
                gender.setImageResource(R.mipmap.icon_female);
                break;
            default:
                gender.setImageDrawable(null);
                break;
        }

        // Opens the poster's profile with a slide-in from the right and no exit animation.
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("userId", userId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_care:
                Map map = (Map) v.getTag();
                int isAttention = MapUtils.getInt(map, "isAttention");
                id = MapUtils.getInt(map, "userId");
                if (isAttention == 1) {
                    HttpService.cancelFollow(1401, this, MapUtils.getInt(map, "userId"));
                } else {
                    HttpService.addCare(1400, this, MapUtils.getInt(map, "userId"));
                }

                MyProgressDialog.startDialog(context, "正在处理...");
                break;
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        MyProgressDialog.stopProgressDialog();
        JsonResult jsonResult = (JsonResult) httpResult.getResult();
        if (jsonResult == null) {
            ToastUtils.showShort(context, R.string.serverError);
        } else if (!jsonResult.isSuccess()) {
            ToastUtils.showShort(context, jsonResult.getMsg());
        } else {
            switch ((Integer) t) {
                case 1400:
                    ToastUtils.showShort(context, "关注成功");
                    // Every row with the stored id is updated, since one poster can have several
                    // requests. For example, two rows by user 42 both switch to 取消关注 after one
                    // follow.
                    for (int i = 0; i < list.size(); i++) {
                        if (MapUtils.getInt(list.get(i), "userId") == id) {
                            list.get(i).put("isAttention", 1);
                        }
                    }
                    notifyDataSetChanged();
                    // The attention count is adjusted locally. The broadcast notifies any receiver
                    // registered for this action that user info changed.
                    MyApplication.getUserInfo().setMineAttentionCount(MyApplication.getUserInfo().getMineAttentionCount() + 1);
                    Intent intent = new Intent();
                    intent.setAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
                    context.sendBroadcast(intent);
                    break;
                case 1401:
                    ToastUtils.showShort(context, "取消关注成功");
                    for (int i = 0; i < list.size(); i++) {
                        if (MapUtils.getInt(list.get(i), "userId") == id) {
                            list.get(i).put("isAttention", 0);
                        }
                    }
                    notifyDataSetChanged();
                    // Mirror of the follow branch: the count drops by one and the same broadcast
                    // action is sent.
                    MyApplication.getUserInfo().setMineAttentionCount(MyApplication.getUserInfo().getMineAttentionCount() - 1);
                    Intent cancel = new Intent();
                    cancel.setAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
                    context.sendBroadcast(cancel);
                    break;
            }

        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        MyProgressDialog.stopProgressDialog();
    }
}
