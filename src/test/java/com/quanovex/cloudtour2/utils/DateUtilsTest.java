/*
 * Checks the texts of DateUtils. remainShowTime takes milliseconds and shows only the nonzero
 * days, hours and minutes. calFreshTime takes epoch seconds and gives a relative age, or 尚未刷新 for
 * 0.
 */
package com.quanovex.cloudtour2.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The times the list screens show: a bring's remaining time and a list's last refresh. */
public class DateUtilsTest {

    @Test
    public void remainingTimeLeavesOutZeroParts() {
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, and the seconds are not shown.
        assertEquals("剩余时间1天1小时1分钟", DateUtils.remainShowTime(90061000L));
        assertEquals("剩余时间2小时", DateUtils.remainShowTime(2 * 3600000L + 59000L));
        assertEquals("剩余时间", DateUtils.remainShowTime(30000L));
    }

    @Test
    public void refreshTimeIsReadInSeconds() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("尚未刷新", DateUtils.calFreshTime(0));
        assertEquals("刷新时间:刚刚", DateUtils.calFreshTime(now - 10));
        // 150 seconds is 2.5 minutes, and it shows as 2 minutes, so the fraction is cut off.
        assertEquals("刷新时间:2分钟前", DateUtils.calFreshTime(now - 150));
        assertEquals("刷新时间:3小时前", DateUtils.calFreshTime(now - 3 * 3600 - 5));
    }
}
