/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.media.UMImage), which is not served here: the image of
 * a share, by URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
