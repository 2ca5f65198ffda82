/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.media.QZoneShareContent), which is not served here: what
 * a QQ Zone share would post.
 */
package com.umeng.socialize.media;

public class QZoneShareContent {
    private String title, targetUrl, shareContent;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
