/*
 * Keeps cached content strings in cacheTable, keyed by a type and userId pair, with a blank userId
 * stored as "0". The public methods read and replace only the AREA_DESTINATION entry under that
 * shared "0" user. Each write deletes the matching rows first and records the time in seconds.
 */
package com.quanovex.cloudtour2.dao;

import android.content.Context;

import com.quanovex.cloudtour2.utils.DBAdapter;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class CacheDao {
    private final String AREA_DESTINATION = "AREA_DESTINATION";

    private static CacheDao dataDao;

    public static CacheDao getInstance() {
        if (dataDao == null) {
            dataDao = new CacheDao();
        }
        return dataDao;
    }

    private CacheDao() {
    }

    public String findAreaDestination(Context context) {
        return findCacheContent(context, AREA_DESTINATION, null);
    }
    public void insertAreaDestination(Context context,String content) {
        insertCacheContent(context, AREA_DESTINATION,null, content);
    }

    private void insertCacheContent(Context context, String type, String userId, String content) {
        if (context != null) {
            if (StringUtils.isBlank(userId)) {
                // Blank ids, including the null passed by the public methods, become "0" here and
                // in both finders, so reads and writes address the same key.
                userId = "0";
            }
            DBAdapter db = DBAdapter.getInstance(context);
            // Removing any existing rows for this pair first means the insert leaves only the new
            // row for that type and user.
            db.execSQL("delete from cacheTable where type=? and userId = ? ", new String[]{type,userId});
            db.insert("cacheTable", new String[]{"type", "userId", "content", "updateTime"},
                    new Object[]{type, userId, content, new Date().getTime() / 1000});
        }
    }

    /**
     * 查询更新时间
     */
    private long findCacheFreshTime(Context context, String type, String userId) {
        // Stays 0 when the context is null or queryItemString returns null; otherwise the first
        // element is parsed as the stored seconds value.
        long updateTime = 0l;
        if (context != null) {
            if (StringUtils.isBlank(userId)) {
                userId = "0";
            }
            DBAdapter db = DBAdapter.getInstance(context);
            String[] result = db.queryItemString("select updateTime from cacheTable where type=? and userId=?", new String[]{type, userId});
            if (result != null) {
                updateTime = Long.parseLong(result[0]);
            }
        }
        return updateTime;
    }

    /**
     * 查询缓存内容
     */
    private String findCacheContent(Context context, String type, String userId) {
        String result = null;
        if (context != null) {
            if (StringUtils.isBlank(userId)) {
                userId = "0";
            }
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from cacheTable where type=? and userId=?", new String[]{type, userId});
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

}
