package com.quanovex.cloudtour2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.HttpClient;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.PreferencesUtils;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.activity.LocationPoiActivity;
import com.quanovex.cloudtour2.activity.MainActivity;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.StubServer;

/**
 * Base of the tests that run against the stand-in server: the server with a fresh store before each test, and
 * helpers for users, replies (HttpClient posts them to the main looper), screens and results.
 */
public abstract class ServerTests {

    @Before
    public void startServer() throws Exception {
        start();
    }

    /** Lets the requests of this test end, so that no late reply reaches the next one. */
    @After
    public void drainRequests() throws Exception {
        Thread.sleep(50); // a request just handed to a pool thread shows as active only once taken
        for (int i = 0; i < 400 && !requestsDone(); i++) {
            Thread.sleep(25);
        }
    }

    private static boolean requestsDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Runs the main looper until no request is in flight and every reply has been handled. */
    public static void settle() throws Exception {
        // A request handed to an idle pool thread is neither queued nor active until that thread
        // takes it, so the pool has to stay idle, and the looper empty, across a pause.
        do {
            waitFor(ServerTests::requestsDone);
            Thread.sleep(50);
        } while (!requestsDone() || !shadowOf(Looper.getMainLooper()).isIdle());
    }


    public interface Call {
        void send(HttpClient.HttpClientHandler handler);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void start() throws Exception {
        HttpService.apiHost = HttpService.resHost = StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds: replies arrive from HttpClient's thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Sends one HttpService request and returns the reply's data (the reply must succeed). */
    public static Object data(Call call) throws Exception {
        final JsonResult[] reply = new JsonResult[1];
        call.send(new HttpClient.HttpClientHandler() {
            @Override
            public <T> void httpClientSuccess(T t, HttpResult<T> result) {
                reply[0] = (JsonResult) result.getResult();
            }

            @Override
            public <T> void httpClientError(T t, HttpResult<T> result) {
                fail("http error");
            }
        });
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0].getMsg(), reply[0].isSuccess());
        return reply[0].getData();
    }

    /** Registers a phone account and logs it in; returns the user map. */
    public static Map login(String phone, String name) throws Exception {
        Map user = (Map) data(h -> HttpService.register(1, h, phone, "123456", name));
        MyApplication.refreshUserInfo(app(), user);
        return user;
    }

    /** Registers and logs in a user who applies to lead and is approved with these stars; returns the user's id. */
    public static int leader(String phone, String name, int stars) throws Exception {
        int id = MapUtils.getInt(login(phone, name), "userId");
        data(h -> HttpService.leaderApply(1, h, name, "1990-01-01", "男", "", Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), "system"));
        assertTrue(StubServer.approveLeader(id, stars));
        return id;
    }

    /** The current user creates a goods item and a bring of it; returns the bring as the brings feed lists it. */
    public static Map bring() throws Exception {
        return bring("100");
    }

    /** As bring(), at this goods price. */
    public static Map bring(String price) throws Exception {
        String img = HttpService.resHost + "/CloudTourResApi/images/cover.png";
        data(h -> HttpService.createGoods(1, h, "面霜", "日本面霜", Collections.singletonList(img)));
        Map goods = (Map) ((List) data(h -> HttpService.productList(1, h, 1))).get(0);
        Map args = new HashMap();
        args.put("_userId", MyApplication.getUserInfo().getUserId());
        args.put("abstractInfo", "东京代购面霜");
        args.put("countryId", "1");
        args.put("cityId", "101");
        args.put("goodsId", MapUtils.getString(goods, "id"));
        args.put("goodsPrice", price);
        args.put("goodsCount", "10");
        args.put("limitCount", "3");
        args.put("startTime", "2026-01-01");
        args.put("endTime", "2099-01-01");
        data(h -> HttpService.purchasingPublish(1, h, args));
        return (Map) ((List) data(h -> HttpService.purchasingList(1, h, 0, 0, 0, null, false, 1))).get(0);
    }

    /** The current user books one item of the bring; returns the order ({orderId, id}). */
    public static Map order(Map bring) throws Exception {
        return (Map) data(h -> HttpService.bookGoods(1, h, MapUtils.getInt(bring, "userId"), MapUtils.getInt(bring, "id"),
                MapUtils.getString(bring, "title"), MapUtils.getInt(bring, "goodsId"), MapUtils.getString(bring, "goodsName"),
                MapUtils.getString(bring, "goodsMainImg"), 1, 100, "张三", "东京都1号", "13900000000"));
    }

    /** A small picture on the device, as the album picker returns it. */
    public static String image(String name) throws Exception {
        File file = new File(app().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Starts the screen and lets the requests that it sends on start be answered. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The main screen, once the user refresh that it sends 200 ms after start has been answered. */
    public static MainActivity main() throws Exception {
        return mainScreen().get();
    }

    /**
     * As main(), with its controller, for a test that takes it through the background and back. The version was
     * checked today, so no update dialog comes up later, when the clock passes the check's 500 ms.
     */
    public static ActivityController<MainActivity> mainScreen() throws Exception {
        PreferencesUtils.setLong(app(), "time", System.currentTimeMillis());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        return main;
    }

    /** Starts the next screen that was opened (from any screen). */
    public static <T extends Activity> T opened(Class<T> cls) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Hands the result of the finished screen `from` back to `to`, which started it for result. */
    public static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps `button`, which opens the place picker (LocationPoiActivity), and hands back what it returns for a city of 日本. */
    public static void pickCity(Activity activity, View button, int cityId, String cityName) {
        button.performClick();
        Map location = new HashMap();
        location.put("countryId", 1);
        location.put("cityId", cityId);
        location.put("countryName", "日本");
        location.put("cityName", cityName);
        shadowOf(activity).receiveResult(new Intent(activity, LocationPoiActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("location", (Serializable) location));
    }

    /** Runs an upload service, restarting it as it restarts itself, until `done`. */
    public static void runService(Class<? extends Service> cls, Callable<Boolean> done) throws Exception {
        ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
        service.startCommand(0, 1);
        waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedService();
            if (next != null && cls.getName().equals(next.getComponent().getClassName())) {
                service.startCommand(0, 1);
            }
            return done.call();
        });
    }

    /** Clicks the list's first data row (pull-to-refresh lists put a header before it). */
    public static void clickFirstRow(ListView listView) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i) instanceof Map) {
                shadowOf(listView).performItemClick(i);
                return;
            }
        }
        fail("no row");
    }

    /** The view of the adapter's first data row, with its buttons wired as on screen. */
    public static View firstRow(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Map) {
                return adapter.getView(i, null, listView);
            }
        }
        throw new AssertionError("no row");
    }

    /** The list in a list fragment (pull-to-refresh list of id listView). */
    public static ListView list(Fragment fragment) {
        return ((AutoLoadRefreshListView) fragment.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** The attached fragment of that class. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Clicks the button of the dialog on screen. */
    public static void clickDialog(int which) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's rows: the first value of `key` in each. */
    public static String rows(ListAdapter adapter, String key) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Map) {
                out.append(MapUtils.getString((Map) item, key)).append(';');
            }
        }
        return out.toString();
    }

    /** Waits for the next start of an activity of that class; starts of others before it are passed over. */
    public static Intent started(Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
