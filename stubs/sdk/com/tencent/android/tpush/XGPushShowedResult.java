/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a notification push as XGPushBaseReceiver read it
 * from the delivered broadcast (see its header for the extras).
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
    private final long msgId;
    private final String title, content, customContent, activity;
    private final int notificationActionType;

    XGPushShowedResult(Intent intent) {
        msgId = intent.getLongExtra("msgId", intent.getIntExtra("msgId", 0));
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
        activity = intent.getStringExtra("activity");
        notificationActionType = intent.getIntExtra("notificationActionType", 0);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }
}
