/*
 * Merges travel notes saved locally but not yet uploaded into a page of server results. Author
 * fields are filled from the logged-in user, and the ids of merged notes are recorded.
 */
package com.quanovex.cloudtour2.utils;

import android.content.Context;

import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.bean.UserInfo;
import com.quanovex.cloudtour2.dao.PublishDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeLocalDataUtils {
    /**
     * localIds is passed to the local query and then extended with every merged id, so it must be
     * mutable and is reused across calls. With no user, rs is returned as is.
     */
    public static List<Map> mergeLocalFoot(Context context, List<Map> rs, UserInfo userInfo, List<String> localIds){
        if(userInfo == null){
            //不合并
            return rs;
        }
        long createTime = 0;
        if(rs != null && !rs.isEmpty()){
            // Taken from the last element of rs, or left at 0 when rs is empty or null, and passed
            // to the local query.
            createTime = MapUtils.getLong(rs.get(rs.size() - 1), "createTime");
        }
        //查找本地未上传的数据
        List<Map> localFoot = PublishDao.getInstance().findFootUpload(context, userInfo.getUserId().intValue(), createTime, localIds);
        if(localFoot == null || localFoot.isEmpty()){
            //没有本地未上传的足迹则返回服务端数据
            return rs;
        }else{
            List<Map> result = new ArrayList<>();
            if(rs != null && !rs.isEmpty()){
                result.addAll(rs);
            }
            for(Map local : localFoot){
                Map data = null;
                String initLocalId = MapUtils.getString(local, "id");//本地中的id
                String json = MapUtils.getString(local, "content");
                // Each local row's "content" column holds the note as JSON. The row "id" is kept
                // as "localId", and the author fields are overwritten.
                data = JsonUtils.parseJson(json, HashMap.class);
                data.put("localId", initLocalId);
                data.put("contentImage", data.get("contentImage"));
                data.put("userId", userInfo.getUserId());
                data.put("starLevel", userInfo.getStarLevel());//以下信息用当前登陆的用户信息覆盖
                data.put("sex", userInfo.getSex());
                data.put("name", userInfo.getName());
                data.put("headPath", userInfo.getHeadPath());
                data.put("leadStatus", userInfo.getLeadStatus());
                localIds.add(initLocalId);
                result.add(data);
            }
            // Sorted only when server data exists, newest "date" first. Example: dates 5, 9, 7
            // become 9, 7, 5. Local-only results keep the query's order.
            if(rs != null && !rs.isEmpty()){
                Collections.sort(result, new Comparator<Map>() {
                    @Override
                    public int compare(Map lhs, Map rhs) {
                        long t1 = MapUtils.getLong(lhs, "date");
                        long t2 = MapUtils.getLong(rhs, "date");
                        return t1 < t2 ? 1 : t1 == t2 ? 0 : -1;
                    }
                });
            }
            return result;
        }
    }
}
