/*
 * A singleton HTTP helper built on OkHttp: one shared HttpClient holds global defaults and one
 * OkHttpClient, and callers build each request through an inner Wrapper. A Wrapper sets the
 * method, headers, query arguments, body, encryption and result type, then runs the request in one
 * of two ways: synchronously through request(url), or on an AsyncTask executor through
 * request(url, target, handler) or download. request(url) picks a requestNoBody or requestWithBody
 * overload by method and body type. Those build an OkHttp Request and pass it to requestHttp,
 * which executes it, decrypts the body and turns it into text, a JSON-parsed object or the raw
 * Response inside an HttpResult. Wrapper getters read the singleton's defaults when a request
 * runs, not when the wrapper is built.
 */
package com.quanovex.androidframework.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.quanovex.androidframework.encrypt.AES;
import com.quanovex.androidframework.encrypt.Hex;
import com.quanovex.androidframework.pojo.HttpResult;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class HttpClient {
    /**
     * Per-request builder, declared as an inner class so its getters can fall back to the
     * enclosing client's defaults. Setters and the request or download calls change its fields in
     * place, and nothing resets them. A reused wrapper therefore keeps its earlier method, body,
     * bytes and download flag.
     */
    public class Wrapper<T> {

        private Class<?> resultType; // 返回类型
        private HttpEncrypt httpEncrypt;//加密器
        private String method;//请求方式
        private String url;//地址
        private Map<String, String> header;//头部
        private Map<String, Object> urlArgs;//地址参数
        private Object bodyArgs;//正文参数
        private String contentType;//正文类型
        private byte[] bodyData;//正文数据
        /**
         * Boxed on purpose: null means "follow defaultEncrypt", while true or false overrides the
         * global setting for this request only.
         */
        private Boolean encrypt;//是否使用加密
        private boolean resultResponse;//返回类型为response
        /**
         * Opaque user data that is never read here; it is handed back unchanged to every handler
         * callback.
         */
        private T target;
        private HttpClientHandler handler;
        private boolean serial;//是否使用序列线程池处理，默认使用的是并行线程池
        private boolean download;//是否为下载


        /**
         * Resolves the class requestHttp should produce. If resultResponse or download is set, the
         * result is Response.class, whatever resultType says. Otherwise it uses resultType, then
         * defaultResultType. Example: download with setResultType(User.class) still yields
         * Response, so the body stream is left for the download handler.
         */
        private Class<?> getResultType() {
            return !resultResponse && !download ? resultType == null ? defaultResultType : resultType : Response.class;
        }

        /**
         * Returns the encryptor to use, or null for plain traffic. The explicit encrypt flag wins;
         * when it is null, defaultEncrypt decides. Once encryption is on, this wrapper's
         * httpEncrypt beats defaultHttpEncrypt. Example: defaultEncrypt=true with
         * setEncrypt(false) gives null, so a wrapper-level httpEncrypt is ignored unless
         * encryption is on.
         */
        private HttpEncrypt getHttpEncrypt() {
            if (encrypt == null) {
                if (defaultEncrypt) return httpEncrypt == null ? defaultHttpEncrypt : httpEncrypt;
            } else {
                if (encrypt) return httpEncrypt == null ? defaultHttpEncrypt : httpEncrypt;
            }
            return null;
        }

        private String getContentType() {
            // Resolution order is this wrapper's type, then the client default, then
            // application/x-www-form-urlencoded, so the result is never null.
            return contentType == null ? defaultContentType == null ? CONTENT_TYPE_WWW : defaultContentType : contentType;
        }

        /**
         * 下载
         *
         * @param url     地址
         * @param target  用户数据
         * @param handler 回调
         */
        public void download(String url, T target, HttpClientDownloadHandler handler) {
            // The task keeps a reference to this wrapper, not copies of its fields, so the fields
            // assigned below are what doInBackground reads once execution starts.
            AsyncHttp asyncHttp = new AsyncHttp(this);
            this.url = url;
            this.target = target;
            this.handler = handler;
            // The download flag forces a Response result type, so requestHttp leaves the body
            // unread and doInBackground can stream it to the handler.
            this.download = true;
            // SERIAL_EXECUTOR runs queued tasks one at a time in submission order.
            // THREAD_POOL_EXECUTOR may run several at once. The result callbacks run later on the
            // main thread in onPostExecute.
            if (serial)
                asyncHttp.executeOnExecutor(AsyncHttp.SERIAL_EXECUTOR);
            else
                asyncHttp.executeOnExecutor(AsyncHttp.THREAD_POOL_EXECUTOR);
        }

        /**
         * 异步请求
         *
         * @param url     地址
         * @param target  用户数据
         * @param handler 回调
         */
        public void request(String url, T target, HttpClientHandler handler) {
            // Same launch path as download but without the download flag, so the result type comes
            // from resultResponse, resultType or the default.
            AsyncHttp asyncHttp = new AsyncHttp(this);
            this.url = url;
            this.target = target;
            this.handler = handler;
            if (serial)
                asyncHttp.executeOnExecutor(AsyncHttp.SERIAL_EXECUTOR);
            else
                asyncHttp.executeOnExecutor(AsyncHttp.THREAD_POOL_EXECUTOR);
        }

        /**
         * 普通请求
         *
         * @param url 地址
         * @return 请求结果
         */
        public HttpResult request(String url) {
            // An unset method becomes GET and is stored back, so later calls on this wrapper also
            // use GET.
            if (StringUtils.isBlank(method)) {
                method = HTTP_METHOD_GET;
            }
            HttpResult result;
            // The method strings come only from the setters as lowercase constants. Only POST and
            // PUT reach requestWithBody, so a body set on a GET or DELETE wrapper is never sent.
            // Any other value takes the no-body path.
            switch (method) {
                case HTTP_METHOD_POST:
                case HTTP_METHOD_PUT:
                    // The resolved result type, encryptor and content type are computed here at
                    // call time, so changes to the global defaults made before this point take
                    // effect.
                    result = requestWithBody(method, url, header, urlArgs, bodyArgs, bodyData, getResultType(), getHttpEncrypt(), getContentType());
                    break;
                case HTTP_METHOD_GET:
                case HTTP_METHOD_DELETE:
                default:
                    result = requestNoBody(method, url, header, urlArgs, getResultType(), getHttpEncrypt());
            }
            return result;
        }

        /**
         * 设置Method get
         *
         * @return 请求包装
         */
        public Wrapper get() {
            this.method = HTTP_METHOD_GET;
            return this;
        }

        /**
         * 设置Method post
         *
         * @return 请求包装
         */
        public Wrapper post() {
            this.method = HTTP_METHOD_POST;
            return this;
        }

        /**
         * 设置Method put
         *
         * @return 请求包装
         */
        public Wrapper put() {
            this.method = HTTP_METHOD_PUT;
            return this;
        }

        /**
         * 设置Method delete
         *
         * @return 请求包装
         */
        public Wrapper delete() {
            this.method = HTTP_METHOD_DELETE;
            return this;
        }

        /**
         * 设置请求的头部参数
         *
         * @param header 头部参数
         * @return 请求包装
         */
        public Wrapper setHeader(Map<String, String> header) {
            this.header = header;
            return this;
        }

        /**
         * 设置地址的query参数
         *
         * @param urlArgs query参数
         * @return 请求包装
         */
        public Wrapper setUrlArgs(Map<String, Object> urlArgs) {
            this.urlArgs = urlArgs;
            return this;
        }

        /**
         * A null contentType is stored as null rather than a concrete type, so getContentType
         * later substitutes the client default or form encoding.
         */
        private Wrapper setBody(Object bodyArgs, String contentType) {
            this.bodyArgs = bodyArgs;
            this.contentType = contentType;
            return this;
        }

        /**
         * 设置请求正文，正文类型使用默认正文类型（未设置时为x-www-form-urlencoded）
         *
         * @param bodyArgs 正文参数
         * @return 请求包装
         */
        public Wrapper setBody(Map<String, Object> bodyArgs) {
            // Passing null here lets a global defaultContentType, such as JSON, change how this
            // map is encoded.
            return setBody(bodyArgs, null);
        }

        /**
         * 设置请求正文，正文类型json
         *
         * @param bodyArgs 正文参数
         * @return 请求包装
         */
        public Wrapper setBodySendJson(Object bodyArgs) {
            return setBody(bodyArgs, HttpClient.CONTENT_TYPE_JSON);
        }

        /**
         * 设置请求正文，正文类型multipart/form-data
         *
         * @param bodyArgs 正文参数
         * @return 请求包装
         */
        public Wrapper setBodySendMultipartFormData(Map<String, Object> bodyArgs) {
            // Only this content type sends a Map to the multipart builder; with any other type the
            // same map is form-encoded or serialised as JSON.
            return setBody(bodyArgs, HttpClient.CONTENT_TYPE_MULTIPART_FORMDATA);
        }

        /**
         * 设置请求正文，正文类型text/plain
         *
         * @param text 正文
         * @return 请求包装
         */
        public Wrapper setBody(String text) {
            // A blank string is treated later as having no body, and the request goes out through
            // requestNoBody.
            return setBody(text, CONTENT_TYPE_TEXT);
        }

        /**
         * 设置请求正文，正文类型application/octet-stream
         *
         * @param file 正文文件
         * @return 请求包装
         */
        public Wrapper setBody(File file) {
            // The File is checked for existence only when the request runs, not here.
            return setBody(file, CONTENT_TYPE_STREAM);
        }

        /**
         * 设置请求正文，正文类型是application/octet-stream
         *
         * @param data 正文二进制数据
         * @return 请求包装
         */
        public Wrapper setBody(byte[] data) {
            // bodyData is kept apart from bodyArgs and is checked first by the dispatcher.
            // bodyArgs is cleared to null here, but a later setBody of another kind does not clear
            // bodyData, so these bytes still win.
            this.bodyData = data;
            return setBody(null, CONTENT_TYPE_STREAM);
        }

        /**
         * 设置使用加密，当defaultEncrypt=true是调用这个方法设置false可以取消加密
         *
         * @param encrypt 是否加密
         * @return 请求包装
         */
        public Wrapper setEncrypt(boolean encrypt) {
            // Sets the boxed flag, so even false overrides defaultEncrypt from now on for this
            // wrapper.
            this.encrypt = encrypt;
            return this;
        }

        /**
         * 设置返回类型
         *
         * @param resultType 返回类型
         * @return 请求包装
         */
        public Wrapper setResultType(Class<?> resultType) {
            this.resultType = resultType;
            return this;
        }

        /**
         * 设置加密器
         *
         * @param httpEncrypt 加密器
         * @return 请求包装
         */
        public Wrapper setHttpEncrypt(HttpEncrypt httpEncrypt) {
            this.httpEncrypt = httpEncrypt;
            return this;
        }

        /**
         * 设置使用系列线程池处理，默认使用并行线程池
         *
         * @param serial 是否使用系列线程池
         * @return 请求包装
         */
        public Wrapper setSerial(boolean serial) {
            // Only request(url, target, handler) and download use this flag; the synchronous
            // request(url) runs on the caller's thread.
            this.serial = serial;
            return this;
        }

        /**
         * 设置返回类型OkHttpClient的Response类型
         *
         * @param resultResponse 是否返回Response
         * @return 请求包装
         */
        public Wrapper setResultResponse(boolean resultResponse) {
            // When true, the raw OkHttp Response is returned with its body still unread and open,
            // and whoever receives it must consume or close it.
            this.resultResponse = resultResponse;
            return this;
        }
    }

    private String TAG = "HttpClient";
    /**
     * Method names are stored in lowercase and uppercased only when handed to
     * Request.Builder.method.
     */
    private static final String HTTP_METHOD_GET = "get";
    private static final String HTTP_METHOD_POST = "post";
    private static final String HTTP_METHOD_PUT = "put";
    private static final String HTTP_METHOD_DELETE = "delete";

    /**
     * Fallback body type when neither the wrapper nor defaultContentType names one.
     */
    private static final String CONTENT_TYPE_WWW = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_STREAM = "application/octet-stream";
    private static final String CONTENT_TYPE_XML = "application/xml";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_TEXT = "text/plain";
    private static final String CONTENT_TYPE_MULTIPART_FORMDATA = "multipart/form-data";

    private Class<?> defaultResultType; // 默认返回类型
    private HttpEncrypt defaultHttpEncrypt;//默认加密器
    private String defaultContentType;//默认的正文类型
    /**
     * Kept in seconds and pushed into okHttpClient by its setter; changing only the field would
     * not affect requests.
     */
    private int connectTimeout;//连接超时时间，单位s
    private int readTimeout;//读取超时时间，单位s
    private boolean defaultEncrypt;//默认是否加密,默认是false
    private boolean debug;//是否显示debug信息

    /**
     * One OkHttpClient shared by every request, so timeout changes apply to all later calls from
     * any wrapper.
     */
    private OkHttpClient okHttpClient;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully initialised instance to
     * other threads.
     */
    private static volatile HttpClient httpClient;

    /**
     * Private so instances come only from getInstance, which runs init() before publishing.
     */
    private HttpClient() {
        debug = false;
        okHttpClient = new OkHttpClient();
    }

    /**
     * Builds a request signature from a shared token. The timestamp is in milliseconds since the
     * epoch, and the nonce is the last UUID group. The three strings are sorted, joined with no
     * separator and hashed with SHA-1 into lowercase hex. Example: "token", "1000" and "ab12" sort
     * to "1000", "ab12", "token" and are hashed as "1000ab12token". If hashing fails, signature
     * stays an empty string, but timestamp and nonce are still returned.
     */
    public static Map signature(String urlToken) {
        String timestamp = String.valueOf(new Date().getTime());
        // toString of a UUID has five dash-separated groups, so the last element is its final 12
        // hex characters.
        String[] nonce = UUID.randomUUID().toString().split("-");
        String tmpNonce = nonce[nonce.length - 1];
        List<String> tmpList = new ArrayList<>();
        tmpList.add(urlToken);
        tmpList.add(timestamp);
        tmpList.add(tmpNonce);
        // Natural String ordering compares UTF-16 code units, so digit strings sort before
        // lowercase ones; whoever verifies the signature must sort the same way.
        Collections.sort(tmpList);
        String tmpStr = StringUtils.join(tmpList.toArray());
        String signature = "";
        try {
            signature = Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(tmpStr.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map map = new HashMap();
        map.put("timestamp", timestamp);
        map.put("nonce", tmpNonce);
        map.put("signature", signature);
        return map;
    }

    /**
     * Debug output goes to logcat only while debug is true; otherwise the message is dropped,
     * although callers still build it first.
     */
    private void log(String v) {
        if (debug) {
            Log.d(TAG, v);
        }
    }

    private void log(Throwable tr) {
        if (debug) {
            Log.d(TAG, "", tr);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // Called once by getInstance; calling it again resets the result type and both timeouts to
        // these values.
        setDefaultResultType(String.class);
        setConnectTimeout(5);
        setReadTimeout(10);
    }

    /**
     * 请求回调响应接口
     */
    public interface HttpClientHandler {
        /**
         * 回调函数请求成功
         *
         * @param target     用户数据
         * @param httpResult httpResult
         */
        <T> void httpClientSuccess(T target, HttpResult<T> httpResult);

        /**
         * 回调函数请求失败
         *
         * @param target     用户数据
         * @param httpResult httpResult
         */
        <T> void httpClientError(T target, HttpResult<T> httpResult);
    }

    /**
     * 下载请求的回调接口
     */
    public interface HttpClientDownloadHandler extends HttpClientHandler {
        /**
         * 回调函数下载完成
         *
         * @param target      用户数据
         * @param downloadObj 下载过程中返回的值
         */
        <T> void httpClientDownloadComplete(T target, Object downloadObj);

        /**
         * 回调函数下载中
         *
         * @param target   用户数据
         * @param progress 下载进度
         */
        <T> void httpClientDownloadingProgress(T target, Object[] progress);

        /**
         * 下载后台执行，比如写文件操作，不能在此方法中更新UI
         *
         * @param target          用户数据
         * @param inputStream     下载输入流
         * @param contentLength   下载字节数
         * @param downloadWrapper downloadWrapper
         * @return Object 可以通过httpClientDownloadComplete(T target, Object downloadObj)获取值
         * @throws Exception 下载出错
         */
        <T> Object httpClientDownloadingInBackground(T target, InputStream inputStream, long contentLength, DownloadWrapper downloadWrapper) throws Exception;
    }

    /**
     * 加密器接口
     */
    public interface HttpEncrypt {
        /**
         * 解密
         *
         * @param data 数据
         * @return 解密后的数据
         * @throws Exception 解密异常
         */
        String decryption(String data) throws Exception;

        /**
         * 加密
         *
         * @param data 数据
         * @return 加密后的数据
         * @throws Exception 加密异常
         */
        String encryption(String data) throws Exception;
    }

    /**
     * 获取HttpClient对象
     *
     * @return HttpClient对象
     */
    public static HttpClient getInstance() {
        // Double-checked locking: the unsynchronised read skips the lock once the instance exists.
        // The second check inside the lock stops two threads from both creating one.
        if (httpClient == null) {
            synchronized (HttpClient.class) {
                if (httpClient == null) {
                    HttpClient client = new HttpClient();
                    client.init();
                    // Assigned only after init() finishes, so no thread can see an instance
                    // without timeouts or a default result type.
                    httpClient = client;
                }
            }
        }
        return httpClient;
    }

    public Class<?> getDefaultResultType() {
        return defaultResultType;
    }

    /**
     * 设置全局默认的返回类型,如果不设置，默认是String
     *
     * @param defaultResultType 默认返回类型
     * @return getInstance()的返回值
     */
    public HttpClient setDefaultResultType(Class<?> defaultResultType) {
        // A null argument restores String.class, so defaultResultType is never null and
        // getResultType always has a class.
        this.defaultResultType = defaultResultType == null ? String.class : defaultResultType;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 设置全局默认连接超时时间，默认5，单位s
     *
     * @param connectTimeout 连接超时时间
     * @return getInstance()的返回值
     */
    public HttpClient setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        // Applied to the shared OkHttpClient at once, affecting every request created afterwards.
        okHttpClient.setConnectTimeout(this.connectTimeout, TimeUnit.SECONDS);
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * 设置全局默认读取超时，默认10，单位s
     *
     * @param readTimeout 读取超时
     * @return getInstance()的返回值
     */
    public HttpClient setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        // Read timeout also bounds each wait for response data; a timeout is reported by
        // requestHttp as a SocketTimeoutException.
        okHttpClient.setReadTimeout(this.readTimeout, TimeUnit.SECONDS);
        return this;
    }

    public HttpEncrypt getDefaultHttpEncrypt() {
        return defaultHttpEncrypt;
    }

    /**
     * 设置全局消息加密器
     *
     * @param defaultHttpEncrypt 默认的加密器
     * @return getInstance()的返回值
     */
    public HttpClient setDefaultHttpEncrypt(HttpEncrypt defaultHttpEncrypt) {
        this.defaultHttpEncrypt = defaultHttpEncrypt;
        return this;
    }

    public boolean isDefaultEncrypt() {
        return defaultEncrypt;
    }

    /**
     * 设置全局消息是否加密
     *
     * @param defaultEncrypt 默认的是否加密
     * @return getInstance()的返回值
     */
    public HttpClient setDefaultEncrypt(boolean defaultEncrypt) {
        this.defaultEncrypt = defaultEncrypt;
        return this;
    }

    public String getDefaultContentType() {
        return defaultContentType;
    }

    /**
     * 默认的正文类型
     *
     * @param defaultContentType 默认的正文类型
     * @return getInstance()的返回值
     */
    public HttpClient setDefaultContentType(String defaultContentType) {
        this.defaultContentType = defaultContentType;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * 设置是否在debug中显示请求结果
     *
     * @param debug 是否debug
     * @return getInstance()的返回值
     */
    public HttpClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * x-www-form-urlencoded格式
     *
     * @param urlArgs 参数
     * @return x-www-form-urlencoded格式
     */
    private String formUrlEncode(Map<String, Object> urlArgs) {
        // Blank keys and null values or elements are skipped. A List or array value repeats the
        // key, so {"id": [1, 2]} becomes "id=1&id=2". Pair order follows the map's iteration
        // order. Values are URL-encoded (UTF-8), so {"q": "a b&c"} becomes "q=a+b%26c".
        String result = "";
        // Null or empty maps return an empty string. Any exception, such as a ClassCastException
        // on a primitive array like int[], is caught below and also yields an empty string for the
        // whole map, dropping pairs already built. Keys are inserted without URL encoding.
        if (urlArgs != null && !urlArgs.isEmpty()) {
            try {
                StringBuilder arg = new StringBuilder();
                for (String key : urlArgs.keySet()) {
                    if (!StringUtils.isBlank(key)) {
                        Object value = urlArgs.get(key);
                        if (value != null) {
                            if (value instanceof List) {
                                List<Object> tmpList = (List<Object>) value;
                                if (!tmpList.isEmpty()) {
                                    for (Object o : tmpList) {
                                        if (o != null) {
                                            arg.append(String.format("%s=%s&", key, URLEncoder.encode(o.toString(), "UTF-8")));
                                        }
                                    }
                                }
                            } else if (value.getClass().isArray()) {
                                Object[] tempArray = (Object[]) value;
                                if (tempArray.length != 0) {
                                    for (Object o : tempArray) {
                                        if (o != null) {
                                            arg.append(String.format("%s=%s&", key, URLEncoder.encode(o.toString(), "UTF-8")));
                                        }
                                    }
                                }
                            } else {
                                arg.append(String.format("%s=%s&", key, URLEncoder.encode(value.toString(), "UTF-8")));
                            }
                        }
                    }
                }
                // Removes the trailing '&' left by the last pair; skipped when every entry was
                // filtered out.
                if (arg.length() > 0) arg.setLength(arg.length() - 1);
                result = arg.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * builder.header replaces any earlier value for the same name, so each key yields exactly one
     * header line. A null value is sent as an empty header.
     */
    private void addHeader(Request.Builder builder, Map<String, String> header) {
        if (builder != null && header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                if (value == null) value = "";
                builder.header(key, value);
            }
        }
    }

    private String addUrlParams(String url, Map<String, Object> urlArgs) {
        if (url == null) return url;
        if (urlArgs != null && !urlArgs.isEmpty()) {
            String args = formUrlEncode(urlArgs);
            if (!StringUtils.isBlank(args)) {
                if (url.lastIndexOf("?") == -1) {
                    url = String.format("%s?%s", url, args);
                } else {
                    url = String.format("%s&%s", url, args);
                }
            }
        }
        return url;
    }

    /**
     * Executes a built request and fills an HttpResult. A status rejected by is200() gives an
     * error with the body unread. A Response type returns the open Response. Other types read the
     * body as text, decrypt it if an encryptor is given, then keep it as a String or parse it as
     * JSON. Timeouts and other IO errors become error messages rather than exceptions.
     */
    private <T> HttpResult<T> requestHttp(Request request, Class<T> type, HttpEncrypt httpEncrypt) {
        HttpResult<T> result = new HttpResult<>();
        try {
            // Request details are only gathered when debug is on; contentLength may be -1 when the
            // body size is unknown.
            if (debug) {
                String url = request.urlString();
                String method = request.method();
                Map<String, List<String>> headers = request.headers().toMultimap();
                String contentType = "", contentLength = "";
                log("--------- http request ---------");
                log(String.format("%s %s", method, url));
                log(String.format("header:%s", JsonUtils.toJson(headers)));
                if (request.body() != null) {
                    MediaType mediaType = request.body().contentType();
                    contentType = mediaType == null ? "" : mediaType.toString();
                    long length = request.body().contentLength();
                    contentLength = String.format("%s", length);
                    log(String.format("contentType:%s,contentLength:%s", contentType, contentLength));
                }
            }
            // Blocks the calling thread until the response headers arrive or a timeout fires,
            // which is why the async paths run this on an AsyncTask thread.
            Response response = okHttpClient.newCall(request).execute();
            // The Response is stored before the status check, so even failed results give access
            // to it.
            result.setResponse(response);
            log("--------- http response ---------");
            if (debug && response != null) {
                int code = response.code();
                MediaType mediaType = response.body().contentType();
                String contentType = mediaType == null ? "" : mediaType.toString();
                long length = response.body().contentLength();
                Map<String, List<String>> headers = response.headers().toMultimap();

                String contentLength = String.format("%s", length);
                log(String.format("code:%s", code));
                log(String.format("headers:%s", JsonUtils.toJson(headers)));
                log(String.format("contentType:%s,contentLength:%s", contentType, contentLength));
            }
            if (!result.is200()) {
                result.setError("服务器返回http status code错误");
            } else if (type != null && type == Response.class) {
                result.setIsOk(true);
                result.setResult((T) response);
            } else {
                // string() reads the entire body into memory and closes it, so large downloads
                // must use the Response path instead.
                String body = response.body().string();
                result.setBody(body);
                // encryptBody keeps the raw server text, while body is overwritten below with the
                // decrypted text.
                result.setEncryptBody(body);
                log(String.format("body:%s", body));
                if (httpEncrypt != null) {
                    try {
                        String dbody = httpEncrypt.decryption(body);
                        log(String.format("decryption body:%s", dbody));
                        result.setBody(dbody);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.setError("http解密失败");
                        // A decryption failure returns before setIsOk(true) is reached, leaving
                        // the raw text in both body and encryptBody.
                        return result;
                    }
                    body = result.getBody();
                }
                // Types other than String are parsed from JSON, but a blank body skips parsing and
                // still reports success with no result set.
                if (type == null || type == String.class) {
                    result.setResult((T) body);
                } else if (StringUtils.isNotBlank(body)) {
                    T value = JsonUtils.parseJson(body, type);
                    result.setResult(value);
                }
                result.setIsOk(true);
            }
        } catch (SocketTimeoutException ioe) {
            ioe.printStackTrace();
            result.setError("访问超时");
            log("--------- http response ---------");
            log(ioe);
        } catch (IOException e) {
            e.printStackTrace();
            result.setError("无法访问");
            log("--------- http response ---------");
            log(e);
        }
        return result;
    }

    /**
     * Sends no payload. POST and PUT still get an empty byte body because OkHttp rejects those
     * methods without one, while GET and DELETE pass null.
     */
    private <T> HttpResult<T> requestNoBody(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, Class<T> resultType, HttpEncrypt httpEncrypt) {
        String fullUrl = addUrlParams(url, urlArgs);
        Request.Builder builder = new Request.Builder();
        addHeader(builder, header);
        builder.url(fullUrl);
        RequestBody requestBody = null;
        if (HTTP_METHOD_POST.equals(method) || HTTP_METHOD_PUT.equals(method)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(method.toUpperCase(), requestBody);
        return requestHttp(builder.build(), resultType, httpEncrypt);
    }

    /**
     * Picks the body encoder by checking, in order: raw bytes; then bodyArgs being absent, a Map,
     * a String, a File, or a JSON object. An empty map or blank string falls back to
     * requestNoBody. A Map goes to multipart only when the content type says so, and is otherwise
     * form-encoded or serialised as JSON. Any other object type with a non-JSON content type
     * matches no branch, and this method returns null.
     */
    private <T> HttpResult<T> requestWithBody(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, Object bodyArgs, byte[] bodyData, Class<T> resultType, HttpEncrypt httpEncrypt, String contentType) {
        HttpResult<T> result = null;
        if (bodyData != null) { // 二进制流
            result = requestWithBody(method, url, header, urlArgs, bodyData, resultType, httpEncrypt);
        } else {
            if (bodyArgs == null) { // 没有正文
                result = requestNoBody(method, url, header, urlArgs, resultType, httpEncrypt);
            } else if (bodyArgs instanceof Map) { // 表单正文
                Map<String, Object> tmpMap = (Map<String, Object>) bodyArgs;
                if (tmpMap.isEmpty()) {
                    result = requestNoBody(method, url, header, urlArgs, resultType, httpEncrypt);
                } else if (CONTENT_TYPE_MULTIPART_FORMDATA.equals(contentType)) {
                    // Multipart requests are sent without an encryptor, so neither the parts nor
                    // the response are encrypted or decrypted.
                    result = requestWithMultipartFormData(method, url, header, urlArgs, tmpMap, resultType);
                } else {
                    result = requestWithBody(method, url, header, urlArgs, tmpMap, resultType, httpEncrypt, contentType);
                }
            } else if (bodyArgs instanceof String) { // 纯文本正文
                String tmpStr = (String) bodyArgs;
                if (StringUtils.isBlank(tmpStr)) {
                    result = requestNoBody(method, url, header, urlArgs, resultType, httpEncrypt);
                } else {
                    result = requestWithBody(method, url, header, urlArgs, tmpStr, resultType, httpEncrypt);
                }
            } else if (bodyArgs instanceof File) { // 二进制流
                result = requestWithBody(method, url, header, urlArgs, (File) bodyArgs, resultType, httpEncrypt);
            } else if (CONTENT_TYPE_JSON.equals(contentType)) { // json正文（数据对象）
                result = requestWithBody(method, url, header, urlArgs, bodyArgs, resultType, httpEncrypt, contentType);
            }
        }
        return result;
    }

    /**
     * Encodes a Map or data object as text, encrypts it when an encryptor is given, and sends it
     * with the resolved content type. A blank encoded body is sent as empty text and is not
     * encrypted. An encryption failure returns an error result without contacting the server.
     */
    private <T> HttpResult<T> requestWithBody(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, Object bodyArgs, Class<T> resultType, HttpEncrypt httpEncrypt, String contentType) {
        String fullUrl = addUrlParams(url, urlArgs);
        String bodyArg;
        // Only the JSON content type is serialised as JSON; it alone takes a data object that is no
        // Map. Every other value, including xml or text, is form-encoded but still labelled with
        // the given content type. contentType is never null here because getContentType() always
        // resolves a value.
        switch (contentType) {
            case CONTENT_TYPE_JSON:
                bodyArg = JsonUtils.toJson(bodyArgs);
                break;
            case CONTENT_TYPE_WWW:
            default:
                // The dispatcher only passes a non-Map object here with the JSON content type, so
                // this branch receives Maps.
                bodyArg = formUrlEncode((Map<String, Object>) bodyArgs);
        }
        MediaType mediaType = MediaType.parse(contentType);
        if (StringUtils.isBlank(bodyArg)) {
            bodyArg = "";
        } else {
            log("--------- request body ---------");
            log(String.format("body:%s", bodyArg));
            if (httpEncrypt != null) {
                try {
                    bodyArg = httpEncrypt.encryption(bodyArg);
                    log(String.format("encryption body:%s", bodyArg));
                } catch (Exception e) {
                    e.printStackTrace();
                    HttpResult<T> result = new HttpResult<>();
                    result.setError("加密失败");
                    return result;
                }
            }
        }
        Request.Builder builder = new Request.Builder();
        addHeader(builder, header);
        builder.url(fullUrl);
        // Sent with the resolved content type even when that type is xml or text, although the
        // content is form-encoded.
        RequestBody requestBody = RequestBody.create(mediaType, bodyArg);
        builder.method(method.toUpperCase(), requestBody);
        return requestHttp(builder.build(), resultType, httpEncrypt);
    }

    /**
     * Plain-text body, always labelled text/plain regardless of the wrapper's content type. The
     * text is encrypted when an encryptor is present, and an encryption failure returns an error
     * before any network call.
     */
    private <T> HttpResult<T> requestWithBody(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, String bodyArg, Class<T> resultType, HttpEncrypt httpEncrypt) {
        String fullUrl = addUrlParams(url, urlArgs);
        MediaType mediaType = MediaType.parse(CONTENT_TYPE_TEXT);
        if (StringUtils.isBlank(bodyArg)) {
            bodyArg = "";
        } else {
            if (httpEncrypt != null) {
                try {
                    bodyArg = httpEncrypt.encryption(bodyArg);
                } catch (Exception e) {
                    e.printStackTrace();
                    HttpResult<T> result = new HttpResult<>();
                    result.setError("加密失败");
                    return result;
                }
            }
        }
        Request.Builder builder = new Request.Builder();
        addHeader(builder, header);
        builder.url(fullUrl);
        RequestBody requestBody = RequestBody.create(mediaType, bodyArg);
        builder.method(method.toUpperCase(), requestBody);
        return requestHttp(builder.build(), resultType, httpEncrypt);
    }

    /**
     * Streams a file as application/octet-stream without encrypting it, though the response is
     * still decrypted when an encryptor is present. A null, missing or directory path returns
     * "file not found" without contacting the server.
     */
    private <T> HttpResult<T> requestWithBody(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, File bodyArg, Class<T> resultType, HttpEncrypt httpEncrypt) {
        String fullUrl = addUrlParams(url, urlArgs);
        MediaType mediaType = MediaType.parse(CONTENT_TYPE_STREAM);
        if (bodyArg == null || bodyArg.isDirectory() || !bodyArg.exists()) {
            HttpResult<T> result = new HttpResult<>();
            result.setError("文件不存在");
            return result;
        }
        Request.Builder builder = new Request.Builder();
        addHeader(builder, header);
        builder.url(fullUrl);
        RequestBody requestBody = RequestBody.create(mediaType, bodyArg);
        builder.method(method.toUpperCase(), requestBody);
        return requestHttp(builder.build(), resultType, httpEncrypt);
    }

    /**
     * Sends the byte array as application/octet-stream with no encryption. The dispatcher calls
     * this only when bodyData is non-null.
     */
    private <T> HttpResult<T> requestWithBody(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, byte[] bodyData, Class<T> resultType, HttpEncrypt httpEncrypt) {
        String fullUrl = addUrlParams(url, urlArgs);
        MediaType mediaType = MediaType.parse(CONTENT_TYPE_STREAM);
        Request.Builder builder = new Request.Builder();
        addHeader(builder, header);
        builder.url(fullUrl);
        RequestBody requestBody = RequestBody.create(mediaType, bodyData);
        builder.method(method.toUpperCase(), requestBody);
        return requestHttp(builder.build(), resultType, httpEncrypt);
    }

    /**
     * Builds a multipart/form-data body. A List or array value adds one part per element under the
     * same name, and null values are skipped. Unlike formUrlEncode, blank keys are not filtered
     * out.
     */
    private <T> HttpResult<T> requestWithMultipartFormData(String method, String url, Map<String, String> header, Map<String, Object> urlArgs, Map<String, Object> bodyArgs, Class<T> resultType) {
        String fullUrl = addUrlParams(url, urlArgs);
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        for (String key : bodyArgs.keySet()) {
            Object value = bodyArgs.get(key);
            if (value != null) {
                if (value instanceof List) {
                    List<Object> tmpList = (List<Object>) value;
                    if (!tmpList.isEmpty()) {
                        for (Object o : tmpList) {
                            addMultiPart(multipartBuilder,key,o);
                        }
                    }
                } else if (value.getClass().isArray()) {
                    Object[] tempArray = (Object[]) value;
                    if (tempArray.length != 0) {
                        for (Object o : tempArray) {
                            addMultiPart(multipartBuilder,key,o);
                        }
                    }
                } else {
                    addMultiPart(multipartBuilder,key,value);
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        addHeader(requestBuilder, header);
        requestBuilder.url(fullUrl);
        requestBuilder.method(method.toUpperCase(), multipartBuilder.build());
        return requestHttp(requestBuilder.build(), resultType, null);
    }

    /**
     * File values become parts with a quoted name, the file name and an octet-stream type. Missing
     * files and directories are skipped silently. Other values are sent as their toString() text
     * with no content type and an unquoted name.
     */
    private void addMultiPart(MultipartBuilder multipartBuilder, String name, Object value) {
        if (value == null) return;
        if (value instanceof File) {
            File tmpFile = (File) value;
            if (!tmpFile.isDirectory() && tmpFile.exists()) {
                multipartBuilder.addPart(
                        Headers.of("Content-Disposition", String.format("form-data;name=\"%s\";filename=\"%s\"", name, tmpFile.getName())),
                        RequestBody.create(MediaType.parse(CONTENT_TYPE_STREAM), tmpFile));
            }
        } else {
            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", String.format("form-data;name=%s", name)),
                    RequestBody.create(null, value.toString()));
        }
    }

    /**
     * Runs a wrapper's request off the main thread. doInBackground does the blocking call and, for
     * downloads, feeds the body stream to the handler. onProgressUpdate and onPostExecute then
     * deliver progress and results on the main thread.
     */
    class AsyncHttp extends AsyncTask<Void, Object, HttpResult> {
        private HttpClient.Wrapper wrapper;

        public AsyncHttp(HttpClient.Wrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            HttpResult result = wrapper.request(wrapper.url);
            // Streaming happens only when the call succeeded, the result is a Response and the
            // handler is a download handler. With setResultResponse(true) and a plain handler, the
            // open Response goes straight to httpClientSuccess.
            if (result.isOk() && result.getResult() instanceof Response && wrapper.handler != null && wrapper.handler instanceof HttpClient.HttpClientDownloadHandler) {
                Response response = result.getResponse();
                InputStream inputStream = null;
                try {
                    ResponseBody responseBody = response.body();

                    // contentLength is -1 when the server does not report a size, and the handler
                    // receives that value unchanged.
                    long contentLength = responseBody.contentLength();

                    inputStream = responseBody.byteStream();
                    try {
                        // Handler work such as writing a file runs here on the background thread.
                        // Its return value is stored and later given to
                        // httpClientDownloadComplete.
                        Object object = ((HttpClientDownloadHandler) wrapper.handler).httpClientDownloadingInBackground(wrapper.target, inputStream, contentLength, new DownloadWrapper(this));
                        result.setDownloadObj(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A handler exception turns the already successful result into an error,
                        // so onPostExecute calls httpClientError instead of
                        // httpClientDownloadComplete.
                        result.setIsOk(false);
                        result.setError("处理下载数据异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result.setIsOk(false);
                    result.setError("无法读取数据");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The cast relies on progress arriving through DownloadWrapper, which doInBackground
            // creates only for a download handler.
            if (wrapper.handler != null)
                ((HttpClientDownloadHandler) wrapper.handler).httpClientDownloadingProgress(wrapper.target, values);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            // This runs on the main thread. An ok result holding a Response is routed to the
            // download-complete callback with downloadObj when the handler is a download handler;
            // other ok results go to httpClientSuccess.
            if (httpResult != null && wrapper.handler != null) {
                if (httpResult.isOk()) {
                    if (httpResult.getResult() instanceof Response && wrapper.handler instanceof HttpClientDownloadHandler) {
                        ((HttpClientDownloadHandler) wrapper.handler).httpClientDownloadComplete(wrapper.target, httpResult.getDownloadObj());
                    } else {
                        wrapper.handler.httpClientSuccess(wrapper.target, httpResult);
                    }
                } else {
                    wrapper.handler.httpClientError(wrapper.target, httpResult);
                }
            }
        }

        /**
         * publishProgress is protected in AsyncTask; this public bridge lets DownloadWrapper
         * trigger onProgressUpdate on the main thread.
         */
        public void httpClientDownloadingProgress(Object... values) {
            this.publishProgress(values);
        }
    }

    /**
     * Adapts the AES helper to HttpEncrypt so it can serve as a wrapper or global encryptor. Each
     * call delegates directly to the helper built from the key.
     */
    public static class AESEncrypt implements HttpEncrypt {
        private AES aes;

        public AESEncrypt(String key) {
            this.aes = new AES(key);
        }

        public AESEncrypt(String key, int bit) {
            this.aes = new AES(key, bit, null);
        }

        @Override
        public String decryption(String data) throws Exception {
            return this.aes.decrypt(data);
        }

        @Override
        public String encryption(String data) throws Exception {
            return this.aes.encrypt(data);
        }
    }

    /**
     * Given to httpClientDownloadingInBackground so the handler can report progress without
     * holding the AsyncTask. Each call is forwarded to publishProgress and reaches
     * httpClientDownloadingProgress on the main thread.
     */
    public class DownloadWrapper {
        private AsyncHttp http;

        public DownloadWrapper(AsyncHttp http) {
            this.http = http;
        }

        public void httpClientDownloadingProgress(Object... values) {
            http.httpClientDownloadingProgress(values);
        }
    }
}
