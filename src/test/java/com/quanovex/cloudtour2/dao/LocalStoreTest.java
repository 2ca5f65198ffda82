/*
 * Checks with Robolectric that the one local database behind AreaDao, CacheDao, DataDao and
 * PublishDao keeps what they write and returns it through their finders. It also checks that
 * DBAdapter hands back long and double columns without narrowing them. The first test follows app
 * flows in order: it saves areas and then searches them, stores the JSON feed caches, and takes a
 * pending footprint upload through being claimed, given an uploaded image URL and removed. The
 * second test writes a row with raw SQL and reads it back through both the single-row query and
 * the list query.
 */
package com.quanovex.cloudtour2.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanovex.cloudtour2.utils.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database the DAOs share: its tables as the app writes and reads them. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Builds one area row the way Gson delivers it, with every number a Double, under the keys
     * this test hands to saveArea: id, parent id pId and cnAreaName.
     */
    private static Map area(double id, double pId, String name) {
        Map map = new HashMap();
        map.put("id", id);
        map.put("pId", pId);
        map.put("cnAreaName", name);
        return map;
    }

    @Test
    public void tablesKeepWhatTheDaosWrite() {
        Context context = RuntimeEnvironment.getApplication();
        // area refresh (MainActivity) then the place picker's search (LocationPoiActivity)
        List<Map> areas = new ArrayList<>();
        areas.add(area(1, 0, "日本"));
        areas.add(area(2, 1, "东京"));
        areas.add(area(3, 1, "京都"));
        areas.add(area(4, 0, "法国"));
        assertTrue(AreaDao.getInstance().saveArea(context, areas));
        // Parent 0 holds the two top-level rows, ids 1 and 4, so with a null name the list has
        // both.
        assertEquals(2, AreaDao.getInstance().findAreaList(context, 0, null).size());
        // Parent 1 holds 东京 (id 2) and 京都 (id 3); the name 京都 leaves only id 3.
        List<Map> found = AreaDao.getInstance().findAreaList(context, 1, "京都");
        assertEquals(1, found.size());
        // The id, written as the Double 3.0, reads back as the Long 3.
        assertEquals(3L, found.get(0).get("id"));

        // feed caches
        CacheDao.getInstance().insertAreaDestination(context, "[{\"areaId\":1}]");
        // Each cache stores the JSON text as given and returns it unchanged.
        assertEquals("[{\"areaId\":1}]", CacheDao.getInstance().findAreaDestination(context));
        DataDao.getInstance().insertTravel(context, "[\"log\"]");
        DataDao.getInstance().insertFollowTour(context, "[\"route\"]");
        assertEquals("[\"log\"]", DataDao.getInstance().findTravel(context));
        assertEquals("[\"route\"]", DataDao.getInstance().findFollowTour(context));

        // a footprint waiting for upload: merged into the feed, its images recorded, then removed
        PublishDao dao = PublishDao.getInstance();
        dao.insertFootUpload(context, 12, "{\"content\":\"你好\"}");
        List<String> claimed = new ArrayList<>();
        // The last argument lists ids that are already claimed. With it empty, the single waiting
        // row for user 12 comes back.
        List<Map> waiting = dao.findFootUpload(context, 12, 0, claimed);
        assertEquals(1, waiting.size());
        String id = String.valueOf(waiting.get(0).get("id"));
        claimed.add(id);
        // Once its id is in the claimed list, the same row is left out and the result is empty.
        assertEquals(0, dao.findFootUpload(context, 12, 0, claimed).size());
        // The uploaded image URL is recorded under the upload's row id and the local file path.
        // The lookup below needs both keys.
        dao.insertImageUri(context, id, "/sdcard/a.jpg", "http://res/a.jpg");
        assertEquals("http://res/a.jpg", dao.findImageUri(context, id, "/sdcard/a.jpg"));
        // The upload row and its image rows are deleted separately, each by the same row id; after
        // both deletes neither finder returns them.
        dao.deletePublishUpload(context, id);
        dao.deleteImageUri(context, id);
        assertEquals(0, dao.findFootUpload(context, 12).size());
        assertNull(dao.findImageUri(context, id, "/sdcard/a.jpg"));
    }

    @Test
    public void rowsKeepLongNumbersAndDoubles() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        // a millisecond time and a coordinate, as the area table holds them
        db.execSQL("insert into area(id,pid,cnAreaName,longitude,updateTime) values(?,?,?,?,?)",
                new Object[]{9, 99, "东京", 139.6917, 1700000000123L});
        // A 13-digit millisecond time is larger than any int, so updateTime must come back as a
        // Long. longitude must keep its fraction as a Double.
        String sql = "select longitude,updateTime from area where id = ?";
        Map row = db.queryItemMap(sql, new String[]{"9"});
        assertEquals(139.6917, row.get("longitude"));
        assertEquals(1700000000123L, row.get("updateTime"));
        // The list query must build exactly the same map as the single-row query for the same row.
        assertEquals(row, db.queryListMap(sql, new String[]{"9"}).get(0));
    }
}
