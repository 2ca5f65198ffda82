/*
 * Stand-in for the XG push SDK's receiver (com.tencent.android.tpush), which is not served here.
 * A push reaches the app as a broadcast to its own package with the action ACTION
 * ("com.tencent.android.tpush.action.PUSH_MESSAGE", the action the manifest gives the receiver) and these extras:
 *   "type"        String: absent or "notification" = a notification push, "clicked" = the user tapped or cleared
 *                 one, "text" = a message without a notification, "register", "unregister", "setTag", "deleteTag"
 *   "msgId"       long (an int is read too), "title", "content", "customContent", "activity" String,
 *   "notificationActionType" int                  (notification, clicked and text)
 *   "actionType"  int: 0 = clicked (the default), 2 = cleared                       (clicked)
 *   "errCode"     int, 0 = success (the default); "tagName" String                  (register, unregister, tags)
 * A notification push is shown in the status bar and passed to onNotifactionShowedResult; tapping it sends the
 * same broadcast with "type" = "clicked", which reaches onNotifactionClickedResult. A run or a test delivers a
 * push by sending the broadcast; XGPushManager sends the register and unregister ones.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screens started from a push have no activity below them.
        Context ctx = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public void startActivity(Intent start) {
                super.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        String type = intent.getStringExtra("type");
        int code = intent.getIntExtra("errCode", 0);
        String tagName = intent.getStringExtra("tagName");
        if ("register".equals(type)) {
            onRegisterResult(ctx, code, new XGPushRegisterResult());
        } else if ("unregister".equals(type)) {
            onUnregisterResult(ctx, code);
        } else if ("setTag".equals(type)) {
            onSetTagResult(ctx, code, tagName);
        } else if ("deleteTag".equals(type)) {
            onDeleteTagResult(ctx, code, tagName);
        } else if ("text".equals(type)) {
            onTextMessage(ctx, new XGPushTextMessage());
        } else if ("clicked".equals(type)) {
            onNotifactionClickedResult(ctx, new XGPushClickedResult(intent.getIntExtra("actionType", 0)));
        } else {
            XGPushShowedResult result = new XGPushShowedResult(intent);
            showNotification(context, intent, result);
            onNotifactionShowedResult(ctx, result);
        }
    }

    private void showNotification(Context context, Intent intent, XGPushShowedResult result) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = new Intent(intent).setClass(context, getClass()).putExtra("type", "clicked");
        PendingIntent pending = PendingIntent.getBroadcast(context, (int) result.getMsgId(), click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("xg_push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "xg_push");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(result.getTitle())
                .setContentText(result.getContent()).setContentIntent(pending).setAutoCancel(true);
        manager.notify((int) result.getMsgId(), builder.build());
    }
}
