/*
 * Stores the full set of area rows in the local area table and reads them back by parent id.
 * saveArea replaces the table contents in one transaction and stamps every row with the same
 * millisecond time. findAreaList returns either the children of a given parent or the top-level
 * rows (pid 0), optionally narrowed by a substring of cnAreaName. Both methods get the database
 * from DBAdapter for the given context and do nothing when the context is null.
 */
package com.quanovex.cloudtour2.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.utils.DBAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AreaDao {
    private static AreaDao dataDao;

    /**
     * Creates one shared instance on the first call and returns it after that; the instance holds
     * no other state.
     */
    public static AreaDao getInstance() {
        if (dataDao == null) {
            dataDao = new AreaDao();
        }
        return dataDao;
    }

    private AreaDao() {
    }

    /**
     * Returns false only when context is null; otherwise it returns true after the commit, or an
     * insert's exception propagates once the transaction has ended.
     */
    public boolean saveArea(Context context, List<Map> areaList) {
        boolean isSuccess = false;
        if (context != null) {
            SQLiteDatabase mDb = DBAdapter.getInstance(context).getDb();

            Date date = new Date();
            // The time is concatenated into the SQL text rather than bound, so every row of this
            // batch gets the same updateTime; the seven placeholders match the seven strings bound
            // below.
            SQLiteStatement insertStmt = mDb.compileStatement(
                    "insert into area("
                            + "id,pid,cnAreaName,enAreaName,longitude,latitude,shortName,updateTime"
                            + ")values("
                            + "?,?,?,?,?,?,?,"
                            + date.getTime() + ")");
            mDb.beginTransaction();
            try {
                // The delete runs inside the transaction, so if a later insert fails it is rolled
                // back and the old rows remain.
                mDb.execSQL("delete from area");
                for (Map map : areaList) {
                    // Numeric values are bound as decimal strings; an id of 310000 is bound as
                    // "310000".
                    insertStmt.bindAllArgsAsStrings(new String[]{
                            MapUtils.getInt(map, ID) + "",
                            // the source data uses "pId" as the parent key
                            MapUtils.getInt(map, "pId") + "",
                            MapUtils.getString(map, CN_AREANAME),
                            MapUtils.getString(map, EN_AREANAME),
                            MapUtils.getLong(map, LONGITUDE) + "",
                            MapUtils.getLong(map, LATITUDE) + "",
                            MapUtils.getString(map, SHORTNAME)
                    });
                    insertStmt.executeInsert();
                }
                mDb.setTransactionSuccessful();
            } finally {
                // Ended (rolled back unless marked successful), and the statement closed, even when
                // an insert throws.
                mDb.endTransaction();
                insertStmt.close();
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    public List<Map> findAreaList(Context context, long pid, String keywords) {
        List<Map> areaList = null;
        if (context != null) {
            StringBuilder sql = new StringBuilder();
            DBAdapter db = DBAdapter.getInstance(context);
            // A positive pid selects that parent's children; zero or a negative value falls
            // through to the rows stored with pid 0.
            if(pid > 0L){
                sql.append("select * from area where pid = ? ");
                if(StringUtils.isNotBlank(keywords)){
                    sql.append(" and cnAreaName like ? ");
                    // The % on both sides lets LIKE match anywhere in the name: "lake" becomes
                    // "%lake%", and with pid 12 the arguments are {"12", "%lake%"}.
                    keywords = "%" + keywords + "%";
                    areaList = db.queryListMap(sql.toString(), new String[]{pid + "",keywords});
                }else {
                    areaList = db.queryListMap(sql.toString(), new String[]{pid + ""});
                }

            }else {
                sql.append("select * from area where pid = 0");
                if(StringUtils.isNotBlank(keywords)){
                    sql.append(" and cnAreaName like ? ");
                    keywords = "%" + keywords + "%";
                    areaList = db.queryListMap(sql.toString(), new String[]{keywords});
                }else {
                    areaList = db.queryListMap(sql.toString(),null);
                }
            }
        }
        return areaList;
    }

    /**
     * Column names of the area table, also used by saveArea as keys into each source map.
     */
    public static final String ID = "id";
    public static final String PID = "pid";
    public static final String CN_AREANAME = "cnAreaName";
    public static final String EN_AREANAME = "enAreaName";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String SHORTNAME = "shortName";
}
