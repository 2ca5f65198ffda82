package com.quanovex.cloudtour2.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The payment result string that the pay screens read their status from. */
public class PayResultTest {

    @Test
    public void readsStatusAndResult() {
        PayResult payResult = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&out_trade_no=\"A1;2\"&success=\"true\"}");
        assertEquals("9000", payResult.getResultStatus());
        assertEquals("", payResult.getMemo());
        assertEquals("partner=\"1\"&out_trade_no=\"A1;2\"&success=\"true\"", payResult.getResult());
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
    }
}
