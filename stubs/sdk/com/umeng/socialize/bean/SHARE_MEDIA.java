/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served here: the share and sign-in
 * platforms, with the names the share panel shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), TENCENT("腾讯微博");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    @Override
    public String toString() {
        return showWord;
    }
}
