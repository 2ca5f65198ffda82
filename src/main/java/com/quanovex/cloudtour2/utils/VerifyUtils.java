/*
 * Checks for an eleven-digit number that starts with 1 followed by 3 to 9, such as "13800000000";
 * null gives false.
 */
package com.quanovex.cloudtour2.utils;

import java.util.regex.Pattern;

public class VerifyUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为中国大陆手机号码
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
