/*
 * Supplies RongIM with the display name and avatar for a chat user id by asking the server through
 * HttpService.chatUserDetail. init registers an instance as the user info provider, after which
 * RongIM can call getUserInfo for the ids it shows.
 */
package com.quanovex.cloudtour2.utils;

import android.content.Context;
import android.net.Uri;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.config.HttpService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 融云事件：聊天界面按用户id向服务端查询昵称和头像
 */
public class RongCloudEvent implements RongIM.UserInfoProvider {

    public static void init(Context context) {
        RongIM.setUserInfoProvider(new RongCloudEvent(), true);
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        HttpResult result = HttpService.chatUserDetail(userId);
        JsonResult json = result == null ? null : (JsonResult) result.getResult();
        // Returns null when there is no reply, when the server reports failure, or when data is
        // not a map. A blank headPath yields a user with no avatar Uri.
        if (json == null || !json.isSuccess() || !(json.getData() instanceof Map)) {
            return null;
        }
        Map data = (Map) json.getData();
        String headPath = MapUtils.getString(data, "headPath");
        return new UserInfo(userId, MapUtils.getString(data, "name"), StringUtils.isBlank(headPath) ? null : Uri.parse(headPath));
    }
}
