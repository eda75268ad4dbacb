/*
 * Stand-in for the 1桶水 backend (www.api-server.example and upload.example), which can't be had here:
 * a small working replacement on the plain JVM (com.sun.net.httpserver + Gson). Every app call is a POST
 * of form parameters to "/<path>.action", answered with {"infoCode":200,"message":"...","data":...}
 * (any other infoCode is a refusal with its message; 401 means not logged in). Also serves the pictures
 * the data names (GET /img/NAME, a small PNG drawn in code), takes uploads
 * (POST /attachmentController/uploadAjax.action, multipart) and serves them back (GET /files/ID).
 * State lives in memory (Backend.java), seeded from seed.json beside this file.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final String SEED_PATH = "stubs/server/stubserver/seed.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final AtomicInteger nextFileId = new AtomicInteger(1);

    private ApiServer(int port) throws IOException {
        backend = new Backend(this, loadSeed());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stubserver could not start on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last verify code "sent" to the phone (null when none is waiting; a login uses it up). */
    public String getLastCode(String phone) {
        return backend.getLastCode(phone);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = start(port);
        System.out.println("[stubserver] 1桶水 stand-in listening at " + server.getUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private static JsonObject loadSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            for (String path : new String[]{SEED_PATH, "../" + SEED_PATH, "../../" + SEED_PATH}) {
                if (new File(path).isFile()) {
                    in = new FileInputStream(path);
                    break;
                }
            }
        }
        if (in == null) {
            throw new IOException("seed.json not found on the classpath (stubserver/) nor at " + SEED_PATH);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            path = path.trim();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path.substring(4)));
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("files/")) {
                byte[] body = files.get(path.substring(6));
                if (body == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, fileTypes.get(path.substring(6)), body);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Part> parts = new HashMap<>();
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, parts);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject reply = new JsonObject();
            try {
                Backend.Result r;
                if (path.equals("attachmentController/uploadAjax.action")) {
                    r = upload(params, parts);
                } else {
                    r = backend.handle(path, params);
                }
                reply.addProperty("infoCode", 200);
                reply.addProperty("message", r.message);
                reply.addProperty("success", "1");
                reply.add("data", r.data);
            } catch (Backend.Refusal refusal) {
                reply.addProperty("infoCode", refusal.code);
                reply.addProperty("message", refusal.getMessage());
                reply.addProperty("success", "0");
            }
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply.addProperty("infoCode", 500);
            reply.addProperty("message", "服务器错误：" + e);
            reply.add("data", new JsonObject());
            send(ex, 500, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    // ------------------------------------------------------------------ uploads

    private static class Part {
        String type;
        byte[] data;
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, Part> parts) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new Backend.Refusal(Backend.REFUSED, "multipart boundary missing");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;   // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart = headerEnd + 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = headerEnd + 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                byte[] data = new byte[Math.max(0, end - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (name != null && fileName == null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                } else if (name != null) {
                    Part part = new Part();
                    part.data = data;
                    part.type = "application/octet-stream";
                    for (String line : headers.split("\r?\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            part.type = line.substring(13).trim();
                        }
                    }
                    parts.put(name, part);
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Backend.Result upload(Map<String, String> params, Map<String, Part> parts) {
        Part file = parts.get("attachFile");
        String relaId = params.get("attachRelaId");
        if (file == null || file.data.length == 0) {
            throw new Backend.Refusal(Backend.REFUSED, "没有收到上传的文件");
        }
        if (relaId == null || relaId.trim().isEmpty()) {
            throw new Backend.Refusal(Backend.REFUSED, "缺少参数：attachRelaId");
        }
        String id = "" + nextFileId.getAndIncrement();
        files.put(id, file.data);
        fileTypes.put(id, file.type);
        backend.addAttachment(relaId.trim(), id);
        return new Backend.Result(new JsonPrimitive(""), "上传成功");
    }

    // ------------------------------------------------------------------ pictures

    /** A 16x16 PNG in a colour taken from the name, with a lighter diagonal, so pictures differ. */
    private byte[] image(String name) throws IOException {
        byte[] cached = images.get(name);
        if (cached != null) {
            return cached;
        }
        int h = name.hashCode();
        Color base = new Color(60 + (h & 0x7f), 60 + ((h >> 8) & 0x7f), 60 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, Math.abs(x - y) < 2 ? base.brighter().getRGB() : base.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        byte[] bytes = out.toByteArray();
        images.put(name, bytes);
        return bytes;
    }
}
