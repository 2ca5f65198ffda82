/*
 * Builds per-app folders on external storage at the storage root, then the package name, then a
 * sub-folder, creating them with mkdirs on demand. Most folder getters first check that storage is
 * mounted and return null otherwise; getApkDir and getApkDirStr skip that check. getDirSize totals
 * the bytes of a folder tree.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * SD卡相关的辅助类
 * 
 */
public class SDCardUtils {

	/**
	 * 判断SDCard是否存在
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount reports false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡的根目录
	 * 
	 * @return
	 */
	public static File getSDCardPath() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取app目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppDir(Context context) {
		// Every folder built here sits under a directory named exactly after the package.
		return PackageUtils.getPackageInfo(context).packageName;
	}

	/**
	 * 获取照片存放目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getPhotoDir(Context context) {
		// 判断是否有sd卡
		if (!SDCardUtils.hasSDCard()) {
			return null;
		}

		// 获取sd卡得根目录及app目录
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		// 拼接photo目录
		File photo = new File(sdcardPath, apkName + "/photo");
		if (!photo.exists()) {
			// mkdirs also creates the missing package folder in the same call.
			photo.mkdirs();
		}
		return photo;
	}

	/**
	 * 获取普通图片目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getImageDir(Context context) {
		// 判断是否有sd卡
		if (!SDCardUtils.hasSDCard()) {
			return null;
		}

		// 获取sd卡得根目录及app目录
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		// 拼接image目录
		File photo = new File(sdcardPath, apkName + "/image");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		return photo;
	}

	/**
	 * 获取html缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getHtmDir(Context context) {
		// 判断是否有sd卡
		if (!SDCardUtils.hasSDCard()) {
			return null;
		}

		// 获取sd卡得根目录及app目录
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		// 拼接htm目录
		File photo = new File(sdcardPath, apkName + "/htm");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		return photo;
	}

	/**
	 * 获取icon目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getIconDir(Context context) {
		// 判断是否有sd卡
		if (!SDCardUtils.hasSDCard()) {
			return null;
		}

		// 获取sd卡得根目录及app目录
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		// 拼接icon目录
		File photo = new File(sdcardPath, apkName + "/icon");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		return photo;
	}

	/**
	 * 获取临时目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getTmpDir(Context context) {
		// 判断是否有sd卡
		if (!SDCardUtils.hasSDCard()) {
			return null;
		}

		// 获取sd卡得根目录及app目录
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		// 拼接tmp目录
		File photo = new File(sdcardPath, apkName + "/tmp");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		return photo;
	}

	/**
	 * Recursively sums the sizes of all files below file, reading each size as
	 * FileInputStream.available(), which for a freshly opened file equals its length. A file that
	 * cannot be opened adds 0, and a regular file passed in yields 0 because it lists no children.
	 * Example: a folder holding a 100-byte file and a subfolder with a 50-byte file returns 150.
	 */
	public static long getDirSize(File file) {
		long cache = 0;
		if (file.exists()) {
			File[] list = file.listFiles();
			// a regular file or an unreadable directory lists null
			for (File item : list != null ? list : new File[0]) {
				if (item.isDirectory()) {
					cache += getDirSize(item);
					continue;
				}
				FileInputStream in = null;
				try {
					in = new FileInputStream(item);
					cache += in.available();
				} catch (IOException e) {
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return cache;
	}

	/**
	 * 获取apk下载目录
	 *
	 * @param context
	 * @return
	 */
	public static File getApkDir(Context context) {
		// Unlike the other folder getters apart from getApkDirStr, this path is built without
		// checking the storage state.
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		File photo = new File(sdcardPath, apkName + "/apk");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		return photo;
	}

	/**
	 * 获取apk下载目录,返回路径字符串
	 *
	 * @param context
	 * @return
	 */
	public static String getApkDirStr(Context context) {
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		File photo = new File(sdcardPath, apkName + "/apk");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		// Only the path relative to the storage root is returned, the package name followed by
		// /apk, not an absolute path.
		return apkName + "/apk";
	}



	public static File getMovieDir(Context context){
		// 判断是否有sd卡
		if (!SDCardUtils.hasSDCard()) {
			return null;
		}

		// 获取sd卡得根目录及app目录
		File sdcardPath = SDCardUtils.getSDCardPath();
		String apkName = SDCardUtils.getAppDir(context);
		// 拼接movie目录
		File photo = new File(sdcardPath, apkName + "/movie");
		if (!photo.exists()) {
			photo.mkdirs();
		}
		return photo;
	}
}
