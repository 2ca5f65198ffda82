/*
 * Caches server responses as raw content strings in local tables, one table per kind of data:
 * footprint, travel, routeline, purchasing, index image, index list, index cover info, and the
 * published and collected lists. Each insert method deletes the table's rows, or for mypublished
 * and mycollected only the rows for that userId and type. It then inserts one row with the content
 * and an updateTime. Each find method returns the first element from queryItemString, or null when
 * the context is null or nothing comes back. The updateTime unit varies: footprint, travel and
 * routeline store seconds, and the other tables store milliseconds.
 */
package com.quanovex.cloudtour2.dao;

import android.content.Context;

import com.quanovex.cloudtour2.utils.DBAdapter;

import java.util.Date;

public class DataDao {
    private static DataDao dataDao;

    /**
     * Created on the first call and reused; it keeps no fields besides this reference, so every
     * call reads the database again.
     */
    public static DataDao getInstance() {
        if (dataDao == null) {
            dataDao = new DataDao();
        }
        return dataDao;
    }

    private DataDao() {
    }

    /**
     * 查询足迹更新时间
     */
    public long findFootprintFreshTime(Context context) {
        // Stays 0 when the context is null or queryItemString returns null.
        long updateTime = 0l;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] result = db.queryItemString("select updateTime from footprint", new String[]{});
            if (result != null) {
                // The value is in seconds, because insertFootprint divides the millisecond clock
                // by 1000.
                updateTime = Long.parseLong(result[0]);
            }
        }
        return updateTime;
    }

    /**
     * 查询迹忆更新时间
     */
    public long findTravelFreshTime(Context context) {
        long updateTime = 0l;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select updateTime from travel", new String[]{});
            if (results != null) {
                // Seconds as well, matching insertTravel.
                updateTime = Long.parseLong(results[0]);
            }
        }
        return updateTime;
    }

    /**
     * 查询购买更新时间
     */
    public long findPurchasingFreshTime(Context context) {
        long updateTime = 0l;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select updateTime from purchasing", new String[]{});
            if (results != null) {
                // Unlike the footprint and travel times, this value is in milliseconds, because
                // insertPurchasing stores Date.getTime() without dividing it.
                updateTime = Long.parseLong(results[0]);
            }
        }
        return updateTime;
    }

    /**
     * 查询足迹
     */
    public String findFootprint(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // The query has no placeholders, so null is passed as the arguments.
            String[] results = db.queryItemString("select content from footprint", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    public void insertFootprint(Context context, String content) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // Clearing the table first means the insert below leaves only the new row for
            // findFootprint and findFootprintFreshTime to read.
            db.execSQL("delete from footprint ", new String[]{});
            // Stored in seconds: a clock reading of 1,234,567 ms is saved as 1234.
            db.insert("footprint", new String[]{"content", "updateTime"},
                    new Object[]{content, new Date().getTime() / 1000});
        }
    }


    /**
     * Reads the row written by insertIndexImg; returns null before the first insert or when the
     * context is null.
     */
    public String findIndexImg(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from indexImg", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    public void insertIndexImg(Context context, String content) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from indexImg ", new String[]{});
            // Stored in milliseconds here, unlike footprint, travel and routeline.
            db.insert("indexImg", new String[]{"content", "updateTime"},
                    new Object[]{content, new Date().getTime()});
        }
    }

    public String findIndexList(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from indexList", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    public void insertIndexList(Context context, String content) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from indexList ", new String[]{});
            db.insert("indexList", new String[]{"content", "updateTime"},
                    new Object[]{content, new Date().getTime()});
        }
    }
    /**
     * Uses the same replace-all pattern as insertIndexList, applied to the indexCoverInfo table.
     */
    public void insertIndexCoverInfo(Context context, String content) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from indexCoverInfo ", new String[]{});
            db.insert("indexCoverInfo", new String[]{"content", "updateTime"},
                    new Object[]{content, new Date().getTime()});
        }
    }

    public String findIndexCoverInfo(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from indexCoverInfo", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /**
     * 查询迹忆
     */
    public String findTravel(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from travel", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /**
     * Replaces the whole travel cache; findTravel and findTravelFreshTime read the row written
     * here.
     */
    public void insertTravel(Context context, String data) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from travel ", new String[]{});
            db.insert("travel", new String[]{"content", "updateTime"},
                    new Object[]{data, new Date().getTime() / 1000});
        }
    }

    /**
     * 查询跟团购
     */
    public String findFollowTour(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // The follow-tour content is kept in the routeline table, which insertFollowTour
            // writes.
            String[] results = db.queryItemString("select content from routeline", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    public void insertFollowTour(Context context, String data) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from routeline ", new String[]{});
            // Stored in seconds, like footprint and travel.
            db.insert("routeline", new String[]{"content", "updateTime"},
                    new Object[]{data, new Date().getTime() / 1000});
        }
    }

    /**
     * 保存我的发表
     */
    public void insertMyPublished(Context context, String data, String userId, String type) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // Only the rows for this userId and type pair are replaced, so cached entries for
            // other users or types remain.
            db.execSQL("delete from mypublished where userId = ? and type = ? ", new String[]{userId, type});
            // userId and type are stored as given, so findMyPublished must be called with the same
            // two strings to read this row back.
            db.insert("mypublished", new String[]{"userId", "type", "content", "updateTime"},
                    new Object[]{userId, type, data, new Date().getTime()});
        }
    }
    /**
     * 查询我的发表
     */
    public String findMyPublished(Context context, String userId, String type) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // If queryItemString returns a null array, the result stays null.
            String[] results = db.queryItemString("select content from mypublished where userId = ? and type = ? ", new String[]{userId, type});
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /**
     * 我的收藏
     */
    public void insertMyCollect(Context context, String data, String userId, String type) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // Uses the same per-user, per-type replacement as insertMyPublished, applied to the
            // mycollected table.
            db.execSQL("delete from mycollected where userId = ? and type = ? ", new String[]{userId, type});
            db.insert("mycollected", new String[]{"userId", "type", "content", "updateTime"},
                    new Object[]{userId, type, data, new Date().getTime()});
        }
    }
    /**
     * 我的收藏
     */
    public String findMyCollect(Context context, String userId, String type) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // Reads back the row written by insertMyCollect for the same userId and type strings.
            String[] results = db.queryItemString("select content from mycollected where userId = ? and type = ? ", new String[]{userId, type});
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /**
     * 购买
     */
    public void insertPurchasing(Context context, String data) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from purchasing ", new String[]{});
            // Stored in milliseconds, so findPurchasingFreshTime returns a millisecond value.
            db.insert("purchasing", new String[]{"content", "updateTime"},
                    new Object[]{data, new Date().getTime()});
        }
    }

    /**
     * 查询购买
     */
    public String findPurchasing(Context context) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // Reads the content from insertPurchasing, which clears the table before inserting its
            // single row.
            String[] results = db.queryItemString("select content from purchasing", null);
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }
}
