/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.weixin.view.WXCallbackActivity), which is not served
 * here: the screen WeChat returns to after a share or sign-in. No WeChat answers here, so it just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
