/*
 * Drives the people screens under Robolectric against the server that ServerTests provides, plus
 * the message list and the country/city picker. Each test creates users with login, prepares data
 * through direct HttpService calls or StubServer, then starts an activity and checks its views,
 * toasts and the intents it launches. The steps are ordered so that each server call acts for the
 * user logged in last, so moving a login changes who follows, publishes or views. Loads are
 * asynchronous, so checks wait with waitFor, and the main looper is idled by hand wherever a
 * scroll, selection or touch must be processed first.
 */
package com.quanovex.cloudtour2.activity;

import static com.quanovex.cloudtour2.activity.FeedJobsTest.count;
import static com.quanovex.cloudtour2.activity.FeedJobsTest.footprint;
import static com.quanovex.cloudtour2.activity.FeedJobsTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanovex.androidframework.activity.ImageGalleryActivity;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.dao.AreaDao;

import io.rong.imkit.ConversationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** People (profiles, fans, following, leader credentials, places, chat), the message list and the place picker. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest extends ServerTests {

    /**
     * Reads the userId field of a user map such as the one login returns; it becomes the id in
     * intents, follow calls and StubServer message pushes.
     */
    private static int id(Map user) {
        return MapUtils.getInt(user, "userId");
    }

    /**
     * Current text of the TextView with that id, as a String so it can be compared with equals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The pull-to-refresh widget wraps the real ListView; that inner list's adapter holds the rows
     * the assertions read.
     */
    private static ListView listOf(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The current user publishes an item through a synchronous publish call; returns its id. */
    private static int publish(String api, String title) {
        // Builds a minimal publish body for the current user: the title, a quota of "10" and one
        // empty day. "log" sends it as a travel note and any other api string as a follow tour;
        // both calls are answered synchronously through getResult. The id in the returned data map
        // is the new item's id; for example, publish("route", ...) in
        // placesHeWantsToGoStayWhenScrolled yields the route the traveller then joins.
        Map map = new HashMap();
        map.put("_userId", MyApplication.getUserInfo().getUserId());
        map.put("title", title);
        map.put("quota", "10");
        map.put("days", Arrays.asList(new HashMap()));
        JsonResult result = (JsonResult) (api.equals("log") ? HttpService.travelPublish(map) : HttpService.routePublish(map)).getResult();
        return MapUtils.getInt((Map) result.getData(), "id");
    }

    /**
     * A leader's profile as seen by a third user: follow and unfollow, the fans and followed
     * lists, the credential pictures and the chat launch. Setup order matters: the leader applies,
     * is approved and follows the friend while the leader is the last login, and only then does
     * the viewer log in, so the profile opens for the viewer.
     */
    @Test
    public void leaderProfileFollowListsCredentialsAndChat() throws Exception {
        Map friend = login("13600000001", "阿友");
        Map leader = login("13600000002", "阿明");
        List<String> passes = Arrays.asList(HttpService.resHost + "/CloudTourResApi/images/cover.png", HttpService.resHost + "/CloudTourResApi/images/japan.png");
        // The two resource-host picture URLs in passes are the leader's credentials; the gallery
        // later receives exactly this list.
        data(h -> HttpService.leaderApply(1, h, "阿明", "1980-01-01", "男", "", new ArrayList(), new ArrayList(), passes, "system"));
        // The second argument, 3, is checked below as the number of star views in stars_layout.
        StubServer.approveLeader(id(leader), 3);
        data(h -> HttpService.addCare(1, h, id(friend)));
        Map me = login("13600000003", "阿我");

        UserDetailActivity profile = start(UserDetailActivity.class, new Intent().putExtra("userId", id(leader)));
        // The wait covers both the name and the unfollowed label of add_care, so the click below
        // starts from the not-followed state.
        waitFor(() -> "阿明".equals(text(profile, R.id.name)) && "+ 关注".equals(text(profile, R.id.add_care)));
        assertEquals(3, ((ViewGroup) profile.findViewById(R.id.stars_layout)).getChildCount());
        profile.findViewById(R.id.add_care).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消关注", text(profile, R.id.add_care));

        // The only fan is the viewer who followed a moment ago; clicking that row must open the
        // viewer's own profile by userId.
        profile.findViewById(R.id.fans_btn).performClick();
        FansListActivity fans = start(FansListActivity.class, started(FansListActivity.class));
        ListView fanList = listOf(fans, R.id.listView);
        waitFor(() -> rows(fanList.getAdapter(), "name").equals("阿我;"));
        firstRow(fanList).performClick();
        assertEquals(id(me), started(UserDetailActivity.class).getIntExtra("userId", 0));
        // care_num opens the list of users the leader follows, which holds only the friend added
        // during setup.
        profile.findViewById(R.id.care_num).performClick();
        MyCaredListActivity cared = start(MyCaredListActivity.class, started(MyCaredListActivity.class));
        waitFor(() -> rows(listOf(cared, R.id.listView).getAdapter(), "name").equals("阿友;"));

        // The credentials page shows one picture per URL in passes; clicking the second opens the
        // gallery with the whole list, not only that picture.
        profile.findViewById(R.id.who_btn).performClick();
        LeaderDetailActivity who = start(LeaderDetailActivity.class, started(LeaderDetailActivity.class));
        assertEquals("阿明", text(who, R.id.name));
        ViewGroup pictures = (ViewGroup) who.findViewById(R.id.image_layout);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        assertEquals(passes, started(ImageGalleryActivity.class).getSerializableExtra("images"));

        // The chat target is the leader's id sent as a String, with the leader's name as the
        // title.
        profile.findViewById(R.id.chat_btn).performClick();
        Intent chat = started(ConversationActivity.class);
        assertEquals("" + id(leader), chat.getStringExtra("targetId"));
        assertEquals("阿明", chat.getStringExtra("title"));

        // A second click on add_care unfollows; the server's isFollow then reports 0 in
        // isAttention.
        profile.findViewById(R.id.add_care).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, MapUtils.getInt((Map) data(h -> HttpService.isFollow(1, h, id(leader))), "isAttention"));
    }

    /**
     * A traveller who joined a route lists it among the places they want to go, and a scroll to
     * the end must neither drop nor duplicate that row. who_btn is GONE for this user, who never
     * applied as a leader.
     */
    @Test
    public void placesHeWantsToGoStayWhenScrolled() throws Exception {
        login("13600000004", "领队阿光");
        int route = publish("route", "北海道滑雪");
        Map traveller = login("13600000005", "阿行");
        data(h -> HttpService.route_participate(1, h, route));
        login("13600000006", "阿看");

        UserDetailActivity profile = start(UserDetailActivity.class, new Intent().putExtra("userId", id(traveller)));
        waitFor(() -> "阿行".equals(text(profile, R.id.name)));
        assertEquals(View.GONE, profile.findViewById(R.id.who_btn).getVisibility());
        profile.findViewById(R.id.his_place).performClick();
        WantToActivity places = start(WantToActivity.class, started(WantToActivity.class));
        ListView list = listOf(places, R.id.listView);
        waitFor(() -> rows(list.getAdapter(), "title").equals("北海道滑雪;"));
        // Scrolling to the end may start a request for the next page; drainRequests and idling the
        // looper let it finish before the rows are compared again.
        scrollToEnd(list);
        drainRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北海道滑雪;", rows(list.getAdapter(), "title"));
    }

    /**
     * ids holds one item per message type at index type - 1: 1 log, 2 footprint, 3 route, 4 bring
     * item. Eight older type-2 messages are pushed first, then one of each type, 12 in all; the
     * first page shows 10 and a pull up from the end loads the other 2.
     */
    @Test
    public void messagesPageAndOpenTheirItems() throws Exception {
        login("13600000007", "领队阿亮");
        int[] ids = {publish("log", "游记"), footprint("足迹"), publish("route", "跟游"), MapUtils.getInt(bring(), "id")};
        Map me = login("13600000008", "阿收");
        for (int i = 0; i < 8; i++) {
            StubServer.pushMessage(id(me), 2, ids[1], "旧消息" + i);
        }
        // These four are pushed last; the checks below expect them at the top of the list in
        // reverse order, type 4 first.
        for (int t = 1; t <= 4; t++) {
            StubServer.pushMessage(id(me), t, ids[t - 1], "消息" + t);
        }

        MessageListActivity messages = start(MessageListActivity.class, new Intent());
        PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.refresh_listView);
        ListView list = view.getRefreshableView();
        waitFor(() -> count(list, "content") == 10);
        // Row 9 is the last of the first page, so the list sits at its end and the upward drag
        // below reads as a pull from the end.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        long t0 = SystemClock.uptimeMillis();
        // The finger moves from y 400 to y 100 in 30-pixel steps, with each event's time growing
        // by the distance moved, then lifts at 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int y = 370; y >= 100; y -= 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 400 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 400, MotionEvent.ACTION_UP, 50, 100, 0));
        waitFor(() -> count(list, "content") == 12);

        // Row i is expected to have type 4 - i, and types and ids are both indexed by type - 1;
        // for example, i = 1 gives type 3, so the opened page must have type "route" and id
        // ids[2].
        String[] types = {"log", "step", "route", "bring"};
        for (int i = 0; i < 4; i++) {
            shadowOf(list).performItemClick(i);
            Intent html = started(HtmlActivity.class);
            int type = 4 - i;
            assertEquals(types[type - 1], html.getStringExtra("type"));
            assertEquals(ids[type - 1], MapUtils.getInt((Map) html.getSerializableExtra("data"), "id"));
        }
    }

    /** A next page that the server refuses (the user logged out meanwhile) leaves the rows already loaded. */
    @Test
    public void messagesStayWhenTheNextPageIsRefused() throws Exception {
        // One footprint message loads first; refreshUserInfo with null then clears the user before
        // the next page is requested, so the refusal toast appears while the single loaded row
        // stays.
        Map me = login("13600000009", "阿读");
        StubServer.pushMessage(id(me), 2, footprint("足迹"), "消息");
        MessageListActivity messages = start(MessageListActivity.class, new Intent());
        PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.refresh_listView);
        waitFor(() -> count(view.getRefreshableView(), "content") == 1);
        MyApplication.refreshUserInfo(app(), null);
        // Starts the load from the end directly, without the touch drag the previous test uses.
        view.refreshFromEnd(true);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("消息;", rows(view.getRefreshableView().getAdapter(), "content"));
    }

    /**
     * AreaDao is filled from areaListAll first, so both lists come from the local table; the
     * expected country order is the order of that data.
     */
    @Test
    public void placePickerPicksACityAndAddsAPlace() throws Exception {
        AreaDao.getInstance().saveArea(app(), (List) data(h -> HttpService.areaListAll(4700, h)));
        LocationPoiActivity picker = start(LocationPoiActivity.class, new Intent().putExtra("showLocation", false));
        ListView countries = listOf(picker, R.id.listView);
        waitFor(() -> rows(countries.getAdapter(), "cnAreaName").equals("日本;韩国;泰国;法国;美国;"));
        // The next button of a freshly built row 0 view (the first country) opens a second picker
        // for that country's cities.
        countries.getAdapter().getView(0, null, countries).findViewById(R.id.next).performClick();
        LocationPoiActivity japan = opened(LocationPoiActivity.class);
        ListView cities = listOf(japan, R.id.listView);
        // searchView is set after the screen loads, so the wait also covers it before setQuery
        // uses it.
        waitFor(() -> rows(cities.getAdapter(), "cnAreaName").equals("东京;大阪;京都;") && japan.searchView != null);

        // a place that is not there yet: searched for, then added from the menu
        japan.searchView.setQuery("奈良", true);
        waitFor(() -> rows(cities.getAdapter(), "cnAreaName").isEmpty());
        // A query with no match leaves the list empty and makes the add item visible; performing
        // it adds the searched name as a row.
        MenuItem add = ((Toolbar) japan.findViewById(R.id.toolBar)).getMenu().findItem(R.id.locationAddMenu);
        assertTrue(add.isVisible());
        ((Toolbar) japan.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.locationAddMenu, 0);
        waitFor(() -> rows(cities.getAdapter(), "cnAreaName").equals("奈良;"));

        // Choosing a city closes both pickers: back hands the city picker's result to the first
        // one, which finishes with a location map. The expected string is countryName, countryId,
        // cityName, cityId and type joined by spaces.
        japan.searchView.setQuery("京都", true);
        waitFor(() -> rows(cities.getAdapter(), "cnAreaName").equals("京都;"));
        clickFirstRow(cities);
        back(japan, picker);
        assertTrue(picker.isFinishing());
        Map location = (Map) shadowOf(picker).getResultIntent().getSerializableExtra("location");
        assertEquals("日本 1 京都 103 city", location.get("countryName") + " " + location.get("countryId") + " "
                + location.get("cityName") + " " + location.get("cityId") + " " + location.get("type"));
    }

    /** Opened without the city list, the picker's search box opens and closes (closing reloads the hidden list). */
    @Test
    public void placePickerWithoutCitiesClosesItsSearch() throws Exception {
        // With showCity false the search view is still created; opening it and then iconifying it
        // starts the reload, and settle lets that finish before the check that the picker has not
        // finished.
        LocationPoiActivity picker = start(LocationPoiActivity.class,
                new Intent().putExtra("showLocation", false).putExtra("showCity", false));
        waitFor(() -> picker.searchView != null);
        picker.searchView.setIconified(false);
        picker.searchView.setIconified(true);
        settle();
        assertFalse(picker.isFinishing());
    }

    /** Before the area table is filled, the picker asks the server for the countries and for a country's cities. */
    @Test
    public void placePickerAsksTheServerWhenTheAreaTableIsEmpty() throws Exception {
        // Saving an empty list leaves the area table empty, so both the countries and the second
        // country's cities must come from the server.
        AreaDao.getInstance().saveArea(app(), new ArrayList<Map>());
        LocationPoiActivity picker = start(LocationPoiActivity.class, new Intent().putExtra("showLocation", false));
        ListView countries = listOf(picker, R.id.listView);
        waitFor(() -> rows(countries.getAdapter(), "cnAreaName").equals("日本;韩国;泰国;法国;美国;"));
        countries.getAdapter().getView(1, null, countries).findViewById(R.id.next).performClick();
        LocationPoiActivity korea = opened(LocationPoiActivity.class);
        ListView cities = listOf(korea, R.id.listView);
        waitFor(() -> rows(cities.getAdapter(), "cnAreaName").equals("首尔;济州;"));
    }
}
