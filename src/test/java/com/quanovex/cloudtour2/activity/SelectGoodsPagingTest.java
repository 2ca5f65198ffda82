/*
 * Checks paging in SelectGoodsActivity's AutoLoadRefreshListView against the API host. Twelve
 * products are created with direct HTTP posts; the first page shows 10 rows, idle scroll states at
 * the end append the other 2, and a pull down at the top reloads page 1 alone. Each step waits on
 * the adapter count, and the looper is idled by hand after selections and touches.
 */
package com.quanovex.cloudtour2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.config.HttpService;
import com.quanovex.cloudtour2.widget.AutoLoadRefreshListView;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list screen pages through the pull-to-refresh list: page 1, the next page when scrolling stops at the end, page 1 again on a pull down. */
@RunWith(RobolectricTestRunner.class)
public class SelectGoodsPagingTest extends ServerTests {

    /**
     * Sends the key/value pairs as one JSON object to the named API and returns the data field of
     * the reply as a Map. Keys must be Strings, and an odd number of arguments throws on the
     * missing value.
     */
    private static Map post(String api, Object... keyValues) throws Exception {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(HttpService.apiHost + "/cloudApi/_api/" + api).openConnection();
        // With output enabled, HttpURLConnection sends a POST; the body stream is closed before
        // the reply is read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes("UTF-8"));
        }
        return (Map) new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), Map.class).get("data");
    }

    /**
     * Waits until the adapter count equals count exactly, not merely reaches it.
     */
    private static void rows(final ListView list, final int count) throws Exception {
        ServerTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void pagesAndRefreshes() throws Exception {
        // Twelve products are 10 for page 1 plus 2 for page 2, all owned by the registered user.
        Object userId = post("user_register", "phone", "13800000001", "password", "pw").get("id");
        for (int i = 1; i <= 12; i++) post("addProduct", "_userId", userId, "cnName", "商品" + i, "goodsImg", Arrays.asList("cover.png"));

        SelectGoodsActivity activity = Robolectric.buildActivity(SelectGoodsActivity.class).setup().get();
        AutoLoadRefreshListView view = (AutoLoadRefreshListView) activity.findViewById(R.id.listView);
        ListView list = view.getRefreshableView();
        rows(list, 10);

        // scrolling stops twice with the last row in sight: one request for the next page, appended
        list.setSelection(9);
        // Idling lets the selection of row 9, the last of page 1, take effect before the scroll
        // listener is called by hand.
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rows(list, 12);
        // The pause and the idle give any second request time to arrive; the count must still be
        // 12.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getCount());

        // a pull down at the top loads page 1 again
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger moves down from y 10 to y 300 in 30-pixel steps and lifts at 300, pulling the
        // list down from the top; afterwards only page 1 is shown, 10 rows.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 300; y += 30) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 300, 0));
        rows(list, 10);
    }
}
