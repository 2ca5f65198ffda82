/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), which is not served here. Billing is not
 * rebuilt: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
