/*
 * Tests content pages against a running server: before each test one leader account publishes a
 * travel log, a follow-tour route, a footprint and a bring in country 1, and their ids are kept in
 * TITLES order. Each test builds an activity with Robolectric, clicks a view, takes the intent it
 * started and often builds the next activity from that intent, walking the app screen by screen.
 * openRow, find and started carry that walk: openRow waits until find sees a row with the given
 * title, clicks it and checks that HtmlActivity was started with the same title. Some tests point
 * HttpService.apiHost at an unreachable address to check how lists end a failed request.
 */
package com.quanovex.cloudtour2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.fragment.FollowTourFragment;
import com.quanovex.cloudtour2.fragment.TravelFragment;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Detail page, list hosts and search against the stand-in server. A leader publishes one item of each type in 日本.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends ServerTests {

    /**
     * Index order is shared with ids and with the button and type arrays in the tests: 0 log, 1
     * route, 2 footprint, 3 bring.
     */
    private static final String[] TITLES = {"京都赏枫游记", "京都跟团游", "京都的足迹", "京都抹茶代购"};
    private int leaderId;
    /**
     * Filled by setUp; JUnit makes a new instance for each test, so every test sees the ids of its
     * own publications.
     */
    private final int[] ids = new int[4];

    @Before
    public void setUp() throws Exception {
        // Every publication below is posted with this id as _userId, so the leader's profile lists
        // and the destination lists both contain them.
        leaderId = leader("13800000001", "领队", 5);
        // One day entry shared by the log and the route; countryId 1 is the area that
        // destinationListsOpenEachItemPage opens with areaId 1.
        List days = Arrays.asList(map("countryId", 1, "logDate", "2026-11-01", "routeDate", "2027-01-01"));
        ids[0] = id(HttpService.travelPublish(map("_userId", leaderId, "title", TITLES[0], "days", days)));
        // A route needs a departure time and a quota on top of the log's fields.
        ids[1] = id(HttpService.routePublish(map("_userId", leaderId, "title", TITLES[1], "days", days, "departureTime", "2027-01-01", "quota", "10")));
        ids[2] = id(HttpService.footPrintPublish(map("_userId", leaderId, "content", TITLES[2], "countryId", 1)));
        // A bring points at a goods record, so the goods are created first and their id is read
        // from the reply's data map.
        int goods = MapUtils.getInt((Map) data(h -> HttpService.createGoods(1, h, "抹茶", "", Arrays.asList("http://x/a.jpg"))), "id");
        // The bring's values are sent as strings; an end time far ahead keeps the bring open,
        // which the buy-button check in the destination test depends on.
        Map bring = map("_userId", leaderId, "abstractInfo", TITLES[3], "goodsId", "" + goods, "countryId", "1",
                "goodsPrice", "10", "goodsCount", "5", "limitCount", "2", "startTime", "2026-01-01", "endTime", "2099-01-01");
        ids[3] = MapUtils.getInt((Map) data(h -> HttpService.purchasingPublish(1, h, bring)), "id");
        // Clears the app's user with null after publishing, so tests start logged out; the
        // LoginActivity redirects asserted below rely on that.
        MyApplication.refreshUserInfo(app(), null);
    }

    @Test
    public void destinationListsOpenEachItemPage() throws Exception {
        // The area travels as a serializable HashMap in the "data" extra, the same way list rows
        // pass their item to HtmlActivity.
        Map area = map("areaId", 1, "cnAreaName", "日本", "enAreaName", "Japan", "coverImg", "");
        Activity detail = Robolectric.buildActivity(DestinationDetailActivity.class,
                new Intent().putExtra("data", new HashMap(area))).setup().get();
        int[] buttons = {R.id.travel_btn, R.id.follow_btn, R.id.footprint_btn, R.id.purchasing_btn};
        String[] types = {"log", "route", "step", "bring"};
        // Keeps the last detail page built, the bring page for t = 3, whose buttons are clicked
        // after the loop.
        Activity page = null;
        for (int t = 0; t < 4; t++) {
            detail.findViewById(buttons[t]).performClick();
            // started builds the list host this click launched, for t = 0 the travel list of the
            // area.
            AppCompatActivity host = started(detail);
            assertEquals("日本", host.getSupportActionBar().getTitle());
            // The list sits in the fragment in R.id.fragmentContent; openRow returns the intent
            // for the row titled TITLES[t].
            Intent html = openRow(host, list(host.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)), TITLES[t]);
            assertEquals(types[t], html.getStringExtra("type"));
            page = Robolectric.buildActivity(HtmlActivity.class, html).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            // For t = 1 the expected address is apiHost + "/web/tour/route/" + ids[1]: the type
            // string and the item id choose the web page.
            assertEquals(HttpService.apiHost + "/web/tour/" + types[t] + "/" + ids[t], url);
        }
        // the bring has not ended: buy, for a logged-out user through the login; and its footprints
        page.findViewById(R.id.buy_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only what
        // bring_foot_btn starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.bring_foot_btn).performClick();
        assertEquals(ids[3], shadowOf(page).getNextStartedActivity().getIntExtra("bringId", 0));
    }

    @Test
    public void leaderProfileOpensHisFourLists() throws Exception {
        final Activity user = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("userId", leaderId)).setup().get();
        // Waits until the profile has shown the leader's name from the server, so the buttons act
        // on a loaded profile.
        waitFor(() -> "领队".equals(((android.widget.TextView) user.findViewById(R.id.name)).getText().toString()));
        int[] buttons = {R.id.travel_btn, R.id.follow_btn, R.id.footprint_btn, R.id.purchasing_btn};
        for (int t = 0; t < 4; t++) {
            user.findViewById(buttons[t]).performClick();
            // peek leaves the intent queued so started can take and build it on the next line.
            assertEquals(leaderId, shadowOf(user).peekNextStartedActivity().getIntExtra("userId", 0));
            AppCompatActivity host = started(user);
            openRow(host, list(host.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)), TITLES[t]);
        }
    }

    @Test
    public void collectAndUncollectNeedALogin() throws Exception {
        // This intent carries only id and userId, so the page is opened directly instead of
        // through openRow.
        Intent intent = new Intent().putExtra("type", "log").putExtra("data", new HashMap(map("id", ids[0], "userId", leaderId)));
        Activity page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        page.findViewById(R.id.collect_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login(leaderId);
        // A second page is built after the login, since the first one was built while logged out.
        final Activity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        html.findViewById(R.id.collect_btn).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // With isCollect true the travel list shows the user's collected logs; finding TITLES[0]
        // there proves the collect reached the server.
        Activity mine = Robolectric.buildActivity(TravelListActivity.class,
                new Intent().putExtra("userId", leaderId).putExtra("isCollect", true)).setup().get();
        openRow((AppCompatActivity) mine, list(((AppCompatActivity) mine).getSupportFragmentManager().findFragmentById(R.id.fragmentContent)), TITLES[0]);
        // The same button on a collected log uncollects it.
        html.findViewById(R.id.collect_btn).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Asks the server directly, so the check does not depend on what the page shows.
        assertEquals(0, MapUtils.getInt((Map) data(h -> HttpService.isCollection(1, h, 1, ids[0])), "isCollection"));
    }

    @Test
    public void commentShowsInTheCommentList() throws Exception {
        login(leaderId);
        // bottom true opens the page with its comment box, which the send button below uses.
        Intent intent = new Intent().putExtra("type", "step").putExtra("bottom", true)
                .putExtra("data", new HashMap(map("id", ids[2], "userId", leaderId)));
        Activity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        ((EditText) html.findViewById(R.id.comment_edit)).setText("真好看");
        html.findViewById(R.id.send_btn).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        html.findViewById(R.id.comment_list_btn).performClick();
        Intent comments = shadowOf(html).getNextStartedActivity();
        // The comment list gets its type as an int extra, unlike the string "type" given to
        // HtmlActivity.
        assertEquals(2, comments.getIntExtra("type", 0));
        Activity list = Robolectric.buildActivity(CommentListActivity.class, comments).setup().get();
        // AutoLoadRefreshListView wraps the real ListView; its adapter items are maps whose "text"
        // holds the comment.
        final ListView lv = ((AutoLoadRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> find(lv.getAdapter(), "text", "真好看") >= 0);

        // with the server out the list stops its spinner and says why
        HttpService.apiHost = "http://127.0.0.1:1";
        // The same intent as before, now built while every request fails; settle lets the failed
        // request finish before the checks.
        Activity out = Robolectric.buildActivity(CommentListActivity.class, comments).setup().get();
        settle();
        assertEquals(View.GONE, out.findViewById(R.id.progress).getVisibility());
        assertEquals("无法访问", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinedRouteShowsUnderMyAddedFollowTours() throws Exception {
        // A second account, so the leader's route can be joined by someone other than its
        // publisher.
        login("13800000002", "游客");
        Activity mine = Robolectric.buildActivity(MyAddedFollowTourActivity.class).setup().get();
        AutoLoadRefreshListView refresh = (AutoLoadRefreshListView) mine.findViewById(R.id.listView);
        settle(); // the first reply: nothing joined yet
        // The next pull fails on purpose; it must still end its refresh before the list is used
        // again.
        HttpService.apiHost = "http://127.0.0.1:1";
        refresh.refreshFromStart(true); // a pull that meets a network error ends too
        settle();
        // Points requests back at resHost, so the join and the later reloads reach the server.
        HttpService.apiHost = HttpService.resHost;
        Intent intent = new Intent().putExtra("type", "route").putExtra("data", new HashMap(map("id", ids[1], "userId", leaderId)));
        Activity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        // A route page hides the buy button and offers join instead.
        assertEquals(View.GONE, html.findViewById(R.id.buy_btn).getVisibility());
        html.findViewById(R.id.join_btn).performClick();
        waitFor(() -> "参加成功".equals(ShadowToast.getTextOfLatestToast()));
        refresh.refreshFromStart(true); // pulled down: loads the list again
        final ListView lv = refresh.getRefreshableView();
        waitFor(() -> find(lv.getAdapter(), "title", TITLES[1]) >= 0);
        refresh.refreshFromEnd(true); // pulled up: the list has no pages, so the same rows come again
        settle();
        // rows puts ";" after each value, so exactly one row gives TITLES[1] + ";"; a duplicated
        // page would give the title twice.
        assertEquals(TITLES[1] + ";", rows(lv.getAdapter(), "title"));
    }

    @Test
    public void searchFindsPublishedItemsByAWordOfTheTitle() throws Exception {
        AppCompatActivity search = Robolectric.buildActivity(SearchIndexActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("赏枫");
        search.findViewById(R.id.search_btn).performClick();
        // Only TravelFragment is checked for the first word, which matches TITLES[0] alone.
        openRow(search, list(fragment(search, TravelFragment.class)), TITLES[0]);
        settle(); // the other lists' replies to the first search come before the second search
        ((EditText) search.findViewById(R.id.search_edit)).setText("跟团");
        search.findViewById(R.id.search_btn).performClick();
        openRow(search, list(fragment(search, FollowTourFragment.class)), TITLES[1]);

        AppCompatActivity goods = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ((EditText) goods.findViewById(R.id.search_edit)).setText("抹茶");
        goods.findViewById(R.id.search_btn).performClick();
        // Runs posted main-thread work so the goods search's list fragment is in place before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The goods are searched by the goods name while the row is found by the bring's title,
        // TITLES[3].
        openRow(goods, list(goods.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)), TITLES[3]);
    }

    /** A search stays filtered when pulled down and paged; a second search before the list is built is kept. */
    @Test
    public void searchedListsStayFilteredAndASecondSearchIsKept() throws Exception {
        List days = Arrays.asList(map("countryId", 1, "logDate", "2026-11-01", "routeDate", "2027-01-01"));
        // Eleven logs and routes titled 大阪1 to 大阪11 plus one titled 东京12, which a 大阪 search must
        // never return.
        for (int i = 1; i <= 12; i++) {
            String title = (i < 12 ? "大阪" : "东京") + i;
            id(HttpService.travelPublish(map("_userId", leaderId, "title", title, "days", days)));
            id(HttpService.routePublish(map("_userId", leaderId, "title", title, "days", days, "departureTime", "2027-01-01", "quota", "10")));
        }
        AppCompatActivity search = Robolectric.buildActivity(SearchIndexActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("大阪");
        search.findViewById(R.id.search_btn).performClick();
        settle();
        // Both fragments get the same check: a pull down and then a page up must keep the search
        // word.
        for (Class<? extends Fragment> type : Arrays.asList(TravelFragment.class, FollowTourFragment.class)) {
            Fragment fragment = fragment(search, type);
            AutoLoadRefreshListView pull = (AutoLoadRefreshListView) fragment.getView().findViewById(R.id.listView);
            pull.refreshFromStart(true);
            settle();
            pull.refreshFromEnd(true);
            settle();
            // Newest first, each 大阪 row exactly once and no 东京12: the filter survived both the
            // refresh and the paging, with no rows lost or repeated.
            assertEquals("大阪11;大阪10;大阪9;大阪8;大阪7;大阪6;大阪5;大阪4;大阪3;大阪2;大阪1;", rows(list(fragment).getAdapter(), "title"));
        }

        AppCompatActivity goods = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        ((EditText) goods.findViewById(R.id.search_edit)).setText("面霜");
        // The second search follows at once, before the first one's list is built; only the later
        // word may win.
        goods.findViewById(R.id.search_btn).performClick();
        ((EditText) goods.findViewById(R.id.search_edit)).setText("抹茶");
        goods.findViewById(R.id.search_btn).performClick();
        settle();
        Fragment brings = goods.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        ((AutoLoadRefreshListView) brings.getView().findViewById(R.id.listView)).refreshFromStart(true);
        settle();
        assertEquals(TITLES[3] + ";", rows(list(brings).getAdapter(), "title"));
    }

    /** Waits for the row with this title, clicks it and returns the detail page it starts. */
    private static Intent openRow(Activity host, final ListView lv, final String title) throws Exception {
        // find treats a null adapter as no match, so the wait also covers a list that is not built
        // yet.
        waitFor(() -> find(lv.getAdapter(), "title", title) >= 0);
        // Builds the row's view from the adapter and clicks that view; its click handler starts
        // the detail page.
        lv.getAdapter().getView(find(lv.getAdapter(), "title", title), null, lv).performClick();
        Intent html = shadowOf(host).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        // The row's item is passed whole in "data", so its title must equal the one searched for.
        assertEquals(title, MapUtils.getString((Map) html.getSerializableExtra("data"), "title"));
        return html;
    }

    /**
     * Returns the first position whose item is a Map with the given key equal to value, and -1
     * when nothing matches; items that are not maps are skipped, and value must not be null.
     */
    private static int find(ListAdapter adapter, String key, String value) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Map && value.equals(MapUtils.getString((Map) item, key))) {
                return i;
            }
        }
        return -1;
    }

    /** Builds the activity that this one started last. */
    private static AppCompatActivity started(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Finds the class by the name in the intent's component; the cast is unchecked.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // Cast to AppCompatActivity, so this helper only fits hosts that extend it, which the
        // tests need for the action bar and the fragment manager.
        return (AppCompatActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void login(int userId) throws Exception {
        // Fetches the user's details from the server and installs them as the current user.
        MyApplication.refreshUserInfo(app(), (Map) data(h -> HttpService.userDetail(1, h, userId)));
    }

    /**
     * Arguments come in key/value pairs: map("a", 1, "b", 2) gives {a=1, b=2}. Keys must be
     * Strings, a repeated key keeps its last value, and an odd count throws on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The id in the reply of a publish that the upload services send. */
    private static int id(HttpResult result) {
        JsonResult json = (JsonResult) result.getResult();
        // The server's message becomes the failure text, so a rejected publish says why.
        assertTrue(json.getMsg(), json.isSuccess());
        return MapUtils.getInt((Map) json.getData(), "id");
    }
}
