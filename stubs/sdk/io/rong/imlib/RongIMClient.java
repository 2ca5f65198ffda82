/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient), which is not served here: the connect callback
 * and its error codes (see io.rong.imkit.RongIM).
 */
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        RC_NET_UNAVAILABLE, UNKNOWN
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
