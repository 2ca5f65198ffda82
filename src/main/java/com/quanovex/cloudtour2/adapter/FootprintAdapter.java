/*
 * Fills each row of the footprint list from a Map, showing the avatar, the first content image,
 * gender, follow state, location, counts, badge icons and star rating. Taps on the parts of a row
 * all go to one onClick that switches on the view id, and each branch reads back the tag that
 * convert stored on that view. Follow, unfollow and praise requests report back through
 * httpClientSuccess, keyed by the codes 1400, 1401 and 2400. Between the tap and the response, the
 * target user id and the praised item are held in fields. On success the backing list is changed
 * and notifyDataSetChanged rebinds the rows.
 */
package com.quanovex.cloudtour2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quanovex.androidframework.adapter.CommonAdapter;
import com.quanovex.androidframework.adapter.Wrapper;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.ConvertUtils;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.ResourcesUtils;
import com.quanovex.androidframework.utils.ToastUtils;
import com.quanovex.androidframework.widget.MyProgressDialog;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.HtmlActivity;
import com.quanovex.cloudtour2.activity.LoginActivity;
import com.quanovex.cloudtour2.activity.PurchasingListActivity;
import com.quanovex.cloudtour2.activity.UserDetailActivity;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.bean.UserInfo;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.utils.DateUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FootprintAdapter extends CommonAdapter<Map> implements View.OnClickListener, HttpClient.HttpClientHandler {
    /**
     * Pixel width available to the content image: screen width minus 10dp, set once in the
     * constructor. Every size-derived image height is computed from it.
     */
    private int imageWidthPixel;
    private Context context;
    /**
     * Map of the item whose praise request is in flight, set on a praise tap and read by the 2400
     * response. A second praise tap before the response replaces it.
     */
    private Map itemData;
    /**
     * Returned by getLocalList, which clears it on request; nothing shown here adds to it.
     */
    private List<String> localList;
    /**
     * Id of the user whose follow state is changing, set on a follow tap. The response matches it
     * against every row's userId, so all rows by that user update together.
     */
    private int id;

    /**
     * The context is cast to Activity here and again in onClick and initShareInfo, so it must be
     * an Activity.
     */
    public FootprintAdapter(Context context, List<Map> list) {
        super(context, R.layout.item_listview_footprint, list);
        this.context = context;
        this.localList = new ArrayList<String>();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px screen where dip2px returns 30 for 10dp gives 1050.
        imageWidthPixel = dm.widthPixels - ConvertUtils.dip2px(context, 10);
    }


    /**
     * 获取本地图片列表。
     */
    public List<String> getLocalList(boolean isClear) {
        // Both paths return the same list instance; isClear only decides whether it is emptied
        // first.
        if (isClear) {
            localList.clear();
        }
        return localList;
    }

    // 分享模块
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");


    @Override
    public void convert(Wrapper<Map> holder, Map item) {
        // Rows are recycled, so every view below is set or cleared on each bind rather than only
        // when data is present.
        final int userId = MapUtils.getInt(item, "userId");
        String name = MapUtils.getString(item, "name");
        String sex = MapUtils.getString(item, "sex", "");
        String headPath = MapUtils.getString(item, "headPath");
        int stars = MapUtils.getInt(item, "starLevel");
        if (StringUtils.isBlank(headPath)) {
            headPath = "";
        } else {
            if (headPath.startsWith("https://") || headPath.startsWith("http://")) {
                headPath += String.format("/%s,%s", 300, 300);
            } else {
                headPath = String.format("file://%s", headPath);
            }
        }
        String cityName = MapUtils.getString(item, "cityName");
        String countryName = MapUtils.getString(item, "countryName");
        long commentCount = MapUtils.getLong(item, "commentCount", 0);
        long priseCount = MapUtils.getLong(item, "priseCount", 0);
        long createTime = MapUtils.getLong(item, "createTime");
        long routeId = MapUtils.getLong(item, "routeId", 0);
        long logId = MapUtils.getLong(item, "logId", 0);
        long isBring = MapUtils.getLong(item, "isBring", 0);
        int isAttention = MapUtils.getInt(item, "isAttention", 0);
        String content = MapUtils.getString(item, "content");

        /* 头像 */
        SimpleDraweeView userPhoto = (SimpleDraweeView) holder.getView(R.id.user_photo);
        LinearLayout praiseBtn = (LinearLayout) holder.getView(R.id.praise_btn);
        LinearLayout commentBtn = (LinearLayout) holder.getView(R.id.comment_btn);
        userPhoto.setImageURI(Uri.parse(headPath));
        // The tag holds the userId as an Integer, unboxed again in onClick.
        userPhoto.setTag(userId);
        userPhoto.setOnClickListener(this);
        praiseBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        // Praise and comment tags hold the item map itself, so the praise response can change this
        // same map in place.
        praiseBtn.setTag(item);
        commentBtn.setTag(item);


        /* 图片 */
        SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.image);
        // Only the first image is shown. Its raw value is stored back under "imageUrl" so click
        // handlers can pass it on.
        List<String> imageUrl = (List<String>) MapUtils.get(item, "contentImage");
        if (null != imageUrl && !imageUrl.isEmpty()) {
            String imgSrc = imageUrl.get(0);
            item.put("imageUrl", imageUrl.get(0));
            if (imgSrc.startsWith("https://") || imgSrc.startsWith("http://")) {
                // 文件名中 "@宽x高" 给出图片尺寸，按屏宽等比计算高度
                String fileName = getFileNameNoEx(imgSrc);
                if (StringUtils.isNotBlank(fileName) && fileName.matches(".*@\\d+x\\d+")) {
                    // This takes the text from the last "@". The width is the text up to the
                    // first "x" and the height is the rest, so "@800x600" gives 800 and 600.
                    String format = fileName.substring(fileName.lastIndexOf("@"), fileName.length());
                    String widthStr = format.substring(1, format.indexOf("x"));
                    String heightStr = format.substring(format.indexOf("x") + 1, format.length());
                    if (StringUtils.isNotBlank(widthStr) && StringUtils.isNotBlank(heightStr)) {
                        double width = Double.parseDouble(widthStr);
                        double height = Double.parseDouble(heightStr);
                        // Example: 800x600 gives scale 1.333, and 1050 / 1.333 = 787.5, which the
                        // int cast truncates to 787 px high at full width.
                        double scale = width / height;
                        double imageHeightPixel = imageWidthPixel / scale;
                        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) imageHeightPixel);
                        image.setLayoutParams(layoutParams);
                        // The size suffix is added only after the name check, which ran on the URL
                        // without it.
                        imgSrc += String.format("/%s,%s", 1280, 768);
                    }
                } else {
                    // Remote images with no "@宽x高" size in the name get a fixed 200dp height.
                    imgSrc += String.format("/%s,%s", 1280, 768);
                    android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(context, 200));
                    image.setLayoutParams(layoutParams);
                }
            } else {
                imgSrc = String.format("file://%s", imgSrc);
                android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(context, 200));
                image.setLayoutParams(layoutParams);
            }
            image.setImageURI(Uri.parse(imgSrc));
        } else {
            // With no image, an empty URI and the 200dp height still replace whatever a recycled
            // row showed.
            image.setImageURI(Uri.parse(""));
            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(context, 200));
            image.setLayoutParams(layoutParams);
        }
        /* 性别 */
        ImageView gender = (ImageView) holder.getView(R.id.gender);
        // Only "男" and "女" set an icon. Any other value, including the "" default, clears the icon
        // a recycled row may still show.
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

        /* 关注 */
        TextView addCare = (TextView) holder.getView(R.id.add_care);
        // Only 1 and 0 change the label; any other value keeps the text from the previous bind.
        if (isAttention == 1) {
            addCare.setText("取消关注");
        } else if (isAttention == 0) {
            addCare.setText("+ 关注");
        }
        addCare.setOnClickListener(this);
        // The tag is the holder's data map; onClick reads isAttention and userId from it.
        addCare.setTag(holder.getData());
        // The follow button is hidden on the user's own posts. With no user logged in, its
        // visibility is left as it was.
        UserInfo userInfo = MyApplication.getUserInfo();
        if (null != userInfo) {
            if (userInfo.getUserId() == userId) {
                addCare.setVisibility(View.GONE);
            } else {
                addCare.setVisibility(View.VISIBLE);
            }
        }

        holder.setText(R.id.userName, name);
        // The fallback text is used only when both names are blank. Otherwise the text is "@country
        // city".
        if (StringUtils.isBlank(cityName) && StringUtils.isBlank(countryName)) {
            holder.setText(R.id.location, "神秘的地方");
        } else {
            // For example, country "A" and city "B" give "@A B".
            holder.setText(R.id.location, String.format("@%s %s", countryName, cityName));
        }
        holder.setText(R.id.time, DateUtils.niceTime(createTime));
        holder.setText(R.id.content, content);
        // Counts default to 0, so missing fields show as zero.
        holder.setText(R.id.commentCount, String.format("%s条评论", commentCount));
        holder.setText(R.id.priseCount, String.format("%s个赞", priseCount));
        LinearLayout shareBtn = (LinearLayout) holder.getView(R.id.share_btn);
        shareBtn.setTag(item);
        shareBtn.setOnClickListener(this);

        // A tap on the whole row falls to onClick's default branch, which casts the row's tag to a
        // Wrapper.
        holder.getView().setOnClickListener(this);
        // Returning false leaves the long press unconsumed.
        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        ImageView bringImg = (ImageView) holder.getView(R.id.bringImg);
        ImageView routeImg = (ImageView) holder.getView(R.id.routeImg);
        ImageView travelImg = (ImageView) holder.getView(R.id.travelImg);
        bringImg.setOnClickListener(this);
        routeImg.setOnClickListener(this);
        travelImg.setOnClickListener(this);
        // The badges carry the holder, not the map; onClick gets the map through getData.
        bringImg.setTag(holder);
        routeImg.setTag(holder);
        travelImg.setTag(holder);
        // Each badge shows only when its field is positive; missing fields default to 0 and hide
        // it.
        if (isBring > 0) {
            bringImg.setVisibility(View.VISIBLE);
        } else {
            bringImg.setVisibility(View.GONE);
        }
        if (routeId > 0) {
            routeImg.setVisibility(View.VISIBLE);
        } else {
            routeImg.setVisibility(View.GONE);
        }
        if (logId > 0) {
            travelImg.setVisibility(View.VISIBLE);
        } else {
            travelImg.setVisibility(View.GONE);
        }
        /* 星级 */
        ImageView starsImageView = (ImageView) holder.getView(R.id.starsImageView);
        // 0 hides the stars and 1–5 pick the matching icon; any other value keeps the previous
        // bind's state.
        switch (stars) {
            case 0:
                holder.setViewGone(R.id.starsImageView);
                break;
            case 1:
                holder.setViewVisible(R.id.starsImageView);
                starsImageView.setImageResource(R.mipmap.icon_star_1);
                break;
            case 2:
                holder.setViewVisible(R.id.starsImageView);
                starsImageView.setImageResource(R.mipmap.icon_star_2);
                break;
            case 3:
                holder.setViewVisible(R.id.starsImageView);
                starsImageView.setImageResource(R.mipmap.icon_star_3);
                break;
            case 4:
                holder.setViewVisible(R.id.starsImageView);
                starsImageView.setImageResource(R.mipmap.icon_star_4);
                break;
            case 5:
                holder.setViewVisible(R.id.starsImageView);
                starsImageView.setImageResource(R.mipmap.icon_star_5);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case expects the tag type that convert set on that view: Integer, Map or Wrapper.
        switch (v.getId()) {
            case R.id.user_photo:
                int userId = 0;
                if (v.getTag() != null) {
                    // With no tag, userId 0 is passed on.
                    userId = (int) v.getTag();
                }
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("userId", userId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, 0);
                break;
            case R.id.add_care:
                Map user = (Map) v.getTag();
                int userCare = MapUtils.getInt(user, "isAttention");
                // Stored so the response handler knows which rows to update.
                this.id = MapUtils.getInt(user, "userId");
                // An isAttention of 1 sends an unfollow (1401); anything else sends a follow
                // (1400). The code comes back as t in httpClientSuccess.
                if (userCare == 1) {
                    HttpService.cancelFollow(1401, this, MapUtils.getInt(user, "userId"));
                } else {
                    HttpService.addCare(1400, this, MapUtils.getInt(user, "userId"));
                }
                // Either httpClientSuccess or httpClientError closes this dialog.
                MyProgressDialog.startDialog(context, "正在处理...");
                break;
            case R.id.bringImg:
                Intent intent2 = new Intent(context, PurchasingListActivity.class);
                Wrapper<Map> wrapper2 = (Wrapper<Map>) v.getTag();
                Map map2 = wrapper2.getData();
                // The step's own "id" is passed as stepId.
                int stepId = MapUtils.getInt(map2, "id");
                intent2.putExtra("stepId", stepId);
                context.startActivity(intent2);
                break;
            case R.id.travelImg:
                Intent intent1 = new Intent(context, HtmlActivity.class);
                Wrapper<Map> wrapper1 = (Wrapper<Map>) v.getTag();
                Map map1 = wrapper1.getData();
                Map data = new HashMap();
                // The log page gets logId as its id, plus the author's userId and the image stored
                // during binding.
                data.put("id", MapUtils.getInt(wrapper1.getData(), "logId"));
                data.put("userId", MapUtils.getInt(map1, "userId"));
                intent1.putExtra("type", "log");
                intent1.putExtra("data", (Serializable) data);
                intent1.putExtra("imageUrl", MapUtils.getString(map1, "imageUrl"));
                context.startActivity(intent1);
                break;
            case R.id.routeImg:
                Intent intent3 = new Intent(context, HtmlActivity.class);
                Wrapper<Map> wrapper3 = (Wrapper<Map>) v.getTag();
                Map map3 = wrapper3.getData();
                Map datas = new HashMap();
                datas.put("id", MapUtils.getInt(map3, "routeId"));
                datas.put("userId", MapUtils.getInt(map3, "userId"));
                intent3.putExtra("type", "route");
                intent3.putExtra("data", (Serializable) datas);
                intent3.putExtra("imageUrl", MapUtils.getString(map3, "imageUrl"));
                context.startActivity(intent3);
                break;
            case R.id.comment_btn:
                Intent intent4 = new Intent(context, HtmlActivity.class);
                Map dataMap = (Map) v.getTag();
                intent4.putExtra("type", "step");
                intent4.putExtra("data", (Serializable) dataMap);
                // Opens the same step page as a row tap, adding the "bottom" flag.
                intent4.putExtra("bottom", true);
                intent4.putExtra("imageUrl", MapUtils.getString(dataMap, "imageUrl"));
                context.startActivity(intent4);
                break;
            case R.id.praise_btn:
                Map dataMap1 = (Map) v.getTag();
                // When not logged in, no request is sent and the login screen opens instead.
                // getUserInfo is used without a null check once isLogin is true.
                if (MyApplication.isLogin()) {
                    HttpService.doPraise(2400, this, MapUtils.getInt(dataMap1, "id"), MyApplication.getUserInfo().getUserId());
                    MyProgressDialog.startDialog(context, "正在处理");
                    // Kept so the 2400 response can raise this item's count.
                    itemData = dataMap1;
                } else {
                    Intent intent5 = new Intent(context, LoginActivity.class);
                    context.startActivity(intent5);
                }
                break;
            case R.id.share_btn:
                Map datas1 = (Map) v.getTag();
                String imgSrc = "";
                List<String> imageUrl = (List<String>) MapUtils.get(datas1, "contentImage");
                // Only a remote first image is shared.
                if (null != imageUrl && !imageUrl.isEmpty() && (imageUrl.get(0).startsWith("https://") || imageUrl.get(0).startsWith("http://"))) {
                    imgSrc = imageUrl.get(0) + "/300,300";
                }
                // The share link is a fixed base plus the step id. A remote image gets a 300,300
                // size suffix; without one (none, or a local file) no share image is set.
                initShareInfo(context, "全球足迹", MapUtils.getString(datas1, "content"), String.format("%s%s", HttpService.apiHost + "/web/tour/step/", MapUtils.getInt(datas1, "id")), imgSrc);
                // initShareInfo must run first so the platforms and content are in place when the
                // panel opens.
                mController.openShare((Activity) context, false);
                break;
            default:
                // Row tap: opens the step page with the full item map.
                Intent route = new Intent(context, HtmlActivity.class);
                Wrapper<Map> wrapper = (Wrapper<Map>) v.getTag();
                Map map = wrapper.getData();
                route.putExtra("type", "step");
                route.putExtra("data", (Serializable) map);
                route.putExtra("imageUrl", MapUtils.getString(map, "imageUrl"));
                context.startActivity(route);
        }
    }

    /**
     * 初始化分享数据
     */
    private void initShareInfo(Context context, String titleText, String content, String url, String imagePath) {
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, ResourcesUtils.getString(context, R.string.qq_appId), ResourcesUtils.getString(context, R.string.qq_appKey));
        // Registers Qzone, QQ, WeChat and WeChat Moments on the shared service, each with the same
        // title and target URL. App ids and keys come from string resources.
        qZoneSsoHandler.addToSocialSDK();
        // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(titleText);
        qzone.setTargetUrl(url);
        qzone.setShareContent(content);
        mController.setShareMedia(qzone);

        // 参数1为上下文context，参数2为QQ开放平台申请到的app id,，参数3为qq开放平台申请到的app key
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, ResourcesUtils.getString(context, R.string.qq_appId), ResourcesUtils.getString(context, R.string.qq_appKey));
        qqSsoHandler.setTargetUrl(url);
        qqSsoHandler.addToSocialSDK();
        qqSsoHandler.setTitle(titleText);

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, ResourcesUtils.getString(context, R.string.wx_appId), ResourcesUtils.getString(context, R.string.wx_appKey));
        wxHandler.setTargetUrl(url);
        wxHandler.setTitle(titleText);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, ResourcesUtils.getString(context, R.string.wx_appId), ResourcesUtils.getString(context, R.string.wx_appKey));
        wxCircleHandler.setTargetUrl(url);
        // Same WeChat credentials, but flagged to post to Moments.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        wxCircleHandler.setTitle(titleText);

        // Sina and Tencent are dropped from the share panel.
        mController.getConfig().removePlatform(SHARE_MEDIA.SINA);
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.setAppWebSite(url);
        mController.setShareContent(content);
        // 有图片时设置分享图片
        if (StringUtils.isNotBlank(imagePath)) {
            mController.setShareImage(new UMImage(context, imagePath));
        }
    }

    @Override
    public <T> void httpClientSuccess(T t, HttpResult<T> httpResult) {
        // Closed before the result checks, so every outcome hides the dialog.
        MyProgressDialog.stopProgressDialog();
        // A null result shows the server error string; an unsuccessful one shows the server's
        // message.
        JsonResult json = (JsonResult) httpResult.getResult();
        if (json == null) {
            ToastUtils.showShort(context, R.string.serverError);
        } else if (!json.isSuccess())

            ToastUtils.showShort(context, json.getMsg());
        else {
            // t is the request code given to the HttpService call.
            switch ((Integer) t) {
                case 1400:
                    ToastUtils.showShort(context, "关注成功");
                    // Every row by the same user is updated, not only the tapped one.
                    for (int i = 0; i < list.size(); i++) {
                        if (MapUtils.getInt(list.get(i), "userId") == id) {
                            list.get(i).put("isAttention", 1);
                        }
                    }
                    notifyDataSetChanged();
                    // Adjusts the logged-in user's following count and broadcasts so other screens
                    // can refresh.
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
                    MyApplication.getUserInfo().setMineAttentionCount(MyApplication.getUserInfo().getMineAttentionCount() - 1);
                    Intent intent1 = new Intent();
                    intent1.setAction("com.quanovex.yunyouyou.changeUserInfoBroadCast");
                    context.sendBroadcast(intent1);
                    break;
                case 2400:
                    ToastUtils.showShort(context, "点赞成功");
                    // Raises the stored map's count by one, e.g. 5 → 6, then rebinds.
                    itemData.put("priseCount", MapUtils.getInt(itemData, "priseCount") + 1);
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public <T> void httpClientError(T t, HttpResult<T> httpResult) {
        // On error only the dialog is closed; the list is unchanged.
        MyProgressDialog.stopProgressDialog();
    }

    public String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
