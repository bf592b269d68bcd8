/**
 * Stand-in for the app's remote servers (check list, health, PBS, micro-server list, file box,
 * file service, download proxy and login), all on this machine, serving a data folder.
 *
 * <pre>java -cp target/classes stubserver.StubServer &lt;dataDir&gt; [port=80]</pre>
 *
 * Binds 127.0.0.1:&lt;port&gt;.
 * <ul>
 * <li>GET &lt;path&gt; serves the file dataDir/&lt;path&gt; (query ignored), 404 when missing.</li>
 * <li>GET with a {@code url} query parameter, at any path: fetches that URL and streams it back
 * (the download proxy).</li>
 * <li>POST multipart to a path containing "/file/upload/": stores the file part under
 * dataDir/uploads/ and answers {"code":0,"name":"&lt;stored name&gt;","size":&lt;bytes&gt;}.</li>
 * <li>POST /api/v1/platform/login with JSON {userName, password (uppercase MD5 hex)}: checked
 * against dataDir/accounts.json ({"&lt;account&gt;":"&lt;md5 hex&gt;"}), 200 or 401.</li>
 * </ul>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private final Path dataDir;
    private final AtomicInteger uploadCount = new AtomicInteger();

    public StubServer(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <dataDir> [port=80]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(Path.of(args[0]), port);
        System.out.println("[stub] serving " + Path.of(args[0]).toAbsolutePath() + " on 127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1:port for dataDir; stop() it when done. */
    public static HttpServer start(Path dataDir, int port) throws IOException {
        StubServer stub = new StubServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        int code;
        try {
            if ("POST".equals(method) && path.equals("/api/v1/platform/login")) {
                code = login(ex);
            } else if ("POST".equals(method) && path.contains("/file/upload/")) {
                code = upload(ex);
            } else if ("GET".equals(method) && queryParam(query, "url") != null) {
                code = proxy(ex, queryParam(query, "url"));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                code = serveFile(ex, path);
            } else {
                code = send(ex, 405, "text/plain", "method not allowed");
            }
        } catch (Exception e) {
            code = send(ex, 500, "text/plain", String.valueOf(e));
        }
        System.out.println("[stub] " + method + " " + ex.getRequestURI() + " -> " + code);
        ex.close();
    }

    private int serveFile(HttpExchange ex, String path) throws IOException {
        Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            return send(ex, 404, "text/plain", "not found: " + path);
        }
        String type = file.getFileName().toString().endsWith(".bin") ? "application/octet-stream"
                : "application/json; charset=UTF-8";
        ex.getResponseHeaders().set("Content-Type", type);
        long size = Files.size(file);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        ex.sendResponseHeaders(200, size);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
        return 200;
    }

    /** The download proxy: fetch url and stream it back with its status. */
    private int proxy(HttpExchange ex, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        int status;
        InputStream in;
        try {
            status = conn.getResponseCode();
            in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        } catch (IOException e) {
            return send(ex, 502, "text/plain", "proxy failed: " + e);
        }
        String type = conn.getContentType();
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        long length = conn.getContentLengthLong();
        ex.sendResponseHeaders(status, length >= 0 ? (length == 0 ? -1 : length) : 0);
        try (OutputStream out = ex.getResponseBody()) {
            if (in != null) {
                try (InputStream input = in) {
                    input.transferTo(out);
                }
            }
        } finally {
            conn.disconnect();
        }
        return status;
    }

    private int upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (boundary == null) {
            return sendJson(ex, 400, "{\"code\":400,\"msg\":\"multipart body expected\"}");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length + 2; // skip CRLF (or "--")
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String fileName = param(headers, "filename");
            if (fileName != null) {
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // drop CRLF
                String safe = new File(fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                String stored = System.currentTimeMillis() + "_" + uploadCount.incrementAndGet() + "_" + safe;
                Path dir = dataDir.resolve("uploads");
                Files.createDirectories(dir);
                Files.write(dir.resolve(stored), content);
                return sendJson(ex, 200, "{\"code\":0,\"name\":\"" + stored + "\",\"size\":" + content.length + "}");
            }
            pos = next;
        }
        return sendJson(ex, 400, "{\"code\":400,\"msg\":\"no file part\"}");
    }

    private int login(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = jsonString(body, "userName");
        String password = jsonString(body, "password");
        Path accountsFile = dataDir.resolve("accounts.json");
        String accounts = Files.isRegularFile(accountsFile) ? Files.readString(accountsFile) : "{}";
        String expected = user == null ? null : jsonString(accounts, user);
        boolean ok = expected != null && password != null && expected.equalsIgnoreCase(password);
        return ok ? sendJson(ex, 200, "{\"code\":0,\"msg\":\"登录成功\"}")
                : sendJson(ex, 401, "{\"code\":401,\"msg\":\"账号或密码错误\"}");
    }

    /** The string value of "key" in a flat JSON object (the stub runs without Gson), or null. */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static int sendJson(HttpExchange ex, int code, String json) throws IOException {
        return send(ex, code, "application/json; charset=UTF-8", json);
    }

    private static int send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return code;
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                // Everything after "url=" is the target, including its own '&'-joined query.
                String value = name.equals("url") ? rawQuery.substring(rawQuery.indexOf(pair) + eq + 1)
                        : pair.substring(eq + 1);
                return URLDecoder.decode(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A header parameter such as boundary=... or filename="..." (quotes removed). */
    private static String param(String header, String name) {
        for (String part : header.split("[;\r\n]")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                String v = p.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
