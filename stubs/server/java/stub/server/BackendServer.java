// Stand-in for the conbio app backend and the Testin crash-report server (neither can be had):
// a small working HTTP server that answers from seed.json and the state that calls change.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** An answer {"code":code,"message":message}. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its parameters (uploaded files are stored and given as their /files/ path) and its session. */
    class Req {
        final Map<String, List<String>> params = new HashMap<>();
        HttpExchange ex;
        Map<String, Object> session;

        String p(String key) {
            List<String> v = params.get(key);
            return v == null ? null : v.get(0);
        }

        String need(String key) {
            String v = p(key);
            if (v == null || v.isEmpty()) throw new ApiError(400, "缺少参数" + key);
            return v;
        }

        int i(String key, int def) {
            String v = p(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        }

        Map<String, Object> session() {
            if (session == null) {
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, session = new HashMap<>());
                ex.getResponseHeaders().add("Set-Cookie", "CONBIO_SID=" + sid + "; Path=/");
            }
            return session;
        }

        JsonObject user() {
            Object u = session == null ? null : session.get("user");
            if (u == null) throw new ApiError(401, "请先登录");
            return (JsonObject) u;
        }
    }

    final JsonObject seed;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Map<String, Object>> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, List<String>> reports = new HashMap<>();
    int nextId = 1000;
    private HttpServer server;
    private ExecutorService executor;

    BackendServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Matcher m = Pattern.compile("/files/(\\w+\\.png)").matcher(seed.toString());
        while (m.find()) files.put(m.group(1), png(m.group(1)));
        AppApi.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s::serve);
        s.server.setExecutor(s.executor = Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("conbio stand-in listening on http://127.0.0.1:" + s.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: payment is not rebuilt, so a test marks an order paid itself. */
    public synchronized void markPaid(String orderNo) {
        AppApi.order(this, orderNo).addProperty("status", 1);
    }

    /** Test hook: the last verification code sent to a mobile number (null if none). */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Test hook: the reports the crash agent sent with this type (register, submit, exception, submore, sdkcatch). */
    public synchronized List<String> reports(String type) {
        return new ArrayList<>(reports.getOrDefault(type, new ArrayList<>()));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    String name = path.substring(7);
                    out = files.get(name);
                    type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                } else if (path.equals("/cpi/crash")) {
                    out = crash(ex.getRequestHeaders().getFirst("Upload-Json"), new String(body, UTF_8));
                } else {
                    out = api(ex, path, body);
                }
            }
            if (out == null) {
                status = 404;
                type = "application/json; charset=utf-8";
                out = "{\"code\":404,\"message\":\"没有这个地址\"}".getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            out = ("{\"code\":400,\"message\":\"请求出错\"}").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] api(HttpExchange ex, String path, byte[] body) throws Exception {
        Route route = routes.get(path);
        if (route == null) return null;
        Req r = new Req();
        r.ex = ex;
        form(ex.getRequestURI().getRawQuery(), r.params);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (ct != null && ct.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r.params);
        else form(new String(body, ISO_8859_1), r.params);
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        Matcher c = Pattern.compile("CONBIO_SID=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
        if (c.find()) r.session = sessions.get(c.group(1));
        JsonObject res = new JsonObject();
        try {
            Object data = route.handle(r);
            res.addProperty("code", 200);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            res.add("data", out(data instanceof JsonElement ? (JsonElement) data : new JsonPrimitive(String.valueOf(data)), base));
        } catch (ApiError e) {
            res.addProperty("code", e.code);
            res.addProperty("message", e.getMessage());
        }
        return res.toString().getBytes(UTF_8);
    }

    /** A copy for the client: no passwords, stored /files/ paths made into URLs of this server. */
    static JsonElement out(JsonElement e, String base) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x, base));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().equals("password")) o.add(en.getKey(), out(en.getValue(), base));
            }
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(e.getAsString().replaceAll("(^|,)/files/", "$1" + base + "/files/"));
        }
        return e;
    }

    private static void form(String s, Map<String, List<String>> params) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become parameters, file parts are stored and given as "/files/<name>". */
    private void multipart(byte[] body, String boundary, Map<String, List<String>> params) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            String value = part.substring(h + 4, part.length() - 2);
            if (file.find()) {
                if (file.group(1).isEmpty()) continue;
                String ext = file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.')) : ".png";
                String key = "up" + (nextId++) + ext.toLowerCase();
                files.put(key, value.getBytes(ISO_8859_1));
                value = "/files/" + key;
            } else {
                value = new String(value.getBytes(ISO_8859_1), UTF_8);
            }
            params.computeIfAbsent(name.group(1), x -> new ArrayList<>()).add(value);
        }
    }

    /** A tiny PNG placeholder for a picture that the seed names, its colour taken from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) img.setRGB(x, y, name.hashCode() & 0xffffff);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    /**
     * The crash-report server: every body is stored under its Upload-Json type, and each packet {type, data} of a
     * "submore" body also under the packet's type; register answers the agent settings of the seed.
     */
    private byte[] crash(String header, String body) {
        String type = JsonParser.parseString(header).getAsJsonObject().get("type").getAsString();
        reports.computeIfAbsent(type, x -> new ArrayList<>()).add(body);
        if (type.equals("submore")) {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                reports.computeIfAbsent(p.get("type").getAsString(), x -> new ArrayList<>()).add(p.get("data").getAsString());
            }
        }
        JsonObject res = type.equals("register") ? seed.getAsJsonObject("agent").deepCopy() : new JsonObject();
        res.addProperty("en", 0);
        return res.toString().getBytes(UTF_8);
    }
}
