/*
 * Adapter over the push SDK's XGPushBaseReceiver that seals each SDK callback with a final
 * override and forwards it to an empty hook that subclasses may override. Result codes become a
 * boolean that is true only for error code 0. Click results are split into clicked and cleared
 * hooks by action type. Each shown notification is written to XinGeMsgDao before its hook runs.
 */
package com.quanovex.androidframework.xinge.receiver;

import android.content.Context;

import com.quanovex.androidframework.xinge.dao.XinGeMsgDao;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public abstract class XinGeBaseReceiver extends XGPushBaseReceiver {

    @Override
    public final void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // Any non-zero code, whatever its value, reaches the hook as isOk false; the same mapping
        // is used for unregister, set-tag and delete-tag results.
        if (errorCode == 0) {
            onRegister(context, xgPushRegisterResult, true);
            return;
        }
        onRegister(context, xgPushRegisterResult, false);
    }

    @Override
    public final void onUnregisterResult(Context context, int errorCode) {
        if (errorCode == 0) {
            onUnRegister(context, true);
            return;
        }
        onUnRegister(context, false);
    }

    @Override
    public final void onSetTagResult(Context context, int errorCode, String tagName) {
        if (errorCode == 0) {
            onSetTag(context, tagName, true);
            return;
        }
        onSetTag(context, tagName, false);
    }

    @Override
    public final void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (errorCode == 0) {
            onDeleteTag(context, tagName, true);
            return;
        }
        onDeleteTag(context, tagName, false);
    }

    @Override
    public final void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        onTextMessageArrived(context, xgPushTextMessage);
    }

    @Override
    public final void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // A null result, or an action type other than 0 or 2, reaches no hook.
        if (xgPushClickedResult != null) {
            // action type 0: clicked, 2: cleared
            if (xgPushClickedResult.getActionType() == 0L) {
                onNotificationClicked(context, xgPushClickedResult);
            } else if (xgPushClickedResult.getActionType() == 2L) {
                onNotificationCleaned(context, xgPushClickedResult);
            }
        }
    }

    @Override
    public final void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (xgPushShowedResult != null) {
            // A storage failure is only printed, so onNotificationArrived still runs even when the
            // row was not saved.
            try {
                XinGeMsgDao.getInstance(context).save(xgPushShowedResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onNotificationArrived(context, xgPushShowedResult);
        }
    }

    /**
     * The hooks do nothing by default, so a subclass overrides only the events it needs.
     */
    public void onRegister(Context context, XGPushRegisterResult xgPushRegisterResult, boolean isOk) {
    }

    public void onUnRegister(Context context, boolean isOk) {

    }

    public void onSetTag(Context context, String tagName, boolean isOk) {

    }

    public void onDeleteTag(Context context, String tagName, boolean isOk) {

    }

    public void onTextMessageArrived(Context context, XGPushTextMessage message) {

    }

    public void onNotificationArrived(Context context, XGPushShowedResult result) {

    }

    public void onNotificationClicked(Context context, XGPushClickedResult result) {

    }

    public void onNotificationCleaned(Context context, XGPushClickedResult result) {

    }

}
