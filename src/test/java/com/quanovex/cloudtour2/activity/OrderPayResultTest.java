/*
 * Drives OrderDetailActivity's payment reply without a server. pay hands the activity a successful
 * reply whose data is an order string, then waits for a new toast and returns its text. The static
 * PayTask.paidForTests decides the payment outcome; the test runs an unpaid round and then a paid
 * one, and the @After method sets it back to false so no other test starts paid.
 */
package com.quanovex.cloudtour2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.quanovex.androidframework.utils.JsonUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order screen reads the Alipay result string: unpaid stays, paid closes and tells the order lists. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayResultTest {

    @After
    public void unpaid() {
        // The flag is static, so it would otherwise stay set for the tests that follow.
        PayTask.paidForTests = false;
    }

    private static String pay(OrderDetailActivity activity) throws InterruptedException {
        HttpResult result = new HttpResult();
        // The reply's data is a plain order string holding out_trade_no, not a map.
        result.setResult(JsonUtils.parseJson("{\"success\":true,\"data\":\"out_trade_no=\\\"A1\\\"\"}", JsonResult.class));
        // The toast count before paying, so the loop waits for a new toast rather than an old one.
        int shown = ShadowToast.shownToastCount();
        // tag 3701: the server's signed Alipay order; the screen pays on its own thread
        activity.httpClientSuccess(3701, result);
        // At most 250 rounds of 20 ms, about 5 s; each round idles the main looper so a toast
        // posted from the paying thread gets shown. If none comes, the latest toast is returned
        // anyway.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payResultDecidesTheScreen() throws Exception {
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        assertEquals("支付失败", pay(activity));
        assertFalse(activity.isFinishing());

        PayTask.paidForTests = true;
        assertEquals("支付成功", pay(activity));
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the payment notice for the order lists.
        Intent paid = sent.get(sent.size() - 1);
        assertEquals("com.quanovex.cloudtour.PayBroadCast", paid.getAction());
        assertEquals("0", paid.getStringExtra("code"));
    }
}
