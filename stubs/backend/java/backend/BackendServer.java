// Stand-in for the app's backend: serves the endpoints the app calls, computing answers from stubs/backend/data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    /** 收到的一次请求 */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final String DATA_FILE = "stubs/backend/data.json";
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static BackendServer running;

    private final HttpServer server;
    private final JsonObject data;

    public BackendServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static synchronized void start(int port) throws IOException {
        if (running != null) return;
        running = new BackendServer(port);
        running.server.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.server.stop(0);
        running = null;
    }

    /** 已收到的请求（路径 + 参数） */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            requests.add(new Request(path, params));
            System.out.println("[backend] " + path + " " + params);

            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            JsonObject answer = answer(path, params);
            if (answer == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        JsonObject r = new JsonObject();
        switch (path) {
            case "/userInfo/getAdList": {
                List<String> types = Arrays.asList(p.getOrDefault("type", "").split(","));
                r.add("list", ads(types, p.get("categoryid")));
                break;
            }
            case "/userInfo/addAdRecord":
            case "/index/addGIOMsg":
                break;
            case "/exam/findUserInterestCourse": {
                JsonObject exam = exam(p.get("categoryId"));
                if (exam == null) return error("考试不存在");
                JsonObject interest = new JsonObject();
                for (String key : new String[]{"categoryId", "templateId", "examTitle", "courseList", "appTabbarList"}) {
                    interest.add(key, exam.get(key));
                }
                r.add("interestExam", interest);
                r.add("courseList", exam.get("courseList"));
                r.add("appTabbarList", exam.get("appTabbarList"));
                r.add("isShowUnit", exam.get("isShowUnit"));
                break;
            }
            case "/exam/findClassTabbar": {
                JsonObject exam = exam(p.get("categoryId"));
                if (exam == null) return error("考试不存在");
                if ("8".equals(p.get("type"))) {
                    r.add("redDot", exam.get("redDot"));
                } else {
                    r.add("isShow", exam.get("isShowClass"));
                }
                break;
            }
            case "/order/getOrderDetail": {
                JsonObject order = data.getAsJsonObject("orders").getAsJsonObject(p.getOrDefault("orderguid", ""));
                if (order == null) return error("订单不存在");
                r = order.deepCopy();
                break;
            }
            case "/userInfo/getAppGZHInfo": {
                JsonObject exam = exam(p.get("categoryId"));
                if (exam == null) return error("考试不存在");
                r = exam.has("gzh") ? exam.getAsJsonObject("gzh").deepCopy() : new JsonObject();
                break;
            }
            case "/index/getIndexData": {
                JsonObject exam = exam(p.get("categoryId"));
                if (exam == null) return error("考试不存在");
                r.add("adList", ads(Collections.singletonList("topBanner"), exam.get("categoryId").getAsString()));
                r.add("moduleList", list(exam, "moduleList"));
                r.add("activityList", withEndTimes(list(exam, "activityList")));
                r.add("recommendList", withEndTimes(list(exam, "recommendList")));
                r.add("touTiaoList", list(exam, "touTiaoList"));
                r.add("isShowGZHModal", exam.get("isShowGZHModal"));
                break;
            }
            case "/index/getMicroClassroomList": {
                JsonObject exam = exam(p.get("categoryId"));
                if (exam == null) return error("考试不存在");
                JsonArray all = list(exam, "microClasses");
                int pageIndex = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
                int pageSize = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
                JsonArray page = new JsonArray();
                for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
                    page.add(all.get(i));
                }
                r.addProperty("totalCount", all.size());
                r.add("list", page);
                break;
            }
            default:
                return null;
        }
        r.addProperty("errcode", 0);
        return r;
    }

    private static JsonObject error(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", 1);
        r.addProperty("errmsg", msg);
        return r;
    }

    /** 指定考试（为空时取默认考试） */
    private JsonObject exam(String categoryId) {
        String id = categoryId == null || categoryId.isEmpty() ? data.get("defaultCategory").getAsString() : categoryId;
        for (JsonElement e : data.getAsJsonArray("exams")) {
            if (id.equals(e.getAsJsonObject().get("categoryId").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** 考试的某个列表，数据中没有时为空列表 */
    private static JsonArray list(JsonObject exam, String key) {
        return exam.has(key) ? exam.getAsJsonArray(key) : new JsonArray();
    }

    /** 位置在 types 中、属于该考试（给出时）的广告 */
    private JsonArray ads(List<String> types, String categoryId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            boolean inCategory = categoryId == null || categoryId.isEmpty() || !ad.has("categoryId")
                    || categoryId.equals(ad.get("categoryId").getAsString());
            if (types.contains(ad.get("position").getAsString()) && inCategory) list.add(ad);
        }
        return list;
    }

    /** endInMinutes 换算成从现在起的结束时间 endtime */
    private static JsonArray withEndTimes(JsonArray items) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (item.has("endInMinutes")) {
                long end = System.currentTimeMillis() + item.remove("endInMinutes").getAsLong() * 60_000L;
                item.addProperty("endtime", format.format(new Date(end)));
            }
            out.add(item);
        }
        return out;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 120x60 的纯色 PNG，颜色由名字算出 */
    static byte[] png(String name) throws IOException {
        int w = 120, h = 60, rgb = name.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
