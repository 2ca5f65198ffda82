/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served here: the platforms of the share
 * panel (one set for the app). The handlers' addToSocialSDK adds theirs; removePlatform takes them out.
 */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();
    private final Set<SHARE_MEDIA> platforms = new LinkedHashSet<>();

    public static SocializeConfig getSocialConfig() {
        return config;
    }

    public void addPlatform(SHARE_MEDIA platform) {
        platforms.add(platform);
    }

    public void removePlatform(SHARE_MEDIA... remove) {
        platforms.removeAll(Arrays.asList(remove));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<>(platforms);
    }
}
