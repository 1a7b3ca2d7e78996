// Stand-in for the site's server (the PHP endpoints under URLs.BASE), which can't be had here: a
// small HTTP server on 127.0.0.1 that answers the app's endpoints from a data file (sites,
// accounts, the app version offered, sign-in requests awaiting approval) and from what the app
// sends it (uuids, tokens, auth results).
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles requests under /api/ by the last path segment alone, so anything before the file name is
 * ignored. The body is read as a URL-encoded form, and pairs with no key or no '=' are dropped.
 * Each answer is built while holding the lock on data, so concurrent requests read and change the
 * site, account and request lists one at a time. A String answer is sent as it is, any other
 * object as Gson JSON, and an unknown endpoint gives null and an empty 404. setAuth with idx 0
 * appends a request numbered one above the current highest idx. Numbers that fail to parse count
 * as 0, and requests loaded without a date get the load time. stop needs start to have run first,
 * since it uses the server that start creates.
 */
public class SiteServer {
    public static class Site {
        public int idx;
        public String site, code;
    }

    public static class Account {
        public String code, id, phone, name, uuid, token;
        public int usr, idx;
    }

    /** A sign-in request; result is null while it awaits approval. */
    public static class Entry {
        public int idx, account, user, type = 2, locationType, authType;
        public Integer result;
        public String otp, code, location1, location2, location3, location4, param1, param2, param3, date;
        public double distance;
        public Map<String, String> device = new HashMap<>();
    }

    public static class Data {
        public String androidVersion, androidURL;
        public List<Site> sites = new ArrayList<>();
        public List<Account> accounts = new ArrayList<>();
        public List<Entry> requests = new ArrayList<>();
    }

    static final String[] RESULTS = {"대기", "성공", "취소", "실패"};
    static final String[] AUTH_TYPES = {"", "인증 없음", "자동", "PIN", "지문", "지문"};
    static final String[] LOCATION_TYPES = {"", "OTP", "비콘", "WIFI", "GPS"};

    public final Data data;
    private final Gson gson = new Gson();
    private HttpServer server;

    public SiteServer(Data data) {
        this.data = data;
    }

    public static Data load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Data data = new Gson().fromJson(reader, Data.class);
            for (Entry e : data.requests) if (e.date == null) e.date = now();
            return data;
        }
    }

    public SiteServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Object answer;
        synchronized (data) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        }
        byte[] out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (answer != null) stream.write(out);
        }
    }

    private Object answer(String endpoint, Map<String, String> form) {
        switch (endpoint) {
            case "getUserValidation_admin.php": {
                Map<String, Object> result = new LinkedHashMap<>();
                for (Account a : data.accounts) {
                    if (a.code.equals(form.get("code")) && a.id.equals(form.get("id")) && a.phone.equals(form.get("password"))) {
                        result.put("usr", a.usr);
                        result.put("idx", a.idx);
                        result.put("name", a.name);
                        result.put("site", siteName(a.code));
                        result.put("isUser", true);
                        return result;
                    }
                }
                result.put("usr", 0);
                result.put("isUser", false);
                result.put("message", "등록된 사용자가 아닙니다. 사이트 코드와 아이디를 확인하세요.");
                return result;
            }
            case "getVersion.php": {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("androidVersion", data.androidVersion);
                result.put("androidURL", data.androidURL);
                return result;
            }
            case "setUUID.php":
            case "setToken.php": {
                Account account = accountByUser(number(form.get("user")));
                if (account == null) return "0";
                if (form.containsKey("uuid")) account.uuid = form.get("uuid");
                if (form.containsKey("token")) account.token = form.get("token");
                return "1";
            }
            case "setAuth.php": {
                int idx = number(form.get("idx"));
                Entry entry;
                if (idx == 0) {
                    entry = new Entry();
                    entry.type = 1;
                    entry.user = number(form.get("user"));
                    Account account = accountByUser(entry.user);
                    entry.account = account == null ? 0 : account.idx;
                    entry.code = account == null ? "" : account.code;
                    entry.idx = nextIdx();
                    data.requests.add(entry);
                } else {
                    entry = entry(idx);
                    if (entry == null) return "0";
                    entry.user = number(form.get("user"));
                }
                entry.result = number(form.get("result"));
                entry.date = now();
                for (String key : new String[]{"local_version", "network_type", "network_operator", "sim_serial",
                        "device_id", "android_id", "phone_number", "phone_brand", "phone_model"}) {
                    entry.device.put(key, form.get(key));
                }
                return String.valueOf(entry.idx);
            }
            case "getLogIndex.php": {
                int newest = 0;
                for (Entry e : data.requests) {
                    if (e.result == null && e.account == number(form.get("uidx"))) newest = Math.max(newest, e.idx);
                }
                return String.valueOf(newest);
            }
            case "getLogDetail.php": {
                Entry e = entry(number(form.get("idx")));
                if (e == null) return "{}";
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("site", siteName(e.code));
                result.put("code", e.code);
                result.put("otp", e.otp);
                result.put("authType", e.authType);
                result.put("locationType", e.locationType);
                result.put("authTypeName", AUTH_TYPES[e.authType]);
                result.put("locationTypeName", LOCATION_TYPES[e.locationType]);
                result.put("result", RESULTS[e.result == null ? 0 : e.result]);
                result.put("authDate", e.date);
                result.put("distance", e.distance);
                result.put("location1", e.location1);
                result.put("location2", e.location2);
                result.put("location3", e.location3);
                result.put("location4", e.location4);
                result.put("param1", e.param1);
                result.put("param2", e.param2);
                result.put("param3", e.param3);
                result.put("networkType", e.device.get("network_type"));
                result.put("networkOperator", e.device.get("network_operator"));
                result.put("simSerial", e.device.get("sim_serial"));
                result.put("deviceID", e.device.get("device_id"));
                result.put("androidID", e.device.get("android_id"));
                result.put("phoneBrand", e.device.get("phone_brand"));
                result.put("phoneModel", e.device.get("phone_model"));
                return result;
            }
            case "getLog.php": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Entry e : data.requests) {
                    if (e.account != number(form.get("idx"))) continue;
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("idx", e.idx);
                    row.put("site", siteName(e.code));
                    row.put("auth", RESULTS[e.result == null ? 0 : e.result]);
                    row.put("type", e.type);
                    row.put("date", e.date);
                    rows.add(0, row);
                }
                return rows;
            }
            case "getSiteDetail.php": {
                Account account = accountByUser(number(form.get("user")));
                Map<String, Object> result = new LinkedHashMap<>();
                if (account == null) return result;
                result.put("site", siteName(account.code));
                for (Entry e : data.requests) {
                    if (e.account != account.idx || e.result == null) continue;
                    if (e.type == 1) {
                        result.put("loginDate", e.date);
                    } else {
                        result.put("lastAuth", RESULTS[e.result]);
                        result.put("authDate", e.date);
                        result.put("authType", AUTH_TYPES[e.authType]);
                        result.put("locationType", LOCATION_TYPES[e.locationType]);
                    }
                }
                return result;
            }
            case "getSiteData.php":
                return data.sites;
            default:
                return null;
        }
    }

    public Account accountByUser(int usr) {
        for (Account a : data.accounts) if (a.usr == usr) return a;
        return null;
    }

    public Entry entry(int idx) {
        for (Entry e : data.requests) if (e.idx == idx) return e;
        return null;
    }

    private int nextIdx() {
        int max = 0;
        for (Entry e : data.requests) max = Math.max(max, e.idx);
        return max + 1;
    }

    private String siteName(String code) {
        for (Site s : data.sites) if (s.code.equals(code)) return s.site;
        return "";
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
