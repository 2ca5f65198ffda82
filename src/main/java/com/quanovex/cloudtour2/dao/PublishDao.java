package com.quanovex.cloudtour2.dao;

import android.content.Context;

import com.quanovex.androidframework.encrypt.MD5;
import com.quanovex.cloudtour2.utils.DBAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 发表时的数据库操作
 */
public class PublishDao {
    /**
     * Values stored in the type column of publishdraft and publishupload.
     */
    private final String TYPE_TRAVEL = "travel";
    private final String TYPE_ROUTER = "route";
    private final String TYPE_FOOT_PRINT = "footprint";
    private static PublishDao dataDao;

    public static PublishDao getInstance() {
        if (dataDao == null) {
            dataDao = new PublishDao();
        }
        return dataDao;
    }

    private PublishDao() {
    }

    /*********************************************
     图片上传部分
     *********************************************/
    /**
     * 插入一条数据
     *
     * @param id      上传的id
     * @param file    图片的路径
     * @param uri     上传后获取的路径
     */
    public void insertImageUri(Context context, String id, String file, String uri) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String sql = "select count(*) from publishupload where id = ? ";
            long count = db.count(sql, new String[]{id});
            if (count > 0) {
                db.insert("imageupload", new String[]{"uploadId", "file", "uri"}, new Object[]{id, MD5.md5Hex(file), uri});
            }
        }
    }

    /**
     * 上传记录是否存在
     *
     * @param id      上传的id
     */
    public boolean existUploadInfo(Context context, String id) {
        boolean isExist = false;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String sql = "select count(*) from publishupload where id = ? ";
            long count = db.count(sql, new String[]{id});
            if (count > 0) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 查询图片上传后的路径
     *
     * @param context 当前的上下文
     * @param id      上传的id
     * @param file    图片的路径
     */
    public String findImageUri(Context context, String id, String file) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // file is hashed exactly as in insertImageUri, so the same path string finds the row.
            String[] results = db.queryItemString("select uri from imageupload where uploadId=? and file = ?", new String[]{id, MD5.md5Hex(file)});
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /**
     * 删除上传id对应的图片记录
     *
     * @param id      上传的id
     */
    public void deleteImageUri(Context context, String id) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            // Removes every image row recorded for this upload id.
            db.execSQL("delete from imageupload where uploadId = ? ", new String[]{id});
        }
    }

    /*********************************************
     草稿箱部分
     *********************************************/

    /**
     * 把数据插入草稿箱
     *
     * @param userId  用户id
     * @param content 要发表的内容
     * @param type    travel route footprint
     * @return 本地id，失败时为空字符串
     */
    public String insertPublishDraft(Context context, long userId, String id, String type, String title, String content) {
        if (context == null) {
            return "";
        }
        if (StringUtils.isBlank(id)) {
            id = "";
        }
        String locId = UUID.randomUUID().toString();

        DBAdapter db = DBAdapter.getInstance(context);
        boolean isSuccess = db.insert("publishdraft",
                new String[]{"locId", "dataId", "type", "userId", "title", "content", "updateTime"},
                new Object[]{locId, id, type, userId, title, content, new Date().getTime() / 1000});
        if (!isSuccess) {
            locId = "";
        }
        return locId;
    }

    /**
     * 更新数据
     *
     * @param locId   本地id
     * @param title   标题
     * @param content 内容
     */
    public void updatePublishDraft(Context context, String locId, String title, String content) {
        if (context != null) {

            DBAdapter db = DBAdapter.getInstance(context);
            // updateTime in seconds. An unknown locId updates no row.
            String sql = "update publishdraft set title=?,content=?,updateTime=? where locId=?";
            db.execSQL(sql, new Object[]{title, content, new Date().getTime() / 1000, locId});
        }
    }

    /**
     * 把数据删除
     *
     * @param locId   本地id
     */
    public void deletePublishDraft(Context context, String locId) {
        if (context != null) {

            DBAdapter db = DBAdapter.getInstance(context);
            String sql = "delete from publishdraft where locId=?";
            db.execSQL(sql, new Object[]{locId});
        }
    }

    /**
     * 查询草稿箱信息
     *
     * @param context 上下文
     * @param userId  用户id
     * @param type    要查询的类型
     */
    public List<Map> findPublishDraft(Context context, long userId, String type) {
        List<Map> dataList = null;
        if (context == null) {
            return dataList;
        }
        DBAdapter db = DBAdapter.getInstance(context);
        // Newest drafts first. Content is not selected; use getPublishDraft for it.
        String sql = "select locId,dataId,userId,title, type,updateTime from publishdraft where type = ?  and userId = ? order by updateTime desc ";
        dataList = db.queryListMap(sql, new String[]{type, String.valueOf(userId)});
        return dataList;
    }

    /**
     * 查询草稿箱信息
     *
     * @param context 上下文
     * @param locId   草稿箱id
     * @return 返回的草稿箱信息
     */
    public String getPublishDraft(Context context, String locId) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from publishdraft where locId = ?", new String[]{locId});
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /*********************************************
     已上传的部分
     *********************************************/

    /**
     * 插入上传成功的帖子
     *
     * @param dataId     网络上的id
     * @param userId  发表的userid
     * @param type    类型
     * @param title   名称
     * @param content 详情
     */
    public void insertPublishUpload(Context context, String dataId, long userId, String type, String title, String content) {
        // dataId may be empty; footprint uploads pass "", which makes them match the dataId filter
        // of the five-argument findPublishUpload.
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.insert("publishupload",
                    new String[]{"dataId", "type", "userId", "title", "content", "updateTime"},
                    new Object[]{dataId, type, userId, title, content, new Date().getTime() / 1000});
        }
    }

    /**
     * 查询已上传的帖子
     *
     * @param context 当前上下文
     * @param userId  userId
     * @param type    类型
     */
    public List<Map> findPublishUpload(Context context, long userId, String type) {
        // A userId of zero or less drops the user filter and returns rows of every user for the
        // type.
        List<Map> dataList = null;
        if (context == null) {
            return dataList;
        }
        String sql = "select id,dataId,userId,title, type,updateTime from publishupload where type = ? ";
        String[] args = new String[]{type};
        if (userId > 0) {
            sql = sql + " and userId = ? ";
            args = new String[]{type, String.valueOf(userId)};
        }

        DBAdapter db = DBAdapter.getInstance(context);
        dataList = db.queryListMap(sql, args);
        return dataList;
    }

    /**
     * 查询已上传的帖子
     *
     * @param context   当前上下文
     * @param userId    userId
     * @param type      类型
     * @param startTime 上传的开始时间
     * @param excludes  不包括的list
     */
    public List<Map> findPublishUpload(Context context, long userId, String type, long startTime, List<String> excludes) {
        // Only rows with a null or empty dataId are returned. Placeholders are appended in the
        // order type, userId, startTime, excludes, and args grows in the same order.
        List<Map> dataList = null;
        if (context == null) {
            return dataList;
        }
        StringBuilder sql = new StringBuilder();
        String[] args = new String[]{type};
        //只查询dataId为null或""的记录
        sql.append("select id,content from publishupload where (dataId is null or dataId='') and type = ? ");
        if (userId > 0) {
            sql.append(" and userId = ? ");
            args = (String[]) ArrayUtils.add(args, String.valueOf(userId));
        }
        if (startTime > 0) {
            sql.append(" and updateTime >= ? ");
            // The caller passes milliseconds, while updateTime holds seconds, e.g. 1700000000000
            // becomes 1700000000.
            args = (String[]) ArrayUtils.add(args, String.valueOf(startTime / 1000));
        }
        if (excludes != null && !excludes.isEmpty()) {
            sql.append(" and id not in (");
            for (String exclude : excludes) {
                // One placeholder per excluded id, so the ids are bound and not pasted into the
                // SQL.
                sql.append("?,");
                args = (String[]) ArrayUtils.add(args, exclude);
            }
            // Drops the trailing comma, e.g. " and id not in (?,?," becomes " and id not in (?,?".
            sql.setLength(sql.length() - 1);
            sql.append(")");
        }
        sql.append(" order by updateTime desc");
        DBAdapter db = DBAdapter.getInstance(context);
        dataList = db.queryListMap(sql.toString(), args);
        return dataList;
    }

    /**
     * 查询id已上传的帖子内容
     *
     * @param context 上下文
     * @param id      帖子id
     */
    public String getPublishUpload(Context context, String id) {
        String result = null;
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            String[] results = db.queryItemString("select content from publishupload where id = ?", new String[]{id});
            if (results != null) {
                result = results[0];
            }
        }
        return result;
    }

    /**
     * 删除已上传的帖子
     *
     * @param context 上下文
     * @param id      上传的帖子id
     */
    public void deletePublishUpload(Context context, String id) {
        if (context != null) {
            DBAdapter db = DBAdapter.getInstance(context);
            db.execSQL("delete from publishupload where id = ? ", new String[]{id});
        }
    }

    /*********************************************
     封装的上传部分
     *********************************************/
    /**
     * 发表游记信息，信息插入草稿箱
     *
     * @param context 上下文
     * @param userId  userId
     * @param id      草稿箱id
     * @param title   标题
     * @param content 内容
     */
    public String insertTravelDraft(Context context, long userId, String id, String title, String content) {

        return insertPublishDraft(context, userId, id, TYPE_TRAVEL, title, content);
    }

    /**
     * 查询草稿箱游记
     *
     * @param context 上下文
     * @param userId  userId
     */
    public List<Map> findTravelDraft(Context context, long userId) {

        return findPublishDraft(context, userId, TYPE_TRAVEL);
    }

    /**
     * 发表上传成功后插入
     *
     * @param context 上下文
     * @param userId  userId
     * @param content 发表的内容
     */
    public void insertFootUpload(Context context, long userId, String content) {
        // Footprints are stored with an empty dataId and title.
        insertPublishUpload(context, "", userId, TYPE_FOOT_PRINT, "", content);
    }

    /**
     * 查询已提交的足迹
     *
     * @param context 上下文
     * @param userId  userId
     */
    public List<Map> findFootUpload(Context context, long userId) {
        return findPublishUpload(context, userId, TYPE_FOOT_PRINT);
    }

    /**
     * 游记上传成功后插入数据库
     *
     * @param context 上下文
     * @param id      游记的id
     * @param userId  用户的id
     * @param title   游记的标题
     * @param content 游记的内容
     */
    public void insertTravelUpload(Context context, String id, long userId, String title, String content) {
        insertPublishUpload(context, id, userId, TYPE_TRAVEL, title, content);
    }

    /**
     * 查询已上传的游记
     *
     * @param context 上下文
     * @param userId  userId
     */
    public List<Map> findTravelUpload(Context context, long userId) {
        return findPublishUpload(context, userId, TYPE_TRAVEL);
    }

    /*********************************************
     跟团购部分
     *********************************************/
    /**
     * 跟团购草稿
     *
     * @param context 上下文
     * @param userId  userId
     * @param id      草稿箱id
     * @param title   标题
     * @param content 内容
     */
    public String insertRouteDraft(Context context, long userId, String id, String title, String content) {

        return insertPublishDraft(context, userId, id, TYPE_ROUTER, title, content);
    }

    /**
     * 跟团购上传成功后插入数据库
     *
     * @param context 上下文
     * @param id      跟团购的id
     * @param userId  用户的id
     * @param title   跟团购的标题
     * @param content 跟团购的内容
     */
    public void insertRouteUpload(Context context, String id, long userId, String title, String content) {
        insertPublishUpload(context, id, userId, TYPE_ROUTER, title, content);
    }

    /**
     * 查询草稿箱跟团购
     *
     * @param context 上下文
     * @param userId  userId
     */
    public List<Map> findRouteDraft(Context context, long userId) {
        return findPublishDraft(context, userId, TYPE_ROUTER);
    }

    /**
     * 查询已上传的跟团购
     *
     * @param context 上下文
     * @param userId  userId
     */
    public List<Map> findRouteUpload(Context context, long userId) {
        return findPublishUpload(context, userId, TYPE_ROUTER);
    }

    /*********************************************
     界面用来获取草稿箱和已上传成功的数据
     *********************************************/
    /**
     * 查询提交的足迹
     *
     * @param context   上下文
     * @param userId    userId
     * @param startTime 开始时间
     * @param excludes  不包括的内容
     */
    public List<Map> findFootUpload(Context context, long userId, long startTime, List<String> excludes) {
        return findPublishUpload(context, userId, TYPE_FOOT_PRINT, startTime, excludes);
    }

    /**
     * 查询已上传的跟团购
     *
     * @param context   上下文
     * @param userId    userId
     * @param startTime 开始时间
     * @param excludes  不包括的内容
     */
    public List<Map> findRouteUpload(Context context, long userId, long startTime, List<String> excludes) {
        return findPublishUpload(context, userId, TYPE_ROUTER, startTime, excludes);
    }

    /**
     * 查询已上传的迹忆
     *
     * @param context   上下文
     * @param userId    userId
     * @param startTime 开始时间
     * @param excludes  不包括的内容
     */
    public List<Map> findTravelUpload(Context context, long userId, long startTime, List<String> excludes) {
        return findPublishUpload(context, userId, TYPE_TRAVEL, startTime, excludes);
    }
}
