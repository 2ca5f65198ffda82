/*
 * Checks with Robolectric the push path through the app. A PUSH_MESSAGE broadcast sent to the
 * app's own package must reach its push receiver. The receiver must store the message in
 * XinGeMsgDao and post a notification, and a tap on that notification must start
 * MessageListActivity. The second test calls the receiver's click callback directly with the
 * application context, and the intent it starts must carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.quanovex.cloudtour2.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanovex.androidframework.xinge.dao.XinGeMsgDao;
import com.quanovex.cloudtour2.activity.MessageListActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push delivered while the app runs is stored for the message list, and a tap on its notification opens that list. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void deliveredPushIsStoredAndItsTapOpensTheMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The count is taken before sending, so the check still holds if the store already has
        // rows.
        int before = XinGeMsgDao.getInstance(app).msgCount();
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("msgId", 7L).putExtra("title", "云悠悠").putExtra("content", "领队回复了你的评论"));
        // The broadcast is queued on the main looper; without this idle the receiver has not yet
        // run when the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, XinGeMsgDao.getInstance(app).msgCount());
        // Row 0 is read as the message just sent, so the test relies on findAll putting it first.
        Map row = XinGeMsgDao.getInstance(app).findAll().get(0);
        // The long msgId 7 is stored as the text "7".
        assertEquals("7", row.get("msgId"));
        assertEquals("领队回复了你的评论", row.get("content"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under id 7, the push's msgId. Sending its content intent
        // stands for the user's tap and delivers the "clicked" broadcast.
        shadowOf(manager).getNotification(7).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The push SDK hands the receiver a context that is no activity: the message list opens in a new task. */
    @Test
    public void tapOpensTheMessagesInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        // The second argument is null because the test only checks which screen starts, not what
        // the click carried.
        new XinGeMessageReceiver().onNotificationClicked(app, null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
