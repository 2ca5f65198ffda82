/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq), which is not served here: the fields of a
 * pay request, as the app fills them from the server's reply.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
