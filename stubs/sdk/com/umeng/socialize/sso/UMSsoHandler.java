/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served here: a platform handler.
 * addToSocialSDK puts its platform on the share panel (SocializeConfig); title and link are kept for the share.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private String title, targetUrl;

    protected abstract SHARE_MEDIA getPlatform();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocialConfig().addPlatform(getPlatform());
    }
}
