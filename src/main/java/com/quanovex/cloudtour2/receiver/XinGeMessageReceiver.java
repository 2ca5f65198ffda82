/*
 * Handles events from the Tencent push SDK. An arrived notification is rebroadcast under an app
 * action, and a tapped notification opens the message list.
 */
package com.quanovex.cloudtour2.receiver;

import android.content.Context;
import android.content.Intent;

import com.quanovex.androidframework.xinge.receiver.XinGeBaseReceiver;
import com.quanovex.cloudtour2.activity.MessageListActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushShowedResult;

public class XinGeMessageReceiver extends XinGeBaseReceiver {

	@Override
	public void onNotificationArrived(Context context, XGPushShowedResult result) {
		super.onNotificationArrived(context, result);
		Intent intent = new Intent();
		// The broadcast carries no extras, so listeners only learn that a message arrived.
		intent.setAction("com.quanovex.cloudtour.msgReceiveBroadCast");
		context.sendBroadcast(intent);
	}

	@Override
	public void onNotificationClicked(Context context, XGPushClickedResult result) {
		Intent intent = new Intent(context,MessageListActivity.class);
		// The receiver's context is no activity, so the list opens in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
