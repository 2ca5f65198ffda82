/*
 * Process-wide SQLite store for shown push notifications, built on BaseDBAdapter. The subclass
 * supplies the database name, the version and a single create statement, and adds save, list,
 * clear and count operations on the notification table. getInstance creates and opens one shared
 * instance under a lock; later calls return that instance and ignore their Context argument.
 */
package com.quanovex.androidframework.xinge.dao;

import android.content.Context;

import com.quanovex.androidframework.adapter.BaseDBAdapter;
import com.tencent.android.tpush.XGPushShowedResult;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class XinGeMsgDao extends BaseDBAdapter {
    /**
     * volatile so the unlocked first check in getInstance sees a fully published instance.
     */
    private static volatile XinGeMsgDao dao;
    private static String lock = "lock";

    private XinGeMsgDao(Context context) {
        super(context);
    }

    public static XinGeMsgDao getInstance(Context context) {
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test stops two racing threads from each creating one.
        if (dao == null) {
            synchronized (lock) {
                if (dao == null) {
                    // opened before it is shared: a second thread must not get it with no db yet
                    XinGeMsgDao opened = new XinGeMsgDao(context);
                    opened.open();
                    dao = opened;
                }
            }
        }
        return dao;
    }

    @Override
    public int getDBVersion(Context context) {
        return 10;
    }

    @Override
    public String getDBName(Context context) {
        return "XinGe.db";
    }

    @Override
    public String[] getDBCreateSql(Context context) {
        // updateTime is a text column; save stores epoch milliseconds there as a decimal string.
        String sql = "CREATE TABLE notification (id integer primary key autoincrement,msgId text,title text,activity text,notificationActionType text,content text,customContent text,updateTime text)";
        return new String[]{sql};
    }

    @Override
    public String[] getDBUpdateSql(Context context) {
        return new String[0];
    }

    public void save(XGPushShowedResult showedResult) {
        // msgId and notificationActionType are numbers converted to strings, and the row records
        // the insertion time rather than a time taken from the push result.
        insert("notification", new String[]{"msgId", "title", "content", "customContent", "activity", "notificationActionType", "updateTime"},
                new String[]{String.valueOf(showedResult.getMsgId()), showedResult.getTitle(), showedResult.getContent(), showedResult.getCustomContent(),
                        showedResult.getActivity(), String.valueOf(showedResult.getNotificationActionType()), String.valueOf(new Date().getTime())});
    }

    public List<Map> findAll() {
        // Highest id first, so the most recently saved notification comes first.
        String sql = "select * from notification order by id desc";
        return queryListMap(sql, new String[0]);
    }

    public void deleteAll() {
        String sql = "delete from notification";
        execSQL(sql);
    }

    public int msgCount() {
        String sql = "select count(*) from notification";
        // Reads the first column of the single result row; Integer.parseInt throws if that value
        // is not a decimal number.
        return Integer.parseInt(queryItemString(sql, new String[0])[0]);
    }
}
