/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): the result of a registration. The app reads none of
 * its contents.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
