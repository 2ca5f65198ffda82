/*
 * Reacts to DownloadManager's completion broadcast. When the finished file's local name equals the
 * app's package name plus .apk, it starts a view intent on the download's uri with the
 * package-archive type, which opens the system installer; any other download is ignored.
 */
package com.quanovex.androidframework.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.quanovex.androidframework.utils.PackageUtils;

/**
 * 版本升级时，下载监听
 */
public class ClientDownReceiver extends BroadcastReceiver {
	public ClientDownReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// -1 is the fallback used when the intent carries no download id.
			if (downId != -1) {
				DownloadManager downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = downloadManager.getUriForDownloadedFile(downId);
				if (uri != null) {
					// since SDK 29 the uri is content://…/<id>: the file name is in the local uri
					Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downId));
					// With no matching row the split yields a single empty segment, which never
					// equals the apk name, so nothing is launched.
					String[] path = (cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : "").split("/");
					cursor.close();
					String appName = PackageUtils.getPackageInfo(context).packageName
							+ ".apk";
					if (appName.equals(path[path.length - 1])) {
						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The installer reads the file through the download's uri, so read access
						// is granted along with the intent.
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.setAction(Intent.ACTION_VIEW);
						i.setDataAndType(uri,
								"application/vnd.android.package-archive");

						context.startActivity(i);
					}
				}
			}
		}
	}
}
