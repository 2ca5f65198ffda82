package com.quanovex.androidframework.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;

/**
 * Json的转换
 * 
 */
public class JsonUtils {
	/**
	 * 将对象转换为json
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		if (object == null) {
			return null;
		} else {
			Gson gson = new Gson();
			return gson.toJson(object);
		}

	}

	/**
	 * json转换为对象
	 * 
	 * @param <T>
	 * 
	 * @param src
	 * @param clz
	 * @return
	 */
	public static <T> T parseJson(String src, Class<T> clz) {
		if (StringUtils.isBlank(src)) {
			return null;
		} else {
			Gson gson = new Gson();
			return gson.fromJson(src, clz);
		}

	}

	/**
	 * 转换泛型的json
	 * 
	 * @param <T>
	 * 
	 * @param src
	 * @param typeOfT
	 * @return
	 */
	public static <T> T parseJson(String src, Type typeOfT) {
		if (StringUtils.isBlank(src)) {
			return null;
		} else {
			Gson gson = new Gson();
			return gson.fromJson(src, typeOfT);
		}

	}
}
