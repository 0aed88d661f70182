/*
 * Stand-in for the "fusion server" of the SDK's maker: the sign-in, billing and reporting
 * server that FusionSDKApiManager talks to. This is a plain stand-in written from the client's
 * calls, not the real server. Every answer is computed from the request and kept in memory.
 *
 * Run: java stubs/server/fusionserver/FusionServer.java <keystore.p12> <password> [port]
 * Tests can call FusionServer.start(keystore, password, port) and stop() in the same JVM.
 */
package fusionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FusionServer {

    // Server settings: this server's own registration data (not answers).
    public static String GAME_ID = "1001";
    public static String SN_ID = "2002";
    public static int BI_INTERVAL_SECONDS = 30;
    public static String VIVO_APP_ID = "105123456";
    public static String VIVO_APP_KEY = "vivo-app-key";

    /** Every request received: its parameters plus "_verb" and "_path". */
    public static final List<Map<String, String>> REQUESTS = new CopyOnWriteArrayList<>();

    private static final Set<String> TOKEN_METHODS =
            Set.of("changeQruuidStatus", "qrLogin", "createAndroidOrder", "reportRole", "getChannelUid");
    static volatile boolean printRequests;

    private final HttpsServer server;
    private final ExecutorService executor;

    // In-memory state
    private final AtomicLong nextAccountId = new AtomicLong(10001);
    private final AtomicLong nextOrderNo = new AtomicLong(1);
    private final Map<String, Long> accountsByKey = new ConcurrentHashMap<>();   // login_type:accountID -> fusion id
    private final Map<Long, String> channelUids = new ConcurrentHashMap<>();     // fusion id -> channel accountID
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();          // token -> fusion id
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();

    public static List<Map<String, String>> requests(String method) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : REQUESTS) if (method.equals(r.get("method"))) out.add(r);
        return out;
    }

    public static FusionServer start(String keystore, String password, int port) throws Exception {
        return new FusionServer(keystore, password, port);
    }

    private FusionServer(String keystore, String password, int port) throws Exception {
        char[] pw = password.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        server = HttpsServer.create(new InetSocketAddress(local, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fusion-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public InetSocketAddress address() {
        return server.getAddress();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java FusionServer.java <keystore.p12> <password> [port]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        printRequests = true;
        FusionServer s = start(args[0], args[1], port);
        System.out.println("READY " + s.address());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String verb = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            p.put("_verb", verb);
            p.put("_path", path);
            REQUESTS.add(p);
            if (printRequests) System.out.println(verb + " " + path + " " + p);

            Map<String, Object> answer;
            if ("GET".equals(verb) && (path.equals("/bi") || path.startsWith("/bi/"))) {
                answer = bi(p);
            } else if (path.startsWith("/notify/")) {
                answer = notifyOrder(path.substring("/notify/".length()));
            } else {
                answer = dispatch(ex, p);
            }
            byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> dispatch(HttpExchange ex, Map<String, String> p) {
        String method = p.getOrDefault("method", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        if (method.equals("init")) return init(ex, host);
        if (method.equals("login")) return login(p);
        if (method.equals("reportAction")) return reportAction(p);
        if (!TOKEN_METHODS.contains(method)) return fail("unknown method");
        Long account = tokens.get(p.getOrDefault("token", ""));
        if (account == null) return fail("token无效");
        switch (method) {
            case "changeQruuidStatus": return qr(p, account, "scanned");
            case "qrLogin": return qr(p, account, "confirmed");
            case "createAndroidOrder": return createOrder(p, account, host);
            case "reportRole": return reportRole(p);
            default: return channelUid(p);
        }
    }

    // ---- methods ----

    private Map<String, Object> init(HttpExchange ex, String host) {
        Map<String, Object> bi = new LinkedHashMap<>();
        bi.put("huai_gameid", GAME_ID);
        bi.put("huai_snid", SN_ID);
        bi.put("huai_everytime", BI_INTERVAL_SECONDS);
        bi.put("huai_biurl", "https://" + host + "/bi");
        return ok("ok", "ipStr", ex.getRemoteAddress().getAddress().getHostAddress(), "bi_keys", bi);
    }

    private Map<String, Object> login(Map<String, String> p) {
        String type = p.getOrDefault("login_type", "");
        Map<String, String> ext;
        try {
            ext = parseFlatJson(p.getOrDefault("ext", ""));
        } catch (RuntimeException e) {
            return fail("ext无效");
        }
        String channelId = ext.get("accountID");
        if (channelId == null || channelId.isEmpty()) return fail("accountID为空");
        long id = accountsByKey.computeIfAbsent(type + ":" + channelId, k -> nextAccountId.getAndIncrement());
        channelUids.put(id, channelId);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        return ok("ok", "token", token, "account_id", id, "creative", type);
    }

    private Map<String, Object> qr(Map<String, String> p, long account, String status) {
        String uuid = p.getOrDefault("qr_uuid", "");
        if (uuid.isEmpty()) return fail("qr_uuid为空");
        if (status.equals("scanned")) return ok("二维码已扫描", "qr_uuid", uuid, "status", "scanned");
        return ok("扫码登录成功 " + uuid, "qr_uuid", uuid, "account_id", account);
    }

    private Map<String, Object> createOrder(Map<String, String> p, long account, String host) {
        long fee;
        try {
            fee = Long.parseLong(p.getOrDefault("totalFee", "").trim());
        } catch (NumberFormatException e) {
            return fail("totalFee无效");
        }
        if (fee < 1) return fail("充值金额不能小于1分");
        String orderId = "FS" + nextOrderNo.getAndIncrement();

        Map<String, Object> signData = new LinkedHashMap<>();
        signData.put("cpOrderNumber", orderId);
        signData.put("orderAmount", String.valueOf(fee));
        signData.put("productName", p.getOrDefault("productName", ""));
        signData.put("productDesc", p.getOrDefault("productDes", ""));
        signData.put("appId", VIVO_APP_ID);
        signData.put("extInfo", p.getOrDefault("cpOrderId", ""));
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(signData).entrySet()) {
            toSign.append(e.getKey()).append('=').append(e.getValue());
        }
        toSign.append(VIVO_APP_KEY);
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("sign", md5Hex(toSign.toString().replace("&", "")));
        ext.put("sign_data", signData);

        Map<String, Object> order = new LinkedHashMap<>(p);
        order.put("account_id", account);
        orders.put(orderId, order);
        return ok("ok", "order_id", orderId, "amount", fee,
                "notify_url", "https://" + host + "/notify/" + orderId, "ext", json(ext));
    }

    private Map<String, Object> notifyOrder(String orderId) {
        Map<String, Object> order = orders.get(orderId);
        if (order == null) return fail("订单不存在");
        return ok("ok", "order_id", orderId, "status", "notified");
    }

    private Map<String, Object> reportRole(Map<String, String> p) {
        String roleId = p.getOrDefault("roleId", "");
        return ok("ok", "roleId", roleId, "type", p.getOrDefault("type", ""));
    }

    private Map<String, Object> reportAction(Map<String, String> p) {
        String metric = p.getOrDefault("metric", "");
        if (metric.isEmpty()) return fail("metric为空");
        return ok("ok", "metric", metric);
    }

    private Map<String, Object> channelUid(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String channel = null;
        try {
            channel = channelUids.get(Long.parseLong(uid.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (channel == null) return fail("用户不存在");
        return ok("ok", "uid", uid, "channel_uid", channel);
    }

    private Map<String, Object> bi(Map<String, String> p) {
        if (!SN_ID.equals(p.get("snid")) || !GAME_ID.equals(p.get("gameid"))) return fail("snid或gameid无效");
        return ok("ok", "metric", p.getOrDefault("metric", ""));
    }

    // ---- helpers ----

    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
        return answer(0, msg, data);
    }

    private static Map<String, Object> fail(String msg) {
        return answer(1, msg, new LinkedHashMap<>());
    }

    private static Map<String, Object> answer(int code, String msg, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>(Map.of("code", code));
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tiny JSON writer: maps, strings, numbers, booleans, null. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(o, sb);
        return sb.toString();
    }

    private static void writeJson(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Tiny reader for a flat JSON object; every value comes back as its text (null stays null). */
    static Map<String, String> parseFlatJson(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        int[] i = {skip(s, 0)};
        expect(s, i, '{');
        if (s.charAt(skip(s, i[0])) == '}') return out;
        while (true) {
            i[0] = skip(s, i[0]);
            String key = readString(s, i);
            i[0] = skip(s, i[0]);
            expect(s, i, ':');
            i[0] = skip(s, i[0]);
            String value;
            if (s.charAt(i[0]) == '"') {
                value = readString(s, i);
            } else {
                int start = i[0];
                while (i[0] < s.length() && ",} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
                value = s.substring(start, i[0]);
                if (value.isEmpty() || "{[".indexOf(value.charAt(0)) >= 0) throw new IllegalArgumentException("not flat");
                if (value.equals("null")) value = null;
            }
            out.put(key, value);
            i[0] = skip(s, i[0]);
            char c = s.charAt(i[0]++);
            if (c == '}') return out;
            if (c != ',') throw new IllegalArgumentException("expected , or }");
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static void expect(String s, int[] i, char c) {
        if (i[0] >= s.length() || s.charAt(i[0]) != c) throw new IllegalArgumentException("expected " + c);
        i[0]++;
    }

    private static String readString(String s, int[] i) {
        expect(s, i, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(i[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(i[0]++);
            int k = "nrtbf".indexOf(e);
            if (k >= 0) {
                sb.append("\n\r\t\b\f".charAt(k));
            } else if (e == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16));
                i[0] += 4;
            } else {
                sb.append(e); // " \ /
            }
        }
    }
}
