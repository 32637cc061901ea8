// Stand-in for the app's backend (stubs/server; not the real one): a small HTTP server on loopback that
// answers every address DataProviderCenter builds from in-memory state (Campus, Money), and is also the
// upload host of Qiniu's SDK, serving the stored files back by key.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes: {@code /index.php/apps/<name>} (GET query or form POST) to the handler registered under
 * {@code <name>} (case as the app spells it), answered as {@code {status, msg, code, data}}; a
 * multipart POST to {@code /} is a Qiniu form upload; any other GET serves a stored file by its key.
 */
public final class StubServer {

    static final ObjectMapper JSON = new ObjectMapper();
    static final int PAGE_SIZE = 10;
    private static final String ACCESS_KEY = "stub-access-key";
    private static final byte[] SECRET = new byte[20];
    private static final Map<String, Api> ROUTES = new HashMap<String, Api>();
    /** The picture behind data.json's seed/*.png keys: a plain 64x64 light-blue square. */
    private static final String SEED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAUElEQVR42u3PQQkAAAgEsOsfwjZ2MYYRfAuDF"
            + "Viq57UICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICFwWb0uyHUnndxwAAAAASUVORK5CYII=";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    private static String base;
    private static Campus campus;
    /** Per route name: the calls waiting to answer, in arrival order (null when the route isn't held). */
    private static final Map<String, List<CountDownLatch>> HELD = new HashMap<String, List<CountDownLatch>>();
    /** Per route name: the HTTP status its next call answers with instead of its own answer. */
    private static final Map<String, Integer> REFUSED = new HashMap<String, Integer>();

    private StubServer() {
    }

    /** One address handler: returns the answer's data (null for none) or throws a {@link Fail}. */
    interface Api {
        Object call(Req r);
    }

    /** A failed answer: status "Fail" with this code, msg and (rarely) data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object data;

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    static Fail fail(String msg) {
        return new Fail(0, msg, null);
    }

    static Fail fail(int code, String msg) {
        return new Fail(code, msg, null);
    }

    /** Fails with msg unless ok. */
    static void check(boolean ok, String msg) {
        if (!ok) {
            throw fail(msg);
        }
    }

    /** The parameters of one call; handlers may set the answer's msg and code. */
    static final class Req {
        final Map<String, String> params;
        String msg = "操作成功";
        int code = 0;

        Req(Map<String, String> params) {
            this.params = params;
        }

        /** A success without data, with this msg. */
        Object ok(String message) {
            msg = message;
            return null;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The trimmed value, "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int page() {
            return p("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p("page"))) : 1;
        }
    }

    /**
     * Starts the server once per class loader on 127.0.0.1 with a free port.
     *
     * @return the server address the app uses, "http://127.0.0.1:&lt;port&gt;/index.php"
     */
    public static synchronized String start() {
        if (base == null) {
            startOn(0);
        }
        return base + "/index.php";
    }

    /**
     * The upload domain for Qiniu's SDK, "127.0.0.1:&lt;port&gt;" (no scheme: FixedZone formats it
     * as "http://%s"). Starts the server if needed.
     */
    public static String uploadHost() {
        start();
        return base.substring("http://".length());
    }

    /** The last SMS code made for this phone and not used yet, or null. */
    public static String smsCode(String phone) {
        start();
        synchronized (campus) {
            return campus.sms.get(phone);
        }
    }

    /** The reviewer's verdict on a phone's student identity: 0 unchecked, 1 checking, 2 passed, 3 failed. */
    public static void review(String phone, int identity) {
        start();
        synchronized (campus) {
            for (Campus.User u : campus.users.values()) {
                u.identity = u.phone.equals(phone) ? identity : u.identity;
            }
        }
    }

    /** From now on, calls to this route wait until {@link #answer} or {@link #release} lets them go. */
    public static synchronized void hold(String name) {
        HELD.put(name, new ArrayList<CountDownLatch>());
    }

    /** How many calls to this route are waiting. */
    public static synchronized int held(String name) {
        return HELD.containsKey(name) ? HELD.get(name).size() : 0;
    }

    /** Lets the index-th of the waiting calls to this route (in arrival order) answer. */
    public static synchronized void answer(String name, int index) {
        HELD.get(name).remove(index).countDown();
    }

    /** Stops holding this route and lets its waiting calls answer. */
    public static synchronized void release(String name) {
        for (CountDownLatch call : HELD.remove(name)) {
            call.countDown();
        }
    }

    /**
     * The next call to this route fails as a server can: with this HTTP status (500: a server
     * error), or with 200 and a "Fail" answer.
     */
    public static synchronized void refuse(String name, int status) {
        REFUSED.put(name, status);
    }

    /** Runs the server alone: port from args[0], else a free one. */
    public static void main(String[] args) throws InterruptedException {
        synchronized (StubServer.class) {
            startOn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        }
        System.out.println("[stub-server] server address: " + start());
        System.out.println("[stub-server] upload host: " + uploadHost());
        Thread.currentThread().join();
    }

    private static void startOn(int port) {
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            new SecureRandom().nextBytes(SECRET);
            InputStream in = StubServer.class.getResourceAsStream("data.json");
            campus = new Campus(JSON.readTree(in));
            in.close();
            campus.register(ROUTES);
            // The dispatcher thread takes its daemon flag from the thread that starts it, so the
            // server never keeps a JVM alive by itself (main() waits on purpose).
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.startsWith("/index.php/apps/")) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                if ("POST".equals(method) && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                api(ex, path.substring("/index.php/apps/".length()), params);
            } else if ("POST".equals(method) && type.startsWith("multipart/form-data")) {
                upload(ex, body, type);
            } else if ("GET".equals(method)) {
                serveFile(ex, path.substring(1));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String name, Map<String, String> params) throws IOException {
        CountDownLatch call = new CountDownLatch(1);
        Integer refused;
        synchronized (StubServer.class) {
            if (HELD.containsKey(name)) {
                HELD.get(name).add(call);
            } else {
                call.countDown();
            }
            refused = REFUSED.remove(name);
        }
        try {
            call.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (refused != null && refused != 200) {
            send(ex, refused, "text/plain", new byte[0]);
            return;
        }
        Api api = refused == null ? ROUTES.get(name) : req -> {
            throw fail("服务器繁忙，请稍后再试");
        };
        Req r = new Req(params);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        Object data;
        try {
            if (api == null) {
                throw fail("接口不存在: " + name);
            }
            synchronized (campus) {
                data = api.call(r);
            }
            if (data instanceof Number) {
                // DataProvider would take a bare 0 or 1 for an identity state.
                throw new IllegalStateException(name + " answers a bare number");
            }
            answer.put("status", "Success");
        } catch (Fail f) {
            answer.put("status", "Fail");
            r.msg = f.getMessage();
            r.code = f.code;
            data = f.data;
        }
        answer.put("msg", r.msg);
        answer.put("code", r.code);
        answer.put("data", data == null ? "" : data);
        send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
    }

    // ---- Qiniu upload host and file store

    /** An up token as Qiniu's SDK parses it: accessKey:sign:base64url(policy with scope, deadline). */
    static String upToken() {
        String policy = "{\"scope\":\"limicampus\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    private static boolean validUpToken(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !b64(hmac(parts[2])).equals(parts[1])) {
            return false;
        }
        try {
            JsonNode policy = JSON.readTree(Base64.getUrlDecoder().decode(parts[2]));
            return policy.path("deadline").asLong() >= System.currentTimeMillis() / 1000;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Qiniu's form upload: fields token, key, file; answers {key, hash} with an X-Reqid. */
    private static void upload(HttpExchange ex, byte[] body, String type) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, byte[]> parts = m.find() ? multipart(body, m.group(1)) : new HashMap<String, byte[]>();
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        int status = 200;
        byte[] file = parts.get("file");
        if (!validUpToken(text(parts.get("token")))) {
            status = 401;
            answer.put("error", "invalid token");
        } else if (file == null) {
            status = 400;
            answer.put("error", "file not specified");
        } else {
            String hash = "Fh" + Integer.toHexString(Arrays.hashCode(file));
            String key = parts.containsKey("key") ? text(parts.get("key")) : hash;
            FILES.put(key, file);
            answer.put("key", key);
            answer.put("hash", hash);
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(ex, status, "application/json", JSON.writeValueAsBytes(answer));
    }

    /** Stored uploads by key; data.json's seed/*.png keys all show SEED_PNG. */
    private static void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] file = FILES.get(key);
        if (file == null && key.startsWith("seed/") && key.endsWith(".png")) {
            file = Base64.getDecoder().decode(SEED_PNG);
        }
        if (file == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        send(ex, 200, ext.matches("png|gif|jpeg") ? "image/" + ext : "jpg".equals(ext) ? "image/jpeg"
                : "mp4".equals(ext) ? "video/mp4" : "application/octet-stream", file);
    }

    /** The URL a stored key (with or without its leading slash) is served at; "" stays "". */
    static String url(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) {
            return key == null ? "" : key;
        }
        return base + (key.startsWith("/") ? "" : "/") + key;
    }

    // ---- helpers

    /** A JSON object from alternating keys and values, keeping their order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Multipart fields by name; read as ISO-8859-1, one char a byte, so file bytes stay as they are. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find() && part.endsWith("\r\n")) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
