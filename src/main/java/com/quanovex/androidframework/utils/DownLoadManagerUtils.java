package com.quanovex.androidframework.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 下载管理类
 */
public class DownLoadManagerUtils {
    public static void downLoad(Context context, String url, String title) {
        String appName = PackageUtils.getPackageInfo(context).packageName + ".apk";
        String apkdir = SDCardUtils.getApkDirStr(context);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        down.setVisibleInDownloadsUi(true);
        down.setTitle(title);

        // 新系统只接受标准公共目录：放在下载目录下的同名子目录
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkdir + "/" + appName);
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkdir + "/" + appName);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        downloadManager.enqueue(down);
    }
}
