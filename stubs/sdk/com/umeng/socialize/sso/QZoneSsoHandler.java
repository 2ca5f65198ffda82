/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.sso.QZoneSsoHandler), which is not served here: QQ Zone
 * on the share panel.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    @Override
    protected SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}
