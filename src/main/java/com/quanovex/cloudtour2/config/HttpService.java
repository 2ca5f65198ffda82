/*
 * Builds and sends HTTP requests to two backend hosts, with one static helper per server action.
 * Most helpers start from argMap, which adds the logged-in user's id, then put their own fields on
 * top. They post the map as a JSON body, or as a multipart form for image uploads, to a path on
 * apiHost or resHost. Most helpers pass the caller's tag and handler to request and return
 * nothing, so the reply comes back through the handler. The few that return HttpResult hand the
 * response straight back instead. The hosts and the shared httpClient are static, so changing them
 * affects every later call from any helper.
 */
package com.quanovex.cloudtour2.config;

import com.quanovex.androidframework.encrypt.MD5;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.bean.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 网络请求管理
 */
public class HttpService {

    /**
     * 服务器地址（接口与网页 / 图片上传），默认正式地址；系统属性cloudtour.server或直接赋值可指向本机
     */
    public static String apiHost = System.getProperty("cloudtour.server", "http://203.0.113.10");
    /**
     * Both hosts read the same system property, so setting cloudtour.server points API calls and
     * image uploads at one server; without it each keeps its own default. Both fields are public
     * and non-final, so code can also reassign them at run time. Each helper reads the current
     * value when it builds its URL, so a change applies to the next request sent.
     */
    public static String resHost = System.getProperty("cloudtour.server", "http://203.0.113.20");

    /**
     * httpClient实例可直接使用
     */
    public static HttpClient httpClient = HttpClient.getInstance()
            .setConnectTimeout(5).setReadTimeout(10)
            .setDefaultResultType(JsonResult.class);

    /**
     * Starts the parameter map for most helpers. It is a new HashMap on each call, so a helper can
     * add fields freely without leaking them into other requests. When no user is logged in the
     * map comes back empty, and the server then gets no _userId key at all.
     */
    private static Map argMap() {
        Map map = new HashMap();
        UserInfo userInfo = MyApplication.getUserInfo();
        if (userInfo != null) {
            // The current user goes under the underscored key _userId, separate from the userId
            // filter that several list helpers add. Both can travel in one body, for example
            // _userId for the viewer and userId for the profile being viewed.
            map.put("_userId", userInfo.getUserId());
        }
        return map;
    }

    /**
     * 用户注册
     *
     * @param tag
     * @param handler
     * @param phone
     * @param passWord
     * @param nickName
     */
    public static void register(int tag, HttpClient.HttpClientHandler handler, String phone, String passWord, String nickName) {
        // Body is _userId when logged in, plus phone, password and name; the nickName argument is
        // sent under the key name.
        Map args = argMap();
        args.put("phone", phone);
        // Only the MD5 hex digest of the password is put in the body, not the plain text; login,
        // findPwd and perfectAccount hash their password argument the same way before sending.
        args.put("password", MD5.md5Hex(passWord));
        args.put("name", nickName);
        // Uses the shared httpClient with its configured timeouts and JsonResult default, posts
        // the map as JSON and returns at once. The outcome reaches handler together with tag, so
        // one handler can tell several outstanding requests apart.
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/user_register", tag, handler);
    }

    /**
     * 找回密码
     *
     * @param tag
     * @param handler
     * @param phone
     * @param passWord
     */
    public static void findPwd(int tag, HttpClient.HttpClientHandler handler, String phone, String passWord) {
        Map args = argMap();
        args.put("phone", phone);
        // The new password is hashed like in register and sent under newPwd, with the phone number
        // identifying the account.
        args.put("newPwd", MD5.md5Hex(passWord));
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/retrievePassword", tag, handler);
    }

    /**
     * 用户登录
     *
     * @param tag
     * @param handler
     * @param userName
     * @param passWord
     */
    public static void login(int tag, HttpClient.HttpClientHandler handler, String userName, String passWord) {
        // Posts to the same user_login path as loginByPlatForm. This form sends name and a hashed
        // password, while the platform form sends openId and profile fields, and neither sends the
        // other's keys.
        Map args = argMap();
        args.put("name", userName);
        args.put("password", MD5.md5Hex(passWord));
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/user_login", tag, handler);
    }

    /**
     * 第三方登录
     *
     * @param tag
     * @param handler
     * @param platformName
     * @param openId
     * @param sex
     * @param headPath
     * @param nickName
     */
    public static void loginByPlatForm(int tag, HttpClient.HttpClientHandler handler, String platformName,
                                       String openId, String sex, String headPath, String nickName) {
        // No password is sent here; the account is identified by platformName together with
        // openId, and sex, headPath and nickName are passed through as given.
        Map args = argMap();
        args.put("platformName", platformName);
        args.put("openId", openId);
        args.put("headPath", headPath);
        args.put("sex", sex);
        args.put("nickName", nickName);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/user_login", tag, handler);
    }

    /**
     * 目的地列表
     *
     * @param tag
     * @param handler
     * @param page
     */
    public static void destination(int tag, HttpClient.HttpClientHandler handler, int page) {
        // Only the page number is added on top of argMap.
        Map args = argMap();
        args.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/area_destination", tag, handler);
    }

    /**
     * 获取目的地的领队列表
     *
     * @param tag
     * @param handler
     * @param areaId
     */
    public static void destinationLeader(int tag, HttpClient.HttpClientHandler handler, int areaId) {
        Map args = argMap();
        // areaId is turned into a string by concatenation, so 12 is sent as "12" rather than the
        // number 12. travelList, purchasingList and followTourList do the same for their areaId,
        // while stepList puts the int itself.
        args.put("areaId", "" + areaId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/area_leader", tag, handler);
    }

    /**
     * 足迹列表
     *
     * @param tag
     * @param handler
     * @param userId
     * @param areaId
     * @param keywords
     * @param isCollect
     * @param page
     */
    public static void stepList(int tag, HttpClient.HttpClientHandler handler, long userId, int areaId,
                                String keywords, boolean isCollect, int page) {
        // Zero, false or blank inputs mean no filter: the key is left out instead of being sent
        // empty. A call with userId 0, areaId 0, keywords "  " and isCollect false posts only
        // _userId (if logged in) and page.
        Map map = argMap();
        if (areaId != 0) {
            map.put("areaId", areaId);
        }

        // userId is a long here, unlike the int taken by the other list helpers, and 0 is the
        // value that leaves the filter off.
        if (userId != 0) {
            map.put("userId", userId);
        }

        // isCollect is sent as the number 1 when true and left out when false; it is never sent as
        // 0.
        if (isCollect) {
            map.put("isCollect", 1);
        }

        // StringUtils.isNotBlank rejects null, empty and whitespace-only text, so a keyword made
        // only of spaces sends no keywords key.
        if (StringUtils.isNotBlank(keywords)) {
            map.put("keywords", keywords);
        }

        // page is always sent, including 0 or negative values; no range check is made here.
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/step_list", tag, handler);
    }

    /**
     * 某条购物数据下的足迹列表
     *
     * @param tag
     * @param handler
     * @param bringId
     * @param page
     */
    public static void bringStepList(int tag, HttpClient.HttpClientHandler handler,
                                     int bringId, int page) {
        // A bringId of 0 is dropped, leaving only _userId and page in the body.
        Map map = argMap();
        if (bringId != 0) {
            map.put("bringId", bringId);
        }
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/bring_step_list", tag, handler);
    }

    /**
     * 获取游记列表
     *
     * @param tag
     * @param handler
     * @param userId
     * @param areaId
     * @param keywords
     * @param isCollect
     * @param page
     */
    public static void travelList(int tag, HttpClient.HttpClientHandler handler, int userId,
                                  int areaId, String keywords, boolean isCollect, int page) {
        // Same omission rules as stepList, but areaId is sent as a string and userId is an int.
        Map map = argMap();
        if (areaId != 0) {
            map.put("areaId", "" + areaId);
        }

        if (userId != 0) {
            map.put("userId", userId);
        }

        if (isCollect) {
            map.put("isCollect", 1);
        }

        if (StringUtils.isNotBlank(keywords)) {
            map.put("keywords", keywords);
        }

        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/log_list", tag, handler);
    }

    /**
     * 获取购物数据列表
     *
     * @param tag
     * @param handler
     * @param userId
     * @param areaId
     * @param keyWords
     * @param isCollect
     * @param page
     */
    public static void purchasingList(int tag, HttpClient.HttpClientHandler handler, int userId,
                                      int areaId, int stepId, String keyWords, boolean isCollect, int page) {
        // Adds a stepId filter to the stepList rules. Each of areaId, userId and stepId is omitted
        // when 0, and the keyWords argument goes under the lowercase key keywords.
        Map map = argMap();
        if (areaId != 0) {
            map.put("areaId", "" + areaId);
        }

        if (userId != 0) {
            map.put("userId", userId);
        }

        if (stepId != 0) {
            map.put("stepId", stepId);
        }

        if (StringUtils.isNotBlank(keyWords)) {
            map.put("keywords", keyWords);
        }

        if (isCollect) {
            map.put("isCollect", 1);
        }

        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/bring_list", tag, handler);
    }

    /**
     * 获取当前用户可选择的购物数据列表
     *
     * @param tag
     * @param handler
     * @param keyWords
     * @param page
     */
    public static void selectBringList(int tag, HttpClient.HttpClientHandler handler, String keyWords, int page) {
        Map map = argMap();
        if (StringUtils.isNotBlank(keyWords)) {
            map.put("keywords", keyWords);
        }
        // userId is read back from the _userId that argMap just stored, so the list is limited to
        // the logged-in user. With no logged-in user _userId is absent, and what is sent then
        // depends on what MapUtils.getInt returns for a missing key.
        map.put("userId", MapUtils.getInt(map, "_userId"));
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/selectBringList", tag, handler);
    }

    /**
     * 获取跟游行程列表
     *
     * @param tag
     * @param handler
     * @param userId
     * @param areaId
     * @param keywords
     * @param isCollect
     * @param page
     */
    public static void followTourList(int tag, HttpClient.HttpClientHandler handler,
                                      int userId, int areaId, String keywords, boolean isCollect, int page) {
        // Same omission rules as travelList. The checks run in a different order, which does not
        // change the body, since each key is set at most once.
        Map map = argMap();
        if (areaId != 0) {
            map.put("areaId", "" + areaId);
        }

        if (StringUtils.isNotBlank(keywords)) {
            map.put("keywords", keywords);
        }

        if (userId != 0) {
            map.put("userId", userId);
        }

        if (isCollect) {
            map.put("isCollect", 1);
        }

        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/route_list", tag, handler);
    }

    /**
     * 上传图片
     *
     * @param tag
     * @param handler
     * @param file
     */
    public static void imageUpload(int tag, HttpClient.HttpClientHandler handler, File file) {
        // The File object itself goes into the map under image, and setBodySendMultipartFormData
        // sends the map as a multipart form. _userId, when present, travels as a form field beside
        // the file.
        Map map = argMap();
        map.put("image", file);
        // Goes to resHost, not apiHost; the final path segment 0 is fixed and never varied by this
        // method.
        httpClient.new Wrapper()
                .setBodySendMultipartFormData(map).post()
                .request(resHost + "/CloudTourResApi/material/image/0", tag, handler);
    }

    /**
     * 同步上传图片
     *
     * @param file
     */
    public static HttpResult imageUpload(File file) {
        // Same body and URL as the asynchronous upload, but built on HttpClient.getInstance()
        // rather than the httpClient field. request is called without tag or handler, so the
        // response is returned to the caller, which waits for it.
        Map map = argMap();
        map.put("image", file);
        return HttpClient.getInstance().new Wrapper()
                .setBodySendMultipartFormData(map).post()
                .request(resHost + "/CloudTourResApi/material/image/0");
    }

    /**
     * 头像上传后的更新
     *
     * @param tag
     * @param handler
     * @param photo
     */
    public static void modifyPhoto(int tag, HttpClient.HttpClientHandler handler, String photo) {
        // Only the string photo is sent, under headPath; no file is attached here, unlike
        // imageUpload.
        Map map = argMap();
        map.put("headPath", photo);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/user_modifyhead", tag, handler);
    }

    /**
     * 获取某个用户的信息
     *
     * @param tag
     * @param handler
     * @param userId
     */
    public static void userDetail(int tag, HttpClient.HttpClientHandler handler, int userId) {
        // Both overloads post userId to user_detail with identical bodies; callers holding an int
        // resolve to this one.
        Map map = argMap();
        map.put("userId", userId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/user_detail", tag, handler);
    }

    /**
     * Same request as the int version; callers holding a long resolve here, so the id reaches the
     * body without a cast down to int.
     */
    public static void userDetail(int tag, HttpClient.HttpClientHandler handler, long userId) {
        Map map = argMap();
        map.put("userId", userId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/user_detail", tag, handler);
    }

    /**
     * 获取商品信息
     *
     * @param tag
     * @param handler
     * @param goodsId
     */
    public static void goodsInfo(int tag, HttpClient.HttpClientHandler handler, int goodsId) {
        // The goods id is sent under the generic key id.
        Map map = argMap();
        map.put("id", goodsId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/product_info", tag, handler);
    }

    /**
     * 用户参与的路线接口
     *
     * @param tag
     * @param handler
     */
    public static void MyParticipateRoute(int tag, HttpClient.HttpClientHandler handler) {
        // The body holds only what argMap adds, so the current user's id is the sole input, and
        // the map is empty when nobody is logged in.
        Map map = argMap();
        httpClient.new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/participateRoute", tag, handler);
    }

    /**
     * 预定商品
     *
     * @param tag
     * @param handler
     * @param leaderId        领队ID
     * @param bringId         购物数据ID
     * @param bringName       购物数据名称
     * @param goodsId         商品Id
     * @param bookedGoodsName 商品名称
     * @param goodsMainImg    商品主图片
     * @param bookedGoodsCount 商品预定数量
     * @param totalPrice      商品总金额
     * @param contacts        联系人
     * @param address         地址
     * @param phone           电话
     */
    public static void bookGoods(int tag, HttpClient.HttpClientHandler handler,
                                 int leaderId, int bringId, String bringName, int goodsId, String bookedGoodsName,
                                 String goodsMainImg, int bookedGoodsCount, double totalPrice,
                                 String contacts, String address, String phone) {
        // Every argument is put without checks, so zero ids are sent as zero rather than omitted.
        Map args = argMap();
        args.put("leaderId", leaderId);
        args.put("bringId", bringId);
        args.put("bringName", bringName);
        args.put("goodsId", goodsId);
        // The bookedGoodsName parameter is stored under goodsName, while bookedGoodsCount keeps
        // its own name as the key.
        args.put("goodsName", bookedGoodsName);
        args.put("goodsMainImg", goodsMainImg);
        args.put("bookedGoodsCount", bookedGoodsCount);
        args.put("totalPrice", totalPrice);
        args.put("contacts", contacts);
        args.put("address", address);
        args.put("phone", phone);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/book_goods", tag, handler);
    }

    /**
     * 我的预定接口
     *
     * @param tag
     * @param handler
     * @param type
     * @param page
     */
    public static void myBookedBringList(int tag, HttpClient.HttpClientHandler handler, int type, int page) {
        // type and page are both sent as given, with no zero check on either.
        Map args = argMap();
        args.put("type", type);
        args.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/my_bring_list", tag, handler);
    }

    /**
     * 某条购物数据下的已定商品列表
     *
     * @param tag
     * @param handler
     * @param bringId 购物数据id
     * @param type
     * @param page
     */
    public static void bringGoodsOrderList(int tag, HttpClient.HttpClientHandler handler, int bringId, int type, int page) {
        // Unlike bringStepList, bringId is sent here even when it is 0.
        Map args = argMap();
        args.put("bringId", bringId);
        args.put("type", type);
        args.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/goods_order_list", tag, handler);
    }

    /**
     * Same user_detail path as userDetail, but synchronous and with userId as a string. It uses
     * HttpClient.getInstance() and returns the HttpResult instead of calling a handler.
     */
    public static HttpResult chatUserDetail(String userId) {
        Map args = argMap();
        args.put("userId", userId);
        return HttpClient.getInstance()
                .new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/user_detail");
    }

    /**
     * 圈子数据列表
     *
     * @param tag
     * @param handler
     * @param page
     */
    public static void homeInfoList(int tag, HttpClient.HttpClientHandler handler, int page) {
        // Only page is added; the list depends on argMap's _userId and the page number.
        Map args = argMap();
        args.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/home_infoList", tag, handler);
    }

    /**
     * 首页设置封面请求
     *
     * @param tag
     * @param handler
     */
    public static void homeCover(int tag, HttpClient.HttpClientHandler handler) {
        // The body carries nothing beyond argMap's content.
        Map args = argMap();
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/home_cover", tag, handler);
    }

    /**
     * 粉丝列表
     *
     * @param tag
     * @param handler
     * @param userId
     * @param page
     */
    public static void fansList(int tag, HttpClient.HttpClientHandler handler, int userId, int page) {
        // userId 0 leaves the key out, so the body then carries only _userId and page.
        Map args = argMap();
        if (userId != 0) {
            args.put("userId", userId);
        }
        args.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/follow_list_me", tag, handler);
    }

    /**
     * 关注列表
     *
     * @param tag
     * @param handler
     * @param userId
     * @param page
     */
    public static void myCaredList(int tag, HttpClient.HttpClientHandler handler, int userId, int page) {
        // Same body shape and zero rule as fansList, posted to follow_list_other instead of
        // follow_list_me.
        Map args = argMap();
        if (userId != 0) {
            args.put("userId", userId);
        }
        args.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/follow_list_other", tag, handler);
    }

    /**
     * 关注
     *
     * @param tag
     * @param handler
     * @param userId
     */
    public static void addCare(int tag, HttpClient.HttpClientHandler handler, long userId) {
        // The id of the user to follow goes under attentionUserId as a long; isFollow and
        // cancelFollow use the same key.
        Map args = argMap();
        args.put("attentionUserId", userId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/follow", tag, handler);
    }

    /**
     * 收藏
     *
     * @param tag
     * @param handler
     * @param type
     * @param dataId
     */
    public static void collect(int tag, HttpClient.HttpClientHandler handler, int type, int dataId) {
        // A type of 0 is left out while dataId is always sent, so collect with type 0 and dataId 7
        // posts only _userId and dataId 7.
        Map args = argMap();
        if (type != 0) {
            args.put("type", type);
        }
        args.put("dataId", dataId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/collect", tag, handler);
    }


    /**
     * 取消收藏
     *
     * @param tag
     * @param handler
     * @param type
     * @param dataId
     */
    public static void cancelCollect(int tag, HttpClient.HttpClientHandler handler, int type, int dataId) {
        // Builds the same body as collect for the same arguments, including the type-0 omission;
        // only the path differs.
        Map args = argMap();
        if (type != 0) {
            args.put("type", type);
        }
        args.put("dataId", dataId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/collect_cancel", tag, handler);
    }

    /**
     * 删除游记
     *
     * @param tag
     * @param handler
     * @param dataId
     */
    public static void travelDelete(int tag, HttpClient.HttpClientHandler handler, int dataId) {
        // The three delete helpers share one shape: the item id under id, posted to log_del,
        // route_del or step_del respectively.
        Map args = argMap();
        args.put("id", dataId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/log_del", tag, handler);
    }

    /**
     * 删除跟游
     *
     * @param tag
     * @param handler
     * @param dataId
     */
    public static void FollowTourDelete(int tag, HttpClient.HttpClientHandler handler, int dataId) {
        // Same shape as travelDelete, posted to route_del.
        Map args = argMap();
        args.put("id", dataId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/route_del", tag, handler);
    }

    /**
     * 删除足迹
     *
     * @param tag
     * @param handler
     * @param dataId
     */
    public static void FootprintDelete(int tag, HttpClient.HttpClientHandler handler, int dataId) {
        // Same shape as travelDelete, posted to step_del.
        Map args = argMap();
        args.put("id", dataId);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/step_del", tag, handler);
    }

    /**
     * 地址列表
     *
     * @param tag
     * @param handler
     */
    public static void addressList(int tag, HttpClient.HttpClientHandler handler) {
        // No parameters are added, so the current user's id from argMap is the only input.
        Map args = argMap();
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/address_list", tag, handler);
    }

    /**
     * 添加地址
     *
     * @param tag
     * @param handler
     * @param userName
     * @param phone
     * @param address
     */
    public static void addAddress(int tag, HttpClient.HttpClientHandler handler, String userName, String phone, String address) {
        // userName, phone and address go in as given, with no empty-string checks.
        Map args = argMap();
        args.put("userName", userName);
        args.put("phone", phone);
        args.put("address", address);
        httpClient.new Wrapper()
                .setBodySendJson(args).post()
                .request(apiHost + "/cloudApi/_api/address_add", tag, handler);
    }

    /**
     * 游记发布
     *
     * @param map
     */
    public static HttpResult travelPublish(Map map) {
        // Posts the caller's map as is without argMap, so _userId is present only if the caller
        // put it in. The request runs synchronously and returns its HttpResult.
        return HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/log_add");
    }

    /**
     * 路线发布（跟游）
     *
     * @param map
     */
    public static HttpResult routePublish(Map map) {
        // Same pattern as travelPublish: the caller's map unchanged, no argMap, result returned
        // directly, posted to route_add.
        return HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/route_add");
    }

    /**
     * 足迹发布
     *
     * @param map
     */
    public static HttpResult footPrintPublish(Map map) {
        // Same pattern as travelPublish, posted to step_add.
        return HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/step_add");
    }

    /**
     * 购物数据发布
     *
     * @param tag
     * @param handler
     * @param map
     */
    public static void purchasingPublish(int tag, HttpClient.HttpClientHandler handler, Map map) {
        // Takes the caller's map and skips argMap like the other publish helpers, but is
        // asynchronous, answering through tag and handler.
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post()
                .request(apiHost + "/cloudApi/_api/bring_add", tag, handler);
    }

    /**
     * 游记详情（只准备参数，不发送请求）
     *
     * @param handler
     * @param id
     */
    public static void travelDetail(HttpClient.HttpClientHandler handler, String id) {
        Map body = argMap();
        body.put("travelsId", id);
        HttpClient.getInstance().new Wrapper();
    }

    /**
     * 关联地区创建
     *
     * @param handler
     * @param name
     * @param pId
     */
    public static void areaAdd(HttpClient.HttpClientHandler handler, String name, long pId) {
        // There is no tag parameter; the fixed value 1802 is passed as the tag, so the handler
        // sees 1802 for every reply to this call.
        Map body = argMap();
        body.put("areaName", name);
        // The parent id goes under pId, with a capital I, while areaList sends its parent filter
        // under pid.
        body.put("pId", pId);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(body).post()
                .request(apiHost + "/cloudApi/_api/area_add", 1802, handler);
    }

    /**
     * 获取地区列表
     *
     * @param tag
     * @param handler
     * @param areaId
     * @param name
     * @param page
     */
    public static void areaList(int tag, HttpClient.HttpClientHandler handler, long areaId, String name, int page) {
        Map map = argMap();
        // A negative areaId leaves pid out, but 0 is sent. So areaList with areaId 0, a null name
        // and page 0 sends pid 0 and no page, while areaId -1 sends neither.
        if (areaId >= 0) {
            map.put("pid", areaId);
        }
        if (StringUtils.isNotBlank(name)) {
            map.put("name", name);
        }
        // page is sent only when positive, unlike most helpers here, which always send it.
        if (page > 0) {
            map.put("page", page);
        }
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/area_list", tag, handler);

    }

    /**
     * 判断是否关注
     *
     * @param tag
     * @param handler
     * @param id
     */
    public static void isFollow(int tag, HttpClient.HttpClientHandler handler, int id) {
        // The int overload; both overloads put the id under attentionUserId and post to isFollow.
        Map map = argMap();
        map.put("attentionUserId", id);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/isFollow", tag, handler);
    }

    /**
     * Same request as the int overload, for callers holding a long id.
     */
    public static void isFollow(int tag, HttpClient.HttpClientHandler handler, long id) {
        Map map = argMap();
        map.put("attentionUserId", id);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/isFollow", tag, handler);
    }

    /**
     * 判断是否收藏
     *
     * @param tag
     * @param handler
     * @param type
     * @param id
     */
    public static void isCollection(int tag, HttpClient.HttpClientHandler handler, int type, int id) {
        Map map = argMap();
        // type is always sent, even when 0, unlike collect; dataId is dropped when 0.
        map.put("type", type);
        if (id != 0)
            map.put("dataId", id);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/isCollection", tag, handler);
    }

    /**
     * 领队排行榜
     *
     * @param tag
     * @param handler
     * @param page
     */
    public static void leaderRank(int tag, HttpClient.HttpClientHandler handler, int page) {
        Map map = argMap();
        // Only page is added for the ranking request.
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/user_leaderRanking", tag, handler);

    }

    /**
     * 足迹点赞
     *
     * @param tag
     * @param handler
     * @param stepId
     * @param userId
     */
    public static void doPraise(int tag, HttpClient.HttpClientHandler handler, int stepId, int userId) {
        // Both the step id and an explicit userId are sent, in addition to the _userId that argMap
        // may add.
        Map map = argMap();
        map.put("stepId", stepId);
        map.put("userId", userId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/step_praise", tag, handler);
    }

    /**
     * 参与路线
     *
     * @param tag
     * @param handler
     * @param routeId
     */
    public static void route_participate(int tag, HttpClient.HttpClientHandler handler, int routeId) {
        Map map = argMap();
        // The route is identified by routeId; the participant is only the argMap user.
        map.put("routeId", routeId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/route_participate", tag, handler);
    }

    /**
     * 取关
     *
     * @param tag
     * @param handler
     * @param userId
     */
    public static void cancelFollow(int tag, HttpClient.HttpClientHandler handler, int userId) {
        // Uses the same attentionUserId key as addCare but takes an int id, where addCare takes a
        // long.
        Map map = argMap();
        map.put("attentionUserId", userId);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/follow_cancel", tag, handler);
    }

    /**
     * 修改预约状态
     *
     * @param tag
     * @param handler
     * @param id      预约id
     * @param status
     */
    public static void modifyOrderStatus(int tag, HttpClient.HttpClientHandler handler, int id, String status) {
        // status is a string passed through unchanged, and the booking is identified under the key
        // id.
        Map map = argMap();
        map.put("id", id);
        map.put("status", status);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/update_order_status", tag, handler);
    }

    /**
     * 评论列表
     *
     * @param tag
     * @param handler
     * @param dataId  数据ID
     * @param type
     * @param page
     */
    public static void commentList(int tag, HttpClient.HttpClientHandler handler, int dataId, int type, int page) {
        Map map = argMap();
        // dataId 0 is left out, while type and page are always sent.
        if (dataId != 0)
            map.put("dataId", dataId);
        map.put("type", type);
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/commentList", tag, handler);
    }

    /**
     * 商品列表
     *
     * @param tag
     * @param handler
     * @param page
     */
    public static void productList(int tag, HttpClient.HttpClientHandler handler, int page) {
        Map map = argMap();
        // Only page is added for the product list.
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/productList", tag, handler);
    }

    /**
     * 评论
     *
     * @param tag
     * @param handler
     * @param userId
     * @param dataId  数据ID
     * @param type
     */
    public static void commentAdd(int tag, HttpClient.HttpClientHandler handler, int userId, int dataId, int type, String text) {
        // The userId parameter is sent as authorId, so the author travels separately from _userId.
        Map map = argMap();
        map.put("dataId", dataId);
        map.put("authorId", userId);
        map.put("type", type);
        map.put("text", text);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/comment", tag, handler);

    }

    /**
     * 商品上传
     *
     * @param tag
     * @param handler
     * @param cnName
     * @param abstractInfo
     * @param goodsImg
     */
    public static void createGoods(int tag, HttpClient.HttpClientHandler handler, String cnName, String abstractInfo, List goodsImg) {
        Map map = argMap();
        map.put("cnName", cnName);
        map.put("abstractInfo", abstractInfo);
        // goodsImg is put as the List itself and is serialised by setBodySendJson along with the
        // rest of the body.
        map.put("goodsImg", goodsImg);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/addProduct", tag, handler);
    }

    /**
     * 检查是否有新版本
     *
     * @param tag
     * @param handler
     * @param versionCode
     */
    public static void versionCheck(int tag, HttpClient.HttpClientHandler handler, int versionCode) {
        Map map = argMap();
        // type is always the literal android, and versionCode is passed through unchanged.
        map.put("versionCode", versionCode);
        map.put("type", "android");
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/version_check", tag, handler);
    }

    /**
     * 获取微信付款信息
     *
     * @param tag
     * @param handler
     * @param orderId
     */
    public static void getWXPayInfo(int tag, HttpClient.HttpClientHandler handler, String orderId) {
        // getWXPayInfo, getAliPayInfo and orderDetail build the same body, _userId plus orderId as
        // a string, and differ only in path.
        Map map = argMap();
        map.put("orderId", orderId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/pay_wx", tag, handler);
    }

    /**
     * 获取支付宝付款信息
     *
     * @param tag
     * @param handler
     * @param orderId
     */
    public static void getAliPayInfo(int tag, HttpClient.HttpClientHandler handler, String orderId) {
        // Same body as getWXPayInfo, posted to pay_alipay.
        Map map = argMap();
        map.put("orderId", orderId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/pay_alipay", tag, handler);
    }

    /**
     * 订单详情
     *
     * @param tag
     * @param handler
     * @param orderId
     */
    public static void orderDetail(int tag, HttpClient.HttpClientHandler handler, String orderId) {
        // Same body as the two payment helpers, posted to order_detail.
        Map map = argMap();
        map.put("orderId", orderId);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/order_detail", tag, handler);
    }

    /**
     * 获取验证码
     *
     * @param tag
     * @param handler
     * @param phone
     */
    public static void getVeriCode(int tag, HttpClient.HttpClientHandler handler, String phone) {
        // Only the phone number is added.
        Map map = argMap();
        map.put("phone", phone);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/getVeriCode", tag, handler);
    }

    /**
     * 修改密码
     *
     * @param tag
     * @param handler
     * @param oldPassword
     * @param newPassword
     */
    public static <T> void modifyPassword(T tag, HttpClient.HttpClientHandler handler, String oldPassword, String newPassword) {
        // The tag is generic here, so any object can be handed to request as the tag, not only an
        // int.
        Map map = argMap();
        map.put("oldPwd", oldPassword);
        map.put("newPwd", newPassword);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/user_pwd", tag, handler);
    }

    /**
     * 他想去的地方
     *
     * @param tag
     * @param handler
     * @param userId
     * @param page
     */
    public static <T> void herWantTo(T tag, HttpClient.HttpClientHandler handler, int userId, int page) {
        // Generic tag like modifyPassword; userId and page are always sent, even when 0.
        Map map = argMap();
        map.put("userId", userId);
        map.put("page", page);
        httpClient.new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/wantToGo", tag, handler);
    }

    /**
     * 领队申请
     *
     * @param tag
     * @param handler
     * @param realName
     * @param brithDay
     * @param sex
     * @param email
     * @param specialtys
     * @param iDPhotos
     * @param tourEscortPasstList
     * @param platformName
     */
    public static void leaderApply(int tag, HttpClient.HttpClientHandler handler,
                                   String realName, String brithDay, String sex, String email, List specialtys, List iDPhotos,
                                   List tourEscortPasstList, String platformName) {
        // Keys are brithday, specialty, IDPhotos and tourEscortPass, each taking the matching
        // parameter. The three lists are put whole, with no empty or null check.
        Map map = argMap();
        map.put("realName", realName);
        map.put("brithday", brithDay);
        map.put("sex", sex);
        map.put("email", email);
        map.put("specialty", specialtys);
        map.put("IDPhotos", iDPhotos);
        map.put("tourEscortPass", tourEscortPasstList);
        map.put("platformName", platformName);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/user_leaderApply", tag, handler);
    }

    /**
     * 消息列表
     *
     * @param tag
     * @param handler
     * @param page
     */
    public static void messageList(int tag, HttpClient.HttpClientHandler handler, int page) {
        // Only page is added for the message list.
        Map map = argMap();
        map.put("page", page);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/pushmessage_list", tag, handler);
    }


    /**
     * 获取所有的地区
     *
     * @param tag
     * @param handler
     */
    public static void areaListAll(int tag, HttpClient.HttpClientHandler handler) {
        // No body is set and argMap is not used, so this post carries no _userId.
        HttpClient.getInstance().new Wrapper()
                .post().request(apiHost + "/cloudApi/_api/area_all", tag, handler);
    }

    /**
     * 手机号是否存在
     *
     * @param tag
     * @param handler
     * @param phone
     */
    public static void existPhone(int tag, HttpClient.HttpClientHandler handler, String phone) {
        // Only the phone number is added to argMap's content.
        Map map = argMap();
        map.put("phone", phone);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/existPhone", tag, handler);
    }

    /**
     * 完善账号
     *
     * @param tag
     * @param handler
     * @param phone
     * @param password
     * @param nickName
     */
    public static void perfectAccount(int tag, HttpClient.HttpClientHandler handler, String phone, String password, String nickName) {
        // Posts to bindPhone with phone, the MD5 digest of password and nickName. register sends
        // the nickname under name instead, so the two bodies differ in that key.
        Map map = argMap();
        map.put("phone", phone);
        map.put("password", MD5.md5Hex(password));
        map.put("nickName", nickName);
        HttpClient.getInstance().new Wrapper()
                .setBodySendJson(map).post().request(apiHost + "/cloudApi/_api/bindPhone", tag, handler);
    }

}
