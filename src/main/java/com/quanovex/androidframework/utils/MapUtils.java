/*
 * Reads typed values out of an untyped Map by key, falling back to a default when the key is
 * missing or maps to null. The numeric getters convert Number values with the matching narrowing
 * method and parse anything else from its string form, keeping the default on unparsable text. The
 * one-argument overloads use false, 0, an empty string or null as the default. Map.get is called
 * on the given map, so a null map throws NullPointerException.
 */
package com.quanovex.androidframework.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Map转换工具类
 * 
 * 
 */
public class MapUtils {
	public static boolean getBoolean(Map map, String key) {
		return getBoolean(map, key, false);
	}

	public static boolean getBoolean(Map map, String key, boolean defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Boolean) {
				defaultVal = (Boolean) obj;
			} else {
				// BooleanUtils.toBoolean is true only for true, on or yes ignoring case; any other
				// non-null value gives false, not defaultVal.
				defaultVal = BooleanUtils.toBoolean(obj.toString());
			}
		}
		return defaultVal;
	}

	public static double getDouble(Map map, String key) {
		return getDouble(map, key, 0);
	}

	public static double getDouble(Map map, String key, double defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Number) {
				defaultVal = ((Number) obj).doubleValue();
			} else {
				// For example "2.5" gives 2.5 and "abc" keeps defaultVal.
				defaultVal = NumberUtils.toDouble(obj.toString(), defaultVal);
			}
		}
		return defaultVal;
	}

	public static float getFloat(Map map, String key) {
		return getFloat(map, key, 0);
	}

	public static float getFloat(Map map, String key, float defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Number) {
				defaultVal = ((Number) obj).floatValue();
			} else {
				defaultVal = NumberUtils.toFloat(obj.toString(), defaultVal);
			}
		}
		return defaultVal;
	}

	public static int getInt(Map map, String key) {
		return getInt(map, key, 0);
	}

	public static int getInt(Map map, String key, int defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Number) {
				// intValue truncates, so a Double 3.9 gives 3, and a Long beyond int range wraps.
				defaultVal = ((Number) obj).intValue();
			} else {
				defaultVal = NumberUtils.toInt(obj.toString(), defaultVal);
			}
		}
		return defaultVal;
	}

	public static long getLong(Map map, String key) {
		return getLong(map, key, 0);
	}

	public static long getLong(Map map, String key, long defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Number) {
				defaultVal = ((Number) obj).longValue();
			} else {
				defaultVal = NumberUtils.toLong(obj.toString(), defaultVal);
			}
		}
		return defaultVal;
	}

	public static short getShort(Map map, String key) {
		return getShort(map, key, (short) 0);
	}

	public static short getShort(Map map, String key, short defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Number) {
				// shortValue keeps the low 16 bits: Integer 70000 becomes 70000 - 65536 = 4464.
				defaultVal = ((Number) obj).shortValue();
			} else {
				defaultVal = NumberUtils.toShort(obj.toString(), defaultVal);
			}
		}
		return defaultVal;
	}

	public static String getString(Map map, String key) {
		return getString(map, key, "");
	}

	public static String getString(Map map, String key, String defaultVal) {
		Object obj = map.get(key);
		return obj != null ? obj.toString() : defaultVal;
	}

	public static <T> T get(Map map, String key) {
		return get(map, key, null);
	}

	public static <T> T get(Map map, String key, T defaultVal) {
		// The cast is unchecked, so a value of another type only fails where the caller uses the
		// result as T.
		T obj = (T) map.get(key);
		return obj != null ? obj : defaultVal;
	}

	public static <T> T[] getArray(Map map, String key) {
		return getArray(map, key, null);
	}

	public static <T> T[] getArray(Map map, String key, T[] defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj.getClass().isArray()) {
				defaultVal = (T[]) obj;
			} else {
				// A single non-array value becomes a one-element Object array, for example "a"
				// gives ["a"].
				defaultVal = (T[]) Arrays.asList(obj).toArray();
			}
		}
		return defaultVal;
	}

	public static <T> List<T> getList(Map map, String key) {
		return getList(map, key, null);
	}

	public static <T> List<T> getList(Map map, String key, List<T> defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			final Class<? extends Object> clz = obj.getClass();
			if (clz.isArray()) {
				// 对象数组按元素展开，基本类型数组作为单个元素
				if (obj instanceof Object[]) {
					// Arrays.asList gives a fixed-size list backed by the stored array, so writes
					// through it change that array.
					defaultVal = Arrays.asList((T[]) obj);
				} else {
					defaultVal = (List) Arrays.asList(obj);
				}
			} else if (obj instanceof List<?>) {
				// An existing List is returned as the same instance; other Collections are copied
				// into a new ArrayList in iteration order, and any other type yields defaultVal.
				defaultVal = (List<T>) obj;
			} else if (obj instanceof Collection<?>) {
				List<T> list = new ArrayList<T>();
				list.addAll((Collection<? extends T>) obj);
				defaultVal = list;
			}
		}
		return defaultVal;
	}

	public static Map getMap(Map map, String key) {
		return getMap(map, key, null);
	}

	public static Map getMap(Map map, String key, Map defaultVal) {
		Object obj = map.get(key);
		if (obj != null) {
			if (obj instanceof Map) {
				defaultVal = (Map) obj;
			}
		}
		return defaultVal;
	}
}
