/*
 * Tests the footprint and brings feeds shown on MainActivity's tabs against a running server. Most
 * tests log in one user who publishes, then log in a second user who opens a tab, waits for the
 * first page, pages on with scrollToEnd and acts on the first row, checking toasts, row text and
 * started intents. The static helpers footprint, tab, scrollToEnd and count carry these steps.
 * Other tests cover the feeds' local cache in DataDao: it is shown when requests fail, it is
 * reloaded only when its updateTime is over 180 s old, and an unsent footprint from PublishDao is
 * merged into the server's pages by time.
 */
package com.quanovex.cloudtour2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.dao.PublishDao;
import com.quanovex.cloudtour2.fragment.FootprintFragment;
import com.quanovex.cloudtour2.fragment.PurchasingFragment;
import com.quanovex.cloudtour2.utils.DBAdapter;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The footprint and brings feeds (tabs 全球足迹 and 海带购) and what a user does on their rows. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends ServerTests {

    /** The current user publishes a footprint (as PublishFootService does); extra keys in pairs. Returns its id. */
    static int footprint(String content, Object... kv) {
        // Default fields first, so the kv pairs can replace any of them, e.g. footprint("x",
        // "countryId", 2).
        Map map = new HashMap();
        // Uses the current user's id, so a user must be logged in before calling this.
        map.put("_userId", MyApplication.getUserInfo().getUserId());
        map.put("content", content);
        map.put("contentImage", new ArrayList());
        map.put("countryId", 1);
        map.put("cityId", 101);
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        // Unlike a checked publish, a failed reply is not asserted here.
        return MapUtils.getInt((Map) ((JsonResult) HttpService.footPrintPublish(map).getResult()).getData(), "id");
    }

    /** The main screen on the tab of that title; returns the tab's list. */
    static ListView tab(String title) throws Exception {
        MainActivity main = main();
        // Tabs are keyed by their title; idling lets the fragment attach before the tag lookup.
        main.getTabHost().setCurrentTabByTag(title);
        shadowOf(Looper.getMainLooper()).idle();
        return list(main.getSupportFragmentManager().findFragmentByTag(title));
    }

    /** Scrolling stops with the last row in sight (the list loads its next page). */
    static void scrollToEnd(ListView list) {
        // Needs at least one row; the selection brings the last row into view before the scroll
        // ends.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the list's scroll listener with SCROLL_STATE_IDLE directly, as a scroll ending on
        // the last row would, which makes the feed ask for its next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static int count(ListView list, String key) {
        // rows ends each value with ";", so a split keeping the trailing empty part gives one part
        // too many: "a;b;" gives three parts, so the count is 2, and "" gives one part, so the
        // count is 0.
        return rows(list.getAdapter(), key).split(";", -1).length - 1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void footprintFeedPagesAndActsOnARow() throws Exception {
        // The author publishes the bring and all twelve footprints; the last one, the newest,
        // carries the links checked below.
        Map author = login("13700000001", "阿山");
        int bring = MapUtils.getInt(bring(), "id");
        for (int i = 1; i <= 11; i++) {
            footprint("足迹" + i);
        }
        // logId 5 and routeId 7 are only values that the log and route images must pass back as
        // the started page's id.
        int step = footprint("带了面霜", "logId", 5, "routeId", 7, "bringIds", Arrays.asList(bring));
        // A second user reads the feed, so following and liking act on someone else's rows.
        login("13700000002", "阿水");

        ListView list = tab("全球足迹");
        // The first page holds ten rows, newest first.
        waitFor(() -> count(list, "content") == 10 && rows(list.getAdapter(), "content").startsWith("带了面霜;足迹11;"));
        scrollToEnd(list);
        // The next page adds the remaining two: twelve in all.
        waitFor(() -> count(list, "content") == 12);

        firstRow(list).findViewById(R.id.praise_btn).performClick();
        toast("点赞成功");
        assertEquals("1个赞", text(firstRow(list), R.id.priseCount));

        firstRow(list).findViewById(R.id.add_care).performClick();
        toast("关注成功");
        assertEquals(1, MyApplication.getUserInfo().getMineAttentionCount());
        assertEquals("取消关注", text(firstRow(list), R.id.add_care));
        // One author wrote every row, so following from the first row marks all twelve as
        // followed.
        assertEquals("1;1;1;1;1;1;1;1;1;1;1;1;", rows(list.getAdapter(), "isAttention"));
        firstRow(list).findViewById(R.id.add_care).performClick();
        toast("取消关注成功");
        assertEquals(0, MyApplication.getUserInfo().getMineAttentionCount());
        assertEquals("+ 关注", text(firstRow(list), R.id.add_care));

        firstRow(list).findViewById(R.id.share_btn).performClick();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        CharSequence[] platforms = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // Sorted because only the set of share targets is checked, not their order.
        Arrays.sort(platforms);
        assertEquals("[QQ, QQ空间, 微信, 微信朋友圈]", Arrays.toString(platforms));

        firstRow(list).findViewById(R.id.user_photo).performClick();
        assertEquals(MapUtils.getInt(author, "userId"), started(UserDetailActivity.class).getIntExtra("userId", 0));
        firstRow(list).findViewById(R.id.travelImg).performClick();
        Intent log = started(HtmlActivity.class);
        assertEquals("log", log.getStringExtra("type"));
        assertEquals(5, MapUtils.getInt((Map) log.getSerializableExtra("data"), "id"));
        firstRow(list).findViewById(R.id.routeImg).performClick();
        assertEquals(7, MapUtils.getInt((Map) started(HtmlActivity.class).getSerializableExtra("data"), "id"));
        firstRow(list).findViewById(R.id.comment_btn).performClick();
        Intent comment = started(HtmlActivity.class);
        // The comment button opens the page with bottom true, the flag that shows its comment box.
        assertTrue(comment.getBooleanExtra("bottom", false));
        assertEquals(step, MapUtils.getInt((Map) comment.getSerializableExtra("data"), "id"));
        firstRow(list).findViewById(R.id.bringImg).performClick();
        // The bring image opens a purchasing list built from the footprint's bringIds; it must
        // show the one bring.
        PurchasingListActivity brings = start(PurchasingListActivity.class, started(PurchasingListActivity.class));
        ListView bringList = list(fragment(brings, PurchasingFragment.class));
        waitFor(() -> rows(bringList.getAdapter(), "title").equals("东京代购面霜;"));
    }

    /** A footprint whose picture has an "@" in its name but no size after it still shows. */
    @Test
    public void footprintPictureNamedWithoutASizeShows() throws Exception {
        login("13700000009", "阿风");
        // The file name has "@" and nothing after it where a size could be.
        footprint("雪山", "contentImage", Arrays.asList(HttpService.resHost + "/CloudTourResApi/images/snow@home.jpg"));
        ListView list = tab("全球足迹");
        waitFor(() -> rows(list.getAdapter(), "content").equals("雪山;"));
        assertEquals("雪山", text(firstRow(list), R.id.content));
    }

    @Test
    public void bringsFeedPagesAndFollows() throws Exception {
        login("13700000003", "阿林");
        Map first = bring();
        // Copies the first bring and sets the fields a publish needs, so eleven more can be sent
        // with only abstractInfo changing: 代购2 to 代购12.
        Map args = new HashMap(first);
        args.put("_userId", MyApplication.getUserInfo().getUserId());
        args.put("countryId", "1");
        args.put("goodsCount", "10");
        args.put("startTime", "2026-01-01");
        args.put("endTime", "2099-01-01");
        for (int i = 2; i <= 12; i++) {
            args.put("abstractInfo", "代购" + i);
            data(h -> HttpService.purchasingPublish(1, h, args));
        }
        login("13700000004", "阿森");

        ListView list = tab("海带购");
        // The newest bring, 代购12, leads the first page of ten.
        waitFor(() -> count(list, "title") == 10 && rows(list.getAdapter(), "title").startsWith("代购12;"));
        scrollToEnd(list);
        waitFor(() -> count(list, "title") == 12);

        firstRow(list).findViewById(R.id.add_care).performClick();
        toast("关注成功");
        assertEquals(1, MyApplication.getUserInfo().getMineAttentionCount());
        // All twelve brings share one author, so a single follow marks every row.
        assertEquals("1;1;1;1;1;1;1;1;1;1;1;1;", rows(list.getAdapter(), "isAttention"));
        // A click on the whole row opens the bring's page.
        firstRow(list).performClick();
        Intent html = started(HtmlActivity.class);
        assertEquals("bring", html.getStringExtra("type"));
        assertEquals("代购12", MapUtils.getString((Map) html.getSerializableExtra("data"), "title"));
    }

    @Test
    public void feedsShowTheirCacheWhenTheServerIsOut() throws Exception {
        login("13700000005", "阿云");
        bring();
        footprint("雪山");
        // The feeds are read logged out.
        MyApplication.refreshUserInfo(app(), null);
        ListView steps = tab("全球足迹");
        waitFor(() -> rows(steps.getAdapter(), "content").equals("雪山;"));
        ListView brings = tab("海带购");
        waitFor(() -> rows(brings.getAdapter(), "title").equals("东京代购面霜;"));
        // Both feeds must have written their reply to the cache before requests are made to fail.
        waitFor(() -> DataDao.getInstance().findFootprint(app()) != null && DataDao.getInstance().findPurchasing(app()) != null);

        // Binds a free port and closes it when the block ends, so nothing listens on it and every
        // request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpService.apiHost = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // Rebuilding the tabs now can only fill them from the cache.
        ListView cachedSteps = tab("全球足迹");
        waitFor(() -> rows(cachedSteps.getAdapter(), "content").equals("雪山;"));
        ListView cachedBrings = tab("海带购");
        waitFor(() -> rows(cachedBrings.getAdapter(), "title").equals("东京代购面霜;"));
    }

    /** Coming back to the 全球足迹 tab reloads the feed only when its cache is more than 180 s old. */
    @Test
    public void footprintTabRefreshesOnlyAStaleCache() throws Exception {
        login("13700000008", "阿晴");
        footprint("雪山");
        MainActivity main = start(MainActivity.class, new Intent());
        main.getTabHost().setCurrentTabByTag("全球足迹");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(main.getSupportFragmentManager().findFragmentByTag("全球足迹"));
        waitFor(() -> rows(list.getAdapter(), "content").equals("雪山;") && DataDao.getInstance().findFootprint(app()).contains("雪山"));
        // Published after the cache was written, so only a reload shows it.
        footprint("冰川");
        // 170 runs before 190 on purpose: a reload at 190 would refresh the cache, and a later 170
        // check could no longer show that the fresh cache is kept.
        for (long age : new long[]{170, 190}) {
            // updateTime is set age seconds in the past: 170 is under 180 and keeps the cache, 190
            // is over it and reloads.
            DBAdapter.getInstance(app()).getDb().execSQL("update footprint set updateTime = ?", new Object[]{System.currentTimeMillis() / 1000 - age});
            // Leaving the tab and coming back is what runs the age check.
            main.getTabHost().setCurrentTabByTag("首页");
            main.getTabHost().setCurrentTabByTag("全球足迹");
            shadowOf(Looper.getMainLooper()).idle();
            drainRequests();
            // Idles again so work posted by finished requests is applied before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(age < 180 ? "雪山;" : "冰川;雪山;", rows(list.getAdapter(), "content"));
        }
    }

    /** An unsent footprint of the user joins the page whose times reach back to it, in date order. */
    @Test
    public void unsentFootprintMergedIntoThePageOfItsTime() throws Exception {
        Map me = login("13700000006", "阿雨");
        footprint("旧1");
        footprint("旧2");
        // Keeps over a second between the old posts, the unsent one and the new ones, so the three
        // groups' times never tie.
        Thread.sleep(1100);
        long now = System.currentTimeMillis();
        Map local = new HashMap();
        local.put("content", "未上传");
        local.put("contentImage", new ArrayList());
        // The unsent row's times are in milliseconds, taken between the old and the new posts.
        local.put("date", now);
        local.put("createTime", now);
        PublishDao.getInstance().insertFootUpload(app(), MapUtils.getInt(me, "userId"), JsonUtils.toJson(local));
        Thread.sleep(1100);
        // Ten new posts fill the first page exactly, pushing the unsent row to the second page
        // beside 旧2 and 旧1: 10 + 1 + 2 = 13 rows.
        for (int i = 1; i <= 10; i++) {
            footprint("新" + i);
        }

        try {
            FootprintListActivity feed = start(FootprintListActivity.class, new Intent());
            ListView list = list(fragment(feed, FootprintFragment.class));
            waitFor(() -> rows(list.getAdapter(), "content").equals("新10;新9;新8;新7;新6;新5;新4;新3;新2;新1;"));
            scrollToEnd(list);
            waitFor(() -> count(list, "content") == 13);
            assertTrue(rows(list.getAdapter(), "content").endsWith("新1;未上传;旧2;旧1;"));
        } finally {
            // the unsent row stays in the device's store otherwise
            for (Map row : PublishDao.getInstance().findFootUpload(app(), 0)) {
                PublishDao.getInstance().deletePublishUpload(app(), String.valueOf(row.get("id")));
            }
        }
    }
}
