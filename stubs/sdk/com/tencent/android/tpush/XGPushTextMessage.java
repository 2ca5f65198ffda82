/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a message without a notification. The app reads none
 * of its contents.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
