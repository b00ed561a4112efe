// Replacement of the app's backend (news-api.example / media-host.example, port 9001) for tests and the start:
// a JDK HttpServer on 127.0.0.1:9001 answering adverts, app clouds, newest version, file/video uploads,
// static files and the statistics submit, with content from stubs/backend/data.json (read at each request,
// so an edit shows at once; system property backend.dir names another folder).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class NewsBackend {

    private static final int PORT = 9001;
    private static final String FILES_URL = "http://media-host.example:9001/files/";

    private static final List<String> RECORDS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger UPLOAD_COUNTER = new AtomicInteger();

    private static HttpServer server;
    private static File uploadDir;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            uploadDir = new File("target/backend-uploads");
            uploadDir.mkdirs();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", NewsBackend::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "news-backend");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread takes the daemon flag of the thread that starts it,
            // so the server does not keep a test JVM alive
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("backend listening on 127.0.0.1:" + PORT + ", data " + dir().getAbsolutePath());
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("backend start failed", e);
        }
    }

    private static File dir() {
        return new File(System.getProperty("backend.dir", "stubs/backend"));
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir(), "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Statistics records kept so far (decrypted JSON texts), in order. */
    public static List<String> records() {
        return new ArrayList<>(RECORDS);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(method) && path.equals("/advert/selectAdvert")) {
                status = selectAdvert(ex, body);
            } else if ("POST".equals(method) && path.equals("/appCloud/getAppCloudBySort")) {
                status = appClouds(ex, body);
            } else if ("POST".equals(method) && path.equals("/appVersion/getNewestVersion")) {
                status = newestVersion(ex, body);
            } else if ("POST".equals(method)
                    && (path.equals("/activities/fileUpload") || path.equals("/activities/videoUpload"))) {
                status = upload(ex, body);
            } else if ("POST".equals(method) && path.equals("/statistics/submit")) {
                status = statistics(ex, body);
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                status = serveFile(ex, path.substring("/files/".length()));
            } else {
                status = send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("backend " + method + " " + path + " -> " + status);
    }

    private static int selectAdvert(HttpExchange ex, byte[] body) throws IOException {
        JsonObject req = parseBody(body);
        String appInfoId = str(req, "appInfoId");
        String adsenseId = str(req, "adsenseId");
        JsonArray list = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("adverts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "appInfoId").equals(appInfoId) && str(a, "adsenseId").equals(adsenseId)) {
                JsonObject o = new JsonObject();
                o.add("advertUrl", a.get("advertUrl"));
                o.add("residenceTime", a.get("residenceTime"));
                o.add("advertName", a.get("advertName"));
                o.add("imgPath", a.get("imgPath"));
                list.add(o);
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("errorCode", "0");
        res.add("data", list);
        return sendJson(ex, 200, res);
    }

    private static int appClouds(HttpExchange ex, byte[] body) throws IOException {
        String appInfoId = str(parseBody(body), "appInfoId");
        JsonArray groups = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("appClouds")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "appInfoId").equals(appInfoId)) {
                for (JsonElement g : c.getAsJsonArray("groups")) {
                    groups.add(g.deepCopy());
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.add("data", groups);
        return sendJson(ex, 200, res);
    }

    private static int newestVersion(HttpExchange ex, byte[] body) throws IOException {
        String appInfoId = str(parseBody(body), "appInfoId");
        JsonObject newest = null;
        for (JsonElement e : data().getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "appInfoId").equals(appInfoId)
                    && (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                newest = v;
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", newest != null);
        if (newest != null) {
            JsonObject d = new JsonObject();
            d.add("versionCode", newest.get("versionCode"));
            d.add("versionName", newest.get("versionName"));
            d.add("downloadUrl", newest.get("downloadUrl"));
            res.add("data", d);
        }
        return sendJson(ex, 200, res);
    }

    private static int upload(HttpExchange ex, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String storedName = null;
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            // ISO-8859-1 maps bytes 1:1 to chars, so part contents can be cut out as text
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
            for (String part : parts) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String lower = headers.toLowerCase();
                int fn = lower.indexOf("filename=\"");
                if (!lower.contains("content-disposition") || !lower.contains("name=\"file\"") || fn < 0) {
                    continue;
                }
                String fileName = new String(headers.substring(fn + 10, headers.indexOf('"', fn + 10))
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1)
                        .replaceAll("[^A-Za-z0-9._-]", "_");
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                if (content.isEmpty()) {
                    break; // an empty file is refused
                }
                storedName = System.currentTimeMillis() + "_" + UPLOAD_COUNTER.incrementAndGet() + "_" + fileName;
                Files.write(new File(uploadDir, storedName).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                break;
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", storedName != null);
        if (storedName != null) {
            JsonArray urls = new JsonArray();
            urls.add(FILES_URL + "uploads/" + storedName);
            res.add("data", urls);
            System.out.println("backend stored upload " + storedName);
        }
        return sendJson(ex, 200, res);
    }

    private static int statistics(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String desKey = data().get("desKey").getAsString();
        String jsonData = params.get("json_data");
        String expected = md5(jsonData + params.get("time") + desKey);
        JsonObject res = new JsonObject();
        if (jsonData == null || !expected.equals(params.get("token"))) {
            System.out.println("statistics refused: wrong token");
            res.addProperty("success", false);
            return sendJson(ex, 403, res);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
        String json = new String(cipher.doFinal(Base64.getDecoder().decode(jsonData)), StandardCharsets.UTF_8);
        RECORDS.add(json);
        System.out.println("statistics record: " + json);
        res.addProperty("success", true);
        return sendJson(ex, 200, res);
    }

    private static int serveFile(HttpExchange ex, String name) throws IOException {
        File f;
        if (name.startsWith("uploads/")) {
            f = new File(uploadDir, name.substring("uploads/".length()));
        } else {
            f = new File(dir(), "files/" + name);
        }
        if (name.contains("..") || !f.isFile()) {
            return send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return send(ex, 200, contentType(name), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static JsonObject parseBody(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return status;
    }
}
