/*
 * A holder for the server's JSON envelope that has only getters.
 */
package com.quanovex.androidframework.pojo;

/**
 * 服务器返回的json：{"success":true,"msg":"...","data":...}
 */
public class JsonResult<T> {
    private boolean success;
    private String msg;
    private T data;

    public JsonResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the same value as getMsg under a second name.
     */
    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
