/*
 * Carries the outcome of one HTTP request: a success flag and error text, the response body, a
 * separate encrypted body string, a parsed result of type T, the OkHttp Response, and an untyped
 * download object. Every field is set only through its setter, and no field is derived from
 * another. As a result, isOk and is200 can disagree.
 */
package com.quanovex.androidframework.pojo;

import com.squareup.okhttp.Response;

/**
 * HttpClient的请求结果
 */
public class HttpResult<T> {
    private boolean isOk;
    private String error;
    private T result;
    private String body;
    private String encryptBody;
    private Response response;
    private Object downloadObj;

    public HttpResult() {
    }

    public boolean isOk() {
        return isOk;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }

    /**
     * http status code是否为200
     */
    public boolean is200() {
        // Returns false when no response was stored, instead of throwing.
        return response != null && response.code() == 200;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEncryptBody() {
        return encryptBody;
    }

    public void setEncryptBody(String encryptBody) {
        this.encryptBody = encryptBody;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Object getDownloadObj() {
        return downloadObj;
    }

    public void setDownloadObj(Object downloadObj) {
        this.downloadObj = downloadObj;
    }
}
