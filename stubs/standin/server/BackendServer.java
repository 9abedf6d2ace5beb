/*
 * Stand-in for the app's backend servers (not reachable here): the shop's app API (UrlUtils,
 * HttpsUrl), the chat's HTTP API (ImApi), the library's shop API (PublicApi, SpecApiService,
 * WalletPublicApi), the WeChat sign-in API the app calls, the file store (GET, PUT), the chat's H5
 * pages, the Udesk customer-service page, the IP region lookup, and the scan SDKs' plugins/scan and
 * plugins//ncompatibleModel/check; plugins/checksdk is their licence server and always refuses.
 * A small local HTTP server on com.sun.net.httpserver. Each answer is computed from the request and
 * what the server keeps in memory (Accounts, ChatStore, the files uploaded to it); lists that no
 * request creates come from the data files (Data). Routes use the app's own URL constants.
 */
package standin.server;

import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.okhttp.HttpsUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class BackendServer {

    /** One endpoint: computes the answer (a JSON value, or a Raw body) from the request. */
    interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A body that is not JSON (files, images, plain text). */
    static class Raw {
        final int code;
        final String contentType;
        final byte[] body;

        Raw(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** The request: the query, form, JSON or multipart fields in one map, and the files sent. */
    class Request {
        String method;
        String path;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Object> json = new LinkedHashMap<>();
        Object jsonBody;
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        byte[] body;
        /** The caller's IP address. */
        String address;

        String param(String key) {
            String value = params.get(key);
            if (value == null && json.containsKey(key)) {
                value = Json.string(json.get(key));
            }
            return value;
        }

        String param(String key, String fallback) {
            String value = param(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        long number(String key, long fallback) {
            return Json.number(param(key), fallback);
        }

        /** The session of the tokens the request carries (query, body or header; "ut" is the library's). */
        Accounts.Session session() {
            for (String key : new String[]{"accessJwt", "userKey", "accountToken", "ut"}) {
                Accounts.Session session = accounts.session(param(key));
                if (session == null) {
                    session = accounts.session(headers.get(key.toLowerCase(Locale.ROOT)));
                }
                if (session != null) {
                    return session;
                }
            }
            return null;
        }

        Accounts.Account account() {
            Accounts.Session session = session();
            return session == null ? null : session.account;
        }

        /** The account named by a user id field, for the calls that send only the id. */
        Accounts.Account user(String key) {
            Accounts.Account account = accounts.get(number(key, -1));
            return account != null ? account : account();
        }
    }

    private static final String[] H5_KEYS = {"productSearch", "storeOfflineQuery", "order", "myDistriubtion",
            "o2oDistribution", "barDistribution", "address", "eleProtocal", "coinStore", "afterSales",
            "serviceCharge", "secondPassword", "myBarcode", "appHomepage", "goldRules", "tstClassroom", "headLine",
            "rank", "brand", "club", "foundation", "mainVenue", "greenCardRecommender", "virtualOrder",
            "historyRecord", "brandMerchants", "anchorRegistration", "notificationsV2", "giftPacks",
            "subscriptionAccount", "notifications", "community", "storeOnline", "photoQrCode", "favourable",
            "collectionList"};

    final Accounts accounts;
    final ChatStore chat;
    private final ImServer imServer;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> storedFiles = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> statistics = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> searchCounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> wechatTokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> carts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> scanCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> redPackets = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(Accounts accounts, ChatStore chat, ImServer imServer) {
        this.accounts = accounts;
        this.chat = chat;
        this.imServer = imServer;
        accountRoutes();
        appRoutes();
        wechatRoutes();
        chatRoutes();
        libraryRoutes();
        scanRoutes();
        standinRoutes();
    }

    public synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---------- plumbing ----------

    static String path(String url) {
        try {
            String path = new URI(url.replace(" ", "%20")).getPath();
            return path == null || path.isEmpty() ? "/" : path;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad url " + url, e);
        }
    }

    /** The path of an ImApi constant, on the chat server base the client builds from UrlConfig.Base_Url. */
    static String imPath(String imPath) {
        return path(UrlConfig.Base_Url) + imPath;
    }

    private void on(String method, String url, Route route) {
        routes.put(method + " " + (url.startsWith("/") ? url : path(url)), route);
    }

    private void im(String method, String imPath, Route route) {
        routes.put(method + " " + imPath(imPath), route);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Object answer;
        int code = 200;
        try {
            Request request = read(exchange);
            Route route = routes.get(request.method + " " + request.path);
            if (route == null) {
                route = routes.get("* " + request.path);
            }
            if (route == null) {
                route = prefixRoute(request);
            }
            if (route == null) {
                code = 404;
                answer = fail("no such endpoint: " + request.method + " " + request.path);
            } else {
                answer = route.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = fail("server error: " + e);
        }
        byte[] body;
        String type;
        if (answer instanceof Raw) {
            code = ((Raw) answer).code;
            type = ((Raw) answer).contentType;
            body = ((Raw) answer).body;
        } else {
            type = "application/json; charset=utf-8";
            body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // A HEAD answer carries the length of what GET sends, and no body.
        boolean head = "HEAD".equals(exchange.getRequestMethod().toUpperCase(Locale.ROOT));
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    /** The routes that take a path parameter or serve stored files. */
    private Route prefixRoute(Request request) {
        String path = request.path;
        for (String base : new String[]{UrlConfig.ImgUrl, UrlConfig.ImgUrl_public, UrlConfig.ImgUrl_abroad,
                HttpsUrl.headImgUrl}) {
            String prefix = path(base);
            if (path.startsWith(prefix) && prefix.length() > 1) {
                final String key = path.substring(prefix.length());
                if ("PUT".equals(request.method)) {
                    // The file store: a PUT keeps the body under its key.
                    return r -> {
                        storedFiles.put(key, r.body);
                        return new Raw(200, "text/plain; charset=utf-8", new byte[0]);
                    };
                }
                return r -> file(key);
            }
        }
        if (path.startsWith("/lyf-user/auth/")) {
            return this::lyfAuth;
        }
        if (path.startsWith("/promotion-app-api/v2/redActivity/shareRedPacket/")) {
            return r -> shopFail("没有可分享的红包: " + path.substring(path.lastIndexOf('/') + 1));
        }
        return null;
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = exchange.getRequestURI();
        request.path = uri.getPath();
        request.address = exchange.getRemoteAddress().getAddress().getHostAddress();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                request.headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
        }
        parseForm(uri.getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        request.body = body;
        String type = request.headers.getOrDefault("content-type", "");
        if (body.length > 0) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            } else if (type.startsWith("multipart/")) {
                parseMultipart(body, type, request);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    request.jsonBody = Json.read(text);
                    if (request.jsonBody instanceof Map) {
                        request.json = Json.object(request.jsonBody);
                    }
                }
            }
        }
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (Exception e) {
                // a malformed pair is left out
            }
        }
    }

    private static void parseMultipart(byte[] body, String type, Request request) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "");
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, marker, 0);
        while (position >= 0) {
            int start = position + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, marker, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2);
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    request.files.put(name, content);
                    request.fileNames.put(name, fileName);
                } else {
                    request.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            position = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String lower = headers;
        int at = lower.indexOf("; " + key + "=\"");
        if (at < 0) {
            at = lower.indexOf(";" + key + "=\"");
            if (at < 0) {
                return null;
            }
            at += key.length() + 3;
        } else {
            at += key.length() + 4;
        }
        int end = lower.indexOf('"', at);
        return end < 0 ? null : lower.substring(at, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------- answers ----------

    static Map<String, Object> ok(Object data) {
        return Json.map("status", true, "msg", "", "data", data);
    }

    static Map<String, Object> ok(String msg, Object data) {
        return Json.map("status", true, "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return Json.map("status", false, "msg", msg, "data", null);
    }

    /** The chat API's answer: {status, data:{code:"10000", msg, res}}. */
    static Map<String, Object> imOk(Object res) {
        return Json.map("status", true, "data", Json.map("code", "10000", "msg", "", "res", res));
    }

    static Map<String, Object> imFail(String msg) {
        return Json.map("status", false, "msg", msg, "data", Json.map("code", "20000", "msg", msg, "res", null));
    }

    /** The library's shop API answer: {code:"0", message, data}. */
    static Map<String, Object> shopOk(Object data) {
        return Json.map("code", "0", "message", "", "data", data);
    }

    static Map<String, Object> shopFail(String message) {
        return Json.map("code", "-1", "message", message, "msg", message, "errMsg", message, "data", null);
    }

    private static final Map<String, Object> NOT_LOGGED_IN = fail("请先登录");

    private Map<String, Object> loginData(Accounts.Session session) {
        Accounts.Account account = session.account;
        return Json.map("uid", String.valueOf(account.id), "userKey", session.userKey, "nickName", account.nickName,
                "accountToken", session.accountToken, "accessJwt", session.accessJwt,
                "cardNo", account.cardNo, "discount", Data.object("pub_config").get("memberCardDiscount"),
                "discountCode", account.discount);
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---------- accounts ----------

    private void accountRoutes() {
        on("POST", UrlUtils.Register_Phone, r -> {
            String phone = r.param("phoneNumber");
            String password = r.param("password");
            if (empty(phone) || empty(password)) {
                return fail("请输入手机号和密码");
            }
            if (accounts.byPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            if (!accounts.checkCode(phone, Accounts.PHONE_REGISTER, r.param("validateCode"))) {
                return fail("验证码错误");
            }
            accounts.useCode(phone, Accounts.PHONE_REGISTER);
            Accounts.Account account = accounts.create(password);
            account.phone = phone;
            account.phoneRegion = r.param("zone", r.param("phoneRegion", "86"));
            return ok("注册成功", loginData(accounts.login(account, r.param("deviceId"))));
        });
        on("POST", UrlUtils.Register_Email, r -> {
            String email = r.param("email");
            String password = r.param("password");
            if (empty(email) || empty(password)) {
                return fail("请输入邮箱和密码");
            }
            if (accounts.byEmail(email) != null) {
                return fail("该邮箱已注册");
            }
            if (!accounts.checkCode(email, Accounts.EMAIL_REGISTER, r.param("validateCode"))) {
                return fail("验证码错误");
            }
            accounts.useCode(email, Accounts.EMAIL_REGISTER);
            Accounts.Account account = accounts.create(password);
            account.email = email;
            return ok("注册成功", loginData(accounts.login(account, r.param("deviceId"))));
        });
        on("POST", UrlUtils.GetCode_Phone, r -> {
            String phone = r.param("phoneNumber");
            String type = r.param("type", Accounts.PHONE_REGISTER);
            if (empty(phone)) {
                return fail("请输入手机号");
            }
            if (Accounts.PHONE_REGISTER.equals(type) && accounts.byPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            if (Accounts.PHONE_RECOVER.equals(type) && accounts.byPhone(phone) == null) {
                return fail("该手机号未注册");
            }
            accounts.sendCode(phone, type);
            return ok("验证码已发送", null);
        });
        on("POST", UrlUtils.GetCode_Email, r -> {
            String email = r.param("email");
            String type = r.param("type", Accounts.EMAIL_REGISTER);
            if (empty(email) || !email.contains("@")) {
                return fail("请输入正确的邮箱");
            }
            if (Accounts.EMAIL_REGISTER.equals(type) && accounts.byEmail(email) != null) {
                return fail("该邮箱已注册");
            }
            if (Accounts.EMAIL_RECOVER.equals(type) && accounts.byEmail(email) == null) {
                return fail("该邮箱未注册");
            }
            accounts.sendCode(email, type);
            return ok("验证码已发送", null);
        });
        on("POST", UrlUtils.Login, r -> {
            Accounts.Account account = accounts.byAccount(r.param("account"));
            if (account == null) {
                return fail("账号不存在");
            }
            if (account.password == null || !account.password.equals(r.param("password"))) {
                return fail("账号或密码错误");
            }
            return ok("登录成功", loginData(accounts.login(account, r.param("deviceId"))));
        });
        on("*", UrlUtils.Logout, r -> {
            Accounts.Session session = r.session();
            if (session != null) {
                accounts.logout(session);
            }
            return ok("已退出", null);
        });
        on("*", UrlUtils.IsAccountValid, r -> {
            Accounts.Session session = r.session();
            int invalidType;
            if (session == null) {
                invalidType = 2;
            } else if (session.account.latest != session && session.account.latest != null
                    && !session.account.latest.deviceId.equals(session.deviceId)) {
                invalidType = 1;
            } else {
                invalidType = 0;
            }
            return ok(Json.map("invalidType", invalidType));
        });
        on("GET", UrlUtils.IsVip, r -> {
            Accounts.Session session = accounts.session(r.param("userKey"));
            return ok(session != null && isDistributor(session.account));
        });
        on("GET", UrlUtils.IsO2o, r -> {
            Accounts.Account account = r.user("uid");
            return ok(account != null && account.o2oCode != null);
        });
        on("GET", UrlUtils.Info_My, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            Map<String, Object> data = profile(a);
            data.put("coinCount", Json.map("availQty", (long) a.availableCoins()));
            return ok(data);
        });
        on("GET", UrlUtils.MyAccountUser, r -> {
            Accounts.Account a = r.account();
            return a == null ? NOT_LOGGED_IN : ok(profile(a));
        });
        on("GET", UrlUtils.CollectionCount, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            // The server holds no collections, coupons, gifts or browsing history for anyone.
            return ok(Json.map("historyRecord", "0", "coupon", "0", "gift", "0", "collection", "0"));
        });
        on("POST", UrlUtils.GetBackPswNext, r -> {
            String account = r.param("account");
            String codeType = "4".equals(r.param("identityType")) ? Accounts.EMAIL_RECOVER : Accounts.PHONE_RECOVER;
            if (accounts.byAccount(account) == null) {
                return fail("账号不存在");
            }
            if (!accounts.checkCode(account, codeType, r.param("validateCode"))) {
                return fail("验证码错误");
            }
            return ok(null);
        });
        on("POST", UrlUtils.ResetPsw_GetBack, r -> {
            String name = r.param("account");
            String codeType = "4".equals(r.param("identityType")) ? Accounts.EMAIL_RECOVER : Accounts.PHONE_RECOVER;
            Accounts.Account account = accounts.byAccount(name);
            if (account == null) {
                return fail("账号不存在");
            }
            if (empty(r.param("password"))) {
                return fail("请输入新密码");
            }
            if (!accounts.checkCode(name, codeType, r.param("validateCode"))) {
                return fail("验证码错误");
            }
            accounts.useCode(name, codeType);
            account.password = r.param("password");
            return ok("密码已重置", null);
        });
        on("POST", UrlUtils.Psw_Modify, r -> {
            Accounts.Account a = r.account();
            if (a == null || (r.param("id") != null && r.number("id", -1) != a.id)) {
                return NOT_LOGGED_IN;
            }
            if (a.password == null || !a.password.equals(r.param("password"))) {
                return fail("原密码错误");
            }
            if (empty(r.param("newPassword"))) {
                return fail("请输入新密码");
            }
            a.password = r.param("newPassword");
            return ok("密码修改成功", null);
        });
        on("POST", UrlUtils.NickName_Update, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            if (empty(r.param("nickName"))) {
                return fail("昵称不能为空");
            }
            a.nickName = r.param("nickName").trim();
            return ok("修改成功", null);
        });
        on("POST", UrlUtils.Address_Update, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            a.province = r.param("province");
            a.city = r.param("city");
            a.district = r.param("district");
            a.address = r.param("address");
            return ok("修改成功", null);
        });
        on("POST", UrlUtils.Sex_Update, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String sex = r.param("sex");
            if (!"1".equals(sex) && !"2".equals(sex)) {
                return fail("性别无效");
            }
            a.sex = sex;
            return ok("修改成功", null);
        });
        on("POST", UrlUtils.UploadAvatar, r -> upload(r, r.param("folder", "avatar/")));
        on("POST", UrlUtils.UploadAvatar2, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String filePath = r.param("filePath");
            if (empty(filePath) || !storedFiles.containsKey(filePath)) {
                return fail("头像文件不存在");
            }
            a.avatar = filePath;
            return ok("头像已更新", null);
        });
        on("GET", UrlUtils.MyAccountBind, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            Map<String, Object> idcard = a.idcard == null
                    ? Json.map("status", -1, "checkNum", 0, "idCardNo", null, "createDate", null, "realName", null, "tel", null)
                    : new LinkedHashMap<>(a.idcard);
            Map<String, Object> passport = a.passport == null
                    ? Json.map("status", 0, "passportImg", null, "tel", null, "realName", null, "passportNo", null)
                    : new LinkedHashMap<>(a.passport);
            return ok(Json.map(
                    "idcard", idcard,
                    "bind", Json.map("bindPhoneNumber", a.phone, "bindEmail", a.email,
                            "bindWechatUnionid", a.wechatUnionid, "bindCode", a.bindCode, "bindO2OCode", a.o2oCode,
                            "showAddBank", a.bankCardNo == null),
                    "bank", Json.map("bankCardNo", a.bankCardNo),
                    // No request binds a Douyin account.
                    "douyin", Json.map("count", 0),
                    "passport", passport));
        });
        on("GET", UrlUtils.BindKuaishou, r -> {
            Accounts.Account a = r.account();
            // No request binds a Kuaishou account; the answer has no envelope.
            return Json.map("res", Json.map("count", 0), "uid", a == null ? null : a.id);
        });
        on("POST", UrlUtils.BindCheck, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            boolean email = "4".equals(r.param("type"));
            String value = email ? r.param("email") : r.param("phoneNumber");
            Accounts.Account owner = email ? accounts.byEmail(value) : accounts.byPhone(value);
            if (owner != null && owner != a) {
                return ok((email ? "该邮箱" : "该手机号") + "已绑定账号 " + owner.nickName + "，继续将解除原有绑定", true);
            }
            return ok(false);
        });
        on("POST", UrlUtils.Bind_Phone_New, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String phone = r.param("phoneNumber");
            if (empty(phone)) {
                return fail("请输入手机号");
            }
            if (!accounts.checkCode(phone, Accounts.PHONE_BIND, r.param("validateCode"))) {
                return fail("验证码错误");
            }
            accounts.useCode(phone, Accounts.PHONE_BIND);
            Accounts.Account owner = accounts.byPhone(phone);
            if (owner != null && owner != a) {
                owner.phone = null;
            }
            a.phone = phone;
            a.phoneRegion = r.param("phoneRegion", a.phoneRegion);
            if (!empty(r.param("password"))) {
                a.password = r.param("password");
            }
            return ok("绑定成功", null);
        });
        on("POST", UrlUtils.Bind_Email_New, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String email = r.param("email");
            if (empty(email)) {
                return fail("请输入邮箱");
            }
            if (!accounts.checkCode(email, Accounts.EMAIL_BIND, r.param("validateCode"))) {
                return fail("验证码错误");
            }
            accounts.useCode(email, Accounts.EMAIL_BIND);
            Accounts.Account owner = accounts.byEmail(email);
            if (owner != null && owner != a) {
                owner.email = null;
            }
            a.email = email;
            return ok("绑定成功", null);
        });
        on("POST", UrlUtils.Bind_Discount, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            Accounts.Account owner = accounts.byBindCode(r.param("code"));
            if (owner == null || owner == a) {
                return fail("优惠码无效");
            }
            if (owner.password == null || !owner.password.equals(r.param("password"))) {
                return fail("优惠码密码错误");
            }
            if (a.bindCode != null) {
                return fail("已绑定优惠码 " + a.bindCode);
            }
            a.bindCode = owner.discount;
            Accounts.Session session = accounts.login(a, r.session().deviceId);
            return ok("绑定成功", Json.map("uid", a.id, "accountToken", session.accountToken,
                    "accessJwt", session.accessJwt, "userKey", session.userKey));
        });
        on("POST", UrlUtils.Bind_Discount_OffLine, r -> {
            Accounts.Account a = accounts.get(r.number("uid", -1));
            if (a == null) {
                a = r.account();
            }
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            Accounts.Account owner = accounts.byBindCode(r.param("code"));
            if (owner == null || owner == a) {
                return fail("优惠码无效");
            }
            if (owner.password == null || !owner.password.equals(r.param("password"))) {
                return fail("优惠码密码错误");
            }
            a.o2oCode = owner.discount;
            return ok("绑定成功", null);
        });
        on("POST", UrlUtils.Bind_Bank, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String cardNo = r.param("bankCardNo", "").replace(" ", "");
            if (!cardNo.matches("\\d{12,19}")) {
                return fail("银行卡号无效");
            }
            if (empty(r.param("bankCardName")) || empty(r.param("bank"))) {
                return fail("请填写开户名和银行");
            }
            a.bankCardName = r.param("bankCardName");
            a.bankCardNo = cardNo;
            a.bank = r.param("bank");
            a.bankDetail = r.param("bankDetail");
            return ok("绑定成功", null);
        });
        on("POST", UrlUtils.UploadIDcard, r -> upload(r, "idcard/"));
        on("POST", UrlUtils.UploadPassport, r -> upload(r, "passport/"));
        on("*", UrlUtils.UploadIDcard2, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            if ("GET".equals(r.method)) {
                return a.idcard == null ? fail("未提交实名信息") : ok(new LinkedHashMap<>(a.idcard));
            }
            String idCardNo = r.param("idCardNo", "").trim().toUpperCase(Locale.ROOT);
            if (empty(r.param("realName")) || idCardNo.isEmpty()) {
                return fail("请填写姓名和身份证号");
            }
            int checkNum = a.idcard == null ? 0 : (int) Json.number(a.idcard.get("checkNum"), 0);
            boolean valid = validIdCard(idCardNo);
            if (!valid) {
                checkNum++;
            }
            a.idcard = Json.map("status", valid ? 1 : (checkNum > 2 ? 3 : 2), "checkNum", checkNum,
                    "idCardNo", idCardNo, "createDate", Accounts.now(), "realName", r.param("realName"),
                    "tel", r.param("tel"), "frontImg", r.param("frontImg"), "backImg", r.param("backImg"));
            return valid ? ok("认证成功", null) : ok("身份证号校验未通过", null);
        });
        on("POST", UrlUtils.UploadPassport2, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            if (empty(r.param("passportImg")) || empty(r.param("realName")) || empty(r.param("passportNo"))) {
                return fail("请填写护照信息");
            }
            a.passport = Json.map("status", 1, "passportImg", r.param("passportImg"), "tel", r.param("tel"),
                    "realName", r.param("realName"), "passportNo", r.param("passportNo"));
            return ok("提交成功", null);
        });
        on("GET", UrlUtils.ShowBindPhoneModel, r -> {
            Accounts.Session session = accounts.session(r.param("userKey"));
            if (session == null) {
                return NOT_LOGGED_IN;
            }
            boolean show = session.account.phone == null;
            return ok(Json.map("result", show, "message", show ? "为了账号安全，请绑定手机号" : ""));
        });
        on("GET", UrlUtils.ShowModel, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            List<String> msgs = new ArrayList<>();
            if (empty(a.sex)) {
                msgs.add("性别");
            }
            if (empty(a.birthday)) {
                msgs.add("生日");
            }
            if (empty(a.address)) {
                msgs.add("地址");
            }
            if (a.avatar == null) {
                msgs.add("头像");
            }
            Map<String, Object> bindInfo = Json.map("id", a.id, "nickName", a.nickName, "bindPhoneNumber", a.phone,
                    "bindEmail", a.email, "bindWechatUnionid", a.wechatUnionid, "bindCode", a.bindCode,
                    "bindO2OCode", a.o2oCode, "bankNo", a.bankCardNo, "bank", a.bank, "bankDetail", a.bankDetail,
                    "phoneRegion", a.phoneRegion);
            return ok(Json.map(
                    "birthday", Json.map("hasPopUp", empty(a.birthday), "hasBirthdayHint", birthdayToday(a),
                            "regionCode", (int) Json.number(a.phoneRegion, 86)),
                    "bindInfo", bindInfo,
                    "userInfoCheck", Json.map("distributor", isDistributor(a), "completed", msgs.isEmpty(),
                            "msgs", msgs)));
        });
    }

    private Map<String, Object> profile(Accounts.Account a) {
        return Json.map("nickName", a.nickName, "birthday", a.birthday, "address", a.address, "sex", a.sex,
                "province", a.province, "city", a.city, "district", a.district, "avatar", a.avatar);
    }

    private boolean isDistributor(Accounts.Account account) {
        for (Accounts.Account other : accounts.all()) {
            if (account.discount.equals(other.bindCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean birthdayToday(Accounts.Account a) {
        return a.birthday != null && a.birthday.length() >= 10
                && a.birthday.substring(5, 10).equals(new SimpleDateFormat("MM-dd").format(new Date()));
    }

    /** Checks an 18-digit resident ID number: birth date digits and the ISO 7064 check character. */
    static boolean validIdCard(String number) {
        if (!number.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        if (checks.charAt(sum % 11) != number.charAt(17)) {
            return false;
        }
        int month = Integer.parseInt(number.substring(10, 12));
        int day = Integer.parseInt(number.substring(12, 14));
        return month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }

    /** Keeps an uploaded file ("file" part) under folder and answers its path. */
    private Object upload(Request r, String folder) throws Exception {
        if (r.account() == null) {
            return NOT_LOGGED_IN;
        }
        byte[] content = r.files.get("file");
        if (content == null || content.length == 0) {
            return fail("没有文件");
        }
        return ok("上传成功", store(folder, r.fileNames.get("file"), content));
    }

    private String store(String folder, String fileName, byte[] content) throws Exception {
        String extension = "";
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            extension = fileName.substring(fileName.lastIndexOf('.'));
        }
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            hash.append(String.format("%02x", b));
        }
        String key = (folder.endsWith("/") ? folder : folder + "/") + hash + extension;
        storedFiles.put(key, content);
        return key;
    }

    private Object file(String key) {
        byte[] content = storedFiles.get(key);
        if (content == null) {
            content = Images.placeholder(key);
        }
        if (content == null) {
            return new Raw(404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, contentType(key), content);
    }

    private static String contentType(String key) {
        String lower = key.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** A small HTML page. */
    static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---------- app start, home, lists ----------

    private void appRoutes() {
        Route launch = r -> {
            Map<String, Object> data = Data.object("launch");
            // Versions below minVersionCode must update.
            long asked = versionNumber(r.param("version", r.param("versionString", "")));
            long minimum = versionNumber(Json.string(data.remove("minVersionCode")));
            data.put("forceUpdate", asked > 0 && asked < minimum);
            return ok(data);
        };
        on("GET", UrlUtils.GuideImgAndVersion, launch);
        on("GET", HttpsUrl.GuideImgAndVersion, launch);
        on("GET", UrlUtils.PubConfig, r -> {
            Map<String, Object> h5 = new LinkedHashMap<>();
            for (String key : H5_KEYS) {
                String url = urlConstant(key);
                if (url != null) {
                    h5.put(key, url);
                }
            }
            boolean abroad = "1".equals(r.param("isabroad"));
            Map<String, Object> settings = Data.object("pub_config");
            Map<String, Object> res = Json.map(
                    "cdnDomain", Json.map("resource", abroad ? UrlConfig.ImgUrl_abroad : UrlConfig.ImgUrl,
                            "public", UrlConfig.ImgUrl_public),
                    "h5", h5, "theme", settings.get("theme"), "mainVenueShow", settings.get("mainVenueShow"));
            return Json.map("status", true, "msg", "", "res", res);
        });
        on("GET", UrlUtils.HomeSetting, r -> ok(Data.get("home_setting")));
        on("POST", UrlUtils.DeviceMsgPost, r -> {
            statistics.add(Json.map("device", new LinkedHashMap<>(r.params), "time", System.currentTimeMillis()));
            return ok(null);
        });
        on("POST", UrlUtils.Statistic, r -> {
            Map<String, Object> record = new LinkedHashMap<>(r.json);
            record.put("receivedAt", System.currentTimeMillis());
            statistics.add(record);
            return ok(statistics.size());
        });
        on("GET", UrlUtils.NoticeUnread, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            for (Object notice : notices()) {
                String id = Json.string(Json.object(notice).get("id"));
                if (!a.readNotices.contains(id)) {
                    return ok(true);
                }
            }
            return ok(false);
        });
        on("GET", UrlUtils.SearchFindGet, r -> {
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(searchCounts.entrySet());
            Collections.sort(ranked, (x, y) -> y.getValue() - x.getValue());
            Set<String> keywords = new LinkedHashSet<>();
            for (Map.Entry<String, Integer> entry : ranked) {
                keywords.add(entry.getKey());
            }
            for (Object keyword : Json.array(Data.get("search_keywords"))) {
                keywords.add(Json.string(keyword));
            }
            List<Object> data = new ArrayList<>();
            for (String keyword : keywords) {
                if (data.size() >= 10) {
                    break;
                }
                data.add(Json.map("pKeywordTag", keyword));
            }
            return ok(data);
        });
        on("POST", UrlUtils.SearchFindPost, r -> {
            String contents = r.param("searchContents", "").trim();
            if (contents.isEmpty()) {
                return fail("搜索内容为空");
            }
            searchCounts.merge(contents, 1, Integer::sum);
            Accounts.Account a = r.account();
            if (a != null) {
                a.searches.add(contents);
            }
            return ok(null);
        });
        on("GET", UrlUtils.GetUserCoinInfo, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            double avail = a.availableCoins();
            double used = a.usedCoins();
            return ok(Json.map("availQty", avail, "usedQty", used,
                    "note", "共获得 " + (long) (avail + used) + "，已使用 " + (long) used));
        });
        on("GET", UrlUtils.GetUserCoinList, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String type = r.param("type", "");
            String typeDt = r.param("typeDt", "");
            List<Object> matching = new ArrayList<>();
            List<Accounts.CoinRecord> records = new ArrayList<>(a.coins);
            Collections.reverse(records);
            for (Accounts.CoinRecord record : records) {
                if (("1".equals(type) && record.qty < 0) || ("2".equals(type) && record.qty > 0)) {
                    continue;
                }
                if (!typeDt.isEmpty() && !typeDt.equals(String.valueOf(record.typeDt))) {
                    continue;
                }
                matching.add(Json.map("typeDt", record.typeDt, "createDate", record.createDate, "qty", record.qty));
            }
            return ok(Json.map("datas", page(matching, (int) r.number("currentPage", 1), (int) r.number("pageSize", 20))));
        });
        on("POST", UrlUtils.acquireWater, r -> {
            Accounts.Account a = r.user("userId");
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            long number = r.number("number", 0);
            if (number <= 0) {
                return fail("数量无效");
            }
            Accounts.CoinRecord record = new Accounts.CoinRecord();
            record.typeDt = (int) r.number("type", 0);
            record.createDate = Accounts.now();
            record.qty = number;
            a.coins.add(record);
            return ok(Json.map("availQty", a.availableCoins()));
        });
        on("GET", UrlUtils.OfficialAlbum, r -> {
            List<Object> albums = Json.array(Data.get("albums"));
            albums.sort(Comparator.comparingLong((Object x) -> Json.number(Json.object(x).get("createdTime"), 0)).reversed());
            return ok(Json.map("albums", page(albums, (int) r.number("page", 1), 10)));
        });
        on("GET", UrlUtils.Poster_One, r -> {
            String target = r.param("target", "");
            List<Object> matching = new ArrayList<>();
            for (Object poster : Json.array(Data.get("posters"))) {
                String path = Json.string(Json.object(poster).get("path"));
                String rest = path.startsWith(target) ? path.substring(target.length()) : "";
                // The direct children of the target folder only.
                if (!rest.isEmpty() && !rest.substring(0, rest.length() - (rest.endsWith("/") ? 1 : 0)).contains("/")) {
                    matching.add(poster);
                }
            }
            int from = (int) Math.max(0, r.number("marker", 0));
            int size = 20;
            List<Object> contents = matching.subList(Math.min(from, matching.size()), Math.min(from + size, matching.size()));
            boolean truncated = from + size < matching.size();
            return ok(Json.map("IsTruncated", truncated, "isTruncated", truncated,
                    "marker", truncated ? String.valueOf(from + size) : null, "cdn", UrlConfig.ImgUrl,
                    "contents", new ArrayList<>(contents)));
        });
        on("GET", UrlUtils.GetCalendarDates, r -> {
            String month = r.param("date", "").replace("-", "");
            Set<String> dates = new java.util.TreeSet<>();
            for (Object item : calendar(r.param("platformType"))) {
                String date = Json.string(Json.object(item).get("startDate"));
                if (date != null && date.length() >= 10 && date.substring(0, 7).replace("-", "").equals(month)) {
                    dates.add(date.substring(0, 10));
                }
            }
            return ok(Json.map("allDate", new ArrayList<>(dates)));
        });
        on("GET", UrlUtils.GetCalendarList, r -> {
            String day = r.param("date", r.param("day", ""));
            if (day.length() == 8 && !day.contains("-")) {
                day = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
            }
            List<Object> list = new ArrayList<>();
            for (Object item : calendar(r.param("platformType"))) {
                String date = Json.string(Json.object(item).get("startDate"));
                if (date != null && date.startsWith(day)) {
                    list.add(item);
                }
            }
            list.sort(Comparator.comparing((Object x) -> Json.string(Json.object(x).get("startDate"))));
            return ok(Json.map("promotionActivityVos", list));
        });
        on("GET", UrlUtils.mainVenueShow, r -> {
            Object entry = Data.object("main_venue").get(r.param("key", ""));
            return entry == null ? fail("没有会场配置: " + r.param("key")) : ok(entry);
        });
        on("GET", UrlUtils.decodeTingCmd, r -> {
            String cmd = r.param("cmd", "").trim();
            for (Object item : Json.array(Data.get("ting_commands"))) {
                Map<String, Object> command = Json.object(item);
                if (cmd.contains(Json.string(command.get("cmd")))) {
                    command.remove("cmd");
                    return ok(command);
                }
            }
            return fail("口令无效");
        });
        on("GET", HttpsUrl.QRCode, r -> {
            String code = r.param("code", "");
            Map<String, Object> ticket = scanCodes.get(code);
            if (ticket == null) {
                for (Object item : Json.array(Data.get("tickets"))) {
                    if (code.equals(Json.string(Json.object(item).get("code")))) {
                        ticket = Json.object(item);
                        scanCodes.put(code, ticket);
                    }
                }
            }
            if (ticket == null) {
                return fail("无效的票券");
            }
            synchronized (ticket) {
                String lastUse = Json.string(ticket.get("lastUseDate"));
                ticket.put("lastUseDate", Accounts.now());
                ticket.put("status", "1");
                Map<String, Object> answer = new LinkedHashMap<>(ticket);
                answer.put("lastUseDate", lastUse);
                return ok(lastUse == null ? "验票成功" : "该票券已使用", answer);
            }
        });
        on("GET", UrlUtils.GET_CHAT_SWITCH, r -> {
            Accounts.Account a = r.user("userId");
            return a == null ? fail("用户不存在") : ok(Json.map("res", a.chatOpen));
        });
        on("PUT", UrlUtils.CHAT_SWITCH, r -> {
            Accounts.Account a = r.user("userId");
            if (a == null) {
                return fail("用户不存在");
            }
            a.chatOpen = "1".equals(r.param("type", "1"));
            return Json.map("status", true, "data", Json.map("code", "10000", "msg", "", "res", a.chatOpen));
        });
        on("GET", UrlUtils.CHAT_AUTH, r -> {
            Accounts.Account a = r.user("userId");
            // Chat is for accounts with a bound phone number who agreed to the chat terms.
            boolean allowed = a != null && a.chatOpen && a.phone != null;
            return ok(Json.map("status", a != null, "data", allowed));
        });
        on("GET", UrlUtils.GET_CHAT_CLIENT_VERSION, r -> {
            Map<String, Object> version = Data.object("chat_version");
            long asked = versionNumber(r.param("appVersion", ""));
            long minimum = versionNumber(Json.string(version.remove("minVersion")));
            version.put("forceUpdate", asked > 0 && asked < minimum ? 1 : 0);
            return ok(Json.map("code", "10000", "res", version));
        });
        // The customer-service page UdeskH5.startKefu opens, for its merchant, customer and product.
        on("GET", "/udesk/web_client/index.html", r -> {
            String merchant = Json.string(Json.readObject(r.param("current_merchant", "{}")).get("name"));
            String product = r.param("product_title", "");
            return page(merchant, "<h3>" + escape(merchant) + "</h3><p>商户：" + escape(r.param("merchant_euid", ""))
                    + "</p><p>您好，" + escape(r.param("customer_name", "")) + "（" + escape(r.param("customer_euid", ""))
                    + "），请问有什么可以帮您？</p>" + (product.isEmpty() ? "" : "<p>咨询商品：" + escape(product) + "</p>")
                    + "<button onclick=\"udesk.closeActivty()\">关闭</button>");
        });
        // The caller's address (a GB2312 page with the address in brackets), and the region of an address.
        on("*", "/ip138/ic.asp", r -> {
            Map<String, Object> region = region(r.address);
            String html = "<html><head><title>您的IP地址</title></head><body><center>您的IP是：[" + r.address + "] 来自："
                    + region.get("country") + " " + region.get("province") + "</center></body></html>";
            return new Raw(200, "text/html; charset=gb2312", html.getBytes("GB2312"));
        });
        on("*", "/iplookup/iplookup.php", r -> {
            String script = "var remote_ip_info = " + Json.write(region(r.param("ip", r.address))) + ";";
            return new Raw(200, "application/javascript; charset=utf-8", script.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The region data/ip_regions.json gives the address (by its leading part); ret -1 when none does. */
    private static Map<String, Object> region(String ip) {
        for (Object item : Json.array(Data.get("ip_regions"))) {
            Map<String, Object> region = Json.object(item);
            if (ip.startsWith(Json.string(region.remove("prefix")))) {
                return Json.map("ret", 1, "ip", ip, "country", region.get("country"),
                        "province", region.get("province"), "city", region.get("city"));
            }
        }
        return Json.map("ret", -1, "ip", ip, "country", "", "province", "", "city", "");
    }

    private static long versionNumber(String version) {
        if (version == null || version.isEmpty()) {
            return 0;
        }
        if (!version.contains(".")) {
            return Json.number(version, 0);
        }
        long number = 0;
        String[] parts = version.split("\\.");
        for (int i = 0; i < 3; i++) {
            number = number * 1000 + (i < parts.length ? Json.number(parts[i].replaceAll("\\D", ""), 0) : 0);
        }
        return number;
    }

    private static String urlConstant(String name) {
        try {
            Field field = UrlUtils.class.getField(name);
            Object value = field.get(null);
            return value instanceof String ? (String) value : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Object> page(List<Object> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private List<Object> notices() {
        List<Object> list = new ArrayList<>();
        list.addAll(Json.array(Data.get("notices")));
        list.addAll(addedNotices);
        return list;
    }

    private final List<Object> addedNotices = new CopyOnWriteArrayList<>();

    private List<Object> calendar(String platformType) {
        List<Object> list = new ArrayList<>();
        for (Object item : Json.array(Data.get("calendar"))) {
            Object platforms = Json.object(item).remove("platformTypes");
            if (platformType == null || platforms == null || Json.array(platforms).contains(platformType)) {
                list.add(item);
            }
        }
        return list;
    }

    // ---------- WeChat sign-in (stand-in for WeChat's OAuth API and the app server's WeChat calls) ----------

    /** The WeChat identity a sign-in code stands for (the stand-in issues one identity per code). */
    private Map<String, Object> wechatIdentity(String code) throws Exception {
        // Unlike WeChat, where a user keeps the same openid and unionid across sign-ins, the
        // identity here comes only from the code. The same code always gives the same identity,
        // and two different codes give two different ones. A caller that signs in again must reuse
        // the code to reach the same account.
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(("wechat:" + code).getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        return Json.map("openid", "o" + hash.substring(0, 27), "unionid", "u" + hash.substring(27, 55));
    }

    private void wechatRoutes() {
        // WeChat's token endpoint needs the app's appid and secret, and it refuses a code that was
        // already used. This stub reads only code, ignores every other parameter, and answers a
        // repeated code again with the same identity.
        on("GET", UrlUtils.GetAccessToken, r -> {
            if (empty(r.param("code"))) {
                return Json.map("errcode", 40029, "errmsg", "invalid code");
            }
            Map<String, Object> identity = wechatIdentity(r.param("code"));
            String token = Accounts.token(20);
            Map<String, Object> answer = Json.map("access_token", token, "expires_in", 7200,
                    "refresh_token", Accounts.token(20), "openid", identity.get("openid"), "scope", "snsapi_userinfo",
                    "unionid", identity.get("unionid"));
            // The token stays valid for as long as the server runs, although the answer says
            // expires_in 7200. WeChat stops accepting a token after that many seconds.
            wechatTokens.put(token, identity);
            return answer;
        });
        on("GET", UrlUtils.GetWechatUserInfo, r -> {
            Map<String, Object> identity = wechatTokens.get(r.param("access_token", ""));
            if (identity == null || !identity.get("openid").equals(r.param("openid"))) {
                return Json.map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
            }
            String unionid = Json.string(identity.get("unionid"));
            // WeChat answers with the user's own nickname, sex, region and head image. This stub
            // builds the nickname from the unionid and leaves the rest empty or zero.
            return Json.map("openid", identity.get("openid"), "nickname", "微信用户" + unionid.substring(1, 7),
                    "sex", 0, "province", "", "city", "", "country", "", "headimgurl", "", "privilege", new ArrayList<>(),
                    "unionid", unionid);
        });
        on("POST", UrlUtils.WechatLogin, r -> {
            if (empty(r.param("code"))) {
                return fail("微信授权失败");
            }
            Map<String, Object> identity = wechatIdentity(r.param("code"));
            Accounts.Account account = accounts.byUnionid(Json.string(identity.get("unionid")));
            if (account == null) {
                // 2: no account is bound to this WeChat yet.
                return ok(Json.map("resultType", 2, "loginResultVO", null));
            }
            return ok(Json.map("resultType", 1, "loginResultVO", loginData(accounts.login(account, r.param("deviceId")))));
        });
        on("POST", UrlUtils.WechatLoginBindAccount, r -> {
            if (empty(r.param("code"))) {
                return fail("微信授权失败");
            }
            String unionid = Json.string(wechatIdentity(r.param("code")).get("unionid"));
            String name = r.param("account");
            Accounts.Account account = accounts.byAccount(name);
            boolean phone = !empty(r.param("validateCode"));
            if (account == null && phone) {
                if (!accounts.checkCode(name, Accounts.PHONE_BIND, r.param("validateCode"))) {
                    return fail("验证码错误");
                }
                accounts.useCode(name, Accounts.PHONE_BIND);
                account = accounts.create(r.param("password"));
                account.phone = name;
                account.phoneRegion = r.param("phoneRegion", "86");
            } else if (account == null) {
                return fail("账号不存在");
            } else if (phone) {
                if (!accounts.checkCode(name, Accounts.PHONE_BIND, r.param("validateCode"))) {
                    return fail("验证码错误");
                }
                accounts.useCode(name, Accounts.PHONE_BIND);
            } else if (account.password == null || !account.password.equals(r.param("password"))) {
                return fail("账号或密码错误");
            }
            Accounts.Account owner = accounts.byUnionid(unionid);
            if (owner != null && owner != account) {
                return fail("该微信已绑定其他账号");
            }
            account.wechatUnionid = unionid;
            return ok("绑定成功", loginData(accounts.login(account, r.param("deviceId"))));
        });
        on("GET", UrlUtils.CheckUnionid, r -> {
            Accounts.Account account = accounts.byUnionid(r.param("unionid"));
            return account == null ? ok("该微信未绑定账号", false) : ok("", account.password != null);
        });
        on("POST", UrlUtils.GetUserInfoFromWechat, r -> {
            String unionid = r.param("unionid");
            if (empty(unionid)) {
                return fail("缺少微信身份");
            }
            Accounts.Account account = accounts.byUnionid(unionid);
            if (account == null) {
                account = accounts.create(empty(r.param("password")) ? null : r.param("password"));
                account.wechatUnionid = unionid;
                account.nickName = r.param("nickname", account.nickName);
                account.sex = "1".equals(r.param("sex")) || "2".equals(r.param("sex")) ? r.param("sex") : null;
                account.province = r.param("province");
                account.city = r.param("city");
            }
            return ok("登录成功", loginData(accounts.login(account, r.param("deviceId"))));
        });
        on("POST", UrlUtils.BindWechatV3, r -> {
            Accounts.Account a = accounts.get(r.number("uid", -1));
            if (a == null) {
                a = r.account();
            }
            if (a == null || empty(r.param("code"))) {
                return fail("绑定失败");
            }
            String unionid = Json.string(wechatIdentity(r.param("code")).get("unionid"));
            Accounts.Account owner = accounts.byUnionid(unionid);
            if (owner != null && owner != a) {
                return fail("该微信已绑定其他账号");
            }
            a.wechatUnionid = unionid;
            return ok("绑定成功", null);
        });
        on("POST", UrlUtils.BindWechat_New, r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            String unionid = r.param("unionid");
            Accounts.Account owner = accounts.byUnionid(unionid);
            if (empty(unionid) || (owner != null && owner != a)) {
                return fail("该微信已绑定其他账号");
            }
            a.wechatUnionid = unionid;
            return ok("绑定成功", null);
        });
    }

    // ---------- chat HTTP API (ImApi) ----------

    private Map<String, Object> userInfo(Accounts.Account a) {
        return Json.map("id", a.id, "nickName", a.nickName, "avatar", a.avatar);
    }

    private Accounts.Account parent(Accounts.Account a) {
        return a.bindCode == null ? null : accounts.byBindCode(a.bindCode);
    }

    private List<Object> lineal(Accounts.Account a) {
        List<Object> list = new ArrayList<>();
        List<Accounts.Account> all = new ArrayList<>(accounts.all());
        all.sort(Comparator.comparingLong(x -> x.id));
        for (Accounts.Account other : all) {
            if (a.discount.equals(other.bindCode)) {
                list.add(userInfo(other));
            }
        }
        return list;
    }

    private Map<String, Object> groupJson(ChatStore.Group group, long userId) {
        List<Object> users = new ArrayList<>();
        for (ChatStore.Member member : group.members.values()) {
            users.add(Json.map("userId", member.userId, "nickName", member.nickName, "memberType", member.memberType));
        }
        return Json.map("status", true, "groupId", group.groupId, "groupName", group.name, "type", group.groupType,
                "mute", group.muted ? 1 : 0, "avatar", group.avatar, "announcement", group.announcement,
                "ownerId", String.valueOf(group.ownerId), "platformType", group.platformId,
                "noDisturb", group.noDisturb.contains(userId) ? 1 : 0, "groupUsers", users);
    }

    private ChatStore.Member member(long userId, int memberType) {
        ChatStore.Member member = new ChatStore.Member();
        member.userId = userId;
        Accounts.Account a = accounts.get(userId);
        member.nickName = a == null ? String.valueOf(userId) : a.nickName;
        member.memberType = memberType;
        return member;
    }

    private static List<Long> ids(Object value) {
        List<Long> list = new ArrayList<>();
        for (Object item : Json.array(value)) {
            long id = Json.number(item instanceof Map ? Json.object(item).get("id") : item, -1);
            if (id > 0) {
                list.add(id);
            }
        }
        return list;
    }

    /** The group the request names, if the user may manage it (owner or admin). */
    private ChatStore.Group managed(Request r) {
        ChatStore.Group group = chat.group(r.number("groupId", -1));
        if (group == null) {
            return null;
        }
        ChatStore.Member member = group.members.get(r.number("userId", -1));
        return member != null && member.memberType != 0 ? group : null;
    }

    private void announce(ChatStore.Group group, long from, Map<String, Object> notice) {
        Accounts.Account a = accounts.get(from);
        Map<String, Object> item = chat.notice(group, from, a == null ? String.valueOf(from) : a.nickName, notice);
        if (imServer != null) {
            imServer.deliver(item);
        }
    }

    private Map<String, Object> lessonRoom(ChatStore.Room room, long userId) {
        return Json.map("roomId", room.roomId, "name", room.name, "desc", room.desc, "startDate", room.startDate,
                "endDate", room.endDate, "role", room.teachers.contains(userId) ? "1" : "0",
                "announcement", room.announcement);
    }

    private void chatRoutes() {
        im("GET", ImApi.PATH_SERVER_IP, r -> {
            if (accounts.get(r.number("userId", -1)) == null) {
                return fail("用户不存在");
            }
            return ok(imServer == null ? null : imServer.host());
        });
        on("GET", "/users/userInfo", r -> {
            Accounts.Account a = accounts.get(r.number("id", -1));
            return a == null ? fail("用户不存在") : ok(userInfo(a));
        });
        on("GET", imPath("users/userInfo"), r -> {
            Accounts.Account a = accounts.get(r.number("id", -1));
            return a == null ? fail("用户不存在") : ok(userInfo(a));
        });
        im("GET", ImApi.PATH_FAMILY_MEMBERS, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            if (a == null) {
                return fail("用户不存在");
            }
            List<Object> family = new ArrayList<>();
            Accounts.Account parent = parent(a);
            if (parent != null) {
                family.add(userInfo(parent));
            }
            family.addAll(lineal(a));
            List<Object> detailVos = page(family, (int) r.number("page", 1), 50);
            if (detailVos.isEmpty()) {
                return ok(Json.map("count", 0, "userInfoVo", null));
            }
            return ok(Json.map("count", family.size(), "userInfoVo", Json.map("detailVos", detailVos)));
        });
        im("GET", ImApi.PATH_LINEAL_USERS, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            if (a == null) {
                return imFail("用户不存在");
            }
            return imOk(page(lineal(a), (int) r.number("page", 1), (int) r.number("pageSize", 500)));
        });
        im("GET", ImApi.PATH_PARENT_USER, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            Accounts.Account parent = a == null ? null : parent(a);
            return parent == null ? imFail("没有上级") : imOk(userInfo(parent));
        });
        im("GET", ImApi.PATH_USER_INFO, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            // data is the user as JSON text.
            return a == null ? fail("用户不存在") : ok(Json.write(userInfo(a)));
        });
        im("POST", ImApi.PATH_USERS_INFO, r -> {
            List<Object> list = new ArrayList<>();
            for (long id : ids(r.json.get("userIds"))) {
                Accounts.Account a = accounts.get(id);
                if (a != null) {
                    list.add(userInfo(a));
                }
            }
            return imOk(list);
        });
        im("GET", ImApi.PATH_IS_ELITE, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            if (a == null) {
                return imFail("用户不存在");
            }
            // 2: customer service staff of a service platform; 1: elite; 0: neither.
            return imOk(isStaff(a.id) ? 2 : eliteIds().contains(a.id) ? 1 : 0);
        });
        im("GET", ImApi.PATH_IS_FOUNDER, r -> {
            long userId = r.number("userId", -1);
            boolean founder = false;
            for (ChatStore.Room room : chat.rooms()) {
                founder |= room.teachers.contains(userId);
            }
            return imOk(founder || isDistributor(accountOrEmpty(userId)));
        });
        im("GET", ImApi.PATH_ELITE_MEMBERS, r -> {
            List<Object> users = new ArrayList<>();
            for (long id : eliteIds()) {
                Accounts.Account a = accounts.get(id);
                if (a != null) {
                    users.add(Json.map("userId", a.id, "nickName", a.nickName));
                }
            }
            return ok(Json.map("status", true, "groupUsers", users));
        });
        im("GET", ImApi.PATH_NOTIFICATION_SWITCH, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            return a == null ? fail("用户不存在") : ok(a.chatNotification);
        });
        im("PUT", ImApi.PATH_NOTIFICATION_SWITCH, r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            if (a == null) {
                return imFail("用户不存在");
            }
            a.chatNotification = Boolean.parseBoolean(r.param("on"));
            return imOk(a.chatNotification);
        });
        im("GET", ImApi.PATH_GROUP, r -> {
            ChatStore.Group group = chat.group(r.number("groupId", -1));
            return group == null ? fail("群不存在") : ok(groupJson(group, r.number("userId", -1)));
        });
        im("POST", ImApi.PATH_GROUP_NEW, r -> {
            long ownerId = r.number("userId", -1);
            if (accounts.get(ownerId) == null) {
                return fail("用户不存在");
            }
            List<Long> members = ids(r.json.get("memberIds"));
            members.remove(ownerId);
            if (members.isEmpty()) {
                return fail("请选择群成员");
            }
            ChatStore.Group group = chat.newGroup(r.param("name", ""), ownerId, ChatStore.GROUP_NORMAL);
            group.members.put(ownerId, member(ownerId, 1));
            for (long id : members) {
                if (accounts.get(id) != null) {
                    group.members.put(id, member(id, 0));
                }
            }
            if (group.name.isEmpty()) {
                StringBuilder name = new StringBuilder();
                for (ChatStore.Member m : group.members.values()) {
                    if (name.length() > 0) {
                        name.append("、");
                    }
                    name.append(m.nickName);
                }
                group.name = name.length() > 20 ? name.substring(0, 20) + "…" : name.toString();
            }
            announce(group, ownerId, Json.map("type", 7, "userIds", new ArrayList<>(group.members.keySet())));
            return ok(group.groupId);
        });
        im("PUT", ImApi.PATH_GROUP_NAME, r -> {
            ChatStore.Group group = managed(r);
            if (group == null) {
                return imFail("没有权限");
            }
            group.name = r.param("name", "");
            announce(group, r.number("userId", -1), Json.map("type", 0, "name", group.name));
            return imOk(null);
        });
        im("PUT", ImApi.PATH_GROUP_ANNOUNCEMENT, r -> {
            ChatStore.Group group = managed(r);
            if (group == null) {
                return imFail("没有权限");
            }
            group.announcement = r.param("announcement", "");
            announce(group, r.number("userId", -1), Json.map("type", 2, "announcement", group.announcement));
            return imOk(null);
        });
        im("PUT", ImApi.PATH_GROUP_NICKNAME, r -> {
            ChatStore.Group group = chat.group(r.number("groupId", -1));
            ChatStore.Member member = group == null ? null : group.members.get(r.number("userId", -1));
            if (member == null) {
                return imFail("不在群内");
            }
            member.nickName = r.param("nickName", member.nickName);
            announce(group, member.userId, Json.map("type", 1, "nickName", member.nickName));
            return imOk(null);
        });
        im("PUT", ImApi.PATH_GROUP_MUTE, r -> {
            ChatStore.Group group = managed(r);
            if (group == null) {
                return imFail("没有权限");
            }
            group.muted = true;
            announce(group, r.number("userId", -1), Json.map("type", 3));
            return imOk(null);
        });
        im("PUT", ImApi.PATH_GROUP_UNMUTE, r -> {
            ChatStore.Group group = managed(r);
            if (group == null) {
                return imFail("没有权限");
            }
            group.muted = false;
            announce(group, r.number("userId", -1), Json.map("type", 5));
            return imOk(null);
        });
        im("DELETE", ImApi.PATH_GROUP_QUIT, r -> {
            ChatStore.Group group = chat.group(r.number("groupId", -1));
            long userId = r.number("userId", -1);
            if (group == null || !group.members.containsKey(userId)) {
                return fail("不在群内");
            }
            announce(group, userId, Json.map("type", 10, "userIds", Collections.singletonList(userId)));
            group.members.remove(userId);
            if (group.ownerId == userId && !group.members.isEmpty()) {
                ChatStore.Member next = group.members.values().iterator().next();
                next.memberType = 1;
                group.ownerId = next.userId;
            }
            return ok("已退出群聊");
        });
        im("PUT", ImApi.PATH_GROUP_ADD_USER, r -> {
            ChatStore.Group group = chat.group(r.number("groupId", -1));
            // A member adds others; a person may also join on their own (a group a page offers).
            boolean joining = ids(r.json.get("userIds")).equals(Collections.singletonList(r.number("userId", -1)));
            if (group == null || !(joining || group.members.containsKey(r.number("userId", -1)))) {
                return fail("不在群内");
            }
            List<Long> added = new ArrayList<>();
            for (long id : ids(r.json.get("userIds"))) {
                if (accounts.get(id) != null && !group.members.containsKey(id)) {
                    group.members.put(id, member(id, 0));
                    added.add(id);
                }
            }
            if (added.isEmpty()) {
                return joining && group.members.containsKey(r.number("userId", -1)) ? ok("已在群内") : fail("没有可添加的成员");
            }
            announce(group, r.number("userId", -1), Json.map("type", 7, "userIds", added));
            return ok("已添加 " + added.size() + " 人");
        });
        im("PUT", ImApi.PATH_GROUP_DELETE_USER, r -> {
            ChatStore.Group group = managed(r);
            if (group == null) {
                return imFail("没有权限");
            }
            List<Long> removed = new ArrayList<>();
            for (long id : ids(r.json.get("userIds"))) {
                if (id != group.ownerId && group.members.containsKey(id)) {
                    removed.add(id);
                }
            }
            announce(group, r.number("userId", -1), Json.map("type", 8, "userIds", removed));
            for (long id : removed) {
                group.members.remove(id);
            }
            return imOk(removed.size());
        });
        Route noDisturb = r -> {
            long userId = r.number("userId", -1);
            long sessionId = r.number("sessionServerId", -1);
            boolean on = r.path.endsWith(ImApi.PATH_NO_DISTURB);
            if ((int) r.number("chatType", ChatStore.P2P) == ChatStore.P2P) {
                if (on) {
                    chat.noDisturbPeers(userId).add(sessionId);
                } else {
                    chat.noDisturbPeers(userId).remove(sessionId);
                }
                return imOk(null);
            }
            ChatStore.Group group = chat.group(sessionId);
            if (group == null || !group.members.containsKey(userId)) {
                return imFail("不在群内");
            }
            if (on) {
                group.noDisturb.add(userId);
            } else {
                group.noDisturb.remove(userId);
            }
            return imOk(null);
        };
        im("PUT", ImApi.PATH_NO_DISTURB, noDisturb);
        im("PUT", ImApi.PATH_CANCEL_NO_DISTURB, noDisturb);
        im("GET", ImApi.PATH_SENSITIVE_VERSION, r -> imOk(Json.string(Data.object("sensitive").get("version"))));
        im("GET", ImApi.PATH_SENSITIVE_WORDS, r -> {
            StringBuilder text = new StringBuilder();
            for (Object word : Json.array(Data.object("sensitive").get("words"))) {
                text.append(Json.string(word)).append('\n');
            }
            return new Raw(200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
        });
        im("POST", ImApi.PATH_UNFAVORABLE_MSG_AUDIT, r -> {
            Map<String, Object> message = chat.message(r.number("syncKey", -1));
            if (message == null) {
                return imFail("消息不存在");
            }
            Map<String, Object> report = new LinkedHashMap<>(r.json);
            report.put("receivedAt", System.currentTimeMillis());
            statistics.add(Json.map("complaint", report));
            return imOk(null);
        });
        im("GET", ImApi.PATH_OPENED_CHAT_ROOM, r -> rooms(r, false));
        im("GET", ImApi.PATH_CLOSED_CHAT_ROOM, r -> rooms(r, true));
        im("POST", ImApi.PATH_CHAT_ROOM_CREATE, r -> {
            if (empty(r.param("name"))) {
                return imFail("请填写课堂名称");
            }
            ChatStore.Room room = chat.newRoom();
            room.name = r.param("name");
            room.desc = r.param("desc", "");
            room.startDate = r.number("startDate", System.currentTimeMillis());
            room.endDate = r.number("endDate", 0) > 0 ? r.number("endDate", 0) : null;
            room.teachers.addAll(ids(r.json.get("teachers")));
            room.members.addAll(ids(r.json.get("members")));
            room.members.addAll(room.teachers);
            if (imServer != null) {
                imServer.openRoom(room);
            }
            return imOk(room.roomId);
        });
        im("PUT", ImApi.PATH_CHAT_ROOM_CLOSE, r -> {
            ChatStore.Room room = chat.room(r.number("roomId", -1));
            if (room == null || room.closed) {
                return imFail("课堂不存在或已关闭");
            }
            room.closed = true;
            room.endDate = System.currentTimeMillis();
            return imOk(null);
        });
        im("GET", ImApi.PATH_SERVICE_PLATFORM, r -> imOk(Json.array(Data.get("service_platforms"))));
        im("POST", ImApi.PATH_SERVICE_GROUP_NEW, r -> {
            long userId = r.number("userId", -1);
            if (accounts.get(userId) == null) {
                return fail("用户不存在");
            }
            List<Long> staffs = ids(r.json.get("staffs"));
            ChatStore.Group group = chat.newGroup(r.param("groupName", ""), userId, ChatStore.GROUP_SERVICE);
            group.platformId = (int) r.number("serviceId", 0);
            group.members.put(userId, member(userId, 1));
            for (long staff : staffs) {
                group.members.put(staff, member(staff, 2));
            }
            announce(group, userId, Json.map("type", 7, "userIds", new ArrayList<>(group.members.keySet())));
            return ok(group.groupId);
        });
        im("GET", ImApi.PATH_OFFICIAL_EMOJI, r -> imOk(Json.array(Data.get("stickers"))));
        im("GET", ImApi.PATH_SINGLE_OFFICIAL_EMOJI, r -> {
            String id = r.param("categoryId", "");
            for (Object category : Json.array(Data.get("stickers"))) {
                if (id.equals(Json.string(Json.object(category).get("id")))) {
                    return imOk(category);
                }
            }
            return imFail("表情包不存在");
        });
        // The chat's H5 pages: a member's profile, and the documents of data/h5_pages.json.
        on("GET", UrlConfig.baseH5(ImApi.PATH_AVATAR_H5_INFO), r -> {
            Accounts.Account a = accounts.get(r.number("userId", -1));
            if (a == null) {
                return page("用户信息", "<p>用户不存在</p>");
            }
            return page(a.nickName, (a.avatar == null ? "" : "<img src=\"" + escape(UrlConfig.ImgUrl + a.avatar)
                    + "\" width=\"96\" height=\"96\">") + "<h3>" + escape(a.nickName) + "</h3><p>ID：" + a.id + "</p>"
                    + (empty(a.city) ? "" : "<p>地区：" + escape(a.province) + " " + escape(a.city) + "</p>"));
        });
        for (Map.Entry<String, Object> entry : Data.object("h5_pages").entrySet()) {
            final Map<String, Object> doc = Json.object(entry.getValue());
            on("GET", UrlConfig.baseH5(entry.getKey()), r -> {
                StringBuilder body = new StringBuilder("<h3>" + escape(Json.string(doc.get("title"))) + "</h3>");
                for (Object paragraph : Json.array(doc.get("paragraphs"))) {
                    body.append("<p>").append(escape(Json.string(paragraph))).append("</p>");
                }
                return page(Json.string(doc.get("title")), body.toString());
            });
        }
        redPacketRoutes();
    }

    private Accounts.Account accountOrEmpty(long id) {
        Accounts.Account a = accounts.get(id);
        if (a == null) {
            a = new Accounts.Account();
            a.discount = "";
        }
        return a;
    }

    private boolean isStaff(long userId) {
        List<Object> platforms = Json.array(Data.get("service_platforms"));
        while (!platforms.isEmpty()) {
            Map<String, Object> platform = Json.object(platforms.remove(0));
            if (ids(platform.get("staffs")).contains(userId)) {
                return true;
            }
            platforms.addAll(Json.array(platform.get("children")));
        }
        return false;
    }

    /** Elite members: the accounts that others bound to (distributors). */
    private List<Long> eliteIds() {
        List<Long> list = new ArrayList<>();
        for (Accounts.Account a : accounts.all()) {
            if (isDistributor(a)) {
                list.add(a.id);
            }
        }
        Collections.sort(list);
        return list;
    }

    private Object rooms(Request r, boolean closed) {
        long userId = r.number("userId", -1);
        List<Object> list = new ArrayList<>();
        for (ChatStore.Room room : chat.rooms()) {
            if (room.closed == closed && room.members.contains(userId)) {
                list.add(lessonRoom(room, userId));
            }
        }
        return imOk(list);
    }

    /** Red packets are paid from the sender's coins; the amounts are kept until opened. */
    private void redPacketRoutes() {
        im("GET", ImApi.PATH_RED_PACKET_ABLE, r -> {
            Accounts.Session session = accounts.session(r.headers.get("accessjwt"));
            boolean able = session != null && session.account.phone != null && session.account.availableCoins() > 0;
            return imOk(able ? "1" : "0");
        });
        im("POST", ImApi.PATH_RED_PACKET_CHECK, r -> {
            long num = r.number("num", 0);
            double balance = Double.parseDouble(r.param("balance", "0"));
            if (num <= 0 || num > 100) {
                return imFail("红包个数应在1到100之间");
            }
            if (balance <= 0 || ("random".equals(r.param("type")) && balance < 0.01 * num)) {
                return imFail("金额不足");
            }
            return imOk(null);
        });
        im("POST", ImApi.PATH_RED_PACKET_VALIDATE_CODE, r -> {
            Accounts.Session session = accounts.session(r.headers.get("accessjwt"));
            if (session == null || session.account.phone == null) {
                return imFail("请先绑定手机号");
            }
            accounts.sendCode(session.account.phone, "redPacket");
            return imOk(null);
        });
        im("POST", ImApi.PATH_RED_PACKET_SEND, r -> {
            Accounts.Session session = accounts.session(r.headers.get("accessjwt"));
            if (session == null) {
                return imFail("请先登录");
            }
            int count = (int) r.number("count", 0);
            double balance = Double.parseDouble(r.param("balance", "0"));
            boolean fixed = "fixed".equals(r.param("type"));
            double total = fixed ? balance * count : balance;
            if (count <= 0 || total <= 0) {
                return imFail("红包参数无效");
            }
            if (session.account.availableCoins() < total) {
                return imFail("余额不足");
            }
            Accounts.CoinRecord record = new Accounts.CoinRecord();
            record.typeDt = 9;
            record.createDate = Accounts.now();
            record.qty = -total;
            session.account.coins.add(record);
            List<Double> shares = new ArrayList<>();
            long cents = Math.round(total * 100);
            java.util.Random random = new java.util.Random();
            for (int i = count; i > 0; i--) {
                long share = fixed || i == 1 ? (fixed ? Math.round(balance * 100) : cents)
                        : 1 + (long) (random.nextDouble() * Math.max(1, (2 * cents / i) - 1));
                share = Math.min(share, cents - (i - 1));
                shares.add(share / 100.0);
                cents -= share;
            }
            String id = String.valueOf(System.currentTimeMillis() % 100000000L * 10 + redPackets.size() % 10);
            String title = r.param("greetings", "恭喜发财，大吉大利");
            redPackets.put(id, Json.map("sender", session.account.id, "shares", shares, "opened",
                    new ConcurrentHashMap<Long, Double>(), "title", title));
            return imOk(Json.map("id", Long.parseLong(id), "title", title));
        });
        Route open = r -> {
            Accounts.Session session = accounts.session(r.headers.get("accessjwt"));
            if (session == null) {
                return fail("请先登录");
            }
            Map<String, Object> packet = redPackets.get(r.param("briberyId", ""));
            if (packet == null) {
                return fail("红包不存在");
            }
            synchronized (packet) {
                @SuppressWarnings("unchecked")
                Map<Long, Double> opened = (Map<Long, Double>) packet.get("opened");
                List<Object> shares = Json.array(packet.get("shares"));
                Double mine = opened.get(session.account.id);
                boolean split = r.path.endsWith(ImApi.PATH_RED_PACKET_SPLIT);
                // Looking (split): 1 one is left to open, 2 already taken by this user (with the
                // amount), 3 all taken. Opening: 1 opened (with the amount), 2 all taken.
                if (mine != null) {
                    return imOk(Json.map("resultType", split ? 2 : 1, "amount", mine));
                }
                if (opened.size() >= shares.size()) {
                    return imOk(Json.map("resultType", split ? 3 : 2));
                }
                if (split) {
                    return imOk(Json.map("resultType", 1));
                }
                double amount = ((Number) shares.get(opened.size())).doubleValue();
                opened.put(session.account.id, amount);
                Accounts.CoinRecord record = new Accounts.CoinRecord();
                record.typeDt = 9;
                record.createDate = Accounts.now();
                record.qty = amount;
                session.account.coins.add(record);
                return imOk(Json.map("resultType", 1, "amount", amount));
            }
        };
        im("POST", ImApi.PATH_RED_PACKET_SPLIT, open);
        im("POST", ImApi.PATH_RED_PACKET_OPEN, open);
        // The user's red-packet record (H5): the packets sent and what was opened of them, and those received.
        on("GET", UrlConfig.baseH5("chat/redPacket/record"), r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return page("红包记录", "<p>请先登录</p>");
            }
            StringBuilder sent = new StringBuilder();
            StringBuilder received = new StringBuilder();
            for (Map<String, Object> packet : redPackets.values()) {
                @SuppressWarnings("unchecked")
                Map<Long, Double> opened = (Map<Long, Double>) packet.get("opened");
                List<Object> shares = Json.array(packet.get("shares"));
                String title = escape(Json.string(packet.get("title")));
                if (Json.number(packet.get("sender"), -1) == a.id) {
                    double total = 0;
                    for (Object share : shares) {
                        total += ((Number) share).doubleValue();
                    }
                    sent.append(String.format("<li>%s：%.2f，已领取 %d/%d</li>", title, total, opened.size(),
                            shares.size()));
                }
                if (opened.containsKey(a.id)) {
                    Accounts.Account sender = accounts.get(Json.number(packet.get("sender"), -1));
                    received.append(String.format("<li>%s（%s）：%.2f</li>", title,
                            escape(sender == null ? "" : sender.nickName), opened.get(a.id)));
                }
            }
            return page("红包记录", "<h3>" + escape(a.nickName) + " 的红包记录</h3><h4>发出的红包</h4><ul>" + sent
                    + "</ul><h4>收到的红包</h4><ul>" + received + "</ul>");
        });
    }

    // ---------- the library's shop API (PublicApi, SpecApiService, WalletPublicApi) ----------

    private String cartKey(Request r) {
        String ut = r.headers.get("ut");
        if (ut == null) {
            ut = r.param("ut");
        }
        return ut == null ? "guest" : ut;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> cart(Request r) {
        return carts.computeIfAbsent(cartKey(r), k -> new ConcurrentHashMap<>());
    }

    private Map<String, Object> product(String mpId) {
        for (Object item : Json.array(Data.get("products"))) {
            for (Object sku : Json.array(Json.object(item).get("skus"))) {
                if (mpId.equals(Json.string(Json.object(sku).get("id")))) {
                    Map<String, Object> product = Json.object(item);
                    product.put("selectedSku", sku);
                    return product;
                }
            }
        }
        return null;
    }

    private void libraryRoutes() {
        on("GET", "/api/cart/count", r -> {
            long total = 0;
            for (Object num : cart(r).values()) {
                total += Json.number(num, 0);
            }
            return shopOk(total);
        });
        on("POST", "/api/cart/addItem", r -> {
            String mpId = r.param("mpId", "");
            long num = r.number("num", 1);
            Map<String, Object> product = product(mpId);
            if (product == null) {
                return shopFail("商品不存在");
            }
            long stock = Json.number(Json.object(product.get("selectedSku")).get("stockNum"), 0);
            Map<String, Object> cart = cart(r);
            long already = Json.number(cart.get(mpId), 0);
            if (num <= 0 || already + num > stock) {
                return shopFail("库存不足");
            }
            cart.put(mpId, already + num);
            return shopOk(null);
        });
        on("POST", "/productapi/api/v1/product/ruleByMpIdOrSelectedList", r -> spec(Json.object(r.jsonBody)));
        on("GET", "/cms/page/getModuleListById", r -> {
            Object page = Data.object("cms_pages").get(r.param("pageId", ""));
            return page == null ? shopFail("页面不存在") : shopOk(page);
        });
        on("POST", "/api/fileUpload/putObjectWithForm.do", r -> {
            byte[] file = r.files.get("file");
            if (file == null) {
                return shopFail("没有文件");
            }
            return shopOk(Json.map("filePath", UrlConfig.ImgUrl + store("upload/", r.fileNames.get("file"), file)));
        });
        on("POST", "/sns/file/lyfcdnfileUpload", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                String name = r.fileNames.get(file.getKey());
                String key = store("sns/", name, file.getValue());
                list.add(Json.map("fileName", name, "type", contentType(key), "url", UrlConfig.ImgUrl + key,
                        "size", file.getValue().length));
            }
            return list.isEmpty() ? shopFail("没有文件") : shopOk(list);
        });
        on("POST", "/sns/v3/post/postFileUpload", r -> {
            if (r.files.isEmpty()) {
                return shopFail("没有文件");
            }
            Map.Entry<String, byte[]> file = r.files.entrySet().iterator().next();
            String key = store("sns/", r.fileNames.get(file.getKey()), file.getValue());
            return shopOk(Json.map("fileName", r.fileNames.get(file.getKey()), "url", UrlConfig.ImgUrl + key));
        });
        on("GET", "/im/appModule", r -> shopOk(Json.array(Data.get("app_modules"))));
        on("GET", "/api/location/getArea", r -> {
            String key = r.param("provinceName", "") + "|" + r.param("cityName", "") + "|" + r.param("areaName", "");
            Object area = Data.object("areas").get(key);
            return area == null ? shopFail("地址不存在") : shopOk(area);
        });
        on("GET", "/lyf-wallet/wallet/walletUserInfo", r -> {
            Accounts.Account a = r.account();
            return a == null ? shopFail("请先登录") : shopOk(Json.map("userId", a.id, "balance", a.availableCoins()));
        });
        on("GET", "/lyf-wallet/wallet/sendTransStatus", r -> {
            statistics.add(Json.map("walletTransStatus", new LinkedHashMap<>(r.params)));
            return shopOk(null);
        });
        on("POST", "/userapp/api/v1/user/privacyPolicy/createPrivacyPolicyLog", r -> {
            statistics.add(Json.map("privacyPolicy", r.jsonBody, "time", System.currentTimeMillis()));
            return shopOk(true);
        });
        // Payment stand-in: no pay gateway is offered and no payment is created (unpaid).
        on("POST", "/api/checkout/getPayGateway", r -> shopOk(Json.map("payGatewayList", new ArrayList<>())));
        on("POST", "/api/cashier/createPay", r -> shopFail("支付服务不可用，订单未支付"));
        on("POST", "/api/checkout/saveRemark", r -> shopOk(null));
        on("POST", "/api/social/vl/device/bundleAlias", r -> {
            String alias = r.param("alias", r.param("deviceId", ""));
            return alias.isEmpty() ? shopFail("缺少别名") : shopOk(alias);
        });
        on("POST", "/customer/user/getInfo.do", r -> shopFail("客服服务不可用"));
        on("POST", "/ouser-center/realNameAuth/getRealNameAuthInfo.do", r -> {
            Accounts.Account a = r.account();
            return a == null || a.idcard == null ? shopFail("未实名") : shopOk(new LinkedHashMap<>(a.idcard));
        });
        on("GET", "/api/dolphin/list", r -> {
            Object ads = Data.object("ads").get(r.param("pageCode", ""));
            return shopOk(ads);
        });
    }

    /** Answers the spec window: the product's properties, what can be selected and the chosen SKU. */
    private Object spec(Map<String, Object> form) {
        String mpId = Json.string(form.get("mpId"));
        Map<String, Object> product = null;
        for (Object item : Json.array(Data.get("products"))) {
            Map<String, Object> p = Json.object(item);
            if ((mpId != null && product(mpId) != null && Json.string(p.get("ruleId"))
                    .equals(Json.string(product(mpId).get("ruleId"))))
                    || Json.string(p.get("ruleId")).equals(Json.string(form.get("ruleId")))) {
                product = p;
            }
        }
        if (product == null) {
            return shopFail("商品不存在");
        }
        List<Object> skus = Json.array(product.get("skus"));
        Map<String, String> selected = new LinkedHashMap<>();
        for (Object value : Json.array(form.get("selectedValueList"))) {
            selected.put(Json.string(Json.object(value).get("propertyId")),
                    Json.string(Json.object(value).get("propertyValueId")));
        }
        if (selected.isEmpty() && mpId != null) {
            for (Object sku : skus) {
                if (mpId.equals(Json.string(Json.object(sku).get("id")))) {
                    for (Map.Entry<String, Object> e : Json.object(Json.object(sku).get("values")).entrySet()) {
                        selected.put(e.getKey(), Json.string(e.getValue()));
                    }
                }
            }
        }
        Map<String, Object> chosen = null;
        for (Object sku : skus) {
            Map<String, Object> values = Json.object(Json.object(sku).get("values"));
            boolean match = !values.isEmpty();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                match &= Json.string(e.getValue()).equals(selected.get(e.getKey()));
            }
            if (match) {
                chosen = Json.object(sku);
            }
        }
        List<Object> properties = new ArrayList<>();
        for (Object property : Json.array(product.get("properties"))) {
            Map<String, Object> p = Json.object(property);
            String propertyId = Json.string(p.get("id"));
            List<Object> values = new ArrayList<>();
            for (Object v : Json.array(p.get("values"))) {
                Map<String, Object> value = Json.object(v);
                String valueId = Json.string(value.get("id"));
                boolean can = false;
                for (Object sku : skus) {
                    Map<String, Object> skuValues = Json.object(Json.object(sku).get("values"));
                    if (!valueId.equals(Json.string(skuValues.get(propertyId)))
                            || Json.number(Json.object(sku).get("stockNum"), 0) <= 0) {
                        continue;
                    }
                    boolean fits = true;
                    for (Map.Entry<String, String> e : selected.entrySet()) {
                        if (!e.getKey().equals(propertyId) && skuValues.containsKey(e.getKey())) {
                            fits &= e.getValue().equals(Json.string(skuValues.get(e.getKey())));
                        }
                    }
                    can |= fits;
                }
                value.put("isSelected", valueId.equals(selected.get(propertyId)) ? 1 : 0);
                value.put("canSelect", can ? 1 : 0);
                values.add(value);
            }
            p.put("values", values);
            properties.add(p);
        }
        List<Object> products = new ArrayList<>();
        for (Object sku : skus) {
            Map<String, Object> s = Json.object(sku);
            products.add(Json.map("id", s.get("id"), "mainPictureUrl", s.get("mainPictureUrl"),
                    "rulePropertyValueNames", s.get("rulePropertyValueNames"),
                    "channelSkuSaleUnitId", s.get("channelSkuSaleUnitId")));
        }
        Object selectedProduct = null;
        if (chosen != null) {
            Map<String, Object> s = new LinkedHashMap<>(chosen);
            s.remove("values");
            long stock = Json.number(s.get("stockNum"), 0);
            s.put("isStockShortage", stock <= 0);
            s.put("blackSwitch", Json.number(s.get("blackSwitch"), 0) != 0);
            s.put("isDefault", Json.string(s.get("id")).equals(mpId) ? 1 : 0);
            selectedProduct = s;
        }
        return shopOk(Json.map("ruleId", product.get("ruleId"), "name", product.get("name"),
                "rulePropertyList", properties, "selectedProduct", selectedProduct, "products", products));
    }

    private Object lyfAuth(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 5) {
            return shopFail("参数错误");
        }
        String appId = parts[3];
        String action = parts[4];
        Map<String, Object> app = Json.object(Data.object("auth_apps").get(appId));
        if (app.isEmpty()) {
            return Json.map("code", "40000", "message", "应用不存在", "data", null);
        }
        Accounts.Account a = r.account();
        if (a == null) {
            return Json.map("code", "-331007", "message", "请先登录", "data", null);
        }
        String lyfcode = Accounts.token(12);
        if ("code".equals(action) && !Boolean.TRUE.equals(app.get("trusted"))) {
            // Consent first: "40001" asks the user to allow the app.
            return Json.map("code", "40001", "message", "需要用户授权", "data", Json.map("app", app,
                    "user", Json.map("nickName", a.nickName, "headUrl", a.avatar)));
        }
        return Json.map("code", "0", "message", "", "data", Json.map("lyfcode", lyfcode));
    }

    // ---------- the scan SDKs' server ----------

    private void scanRoutes() {
        Route checksdk = r -> {
            // The licence server: no key is valid here; every check is refused.
            return Json.map("code", "40003", "msg", "SDK authorization refused: no valid licence for package "
                    + r.param("packagename", "") + " / key " + r.param("suntechkey", ""));
        };
        Route scan = r -> {
            String code = r.param("code", "");
            if (code.isEmpty()) {
                return Json.map("code", "1", "msg", "empty code", "erpip", null);
            }
            Map<String, Object> record;
            synchronized (scanCodes) {
                record = scanCodes.get("scan:" + code);
                if (record == null) {
                    record = Json.map("count", 0L, "first", Accounts.now());
                    scanCodes.put("scan:" + code, record);
                }
                record.put("count", Json.number(record.get("count"), 0) + 1);
            }
            long count = Json.number(record.get("count"), 0);
            String page = UrlUtils.SERVER + "/scan/result?code=" + java.net.URLEncoder.encode(code, "UTF-8")
                    + "&count=" + count;
            return Json.map("code", "0", "msg", count == 1 ? "first scan" : "scanned " + count + " times since "
                    + record.get("first"), "erpip", page, "point", count);
        };
        Route compatible = r -> {
            String model = r.param("model", "");
            if (model.endsWith("rrrr")) {
                model = model.substring(0, model.length() - 4);
            }
            for (Object item : Json.array(Data.get("incompatible_models"))) {
                Map<String, Object> entry = Json.object(item);
                if (model.equalsIgnoreCase(Json.string(entry.get("model")))
                        && r.param("brand", "").equalsIgnoreCase(Json.string(entry.get("brand")))) {
                    return Json.map("code", "40001", "msg", "incompatible model");
                }
            }
            return Json.map("code", "1", "msg", "ok");
        };
        // The result page plugins/scan points the SDK's WebView at.
        on("GET", "/scan/result", r -> {
            Map<String, Object> record = scanCodes.get("scan:" + r.param("code", ""));
            String body;
            if (record == null) {
                body = "<p>未查询到该码的记录</p>";
            } else {
                body = "<p>该码已被查询 " + record.get("count") + " 次</p><p>首次查询时间：" + record.get("first") + "</p>";
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>查询结果</title></head><body>"
                    + "<h3>防伪查询结果</h3>" + body + "</body></html>";
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        for (String prefix : new String[]{"/app/", "/"}) {
            on("POST", prefix + "plugins/checksdk", checksdk);
            on("POST", prefix + "plugins/scan", scan);
            on("POST", prefix + "plugins//ncompatibleModel/check", compatible);
            on("POST", prefix + "plugins/ncompatibleModel/check", compatible);
        }
    }

    // ---------- the stand-in's own paths (not part of the real servers) ----------

    private void standinRoutes() {
        // The stand-in SMS/mail gateway's outbox: the codes it "sent" to a phone or address.
        on("GET", "/standin/outbox", r -> ok(accounts.outbox(r.param("to"))));
        // The library tracker's events (DotServiceImpl posts each one as a form), in arrival order.
        List<Map<String, String>> trackerEvents = new CopyOnWriteArrayList<>();
        on("POST", "/tracker/post", r -> {
            trackerEvents.add(new LinkedHashMap<>(r.params));
            return shopOk(null);
        });
        on("GET", "/standin/tracker", r -> ok(trackerEvents));
        // The keys of the files stored in the file store under a prefix (e.g. the chat DB reports "im/db/").
        on("GET", "/standin/files", r -> {
            List<String> keys = new ArrayList<>();
            for (String key : storedFiles.keySet()) {
                if (key.startsWith(r.param("prefix", ""))) {
                    keys.add(key);
                }
            }
            Collections.sort(keys);
            return ok(keys);
        });
        on("GET", "/standin/notices", r -> {
            Accounts.Account a = r.account();
            List<Object> list = new ArrayList<>();
            for (Object notice : notices()) {
                Map<String, Object> n = Json.object(notice);
                n.put("read", a != null && a.readNotices.contains(Json.string(n.get("id"))));
                list.add(n);
            }
            return ok(list);
        });
        on("POST", "/standin/notices/read", r -> {
            Accounts.Account a = r.account();
            if (a == null) {
                return NOT_LOGGED_IN;
            }
            a.readNotices.add(r.param("id", ""));
            return ok(null);
        });
        on("POST", "/standin/notices", r -> {
            if (empty(r.param("title"))) {
                return fail("缺少标题");
            }
            Map<String, Object> notice = Json.map("id", String.valueOf(1000000 + addedNotices.size()),
                    "title", r.param("title"), "summary", r.param("summary", ""), "createDate", Accounts.now());
            addedNotices.add(notice);
            return ok(notice);
        });
    }
}
