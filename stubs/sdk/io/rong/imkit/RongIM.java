/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.RongIM), which is not served here. A host service that is not
 * rebuilt: connect answers success for a token (onSuccess gets the token) and token-incorrect for a blank one;
 * startPrivateChat opens ConversationActivity, a plain local conversation screen titled with the given name.
 * setUserInfoProvider registers the app's provider; the screen asks it for the name when no title is given.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        /** May block (called off the main thread); null when unknown. */
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM instance = new RongIM();
    static UserInfoProvider userInfoProvider;

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.trim().length() == 0) {
            callback.onTokenIncorrect();
        } else {
            callback.onSuccess(token);
        }
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("targetId", targetUserId);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
