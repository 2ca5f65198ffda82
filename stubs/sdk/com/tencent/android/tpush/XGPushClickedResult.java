/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a tap on (action type 0) or the clearing of
 * (action type 2) a shown notification, as XGPushBaseReceiver read it from the broadcast.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long actionType;

    XGPushClickedResult(long actionType) {
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }
}
