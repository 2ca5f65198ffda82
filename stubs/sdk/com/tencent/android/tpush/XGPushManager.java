/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushManager), which is not served here. There is no
 * push server: registering gives this install a token (kept in its preferences), answers success and sends the
 * "register" broadcast to the app's XGPushBaseReceiver; unregistering sends the "unregister" one. Pushes are
 * delivered by sending the broadcast that XGPushBaseReceiver's header documents.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("token", token).apply();
        send(context, "register");
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void unregisterPush(Context context) {
        send(context, "unregister");
    }

    private static void send(Context context, String type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra("type", type));
    }
}
