// Stand-in for the SDK's servers (the analytics, payment, house ad and rewarded video servers,
// which can't be had here), for the test and example hosts only. One com.sun.net.httpserver server
// on 127.0.0.1 answers every endpoint the SDK calls, computing each answer from the request; the
// ads come from standin/ads.json, the event key config from standin/key_config.json. UrlRedirect
// sends the code's *.example URLs here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    /** host:port that UrlRedirect sends the *.example URLs to. */
    public static final String ADDRESS_PROPERTY = "standin.address";

    /** Every request that reached the server, in order. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final Set<String> refusedPaths = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    public static final class Request {
        public final String method;
        public final String path;
        /** The query's and the form body's parameters. */
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** Starts the server once, points the address property and the redirect at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        String address = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(ADDRESS_PROPERTY, address);
        UrlRedirect.install();
        return address;
    }

    /** For tests: the endpoint at this path refuses (code 1) until reset. */
    public static void refuse(String path) {
        refusedPaths.add(path);
    }

    /** Forgets the recorded requests and refusals. */
    public static void reset() {
        requests.clear();
        refusedPaths.clear();
    }

    /** The recorded requests to this path. */
    public static List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(body));
            }
            requests.add(new Request(exchange.getRequestMethod(), path, params, body));
            if (path.startsWith("/image/")) {
                send(exchange, 200, "image/png", png(path));
                return;
            }
            JSONObject answer = refusedPaths.contains(path) ? error(1, "refused") : answer(path, params, body);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String path, Map<String, String> p, String body) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/channel/user_id":
                return ok(data.put("user_id", "u" + md5(p.get("package_name") + p.get("android_id")
                        + p.get("advertising_id")).substring(0, 16)));
            case "/channel/key_config":
                return ok(data.put("sql_keys", new JSONObject(resource("key_config.json")))
                        .put("time", System.currentTimeMillis()));
            case "/channel/account_login":
                String account = p.get("type") + ":" + p.get("open_id") + ":" + p.get("user_id");
                return ok(data.put("player_id", "p" + md5(account).substring(0, 12))
                        .put("game_player_id", p.get("game_key") + "-" + md5(account).substring(12, 20)));
            case "/channel/appsflyer":
            case "/log/imp":
            case "/log/clk":
                return ok(data);
            case "/pay/ggdirectpay":
                return isEmpty(p.get("original")) || isEmpty(p.get("signature"))
                        ? error(2, "original and signature are required") : ok(data);
            case "/pay/amazon_verify":
                // No receipt can be checked with Amazon here, so none is valid.
                return ok(data.put("valid", false));
            case "/interstitial":
                JSONArray ads = new JSONArray();
                JSONArray all = new JSONArray(resource("ads.json"));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject ad = all.getJSONObject(i);
                    if (ad.getString("placement").equals(p.get("placement"))
                            && ad.getString("offer_type").equals(p.get("offer_type"))) {
                        ads.put(ad);
                    }
                }
                return new JSONObject().put("code", 0).put("data", ads);
            case "/single_game/reward.php/ad_unit_id":
                return ok(data.put("ad_unit_id", "ca-app-pub-standin/" + p.get("__pkg")));
            case "/single_game/reward.php/on_reward":
                String token = md5(body + p.get("__sign") + p.get("__device_id"));
                return token.equals(p.get("__token")) ? ok(new JSONObject(body)) : error(3, "bad token");
            default:
                return null;
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A 64x64 PNG of one colour, chosen by the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Upper-case hex MD5 of the UTF-8 text. */
    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
