/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService), which is not served here.
 * Share and sign-in services are not rebuilt: openShare shows a plain panel of the platforms the handlers added,
 * and picking one answers that the platform is not available. Third-party sign-in:
 * doOauthVerify(Context, SHARE_MEDIA, UMAuthListener) calls onStart and then onError (platform not available);
 * getPlatformInfo(Context, SHARE_MEDIA, UMDataListener) calls onStart and then onComplete(-1, null).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private String appWebSite, shareContent;
    private UMImage shareImage;
    private QZoneShareContent shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocialConfig();
    }

    public void setShareMedia(QZoneShareContent media) {
        shareMedia = media;
    }

    public void setAppWebSite(String url) {
        appWebSite = url;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public void openShare(final Activity activity, boolean forceShowPanel) {
        final SHARE_MEDIA[] platforms = getConfig().getPlatforms().toArray(new SHARE_MEDIA[0]);
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].toString();
        }
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(activity, platforms[which] + "不可用", Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton("取消", null).show();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException(platform + "不可用"), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        listener.onStart();
        listener.onComplete(-1, null);
    }
}
