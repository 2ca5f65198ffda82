/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served here: the error a sign-in answers.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
