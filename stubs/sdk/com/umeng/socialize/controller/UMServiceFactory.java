/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMServiceFactory), which is not served here:
 * gives the share and sign-in service (see UMSocialService).
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
