/*
 * Thin static wrappers that look up strings, integers and bitmaps by resource id through the given
 * Context's Resources.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 资源管理类
 * 
 *
 */
public class ResourcesUtils {
	private static Resources getResources(Context context) {
		return context.getResources();
	}

	public static String getString(Context context, int id) {
		return getResources(context).getString(id);
	}

	public static int getInteger(Context context, int id) {
		return getResources(context).getInteger(id);
	}
	
	public static Bitmap getBitmap(Context context,int id){
		// decodeResource returns null when the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(getResources(context),id);
	}
}
