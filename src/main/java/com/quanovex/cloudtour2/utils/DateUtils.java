/*
 * Formats timestamps either by pattern or as relative "time ago" text, and formats a remaining
 * duration, using the device clock and SimpleDateFormat's default locale and time zone.
 * calFreshTime takes epoch seconds; the other methods take milliseconds.
 */
package com.quanovex.cloudtour2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * Durations in milliseconds. calFreshTime and niceTime divide them by 1000 to compare with
	 * seconds.
	 */
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long ONE_WEEK = 604800000L;

	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";

	public static String dateFormat(long date, String pattern){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(date));
	}

	public static String dateFormat(String date, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// The string must be decimal milliseconds, or parseLong throws NumberFormatException.
		return sdf.format(new Date(Long.parseLong(date)));
	}

	public static String calFreshTime(long time){
		if(time <= 0){
			return "尚未刷新";
		}
		String nicetime;
		Date date = new Date();
		long dateL = date.getTime();
		// Converts now to seconds to match the argument's unit. A future time gives a negative
		// diff and lands in the first branch.
		dateL = dateL / 1000;

		long diff = dateL - time;

		if(diff < 60L){//小于1分钟
			nicetime = "刷新时间:刚刚";
		}else if(diff < ONE_HOUR / 1000){
			// Whole units are truncated. Examples: diff 125 shows 2 minutes, 7200 shows 2 hours,
			// and 86400 or more shows the yyyy-MM-dd date.
			nicetime = String.format("刷新时间:%s分钟前", diff /60);
		}else if(diff < ONE_DAY / 1000){
			nicetime = String.format("刷新时间:%s小时前", diff /3600);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateText = sdf.format(new Date(time * 1000));
			nicetime = String.format("刷新时间:%s", dateText);
		}
		return nicetime;
	}

	public static String niceTime(long time){
		if(time <= 0){
			return "";
		}
		String nicetime;
		Date date = new Date();
		long dateL = date.getTime();

		long diff = (dateL - time) / 1000;

		if(diff < 60L){//小于1分钟
			nicetime = "刚刚";
		}else if(diff < ONE_HOUR / 1000){
			nicetime = String.format("%s分钟前", diff /60);
		}else if(diff < ONE_DAY / 1000){
			nicetime = String.format("%s小时前", diff /3600);
		}else if(diff < 31536000L){
			nicetime = String.format("%s天前", diff / (ONE_DAY / 1000));
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateText = sdf.format(new Date(time));
			nicetime = String.format("%s", dateText);
		}

		return nicetime;
	}

    public static String getGoodShowTime(long record) {
        if (record <= 0) {
            return "";
        }

        String nicetime;
        long elapsed = new Date().getTime()
                - record;

        if (elapsed < DateUtils.ONE_MINUTE) {
            long seconds = DateUtils.toSeconds(elapsed);
            // Under one second, or a future time, is shown as 1. For example, 30500 ms shows 30.
            nicetime = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        } else if (elapsed < DateUtils.ONE_MINUTE * 45) {
            long minutes = DateUtils.toMinutes(elapsed);
            nicetime = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        } else if (elapsed < DateUtils.ONE_HOUR * 24) {
            long hours = DateUtils.toHours(elapsed);
            nicetime = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        } else if(elapsed < ONE_HOUR * 48){
            nicetime = "昨天";
        } else if(elapsed < ONE_HOUR * 72){
            nicetime = "前天";
        } else{
            nicetime = dateFormat(record, "yyyy-MM-dd");
        }

        return nicetime;
    }

    /**
     * Splits a duration in milliseconds and omits zero parts. Example: 90000000 gives 1 day, 25 -
     * 24 = 1 hour and 0 minutes, so only the day and hour appear. Under a minute only the prefix
     * remains.
     */
    public static String remainShowTime(long time){
        long days = time / ONE_DAY;
        long hours = time / ONE_HOUR - days * 24;
        long mins = time / ONE_MINUTE - days * 24 * 60 - hours * 60;

        StringBuilder pattern = new StringBuilder();
        pattern.append("剩余时间");
        if(days > 0){
            pattern.append(days + "天");
        }
        if(hours > 0){
            pattern.append(hours + "小时");
        }
        if(mins > 0){
            pattern.append(mins + "分钟");
        }
        return pattern.toString();
    }

	/**
	 * Each helper truncates toward zero.
	 */
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(long date) {
		return toMonths(date) / 365L;
	}

}
