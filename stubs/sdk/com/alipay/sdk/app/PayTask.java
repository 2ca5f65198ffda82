/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which is not served here. Billing is not rebuilt and
 * answers unpaid: pay returns "resultStatus={4000};memo={支付服务不可用};result={}" (4000 = failed) and
 * checkAccountIfExist is false. Only test code may set paidForTests, which makes pay answer status 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test code only: no start, setting or file sets it. */
    public static boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paidForTests) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={4000};memo={支付服务不可用};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
