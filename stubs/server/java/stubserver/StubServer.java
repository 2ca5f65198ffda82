/*
 * Stand-in for the app's backend (stubs/): the real server cannot be had. A small working replacement on the JDK's
 * HTTP server and gson, holding its data in memory. Every reply is computed from the store and the request; what an
 * administrator enters once (the area tree, the home cover, the latest version, the approved leaders' accounts) comes
 * from data.json beside this class.
 *
 * It serves, on one port: POST /cloudApi/_api/<name> (JSON body, reply {success, msg, message, data}, always HTTP 200),
 * POST /CloudTourResApi/material/image/0 (multipart, part "image"), GET /CloudTourResApi/images/<name>[/<w>,<h>],
 * GET /web/tour/{log|step|route|bring}/<id> (the item's web page) and GET /apk/<name> (the APK version_check names).
 * The text message that getVeriCode stands for is printed: "短信 <phone>: <code>".
 *
 * For tests and the start command (in-process):
 *   String url = StubServer.start();     shared server on 127.0.0.1 and a free port, started once; returns its base URL;
 *                                        point the app at it: HttpService.apiHost = HttpService.resHost = url
 *   StubServer.reset();                  empty store, data file loaded again
 *   StubServer.payOrder(orderId);        what no endpoint does: an unpaid order becomes paid
 *   StubServer.approveLeader(userId, starLevel);   a pending leader application approved
 *   StubServer.pushMessage(userId, articleType, dataId, content);   a message pushed to a user (type 1 log .. 4 bring)
 * Alone: mvn -q test-compile, then
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
    private static final int PAGE = 10;
    private static final String API = "/cloudApi/_api/", UPLOAD = "/CloudTourResApi/material/image/0", IMAGES = "/CloudTourResApi/images/";
    /** 内容类型编号：1游记 2足迹 3跟游 4代购 */
    private static final String[] TYPES = {"", "log", "step", "route", "bring"};
    /** 订单列表type 1..4 对应的状态 */
    private static final String[] STATUS = {"", "unpay", "pay", "send", "finish"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer shared;

    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Seeded: the same start-command taps get the same verification codes, so a code printed once can be typed. */
    private final Random random = new Random(1);
    private Map<String, Object> conf;
    private HttpServer server;
    private String base;

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    public static synchronized String start() throws IOException {
        if (shared == null) {
            StubServer s = new StubServer();
            s.listen(0, true);
            shared = s;
        }
        return shared.base;
    }

    public static synchronized void stop() {
        if (shared != null) {
            shared.server.stop(0);
            shared = null;
        }
    }

    public static void reset() {
        shared.load();
    }

    public static boolean payOrder(String orderId) {
        synchronized (shared) {
            Map<String, Object> o = shared.find("order", "orderId", orderId);
            if (o == null || !eq(o, "status", "unpay")) return false;
            o.put("status", "pay");
            return true;
        }
    }

    public static boolean approveLeader(int userId, int starLevel) {
        synchronized (shared) {
            Map<String, Object> u = shared.find("user", "id", userId);
            Map<String, Object> a = shared.first("apply", r -> eq(r, "userId", userId) && eq(r, "status", 0));
            if (u == null || a == null) return false;
            a.put("status", 1);
            for (String k : new String[]{"sex", "brithday", "specialty", "tourEscortPass"}) if (a.get(k) != null) u.put(k, a.get(k));
            u.put("leadStatus", 2);
            u.put("starLevel", starLevel);
            return true;
        }
    }

    public static int pushMessage(int userId, int articleType, int dataId, String content) {
        synchronized (shared) {
            Map<String, Object> item = articleType < 1 || articleType > 4 ? null : shared.find(TYPES[articleType], "id", dataId);
            if (item == null || shared.find("user", "id", userId) == null) return 0;
            Map<String, Object> m = map("userId", userId, "articleType", articleType, "dataId", dataId, "content", content,
                    "coverImg", s(shared.view(articleType, item, userId), "coverImg"));
            return i(shared.add("message", m), "id");
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
        shared = s;
        System.out.println("stub server: " + s.base);
    }

    /** daemon: the server's threads do not keep the JVM alive (they inherit it from the thread that starts it) */
    private void listen(int port, boolean daemon) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        Thread starter = new Thread(server::start);
        starter.setDaemon(daemon);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void load() {
        db.clear();
        files.clear();
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            conf = GSON.fromJson(r, Map.class);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) conf.get("images")).entrySet()) {
                // Each configured image is painted as a 320x192 PNG in one solid colour, decoded
                // from its value in data.json, so the app never receives a real picture for these
                // names.
                BufferedImage img = new BufferedImage(320, 192, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 320; x++) for (int y = 0; y < 192; y++) img.setRGB(x, y, Color.decode(e.getValue().toString()).getRGB());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                files.put(e.getKey(), out.toByteArray());
            }
            Map v = (Map) conf.get("version");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The served file is a zip holding only assets/version.txt. It has no manifest, code
            // or signature, so Android's package installer will not accept it, though a download
            // or version check can still read it.
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write((s(v, "versionName") + " (" + i(v, "versionCode") + ")\n" + s(v, "content")).getBytes(StandardCharsets.UTF_8));
            }
            files.put(s(v, "apk"), out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map a : (List<Map>) conf.get("areas")) {
            Map<String, Object> row = new LinkedHashMap<>(a);
            row.put("id", i(a, "id"));
            row.put("pId", i(a, "pId"));
            if (a.containsKey("coverImg")) row.put("coverImg", img(s(a, "coverImg")));
            rows("area").add(row);
        }
        for (Map<String, Object> a : (List<Map<String, Object>>) conf.get("users")) {
            Map<String, Object> u = newUser(s(a, "name"), "system");
            for (Map.Entry<String, Object> e : a.entrySet()) u.put(e.getKey(), e.getValue() instanceof Number ? i(a, e.getKey()) : e.getValue());
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] in = read(ex.getRequestBody()), out;
        int code = 200;
        synchronized (this) {
            if (path.startsWith(API) || path.equals(UPLOAD) && "POST".equals(ex.getRequestMethod())) {
                Map<String, Object> env = new LinkedHashMap<>();
                String msg = "操作成功";
                try {
                    Object data;
                    if (path.equals(UPLOAD)) {
                        data = upload(in, ex.getRequestHeaders().getFirst("Content-Type"));
                    } else {
                        Map req = in.length == 0 ? null : GSON.fromJson(new String(in, StandardCharsets.UTF_8), Map.class);
                        data = api(path.substring(API.length()), req == null ? new HashMap() : req);
                    }
                    env.put("success", true);
                    env.put("data", data);
                } catch (Fail f) {
                    env.put("success", false);
                    msg = f.getMessage();
                } catch (RuntimeException e) {
                    env.put("success", false);
                    msg = "服务器错误：" + e;
                }
                env.put("msg", msg);
                env.put("message", msg);
                out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(IMAGES) || path.startsWith("/apk/")) {
                String name = path.substring(path.startsWith(IMAGES) ? IMAGES.length() : 5).split("/")[0];
                out = files.get(name);
                type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Matcher m = Pattern.compile("/web/tour/(log|step|route|bring)/(\\d+)").matcher(path);
                out = m.matches() ? page(m.group(1), Integer.parseInt(m.group(2))) : null;
                type = "text/html; charset=utf-8";
            }
        }
        if (out == null) {
            code = 404;
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** 接口：name为路径最后一段，req为请求JSON；失败抛出Fail */
    private Object api(String name, Map req) {
        final int me = find("user", "id", i(req, "_userId")) == null ? 0 : i(req, "_userId");
        List<Map<String, Object>> out = new ArrayList<>();
        switch (name) {
            // 账号
            case "user_register": {
                String phone = s(req, "phone");
                if (phone.isEmpty() || s(req, "password").isEmpty()) throw new Fail("手机号和密码不能为空");
                if (find("user", "phone", phone) != null) throw new Fail("该手机号已注册");
                Map<String, Object> u = newUser(s(req, "name").isEmpty() ? phone : s(req, "name"), "system");
                u.put("phone", phone);
                u.put("password", s(req, "password").toLowerCase());
                return login(u);
            }
            case "existPhone":
                if (s(req, "phone").isEmpty()) throw new Fail("手机号不能为空");
                return map("isExist", find("user", "phone", s(req, "phone")) == null ? 0 : 1);
            case "getVeriCode": {
                if (s(req, "phone").isEmpty()) throw new Fail("手机号不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                add("vericode", map("phone", s(req, "phone"), "code", code));
                // No text message is sent. The code is only printed here and is also returned in
                // the reply data, so a client or test can read it directly.
                System.out.println("短信 " + s(req, "phone") + ": " + code);
                return map("phone", s(req, "phone"), "code", code);
            }
            case "retrievePassword": {
                Map<String, Object> u = s(req, "phone").isEmpty() ? null : find("user", "phone", s(req, "phone"));
                if (u == null) throw new Fail("该手机号未注册");
                if (s(req, "newPwd").isEmpty()) throw new Fail("新密码不能为空");
                u.put("password", s(req, "newPwd").toLowerCase());
                return null;
            }
            case "user_login": {
                Map<String, Object> u;
                if (!s(req, "openId").isEmpty()) {
                    u = first("user", r -> eq(r, "platformName", s(req, "platformName")) && eq(r, "openId", s(req, "openId")));
                    if (u == null) {
                        u = newUser(s(req, "nickName"), s(req, "platformName"));
                        u.put("openId", s(req, "openId"));
                        u.put("headPath", s(req, "headPath"));
                        u.put("sex", s(req, "sex"));
                    }
                } else {
                    String login = s(req, "name"), pwd = s(req, "password");
                    u = first("user", r -> !pwd.isEmpty() && pwd.equalsIgnoreCase(s(r, "password")) && (eq(r, "phone", login) || eq(r, "name", login)));
                    if (u == null) throw new Fail("用户名或密码错误");
                }
                return login(u);
            }
            case "bindPhone": {
                Map<String, Object> u = need(me), other = find("user", "phone", s(req, "phone"));
                if (s(req, "phone").isEmpty() || s(req, "password").isEmpty()) throw new Fail("手机号和密码不能为空");
                if (other != null && other != u) throw new Fail("该手机号已被绑定");
                u.put("phone", s(req, "phone"));
                u.put("password", s(req, "password").toLowerCase());
                if (!s(req, "nickName").isEmpty()) u.put("name", s(req, "nickName"));
                return login(u);
            }
            case "user_pwd": {
                Map<String, Object> u = need(me);
                if (!md5(s(req, "oldPwd")).equalsIgnoreCase(s(u, "password"))) throw new Fail("原密码错误");
                if (s(req, "newPwd").isEmpty()) throw new Fail("新密码不能为空");
                u.put("password", md5(s(req, "newPwd")));
                return null;
            }
            case "user_modifyhead":
                if (s(req, "headPath").isEmpty()) throw new Fail("头像地址不能为空");
                need(me).put("headPath", s(req, "headPath"));
                return null;
            case "user_detail": {
                Map<String, Object> u = find("user", "id", i(req, "userId") != 0 ? i(req, "userId") : me);
                if (u == null) throw new Fail("用户不存在");
                return user(u, me);
            }
            case "user_leaderApply": {
                Map<String, Object> u = need(me);
                if (i(u, "leadStatus") == 2) throw new Fail("您已经是领队了");
                if (s(req, "realName").isEmpty()) throw new Fail("请填写真实姓名");
                Map<String, Object> a = map("userId", me, "status", 0);
                for (String k : new String[]{"realName", "brithday", "sex", "email", "specialty", "IDPhotos", "tourEscortPass", "platformName"}) a.put(k, req.get(k));
                add("apply", a);
                u.put("leadStatus", 1);
                return null;
            }
            case "user_leaderRanking": {
                List<Map<String, Object>> leaders = where("user", r -> i(r, "leadStatus") == 2);
                leaders.sort(Comparator.comparingInt((Map<String, Object> r) -> -i(r, "starLevel")).thenComparingInt(r -> -fans(i(r, "id"))));
                for (Map<String, Object> u : page(leaders, req)) {
                    out.add(map("userId", u.get("id"), "userName", u.get("name"), "head", u.get("headPath"), "sex", u.get("sex"), "specialty", u.get("specialty"),
                            "stars", u.get("starLevel"), "leadStatus", u.get("leadStatus"), "isAttention", follows(me, i(u, "id")) ? 1 : 0));
                }
                return out;
            }
            // 关注
            case "follow": {
                int to = i(req, "attentionUserId");
                need(me);
                if (find("user", "id", to) == null) throw new Fail("用户不存在");
                if (to == me) throw new Fail("不能关注自己");
                if (!follows(me, to)) add("follow", map("userId", me, "attentionUserId", to));
                return null;
            }
            case "follow_cancel":
                need(me);
                rows("follow").removeIf(r -> eq(r, "userId", me) && eq(r, "attentionUserId", i(req, "attentionUserId")));
                return null;
            case "isFollow":
                return map("isAttention", follows(me, i(req, "attentionUserId")) ? 1 : 0);
            case "follow_list_me":
            case "follow_list_other": {
                int uid = i(req, "userId") != 0 ? i(req, "userId") : me;
                boolean fans = name.equals("follow_list_me");
                for (Map<String, Object> f : page(where("follow", r -> eq(r, fans ? "attentionUserId" : "userId", uid)), req)) {
                    out.add(user(find("user", "id", i(f, fans ? "userId" : "attentionUserId")), me));
                }
                return out;
            }
            // 地区与目的地
            case "area_all":
                for (Map<String, Object> a : rows("area")) out.add(pick(a, "id", "pId", "cnAreaName", "enAreaName", "longitude", "latitude", "shortName"));
                return out;
            case "area_list": {
                String kw = s(req, "name");
                for (Map<String, Object> a : rows("area")) {
                    if (req.containsKey("pid") && !eq(a, "pId", i(req, "pid"))) continue;
                    if (!kw.isEmpty() && !s(a, "cnAreaName").contains(kw) && !s(a, "enAreaName").toLowerCase().contains(kw.toLowerCase())) continue;
                    Map<String, Object> v = pick(a, "id", "pId", "cnAreaName", "enAreaName", "shortName");
                    v.put("pid", a.get("pId"));
                    out.add(v);
                }
                return i(req, "page") > 0 ? page(out, req) : out;
            }
            case "area_add": {
                int p = i(req, "pId");
                if (s(req, "areaName").isEmpty()) throw new Fail("地区名称不能为空");
                if (p != 0 && find("area", "id", p) == null) throw new Fail("上级地区不存在");
                Map<String, Object> a = add("area", map("pId", p, "cnAreaName", s(req, "areaName"), "enAreaName", "", "shortName", "", "longitude", 0, "latitude", 0));
                Map<String, Object> v = pick(a, "id", "pId", "cnAreaName");
                v.put("pid", p);
                return v;
            }
            case "area_destination":
                if (i(req, "page") > 1) return out;
                for (Map<String, Object> a : rows("area")) {
                    if (i(a, "pId") != 0) continue;
                    int id = i(a, "id");
                    out.add(map("areaId", id, "cnAreaName", a.get("cnAreaName"), "enAreaName", a.get("enAreaName"), "coverImg", s(a, "coverImg"),
                            "logCount", where("log", r -> inArea(r, id)).size(), "routeCount", where("route", r -> inArea(r, id)).size(),
                            "stepCount", where("step", r -> inArea(r, id)).size(), "bringCount", where("bring", r -> inArea(r, id)).size()));
                }
                return out;
            case "area_leader": {
                int area = i(req, "areaId");
                Map<Integer, Map<String, Object>> last = new LinkedHashMap<>();
                for (int t = 1; t <= 4; t++) {
                    for (Map<String, Object> r : where(TYPES[t], r -> inArea(r, area))) {
                        Map<String, Object> u = find("user", "id", i(r, "userId"));
                        Map<String, Object> seen = last.get(i(r, "userId"));
                        if (u == null || i(u, "leadStatus") != 2 || seen != null && l(seen, "updateTime") >= l(r, "createTime")) continue;
                        last.put(i(r, "userId"), map("userId", u.get("id"), "headPath", u.get("headPath"), "name", u.get("name"), "sex", u.get("sex"),
                                "lastArea", place(r), "updateTime", r.get("createTime")));
                    }
                }
                out.addAll(last.values());
                out.sort(Comparator.comparingLong(r -> -l(r, "updateTime")));
                return out;
            }
            // 首页
            case "home_cover":
                return map("coverImg", img(s(home(), "coverImg")));
            case "home_infoList": {
                for (int t = 1; t <= 4; t++) {
                    for (Map<String, Object> r : rows(TYPES[t])) {
                        Map<String, Object> v = view(t, r, me);
                        v.put("type", TYPES[t]);
                        out.add(v);
                    }
                }
                out.sort(Comparator.comparingLong((Map<String, Object> r) -> -l(r, "createTime")).thenComparingInt(r -> -i(r, "id")));
                return map("infoList", page(out, req), "indexCoverInfo", map("title", s(home(), "title"), "coverImg", img(s(home(), "coverImg")),
                        "leaderCount", where("user", r -> i(r, "leadStatus") == 2).size(), "stepCount", rows("step").size()));
            }
            // 足迹
            case "step_list":
                return views(2, page(list(2, req, me), req), me);
            case "bring_step_list": {
                int bring = i(req, "bringId");
                return views(2, page(where("step", r -> bring == 0 ? !brings(r).isEmpty() : brings(r).contains(bring)), req), me);
            }
            case "step_add": {
                Map<String, Object> r = upsert("step", req, need(me));
                r.put("content", s(req, "content"));
                r.put("contentImage", req.get("contentImage") instanceof List ? req.get("contentImage") : new ArrayList<>());
                place(r, req);
                r.put("logId", i(req, "logId"));
                r.put("routeId", i(req, "routeId"));
                List<Integer> ids = new ArrayList<>();
                for (String k : new String[]{"brings", "bringList", "bringIds", "bringId"}) {
                    Object v = req.get(k);
                    for (Object o : v instanceof List ? (List) v : Collections.singletonList(v)) {
                        int id = o instanceof Map ? i((Map) o, "id") : o == null ? 0 : (int) Double.parseDouble(o.toString());
                        if (id != 0 && find("bring", "id", id) != null) ids.add(id);
                    }
                }
                r.put("brings", ids);
                return map("id", r.get("id"));
            }
            case "step_praise": {
                int step = i(req, "stepId");
                need(me);
                if (find("step", "id", step) == null) throw new Fail("足迹不存在");
                if (first("praise", r -> eq(r, "stepId", step) && eq(r, "userId", me)) != null) throw new Fail("您已经赞过了");
                add("praise", map("stepId", step, "userId", me));
                return null;
            }
            // 游记、跟游
            case "log_list":
                return views(1, page(list(1, req, me), req), me);
            case "log_add":
            case "route_add": {
                boolean route = name.equals("route_add");
                Map<String, Object> r = upsert(route ? "route" : "log", req, need(me));
                r.put("title", s(req, "title"));
                r.put("coverImg", s(req, "coverImg"));
                r.put("days", req.get("days") instanceof List ? req.get("days") : new ArrayList<>());
                List<Map> days = (List<Map>) r.get("days");
                if (!days.isEmpty()) place(r, days.get(0));
                if (route) {
                    r.put("departureTime", day(req, "departureTime", false));
                    for (String k : new String[]{"expenses", "favorablePrice", "quota"}) r.put(k, s(req, k));
                }
                return map("id", r.get("id"));
            }
            case "route_list":
                return views(3, page(list(3, req, me), req), me);
            case "route_participate": {
                Map<String, Object> route = find("route", "id", i(req, "routeId"));
                need(me);
                if (route == null) throw new Fail("跟游不存在");
                if (joined(me, i(route, "id"))) return null;
                if (i(route, "quota") > 0 && where("join", r -> eq(r, "routeId", route.get("id"))).size() >= i(route, "quota")) throw new Fail("名额已满");
                add("join", map("userId", me, "routeId", route.get("id")));
                return null;
            }
            case "participateRoute":
                need(me);
                return views(3, where("route", r -> joined(me, i(r, "id"))), me);
            case "wantToGo": {
                int uid = i(req, "userId") != 0 ? i(req, "userId") : me;
                return views(3, page(where("route", r -> joined(uid, i(r, "id")) || collected(uid, 3, i(r, "id"))), req), me);
            }
            case "log_del":
            case "step_del":
            case "route_del": {
                String t = name.substring(0, name.indexOf('_'));
                Map<String, Object> r = find(t, "id", i(req, "id"));
                need(me);
                if (r == null) throw new Fail("内容不存在");
                if (!eq(r, "userId", me)) throw new Fail("只能删除自己发布的内容");
                rows(t).remove(r);
                return null;
            }
            // 代购、商品
            case "bring_list":
                return views(4, page(list(4, req, me), req), me);
            case "selectBringList": {
                int uid = i(req, "userId") != 0 ? i(req, "userId") : me;
                return views(4, page(where("bring", r -> eq(r, "userId", uid) && matches(r, s(req, "keywords"))), req), me);
            }
            case "bring_add": {
                Map<String, Object> p = find("product", "id", i(req, "goodsId"));
                need(me);
                if (s(req, "abstractInfo").isEmpty()) throw new Fail("请填写代购说明");
                if (p == null) throw new Fail("商品不存在");
                Map<String, Object> r = map("userId", me, "title", s(req, "abstractInfo"), "goodsId", p.get("id"),
                        "goodsName", s(req, "goodsName").isEmpty() ? p.get("cnName") : s(req, "goodsName"),
                        "goodsMainImg", s(req, "goodsMainImg").isEmpty() ? p.get("mainImg") : s(req, "goodsMainImg"),
                        "goodsPrice", s(req, "goodsPrice"), "goodsCount", String.valueOf(i(req, "goodsCount")), "limitCount", i(req, "limitCount"),
                        "startTime", day(req, "startTime", false), "endTime", day(req, "endTime", true));
                place(r, req);
                return map("id", add("bring", r).get("id"));
            }
            case "productList":
                for (Map<String, Object> p : page(where("product", r -> me == 0 || eq(r, "userId", me)), req)) out.add(product(p));
                return out;
            case "product_info": {
                Map<String, Object> p = find("product", "id", i(req, "id"));
                if (p == null) throw new Fail("商品不存在");
                return product(p);
            }
            case "addProduct": {
                need(me);
                List imgs = req.get("goodsImg") instanceof List ? (List) req.get("goodsImg") : new ArrayList();
                if (s(req, "cnName").isEmpty()) throw new Fail("请填写商品名称");
                if (imgs.isEmpty()) throw new Fail("请上传商品图片");
                return map("id", add("product", map("userId", me, "cnName", s(req, "cnName"), "abstractInfo", s(req, "abstractInfo"),
                        "goodsImg", imgs, "mainImg", imgs.get(0))).get("id"));
            }
            // 订单与地址
            case "book_goods": {
                Map<String, Object> b = find("bring", "id", i(req, "bringId"));
                int count = i(req, "bookedGoodsCount");
                need(me);
                if (b == null) throw new Fail("代购不存在");
                if (l(b, "endTime") > 0 && l(b, "endTime") <= System.currentTimeMillis()) throw new Fail("代购已结束");
                if (count <= 0) throw new Fail("请选择数量");
                if (i(b, "limitCount") > 0 && count > i(b, "limitCount")) throw new Fail("超出限购数量");
                if (i(b, "goodsCount") - reserved(b) < count) throw new Fail("库存不足");
                if (s(req, "contacts").isEmpty() || s(req, "phone").isEmpty() || s(req, "address").isEmpty()) throw new Fail("请填写收货信息");
                Map<String, Object> o = add("order", map("userId", me, "leaderId", b.get("userId"), "bringId", b.get("id"), "bringName", b.get("title"),
                        "goodsId", b.get("goodsId"), "goodsName", b.get("goodsName"), "goodsMainImg", b.get("goodsMainImg"), "bookedGoodsCount", count,
                        "totalPrice", Math.round(d(b, "goodsPrice") * count * 100) / 100.0, "contacts", s(req, "contacts"),
                        "address", s(req, "address"), "phone", s(req, "phone"), "status", "unpay"));
                o.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(l(o, "createTime")) + String.format("%04d", i(o, "id")));
                return map("orderId", o.get("orderId"), "id", o.get("id"));
            }
            case "my_bring_list":
            case "goods_order_list": {
                String status = STATUS[Math.max(0, Math.min(4, i(req, "type")))];
                boolean mine = name.equals("my_bring_list");
                Map<String, Object> b = find("bring", "id", i(req, "bringId"));
                need(me);
                if (!mine && (b == null || !eq(b, "userId", me))) throw new Fail("只能查看自己代购的订单");
                for (Map<String, Object> o : page(where("order", r -> eq(r, "status", status) && (mine ? eq(r, "userId", me) : eq(r, "bringId", b.get("id")))), req)) out.add(order(o));
                return out;
            }
            case "order_detail":
            case "pay_wx":
            case "pay_alipay":
            case "update_order_status": {
                boolean update = name.equals("update_order_status");
                Map<String, Object> o = update ? find("order", "id", i(req, "id")) : find("order", "orderId", s(req, "orderId"));
                need(me);
                if (o == null || !eq(o, "userId", me) && !eq(o, "leaderId", me)) throw new Fail("订单不存在");
                if (name.equals("order_detail")) return order(o);
                if (update) return status(o, s(req, "status"), me);
                if (!eq(o, "status", "unpay") || !eq(o, "userId", me)) throw new Fail("该订单无需支付");
                return name.equals("pay_wx") ? wxPay(o) : aliPay(o);
            }
            case "address_list":
                need(me);
                for (Map<String, Object> a : where("address", r -> eq(r, "userId", me))) out.add(pick(a, "id", "userName", "phone", "address"));
                return out;
            case "address_add":
                need(me);
                if (s(req, "userName").isEmpty() || s(req, "phone").isEmpty() || s(req, "address").isEmpty()) throw new Fail("请填写完整的收货信息");
                return map("id", add("address", map("userId", me, "userName", s(req, "userName"), "phone", s(req, "phone"), "address", s(req, "address"))).get("id"));
            // 收藏、评论、消息、版本
            case "collect":
            case "collect_cancel":
            case "isCollection": {
                int type = i(req, "type"), id = i(req, "dataId");
                if (type < 1 || type > 4 || find(TYPES[type], "id", id) == null) throw new Fail("内容不存在");
                if (name.equals("isCollection")) return map("isCollection", collected(me, type, id) ? 1 : 0);
                need(me);
                rows("collect").removeIf(r -> eq(r, "userId", me) && eq(r, "type", type) && eq(r, "dataId", id));
                if (name.equals("collect")) add("collect", map("userId", me, "type", type, "dataId", id));
                return null;
            }
            case "comment": {
                int type = i(req, "type");
                Map<String, Object> item = type < 1 || type > 4 ? null : find(TYPES[type], "id", i(req, "dataId"));
                need(me);
                if (item == null) throw new Fail("内容不存在");
                if (s(req, "text").trim().isEmpty()) throw new Fail("评论内容不能为空");
                return comment(add("comment", map("userId", me, "authorId", item.get("userId"), "type", type, "dataId", item.get("id"), "text", s(req, "text"))));
            }
            case "commentList": {
                int type = i(req, "type"), id = i(req, "dataId");
                for (Map<String, Object> c : page(where("comment", r -> eq(r, "type", type) && (id != 0 ? eq(r, "dataId", id) : me != 0 && eq(r, "authorId", me))), req)) out.add(comment(c));
                return out;
            }
            case "pushmessage_list":
                need(me);
                for (Map<String, Object> m : page(where("message", r -> eq(r, "userId", me)), req)) {
                    Map<String, Object> v = new LinkedHashMap<>(m);
                    int type = i(m, "articleType");
                    Map<String, Object> item = find(TYPES[type], "id", i(m, "dataId"));
                    v.put(new String[]{"", "travelData", "stepData", "routeData", "bringData"}[type], item == null ? null : view(type, item, me));
                    out.add(v);
                }
                return out;
            case "version_check": {
                Map<String, Object> v = (Map<String, Object>) conf.get("version");
                if (!eq(v, "type", s(req, "type")) || i(v, "versionCode") <= i(req, "versionCode")) throw new Fail("已是最新版本");
                return map("versionCode", i(v, "versionCode"), "versionName", v.get("versionName"), "content", v.get("content"), "url", base + "/apk/" + s(v, "apk"));
            }
            default:
                throw new Fail("接口不存在：" + name);
        }
    }

    /** 图片上传：保存multipart中的image部分，返回可访问的地址，文件名带 @宽x高 */
    private Object upload(byte[] in, String contentType) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new Fail("请以multipart/form-data上传");
        String raw = new String(in, StandardCharsets.ISO_8859_1), sep = "--" + b.group(1);
        for (int at = raw.indexOf(sep); at >= 0; ) {
            int head = at + sep.length() + 2, body = raw.indexOf("\r\n\r\n", head), next = raw.indexOf("\r\n" + sep, head);
            if (body < 0 || next < 0) break;
            Matcher n = Pattern.compile("name=\"?([^\";\r\n]+)\"?(?:;\\s*filename=\"([^\"]*)\")?").matcher(raw.substring(head, body));
            if (n.find() && n.group(1).equals("image") && n.group(2) != null) {
                byte[] data = raw.substring(body + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                String ext = n.group(2).toLowerCase().endsWith(".png") ? ".png" : ".jpg", size = "";
                try {
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                    if (img != null) size = "@" + img.getWidth() + "x" + img.getHeight();
                } catch (IOException ignored) {
                }
                String name = UUID.randomUUID().toString().replace("-", "") + size + ext;
                files.put(name, data);
                return map("url", img(name));
            }
            at = next + 2;
        }
        throw new Fail("没有上传图片");
    }

    /** 内容的网页：/web/tour/{type}/{id} */
    private byte[] page(String table, int id) {
        Map<String, Object> r = find(table, "id", id);
        if (r == null) return null;
        Map<String, Object> v = view(java.util.Arrays.asList(TYPES).indexOf(table), r, 0);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(s(v, "title"))).append("</title></head><body><h2>").append(esc(s(v, "title"))).append("</h2><p>")
                .append(esc(s(v, "name"))).append(" · ").append(esc(place(r))).append(" · ")
                .append(new SimpleDateFormat("yyyy-MM-dd").format(l(v, "createTime"))).append("</p>");
        if (!s(v, "coverImg").isEmpty()) h.append("<img style=\"width:100%\" src=\"").append(esc(s(v, "coverImg"))).append("/800,480\">");
        if (table.equals("step")) h.append("<p>").append(esc(s(v, "content"))).append("</p><p>赞 ").append(v.get("priseCount")).append("</p>");
        if (table.equals("bring")) {
            h.append("<p>").append(esc(s(v, "goodsName"))).append(" RMB ¥").append(esc(s(v, "goodsPrice"))).append("，已预订 ")
                    .append(v.get("reserveCount")).append("/").append(v.get("goodsCount")).append("，每人限购 ").append(v.get("limitCount")).append("</p>");
        }
        if (table.equals("route")) {
            h.append("<p>出发 ").append(new SimpleDateFormat("yyyy-MM-dd").format(l(v, "departureTime"))).append("，费用 ").append(esc(s(v, "expenses")))
                    .append("，优惠价 ").append(esc(s(v, "favorablePrice"))).append("，名额 ").append(esc(s(v, "quota"))).append("，已参加 ").append(v.get("joinCount")).append("</p>");
        }
        for (Object d : r.get("days") instanceof List ? (List) r.get("days") : new ArrayList()) {
            Map day = (Map) d;
            h.append("<h3>").append(esc(s(day, "logDate") + s(day, "routeDate") + " " + s(day, "areaName"))).append("</h3>");
            for (String k : new String[]{"flightInfo", "hotelInfo"}) if (!s(day, k).isEmpty()) h.append("<p>").append(esc(s(day, k))).append("</p>");
            for (Object c : day.get("contentJson") instanceof List ? (List) day.get("contentJson") : new ArrayList()) {
                Map part = (Map) c;
                if (!s(part, "image").isEmpty()) h.append("<img style=\"width:100%\" src=\"").append(esc(s(part, "image"))).append("/800,480\">");
                if (!s(part, "content").isEmpty()) h.append("<p>").append(esc(s(part, "content"))).append("</p>");
            }
        }
        List contentImage = r.get("contentImage") instanceof List ? (List) r.get("contentImage") : new ArrayList();
        for (Object img : contentImage) h.append("<img style=\"width:100%\" src=\"").append(esc(img.toString())).append("/800,480\">");
        h.append("<h3>评论 ").append(v.get("commentCount")).append("</h3>");
        int type = java.util.Arrays.asList(TYPES).indexOf(table);
        for (Map<String, Object> c : where("comment", x -> eq(x, "type", type) && eq(x, "dataId", id))) {
            h.append("<p><b>").append(esc(s(comment(c), "name"))).append("</b>：").append(esc(s(c, "text"))).append("</p>");
        }
        return h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- 视图：存储的行加上关联和统计 ----

    private Map<String, Object> newUser(String name, String platform) {
        return add("user", map("name", name, "platformName", platform, "headPath", "", "sex", "", "age", 0, "nationality", "", "leadStatus", 0,
                "starLevel", 0, "leadYear", 0, "resume", "", "specialty", new ArrayList<>(), "tourEscortPass", new ArrayList<>()));
    }

    private Map<String, Object> login(Map<String, Object> u) {
        // The token is a random UUID made here and is not issued by RongCloud's server. The RongIM
        // stub accepts any non-blank token, but RongCloud's real service would reject it.
        u.put("rongToken", UUID.randomUUID().toString());
        Map<String, Object> v = user(u, i(u, "id"));
        v.put("rongToken", u.get("rongToken"));
        v.put("phone", s(u, "phone"));
        return v;
    }

    private Map<String, Object> user(Map<String, Object> u, int me) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        for (String k : new String[]{"password", "openId", "rongToken", "phone"}) v.remove(k);
        int id = i(u, "id");
        v.put("userId", id);
        if (s(u, "brithday").matches("\\d{4}-.*")) {
            v.put("age", Integer.parseInt(new SimpleDateFormat("yyyy").format(System.currentTimeMillis())) - Integer.parseInt(s(u, "brithday").substring(0, 4)));
        }
        v.put("attentionCount", fans(id));
        v.put("mineAttentionCount", where("follow", r -> eq(r, "userId", id)).size());
        v.put("isAttention", follows(me, id) ? 1 : 0);
        return v;
    }

    private Map<String, Object> view(int type, Map<String, Object> r, int me) {
        Map<String, Object> v = new LinkedHashMap<>(r), u = find("user", "id", i(r, "userId"));
        int id = i(r, "id");
        v.remove("localKey");
        if (u != null) {
            for (String k : new String[]{"name", "headPath", "sex", "starLevel", "leadStatus"}) v.put(k, u.get(k));
        }
        v.put("isAttention", follows(me, i(r, "userId")) ? 1 : 0);
        v.put("commentCount", where("comment", c -> eq(c, "type", type) && eq(c, "dataId", id)).size());
        v.put("isCollect", collected(me, type, id) ? 1 : 0);
        if (type == 2) {
            List imgs = (List) r.get("contentImage");
            v.put("priseCount", where("praise", p -> eq(p, "stepId", id)).size());
            v.put("isBring", brings(r).isEmpty() ? 0 : 1);
            v.put("title", r.get("content"));
            v.put("coverImg", imgs.isEmpty() ? "" : imgs.get(0));
        } else if (type == 3) {
            v.put("joinCount", where("join", j -> eq(j, "routeId", id)).size());
        } else if (type == 4) {
            v.put("reserveCount", String.valueOf(reserved(r)));
            v.put("coverImg", r.get("goodsMainImg"));
        }
        return v;
    }

    private List<Map<String, Object>> views(int type, List<Map<String, Object>> rows, int me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) out.add(view(type, r, me));
        return out;
    }

    /** 内容列表的共同筛选：地区、作者或收藏者、关联足迹、关键字；最新的在前 */
    private List<Map<String, Object>> list(int type, Map req, int me) {
        int area = i(req, "areaId"), uid = i(req, "userId") != 0 ? i(req, "userId") : me, step = i(req, "stepId");
        boolean collect = i(req, "isCollect") == 1, byUser = i(req, "userId") != 0;
        Map<String, Object> st = find("step", "id", step);
        return where(TYPES[type], r -> (area == 0 || inArea(r, area)) && matches(r, s(req, "keywords"))
                && (collect ? collected(uid, type, i(r, "id")) : !byUser || eq(r, "userId", uid))
                && (step == 0 || st != null && brings(st).contains(i(r, "id"))));
    }

    private Map<String, Object> product(Map<String, Object> p) {
        Map<String, Object> v = pick(p, "id", "cnName", "abstractInfo", "goodsImg", "mainImg", "userId");
        v.put("name", p.get("cnName"));
        return v;
    }

    private Map<String, Object> order(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<>(o), buyer = find("user", "id", i(o, "userId")), leader = find("user", "id", i(o, "leaderId"));
        v.put("name", s(buyer, "name"));
        v.put("userName", s(buyer, "name"));
        v.put("headPath", s(buyer, "headPath"));
        v.put("leaderName", s(leader, "name"));
        v.put("leaderHead", s(leader, "headPath"));
        return v;
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c), u = find("user", "id", i(c, "userId"));
        v.put("comment", c.get("text"));
        v.put("name", s(u, "name"));
        v.put("headPath", s(u, "headPath"));
        v.put("sex", s(u, "sex"));
        return v;
    }

    /** 订单状态：待付款可取消；已付款由领队发货；已发货由买家确认收货 */
    private Object status(Map<String, Object> o, String to, int me) {
        String from = s(o, "status");
        boolean ok = to.equals("cancel") ? from.equals("unpay") : to.equals("send") ? from.equals("pay") && eq(o, "leaderId", me)
                : to.equals("finish") && from.equals("send") && eq(o, "userId", me);
        if (!ok) throw new Fail("订单当前状态不能执行此操作");
        o.put("status", to);
        return null;
    }

    private Object wxPay(Map<String, Object> o) {
        Map<String, Object> pay = (Map<String, Object>) conf.get("pay");
        // The prepay id comes from the order id's MD5 and is not obtained from WeChat Pay's
        // unified order API. WeChat would therefore not complete a payment with it; an order only
        // becomes paid through payOrder.
        Map<String, Object> v = map("appid", s(pay, "wxAppId"), "partnerid", s(pay, "wxPartnerId"), "prepayid", "wx" + md5(s(o, "orderId")).substring(0, 24),
                "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (String k : new java.util.TreeSet<>(v.keySet())) sb.append(k).append('=').append(v.get(k)).append('&');
        // The sign follows WeChat Pay's app-payment rule: keys are sorted, joined as k=v&, then
        // key=<key> is appended, and the MD5 of the result is taken in upper case. With orderId
        // 2024...0001, the string starts
        // "appid=...&noncestr=...&package=Sign=WXPay&partnerid=...".
        v.put("sign", md5(sb.append("key=").append(s(pay, "key")).toString()).toUpperCase());
        return v;
    }

    private Object aliPay(Map<String, Object> o) {
        Map<String, Object> pay = (Map<String, Object>) conf.get("pay");
        String info = String.format("partner=\"%s\"&out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%s\"&notify_url=\"%s\"",
                s(pay, "alipayPartner"), s(o, "orderId"), s(o, "goodsName"), s(o, "totalPrice"), base + API + "pay_notify");
        return info + "&sign=\"" + md5(info + s(pay, "key")) + "\"&sign_type=\"MD5\"";
    }

    // ---- 存储 ----

    private List<Map<String, Object>> rows(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private Map<String, Object> add(String table, Map<String, Object> row) {
        int id = 0;
        for (Map<String, Object> r : rows(table)) id = Math.max(id, i(r, "id"));
        row.put("id", id + 1);
        row.putIfAbsent("createTime", System.currentTimeMillis());
        rows(table).add(row);
        return row;
    }

    /** 满足条件的行，最新的在前 */
    private List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>(), all = rows(table);
        for (int n = all.size() - 1; n >= 0; n--) if (p.test(all.get(n))) out.add(all.get(n));
        return out;
    }

    private Map<String, Object> first(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = where(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    private Map<String, Object> find(String table, String key, Object value) {
        return first(table, r -> eq(r, key, value));
    }

    private Map<String, Object> need(int me) {
        Map<String, Object> u = find("user", "id", me);
        if (me == 0 || u == null) throw new Fail("请先登录");
        return u;
    }

    /** 发布的去重：客户端失败重发时带同样的本地id和时间，更新原来那条 */
    private Map<String, Object> upsert(String table, Map req, Map<String, Object> u) {
        String key = s(req, "id").isEmpty() || s(req, "date").isEmpty() ? "" : s(req, "id") + "/" + s(req, "date");
        Map<String, Object> r = key.isEmpty() ? null : first(table, x -> eq(x, "userId", u.get("id")) && eq(x, "localKey", key));
        if (r == null) r = add(table, map("userId", u.get("id"), "localKey", key));
        r.put("date", l(req, "date") > 0 ? l(req, "date") : r.get("createTime"));
        return r;
    }

    private void place(Map<String, Object> r, Map req) {
        for (String k : new String[]{"countryId", "cityId"}) {
            Map<String, Object> a = find("area", "id", i(req, k));
            r.put(k, i(req, k));
            String n = k.replace("Id", "Name");
            r.put(n, !s(req, n).isEmpty() ? s(req, n) : a == null ? "" : s(a, "cnAreaName"));
        }
    }

    private String place(Map<String, Object> r) {
        return !s(r, "cityName").isEmpty() ? s(r, "cityName") : s(r, "countryName");
    }

    private boolean inArea(Map<String, Object> r, int area) {
        List<Map> places = new ArrayList<>();
        places.add(r);
        if (r.get("days") instanceof List) for (Object d : (List) r.get("days")) if (d instanceof Map) places.add((Map) d);
        for (Map p : places) {
            for (String k : new String[]{"countryId", "cityId"}) {
                Map<String, Object> a = find("area", "id", i(p, k));
                if (i(p, k) != 0 && (i(p, k) == area || a != null && i(a, "pId") == area)) return true;
            }
        }
        return false;
    }

    private static boolean matches(Map<String, Object> r, String kw) {
        if (kw.trim().isEmpty()) return true;
        for (String k : new String[]{"title", "content", "goodsName", "cityName", "countryName"}) if (s(r, k).contains(kw.trim())) return true;
        return false;
    }

    private List<Integer> brings(Map<String, Object> step) {
        List<Integer> out = new ArrayList<>();
        for (Object id : step.get("brings") instanceof List ? (List) step.get("brings") : new ArrayList()) if (find("bring", "id", id) != null) out.add((Integer) id);
        return out;
    }

    private int reserved(Map<String, Object> bring) {
        int n = 0;
        for (Map<String, Object> o : where("order", r -> eq(r, "bringId", bring.get("id")) && !eq(r, "status", "cancel"))) n += i(o, "bookedGoodsCount");
        return n;
    }

    private boolean follows(int me, int to) {
        return me != 0 && first("follow", r -> eq(r, "userId", me) && eq(r, "attentionUserId", to)) != null;
    }

    private int fans(int id) {
        return where("follow", r -> eq(r, "attentionUserId", id)).size();
    }

    private boolean collected(int me, int type, int id) {
        return me != 0 && first("collect", r -> eq(r, "userId", me) && eq(r, "type", type) && eq(r, "dataId", id)) != null;
    }

    private boolean joined(int me, int route) {
        return me != 0 && first("join", r -> eq(r, "userId", me) && eq(r, "routeId", route)) != null;
    }

    private Map<String, Object> home() {
        return (Map<String, Object>) conf.get("home");
    }

    private String img(String name) {
        return name.isEmpty() ? "" : base + IMAGES + name;
    }

    // ---- 取值：请求里的数字可能是整数、小数或字符串 ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < kv.length; n += 2) m.put((String) kv[n], kv[n + 1]);
        return m;
    }

    private static Map<String, Object> pick(Map<String, Object> r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, r.get(k));
        return m;
    }

    private static boolean eq(Map r, String k, Object v) {
        return s(r, k).equals(v instanceof Number ? s(map("v", v), "v") : String.valueOf(v));
    }

    private static String s(Map m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        return v == null ? "" : v.toString();
    }

    private static double d(Map m, String k) {
        try {
            return Double.parseDouble(s(m, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long l(Map m, String k) {
        return (long) d(m, k);
    }

    private static int i(Map m, String k) {
        return (int) d(m, k);
    }

    /** "yyyy-MM-dd"（或毫秒数）转毫秒；end为当天结束 */
    private static long day(Map m, String k, boolean end) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s(m, k)).getTime() + (end ? 86400000L - 1 : 0);
        } catch (ParseException e) {
            return l(m, k);
        }
    }

    private static <T> List<T> page(List<T> l, Map req) {
        int from = (Math.max(1, i(req, "page")) - 1) * PAGE;
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
