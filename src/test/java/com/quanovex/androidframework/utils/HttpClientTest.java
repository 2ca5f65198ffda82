/*
 * Exercises HttpClient against a local com.sun HttpServer, started on a free port in each test and
 * stopped in finally. Requests are built with HttpClient's Wrapper and answered asynchronously;
 * answered waits for the callback, and Handler records which callback fired. The tests cover URL
 * encoding of query values, JSON bodies built from both maps and plain objects, raw Response
 * results, parsing of JSON replies into JsonResult, and routing of non-200 statuses to the error
 * callback.
 */
package com.quanovex.androidframework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanovex.androidframework.pojo.HttpResult;
import com.quanovex.androidframework.pojo.JsonResult;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Handler that keeps the result it was given and whether it came as a success. */
    static class Handler implements HttpClient.HttpClientHandler {
        HttpResult result;
        /**
         * Only the success callback sets this, so false after an answer means the error path ran.
         */
        boolean success;

        public <T> void httpClientSuccess(T target, HttpResult<T> r) {
            result = r;
            success = true;
        }

        public <T> void httpClientError(T target, HttpResult<T> r) {
            result = r;
        }
    }

    private Handler request(String url) throws Exception {
        Handler handler = new Handler();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("oldPwd", "a");
        // Posts {"oldPwd":"a"} as JSON and expects the reply to be parsed into a JsonResult.
        HttpClient.getInstance().new Wrapper<Integer>().setResultType(JsonResult.class)
                .setBodySendJson(body).post().request(url, 4100, handler);
        return answered(handler);
    }

    private static Handler answered(Handler handler) throws Exception {
        // Polls up to 200 times at 25 ms, idling the main looper each time so callbacks posted
        // there run. Returns the handler even if no answer came.
        for (int i = 0; i < 200 && handler.result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return handler;
    }

    /** A data object sent as JSON. */
    static class Pwd {
        String oldPwd = "a";
    }

    @Test
    public void queryValuesAreEncodedDataObjectsGoAsJsonAndAResponseReachesAPlainHandler() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // answers the query's q as a server decodes it, and the body
            String q = "", raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                // Decodes only the q parameter, as a server would, so the reply shows exactly
                // which value arrived.
                if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // Echoes q as msg and the request body as data, using null when no body was sent.
            byte[] reply = ("{\"success\":true,\"msg\":" + new Gson().toJson(q) + ",\"data\":" + (body.isEmpty() ? "null" : body) + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        try {
            Map<String, Object> query = new HashMap<String, Object>();
            // The space, ampersand and equals sign must be percent-encoded to come back as one
            // value.
            query.put("q", "a b&c=d");
            Handler handler = new Handler();
            HttpClient.getInstance().new Wrapper<Integer>().setResultType(JsonResult.class).setUrlArgs(query)
                    .setBodySendJson(new Pwd()).post().request(url, 1, handler);
            JsonResult json = (JsonResult) answered(handler).result.getResult();
            assertEquals("a b&c=d", json.getMsg());
            // The Pwd field was serialized into the JSON body.
            assertEquals("a", ((Map) json.getData()).get("oldPwd"));

            handler = new Handler();
            // With a raw response requested and no result type set, the handler receives the
            // okhttp Response itself.
            HttpClient.getInstance().new Wrapper<Integer>().setResultResponse(true).post().request(url, 2, handler);
            assertTrue(answered(handler).success);
            ((Response) handler.result.getResult()).body().close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void jsonReplyReachesHandlerAsJsonResult() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Answers 200 only to a POST to /api; any other request gets 500 with the same body.
            boolean ok = exchange.getRequestURI().getPath().equals("/api") && "POST".equals(exchange.getRequestMethod());
            byte[] reply = "{\"success\":false,\"msg\":\"原密码错误\",\"data\":{\"id\":7}}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Handler handler = request(base + "/api");
            // A reply with success false still comes through the success callback, because the
            // HTTP exchange itself worked.
            assertTrue(handler.success);
            JsonResult json = (JsonResult) handler.result.getResult();
            assertFalse(json.isSuccess());
            // Numbers in the untyped data map come back as Double, so 7 arrives as 7.0.
            assertEquals(7.0, ((Map) json.getData()).get("id"));
            assertEquals("原密码错误", json.getMsg());
            // getMessage returns the same server message as getMsg.
            assertEquals("原密码错误", json.getMessage());

            // any status but 200 goes to the error callback
            handler = request(base + "/missing");
            assertFalse(handler.success);
            // The error result carries a fixed message about the bad status code.
            assertEquals("服务器返回http status code错误", handler.result.getError());
        } finally {
            server.stop(0);
        }
    }
}
