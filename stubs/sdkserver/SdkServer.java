/*
 * Stand-in for the SDK's own server (ads, media files, the draw page, statistics, show/click reports and the pay
 * order query), which can't be had. A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1,
 * serving the files of its data folder and keeping every request it is sent. An order is unpaid unless markPaid.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    private final File dataDir;
    private final List<String> requests = new ArrayList<>();
    private final Set<String> paidOrders = new HashSet<>();
    private HttpServer server;

    public SdkServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the port (0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Every request received, "path?query", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
        }
        Map<String, String> params = parseQuery(query);
        try {
            if (path.equals("/ad")) {
                File f = new File(dataDir, "ads/" + params.get("placement") + ".json");
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "no such placement".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("${server}", url());
                List<String> all = topLevelObjects(text);
                int num = params.containsKey("num") ? Integer.parseInt(params.get("num")) : all.size();
                String out = "[" + String.join(",", all.subList(0, Math.min(num, all.size()))) + "]";
                send(ex, 200, "application/json", out.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, new File(dataDir, "files/" + new File(path.substring(7)).getName()), "application/octet-stream");
            } else if (path.equals("/draw")) {
                sendFile(ex, new File(dataDir, "draw.html"), "text/html; charset=utf-8");
            } else if (path.equals("/tj") || path.startsWith("/report/")) {
                send(ex, 200, "application/json", "{\"res\":1}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/pay/queryOrder/v1")) {
                // an unencoded Base64 '+' arrives as a space
                String json = new String(Base64.getDecoder().decode(params.get("value").replace(' ', '+')), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("\"orderId\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
                boolean paid;
                synchronized (this) {
                    paid = m.find() && paidOrders.contains(m.group(1));
                }
                String res = "{\"res\":\"1\",\"data\":\"{\\\"orderstatus\\\":\\\"" + (paid ? "SUCCESS" : "NOTPAY") + "\\\"}\"}";
                send(ex, 200, "application/json", res.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The texts of the objects at the top level of a JSON array. */
    private static List<String> topLevelObjects(String array) {
        List<String> list = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                list.add(array.substring(start, i + 1));
            }
        }
        return list;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file.isFile()) {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts it by hand: args dataDir [port]. */
    public static void main(String[] args) throws IOException {
        SdkServer s = new SdkServer(new File(args[0]));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("SDK server stand-in at " + s.url());
    }
}
