package com.quanovex.cloudtour2.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信确认登录的界面，使用友盟的会自动处理，无需手动再进行处理
 */
public class WXEntryActivity extends WXCallbackActivity
{
}
