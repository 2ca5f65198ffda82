/*
 * Tests the 我的 tab of the main screen and the screens it opens. Each test logs in through the
 * ServerTests helpers, and may prepare server data with HttpService or StubServer. It then
 * switches the main screen to the tab, clicks a button there and builds the activity that the
 * click started. Results are checked by waiting on list rows, toasts or view visibility. Helpers
 * find the first ListView in a view tree, find a pager page by its fragment class and confirm the
 * latest alert dialog. Some tests point HttpService.apiHost at an unreachable host to exercise the
 * failure paths.
 */
package com.quanovex.cloudtour2.activity;

import static com.quanovex.cloudtour2.ServerTests.started;
import static com.quanovex.cloudtour2.ServerTests.waitFor;
import static com.quanovex.cloudtour2.ServerTests.data;
import static com.quanovex.cloudtour2.ServerTests.login;
import static com.quanovex.cloudtour2.ServerTests.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.androidframework.activity.PhotoAlbumActivity;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.xinge.dao.XinGeMsgDao;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.fragment.FollowTourCommentFragment;
import com.quanovex.cloudtour2.fragment.FootprintCommentFragment;
import com.quanovex.cloudtour2.fragment.NoPayFragment;
import com.quanovex.cloudtour2.fragment.PurchasingCommentFragment;
import com.quanovex.cloudtour2.fragment.TravelCommentFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The 我的 tab and the screens it opens, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends ServerTests {

    /**
     * The Robolectric application, used to send broadcasts and to reach the local message store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen on its 我的 tab; returns the tab's view. */
    private View userCenter() throws Exception {
        // main() comes from ServerTests.
        MainActivity main = main();
        main.getTabHost().setCurrentTabByTag("我的");
        // Idling lets the tab's fragment attach, so that it can then be found by its tag.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    /**
     * A click only records the intent it starts; started(cls) fetches that intent, and setup()
     * runs the activity through create, start and resume.
     */
    private <T extends Activity> T open(View center, int id, Class<T> cls) throws Exception {
        center.findViewById(id).performClick();
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree that returns the first ListView in child order, or null
     * if there is none.
     */
    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Rows of the first ListView anywhere in the activity's window.
     */
    private static String rowsOf(Activity activity, String key) {
        return rows(listView(activity.getWindow().getDecorView()).getAdapter(), key);
    }

    /** The view of the pager's page that is a fragment of that class. */
    private static View page(android.support.v4.app.FragmentActivity activity, Class<?> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(cls + " not shown");
    }

    /**
     * Clicks the positive button of the latest alert dialog, then idles so that its handler and
     * any follow-up work run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The current user publishes a footprint; returns its id. */
    private static int footprint(String content) {
        Map map = new HashMap();
        map.put("_userId", MyApplication.getUserInfo().getUserId());
        map.put("content", content);
        map.put("contentImage", Collections.emptyList());
        map.put("countryId", 1);
        map.put("cityId", 101);
        Map data = (Map) ((JsonResult) HttpService.footPrintPublish(map).getResult()).getData();
        return MapUtils.getInt(data, "id");
    }

    @Test
    public void tabShowsTheUserAndChangesOnLogOut() throws Exception {
        login("13900000001", "阿黄");
        View center = userCenter();
        assertEquals("阿黄", text(center, R.id.user_name));
        assertEquals(View.GONE, center.findViewById(R.id.login_layout).getVisibility());

        SettingActivity setting = open(center, R.id.setting_btn, SettingActivity.class);
        setting.findViewById(R.id.loginOutBtn).performClick();
        confirm();
        assertEquals(View.VISIBLE, center.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.mine_layout).getVisibility());
        center.findViewById(R.id.login_btn).performClick();
        // The login button must start the login screen.
        started(LoginActivity.class);
    }

    @Test
    public void editTheHeadPicture() throws Exception {
        Map user = login("13900000002", "阿白");
        UserInfoActivity info = open(userCenter(), R.id.user_layout, UserInfoActivity.class);
        info.findViewById(R.id.user_head).performClick();
        shadowOf(info).receiveResult(started(PhotoAlbumActivity.class), Activity.RESULT_CANCELED, null);
        // A cancelled pick must show no toast.
        ServerTests.settle(); // picking cancelled: nothing is uploaded
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.user_head).performClick();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(ServerTests.image("head")));
        shadowOf(info).receiveResult(started(PhotoAlbumActivity.class), Activity.RESULT_OK, new Intent().putExtra("imageList", picked));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        String head = MyApplication.getUserInfo().getHeadPath();
        assertTrue(head.startsWith(HttpService.resHost));
        Map detail = (Map) data(h -> HttpService.userDetail(1, h, MapUtils.getInt(user, "userId")));
        assertEquals(head, MapUtils.getString(detail, "headPath"));
    }

    @Test
    public void settingsCheckTheVersion() throws Exception {
        SettingActivity setting = open(userCenter(), R.id.setting_btn, SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.loginOutBtn).getVisibility());
        setting.findViewById(R.id.versionView).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("升级提示：最新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Left before the server answers, the settings screen shows no update dialog. */
    @Test
    public void settingsLeftBeforeTheVersionAnswer() throws Exception {
        // Leaving through home right after the click means no dialog may appear once the answer
        // comes.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.versionView).performClick();
        shadowOf(setting).clickMenuItem(android.R.id.home);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void myPublishedAndCollectedFootprints() throws Exception {
        login("13900000003", "阿蓝");
        int theirs = footprint("京都的红叶");
        login("13900000004", "阿绿");
        footprint("东京塔夜景");
        // The second user collects the first user's footprint.
        data(h -> HttpService.collect(1, h, 2, theirs));
        View center = userCenter();

        MyFootprintListActivity mine = open(center, R.id.my_foot_btn, MyFootprintListActivity.class);
        waitFor(() -> rowsOf(mine, "content").equals("东京塔夜景;"));
        ListView list = listView(mine.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only rows whose item is a Map are long-clicked, which skips any item that is not a
            // footprint.
            if (list.getAdapter().getItem(i) instanceof Map) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
            }
        }
        confirm();
        waitFor(() -> rowsOf(mine, "content").isEmpty());

        MyFootprintListActivity collected = open(center, R.id.collect_foot_btn, MyFootprintListActivity.class);
        waitFor(() -> rowsOf(collected, "content").equals("京都的红叶;"));
    }

    @Test
    public void myOrders() throws Exception {
        login("13900000005", "领队阿紫");
        Map bring = ServerTests.bring();
        login("13900000006", "阿橙");
        ServerTests.order(bring);

        BookedPurchasingActivity orders = open(userCenter(), R.id.order_btn, BookedPurchasingActivity.class);
        View noPay = page(orders, NoPayFragment.class);
        waitFor(() -> rows(listView(noPay).getAdapter(), "goodsName").equals("面霜;"));
    }

    @Test
    public void myMessagesAfterAPush() throws Exception {
        login("13900000007", "阿青");
        int step = footprint("首尔的街头");
        Map me = login("13900000008", "阿紫");
        // The server queues a message for this user.
        StubServer.pushMessage(MapUtils.getInt(me, "userId"), 2, step, "阿青发布了新足迹");
        View center = userCenter();

        // The expected badge is the stored message count plus one for the broadcast that follows.
        int count = XinGeMsgDao.getInstance(app).msgCount() + 1;
        // The broadcast has the push library's message action and is limited to this package.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("msgId", 9L).putExtra("title", "云悠悠").putExtra("content", "阿青发布了新足迹"));
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(count), text(center, R.id.msg_count));

        MessageListActivity messages = open(center, R.id.message_btn, MessageListActivity.class);
        // Opening the messages screen clears the badge text to an empty string.
        assertEquals("", text(center, R.id.msg_count));
        waitFor(() -> rowsOf(messages, "content").equals("阿青发布了新足迹;"));
    }

    @Test
    public void myCommentsAfterCommenting() throws Exception {
        // Another user comments on this user's footprint, and the comment then appears on page 1
        // of the comments screen.
        Map me = login("13900000009", "阿灰");
        int step = footprint("曼谷的寺庙");
        login("13900000010", "阿粉");
        data(h -> HttpService.commentAdd(1, h, MapUtils.getInt(me, "userId"), step, 2, "拍得真好"));
        // The commented user is made current again before the tab opens.
        MyApplication.refreshUserInfo(app, me);

        MyCommentActivity comments = open(userCenter(), R.id.comment_btn, MyCommentActivity.class);
        ((ViewPager) comments.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View footprintComments = page(comments, FootprintCommentFragment.class);
        waitFor(() -> rows(listView(footprintComments).getAdapter(), "text").equals("拍得真好;"));
    }

    /** With the server out, each comment page stops its spinner and says why. */
    @Test
    public void myCommentsSayWhenTheServerIsOut() throws Exception {
        login("13900000013", "阿铜");
        HttpService.apiHost = "http://127.0.0.1:1";
        MyCommentActivity comments = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        // Pages in pager order, index 0 to 3, so setCurrentItem(i) shows pages[i].
        Class[] pages = {TravelCommentFragment.class, FootprintCommentFragment.class, FollowTourCommentFragment.class, PurchasingCommentFragment.class};
        for (int i = 0; i < pages.length; i++) {
            ((ViewPager) comments.findViewById(R.id.pager)).setCurrentItem(i);
            ServerTests.settle();
            assertEquals(View.GONE, page(comments, pages[i]).findViewById(R.id.progress).getVisibility());
        }
        // Each page shows one failure toast, so four in total, the last reading "无法访问".
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("无法访问", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myFansAfterAnotherUserFollowsMe() throws Exception {
        Map me = login("13900000011", "阿金");
        login("13900000012", "阿银");
        data(h -> HttpService.addCare(1, h, MapUtils.getInt(me, "userId")));
        MyApplication.refreshUserInfo(app, me);

        FansListActivity fans = open(userCenter(), R.id.fans_btn, FansListActivity.class);
        // The fans screen receives this user's id as its "userId" extra.
        assertEquals(MapUtils.getInt(me, "userId"), fans.getIntent().getIntExtra("userId", 0));
        waitFor(() -> rowsOf(fans, "name").equals("阿银;"));
        assertFalse(fans.isFinishing());
    }
}
