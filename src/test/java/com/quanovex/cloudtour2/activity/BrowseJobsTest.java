/*
 * Runs the main screen's jobs as a user meets them: the delayed start-up work (user refresh,
 * version check with APK download and install, area refresh, upload services), the back-key guard,
 * the home feed, the destinations tab with its offline cache, and the paged leader ranking with
 * follow and unfollow. Data is seeded on the server first, through leader(...) and footprint,
 * which posts directly with HttpService. The tests then launch MainActivity and advance the main
 * looper's clock so that delayed tasks fire. Results that arrive asynchronously are awaited with
 * waitFor. Where a test asserts that something did not happen, it first calls drainRequests and
 * idles the looper. The preference stamps "time" and "areaRefreshTime" decide whether the version
 * and area checks run.
 */
package com.quanovex.cloudtour2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.androidframework.activity.ImageGalleryActivity;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.PreferencesUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.AreaDao;
import com.quanovex.cloudtour2.dao.CacheDao;
import com.quanovex.cloudtour2.dao.DataDao;
import com.quanovex.cloudtour2.fragment.DestinationFragment;
import com.quanovex.cloudtour2.fragment.IndexFragment;
import com.quanovex.cloudtour2.service.PublishFootService;
import com.quanovex.cloudtour2.service.PublishRouteService;
import com.quanovex.cloudtour2.service.PublishTravelService;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up work, home feed, destinations and leader ranking, run as a user runs them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends ServerTests {

    private static MainActivity launch() {
        // Each call builds a new MainActivity, so a launch repeats every start-up job.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the start-up delays pass (user refresh 200 ms, version and area checks 500 ms). */
    private static void startUpDelays() {
        // One second of looper time covers the longest of these delays with margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user publishes a footprint in 日本·东京. */
    private static void footprint(int userId, String content) {
        // The raw Map is the request body; the publish must succeed here, or later feed and count
        // checks would fail for a seeding reason.
        Map map = new HashMap();
        map.put("_userId", userId);
        map.put("content", content);
        map.put("contentImage", Collections.emptyList());
        map.put("countryId", 1);
        map.put("cityId", 101);
        assertTrue(((JsonResult) HttpService.footPrintPublish(map).getResult()).isSuccess());
    }

    /**
     * Reads a TextView's text under root; used for the count and title labels.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpChecksTheVersionRefreshesAreasAndTheUser() throws Exception {
        int me = leader("13900000020", "阿明", 4);
        String token = MyApplication.getUserInfo().getRongToken();
        // The local copy still shows level 0 at this point, so seeing 4 after launch proves the
        // refresh fetched the user from the server.
        assertEquals(0, MyApplication.getUserInfo().getStarLevel());
        launch();
        startUpDelays();
        // the user refresh (tag 900) brings the approval and keeps the chat token
        waitFor(() -> MyApplication.getUserInfo().getStarLevel() == 4);
        assertEquals(me, MyApplication.getUserInfo().getUserId().intValue());
        assertEquals(token, MyApplication.getUserInfo().getRongToken());
        // 5 s after the start the upload services run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // getNextStartedService returns the started services in order, so these three checks also
        // fix the order: travel, footprint, route.
        assertEquals(PublishTravelService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(PublishFootService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(PublishRouteService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // the area table, as the place picker reads it
        waitFor(() -> PreferencesUtils.getLong(app(), "areaRefreshTime", 0) > 0);
        // The counts 3 and 5 are what the server's area data yields for these two queries, read
        // through AreaDao as the place picker does.
        waitFor(() -> AreaDao.getInstance().findAreaList(app(), 1, null).size() == 3);
        assertEquals(5, AreaDao.getInstance().findAreaList(app(), 0, null).size());
        // the update: the dialog, then the download of the server's APK
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("升级提示：最新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("程序在后台下载", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = app().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The shadow DownloadManager holds the one enqueued request; its id is read from the query
        // and used to fetch the request and check its URI.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(HttpService.apiHost + "/apk/cloudtour2-1.1.apk", shadowOf(request).getUri().toString());
        // the download completes: ClientDownReceiver opens the installer on it
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void checksWaitADayAndAreasTwoDays() throws Exception {
        // The stamps sit just inside the limits: 23 h is under a day and 47 h under two, so no
        // dialog appears and the area stamp stays unchanged. At 25 h and 49 h both checks run and
        // move their stamps to at least now.
        long hour = 3600 * 1000L, now = System.currentTimeMillis();
        PreferencesUtils.setLong(app(), "time", now - 23 * hour);
        PreferencesUtils.setLong(app(), "areaRefreshTime", now - 47 * hour);
        launch();
        startUpDelays();
        // Pending requests are drained and the looper idled so that any check that would have run
        // has finished before its absence is asserted.
        drainRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(now - 47 * hour, PreferencesUtils.getLong(app(), "areaRefreshTime", 0));

        PreferencesUtils.setLong(app(), "time", now - 25 * hour);
        PreferencesUtils.setLong(app(), "areaRefreshTime", now - 49 * hour);
        launch();
        startUpDelays();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        waitFor(() -> PreferencesUtils.getLong(app(), "areaRefreshTime", 0) >= now);
        assertTrue(PreferencesUtils.getLong(app(), "time", 0) >= now);
    }

    /** Keys other than back are left to the system (volume); back warns once, then closes. */
    @Test
    public void volumeKeyIsTheSystemsAndBackWarnsFirst() throws Exception {
        MainActivity main = launch();
        // false means MainActivity did not consume the volume key.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFeedOpensItsItemsTheRankingAndTheFootprints() throws Exception {
        int leader = leader("13900000021", "领队阿红", 3);
        footprint(leader, "富士山的日出");
        MyApplication.refreshUserInfo(app(), null);
        MainActivity main = launch();
        IndexFragment index = fragment(main, IndexFragment.class);
        View view = index.getView();
        PullToRefreshListView refresh = (PullToRefreshListView) view.findViewById(R.id.listView);
        ListView list = refresh.getRefreshableView();
        // rows(...) here returns each row's field followed by ';', so this waits for exactly one
        // feed item.
        waitFor(() -> rows(list.getAdapter(), "title").equals("富士山的日出;"));
        assertEquals("和领队一起，去看世界", text(view, R.id.title));
        assertEquals("2", text(view, R.id.leader_num)); // this one and the data file's
        assertEquals("1", text(view, R.id.footprint_num));

        // Tapping a feed item opens HtmlActivity with type "step".
        firstRow(list).performClick();
        Intent html = started(HtmlActivity.class);
        assertEquals("step", html.getStringExtra("type"));

        // pull down: the new footprint shows
        footprint(leader, "京都的红叶");
        // refreshFromStart(true) acts as the pull-down gesture; the newer footprint is listed
        // first.
        refresh.refreshFromStart(true);
        waitFor(() -> rows(list.getAdapter(), "title").equals("京都的红叶;富士山的日出;"));
        waitFor(() -> text(view, R.id.footprint_num).equals("2"));

        view.findViewById(R.id.to_search_btn).performClick();
        started(SearchIndexActivity.class);
        view.findViewById(R.id.leader_num).performClick();
        started(LeaderRankActivity.class);
        view.findViewById(R.id.footprint_num).performClick();
        // The footprint count switches the main tab instead of starting an activity.
        assertEquals("全球足迹", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void homeAndDestinationsShowTheirCacheOffline() throws Exception {
        footprint(leader("13900000023", "领队阿绿", 3), "清水寺");
        MyApplication.refreshUserInfo(app(), null);
        MainActivity online = launch();
        waitFor(() -> String.valueOf(DataDao.getInstance().findIndexList(app())).contains("清水寺"));
        online.getTabHost().setCurrentTabByTag("目的地");
        waitFor(() -> String.valueOf(CacheDao.getInstance().findAreaDestination(app())).contains("美国"));

        // A closed local port makes every request fail, so the second launch can show only what
        // DataDao and CacheDao stored during the online launch.
        HttpService.apiHost = "http://127.0.0.1:1";
        MainActivity offline = launch();
        View index = fragment(offline, IndexFragment.class).getView();
        ListView feed = ((PullToRefreshListView) index.findViewById(R.id.listView)).getRefreshableView();
        offline.getTabHost().setCurrentTabByTag("目的地");
        // The failure toast shows that the destinations request was tried and failed before the
        // cached rows are checked.
        waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        drainRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清水寺;", rows(feed.getAdapter(), "title"));
        assertEquals("2", text(index, R.id.leader_num));
        ListView areas = ((PullToRefreshListView) fragment(offline, DestinationFragment.class).getView()
                .findViewById(R.id.flexible_listView)).getRefreshableView();
        // The destination list keeps the five countries in the order they were cached.
        assertEquals("日本;韩国;泰国;法国;美国;", rows(areas.getAdapter(), "cnAreaName"));
    }

    @Test
    public void destinationShowsItsLeadersAndCover() throws Exception {
        int leader = leader("13900000022", "领队阿蓝", 2);
        footprint(leader, "大阪城");
        MyApplication.refreshUserInfo(app(), null);
        MainActivity main = launch();
        main.getTabHost().setCurrentTabByTag("目的地");
        // Idling lets the tab switch attach DestinationFragment so that its view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = fragment(main, DestinationFragment.class).getView();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.flexible_listView)).getRefreshableView();
        waitFor(() -> rows(list.getAdapter(), "cnAreaName").equals("日本;韩国;泰国;法国;美国;"));
        clickFirstRow(list);
        DestinationDetailActivity detail = start(DestinationDetailActivity.class, started(DestinationDetailActivity.class));
        assertEquals("日本", text(detail.getWindow().getDecorView(), R.id.cnAreaName));
        // The count is 1 because one footprint was published before launch.
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.foot_step_num));

        GridView grid = (GridView) detail.findViewById(R.id.gridView);
        waitFor(() -> rows(grid.getAdapter(), "name").equals("领队阿蓝;"));
        // Tapping the first leader opens UserDetailActivity with that leader's id.
        shadowOf(grid).performItemClick(0);
        assertEquals(leader, started(UserDetailActivity.class).getIntExtra("userId", 0));

        // Tapping the toolbar opens the gallery with a single cover image whose URL is built on
        // resHost.
        detail.findViewById(R.id.toolbar_layout).performClick();
        Intent gallery = started(ImageGalleryActivity.class);
        assertEquals(Collections.singletonList(HttpService.resHost + "/CloudTourResApi/images/japan.png"), gallery.getSerializableExtra("images"));
        start(ImageGalleryActivity.class, gallery);
    }

    @Test
    public void leaderRankingPagesAndFollows() throws Exception {
        // Ten leaders at level 5 and one at level 1 make the ranking need a second page, since the
        // first page shows 10 rows.
        for (int i = 0; i < 11; i++) {
            leader("1390000010" + i, "领队" + i, i < 10 ? 5 : 1);
        }
        LeaderRankActivity rank = start(LeaderRankActivity.class, new Intent());
        AutoLoadRefreshListView refresh = (AutoLoadRefreshListView) rank.findViewById(R.id.listView);
        ListView list = refresh.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && rows(list.getAdapter(), "userName").split(";").length == 10);
        refresh.refreshFromEnd(true); // what the list does when it is scrolled to its end
        waitFor(() -> rows(list.getAdapter(), "userName").split(";").length == 12); // the data file's leader too
        assertTrue(rows(list.getAdapter(), "userName").endsWith("领队10;"));

        // logged out: follow goes to the login
        MyApplication.refreshUserInfo(app(), null);
        firstRow(list).findViewById(R.id.add_care).performClick();
        started(LoginActivity.class);

        login("13900000200", "阿粉");
        rank = start(LeaderRankActivity.class, new Intent());
        ListView mine = ((AutoLoadRefreshListView) rank.findViewById(R.id.listView)).getRefreshableView();
        // A fresh ranking screen loads only its first page of 10 rows.
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 10);
        Map first = (Map) mine.getAdapter().getItem(0);
        int leaderId = MapUtils.getInt(first, "userId");
        firstRow(mine).findViewById(R.id.add_care).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消关注", text(firstRow(mine), R.id.add_care));
        // Asks the server directly, so the check does not rely on the button label alone;
        // isAttention 1 means followed.
        Map follow = (Map) data(h -> HttpService.isFollow(1, h, leaderId));
        assertEquals(1, MapUtils.getInt(follow, "isAttention"));
        // A second tap on the same button unfollows, and the label goes back.
        firstRow(mine).findViewById(R.id.add_care).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+ 关注", text(firstRow(mine), R.id.add_care));

        // Tapping the row, not its follow button, opens that leader's detail.
        clickFirstRow(mine);
        assertEquals(leaderId, started(UserDetailActivity.class).getIntExtra("userId", 0));
    }
}
