/*
 * Stand-in for the app's backend (freight-api.example, api.example over https, portal.example,
 * images.example, ads.example, app.example, share.example and the chat relay on im.example), which
 * cannot be had: a small working server speaking the protocol of the app's code, with its state in
 * memory loaded from stubs/server/seed.json. Listens on 127.0.0.1:80 and 127.0.0.1:443 (TLS,
 * self-signed certificate for api.example made with keytool into target/server/).
 * Start: mvn -q -B -o compile exec:java -Dexec.mainClass=server.FreightServer
 */
package server;

import static server.State.date;
import static server.State.str;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FreightServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String APK_PATH = "/download/driver.apk";
    /** VerifyCode is accepted within this many 10-second buckets of the server clock (2 hours). */
    static final int VERIFY_BUCKETS = 720;

    static class Part {
        String filename;
        byte[] data;
    }

    private final Path base;
    private final State st;
    private final Apis apis;
    private final ImRelay im;

    FreightServer(Path base) throws IOException {
        this.base = base;
        st = new State(base.resolve("stubs/server/seed.json"));
        st.apk = apk();
        st.load();
        apis = new Apis(st);
        im = new ImRelay(st);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path base = Paths.get(System.getProperty("server.dir", "")).toAbsolutePath();
        new FreightServer(base).start();
        Thread.currentThread().join();
    }

    void start() throws Exception {
        Path dir = base.resolve("target/server");
        Files.createDirectories(dir);
        Path keys = dir.resolve("server.p12");
        Path trust = dir.resolve("truststore.p12");
        if (!Files.exists(keys)) {
            Path tmp = dir.resolve("server.p12.tmp");
            Files.deleteIfExists(tmp);
            keytool("-genkeypair", "-alias", "api.example", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:api.example", "-keystore", tmp.toString(),
                    "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
            Files.move(tmp, keys, StandardCopyOption.ATOMIC_MOVE);
            Files.deleteIfExists(trust);
        }
        if (!Files.exists(trust)) {
            Path cer = dir.resolve("api.cer"), tmp = dir.resolve("truststore.p12.tmp");
            Files.deleteIfExists(tmp);
            keytool("-exportcert", "-alias", "api.example", "-keystore", keys.toString(), "-storetype", "PKCS12",
                    "-storepass", "changeit", "-rfc", "-file", cer.toString());
            keytool("-importcert", "-noprompt", "-alias", "api.example", "-file", cer.toString(), "-keystore", tmp.toString(),
                    "-storetype", "PKCS12", "-storepass", "changeit");
            Files.move(tmp, trust, StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String address = System.getProperty("server.address", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("[server] listening on " + address + ":80 and :443; seed " + st.seedFile + "; trust store " + trust);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/apis/")) {
                api(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/im/")) {
                JsonObject r;
                synchronized (st) {
                    r = im.handle(path.substring(4), form(ex));
                }
                if (r == null) notFound(ex);
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r));
            } else if (path.startsWith("/_test/") || path.startsWith("/_shipper/") || path.startsWith("/_office/")) {
                JsonElement r;
                synchronized (st) {
                    r = control(path, form(ex));
                }
                if (r == null) notFound(ex);
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r));
            } else if ("GET".equals(method) && path.equals("/img/getimg")) {
                image(ex);
            } else if ("GET".equals(method) && path.equals(APK_PATH)) {
                apkDownload(ex);
            } else if ("GET".equals(method) && path.startsWith("/home/magazine")) {
                send(ex, 200, "text/html; charset=utf-8", SHARE_PAGE);
            } else {
                notFound(ex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        if (!"getsystime".equals(name) && !Apis.known(name)) {
            notFound(ex);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (Map.Entry<String, Part> e : multipart(body, type).entrySet()) {
                if (e.getValue().filename == null) form.put(e.getKey(), new String(e.getValue().data, StandardCharsets.UTF_8));
                files.put(e.getKey(), e.getValue());
            }
        } else {
            form = parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String key = form.getOrDefault("Key", "");
        String sent = name + " " + key; // two calls with equal Data in one millisecond share a Key
        String reply;
        synchronized (st) {
            reply = key.isEmpty() ? null : st.replies.get(sent);
            if (reply == null) {
                reply = answer(name, form, files);
                if (!key.isEmpty()) st.replies.put(sent, reply);
            } else {
                System.out.println("[api] " + name + " replayed for Key " + key);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", reply);
    }

    private String answer(String name, Map<String, String> form, Map<String, Part> files) {
        String key = form.getOrDefault("Key", "");
        if ("getsystime".equals(name)) return envelope(true, "OK", key, new JsonPrimitive(date(System.currentTimeMillis())));
        JsonObject d = parseData(form.get("Data"));
        String code;
        JsonElement data = null;
        String me = st.sessions.get(form.getOrDefault("VerifyKey", ""));
        if (me != null && st.account("USER_CODE", me) == null) me = null;
        if (d == null) {
            code = "INVALID";
        } else if (!verifyCode(form.get("VerifyCode"))) {
            code = "U_CHECK_VERIFYCODE_FAIL";
        } else if (me == null && !Apis.OPEN.contains(name)) {
            code = "U_NOT_LOGIN";
            if ("hasorderevent".equals(name)) { // read as a session probe: Result true, HAS_EVENT false, U_NOT_LOGIN
                JsonObject o = new JsonObject();
                o.addProperty("HAS_EVENT", false);
                o.addProperty("EVENT_COUNT", 0);
                log(name, code);
                return envelope(true, code, key, o);
            }
        } else {
            try {
                data = apis.call(name, d, me, files);
                code = "OK";
            } catch (State.Fail f) {
                code = f.code;
            } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | ClassCastException e) {
                code = "INVALID";
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = "SYSTEM_ERROR";
            }
        }
        log(name, code);
        return envelope("OK".equals(code), code, key, data);
    }

    private static void log(String name, String code) { System.out.println("[api] " + name + " -> " + code); }

    static String envelope(boolean ok, String code, String key, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", ok);
        o.addProperty("MSG_CODE", code);
        o.addProperty("Key", key);
        o.addProperty("Data", data == null || data.isJsonNull() ? null
                : data.isJsonPrimitive() ? data.getAsString() : GSON.toJson(data));
        return GSON.toJson(o);
    }

    /** Data is single-quoted, lenient JSON; null when it is not one well-formed object. */
    static JsonObject parseData(String s) {
        if (s == null || s.trim().isEmpty()) return new JsonObject();
        try {
            JsonReader r = new JsonReader(new StringReader(s));
            r.setLenient(true);
            JsonElement e = JsonParser.parseReader(r);
            return e.isJsonObject() && r.peek() == JsonToken.END_DOCUMENT ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** MD5 of the 10-second bucket of server time, with two pairs swapped. */
    static boolean verifyCode(String vc) {
        if (vc == null || vc.length() != 32) return false;
        long bucket = System.currentTimeMillis() / 10000;
        for (int i = 0; i <= VERIFY_BUCKETS; i++) {
            if (vc.equalsIgnoreCase(verifyCodeOf(bucket - i)) || vc.equalsIgnoreCase(verifyCodeOf(bucket + i))) return true;
        }
        return false;
    }

    static String verifyCodeOf(long bucket) {
        String h = md5(Long.toString(bucket)).toUpperCase(Locale.ROOT);
        return h.substring(0, 2) + h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4) + h.substring(8);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- test control and the shipper's side ----

    private JsonElement control(String path, Map<String, String> f) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("ok", true);
        switch (path) {
            case "/_test/reset":
                st.load();
                System.out.println("[test] state reloaded from the seed");
                return r;
            case "/_test/state":
                return st.dump();
            case "/_test/sms": {
                JsonObject s = st.sms.get(f.getOrDefault("phone", ""));
                r.addProperty("phone", f.get("phone"));
                r.addProperty("code", s == null ? null : str(s, "CODE"));
                return r;
            }
            case "/_test/version": {
                if (f.containsKey("none")) { // no version record: getversions answers NO_DATA
                    st.db.add("version", JsonNull.INSTANCE);
                    return r;
                }
                JsonObject v = st.db.getAsJsonObject("version");
                v.addProperty("VERSION_CODE", Integer.parseInt(f.getOrDefault("code", "1").trim()));
                if (f.containsKey("mode")) v.addProperty("UPDATE_MODE", Integer.parseInt(f.get("mode").trim()));
                if (f.containsKey("remark")) v.addProperty("REMARK", f.get("remark"));
                if (f.containsKey("url")) v.addProperty("URL", f.get("url"));
                return v;
            }
            case "/_test/ad": {
                JsonElement ad = st.db.get("ad");
                if (!f.containsKey("start") && !f.containsKey("end")) {
                    st.db.add("ad", JsonNull.INSTANCE);
                } else if (ad.isJsonObject()) {
                    if (f.containsKey("start")) ad.getAsJsonObject().addProperty("START_TIME", date(Long.parseLong(f.get("start").trim())));
                    if (f.containsKey("end")) ad.getAsJsonObject().addProperty("END_TIME", date(Long.parseLong(f.get("end").trim())));
                }
                return st.db.get("ad");
            }
            case "/_shipper/offer": {
                JsonObject o = st.find("orders", "ORDER_NO", f.getOrDefault("order", ""));
                JsonObject driver = o == null ? null
                        : st.account("USER_CODE", str(o, "DRIVER_CODE").isEmpty() ? "13800000000" : str(o, "DRIVER_CODE"));
                if (driver == null) return failure("no such order or driver");
                JsonObject u = driver.getAsJsonObject("USER");
                o.addProperty("DRIVER_CODE", str(u, "USER_CODE"));
                o.addProperty("DRIVER_NAME", str(u, "USER_NAME"));
                o.addProperty("DRIVER_MOBILEPHONE", str(u, "MOBILEPHONE"));
                o.addProperty("DRIVER_EM_UID", str(u, "EM_UID"));
                o.addProperty("DRIVER_LOGO", str(u, "USER_LOGO"));
                o.addProperty("REASON", "");
                o.addProperty("DRIVER_DELETED", false);
                if (f.containsKey("customer_logo")) o.addProperty("CUSTOMER_LOGO", f.get("customer_logo"));
                Apis.move(o, "1");
                orderMessage(o, "您有一个新的订单" + str(o, "ORDER_NO") + "，请在30分钟内确认");
                r.add("order", o);
                return r;
            }
            case "/_shipper/chat":
                if (f.getOrDefault("to", "").isEmpty()) return failure("no receiver");
                im.deliver(ImRelay.text(f.getOrDefault("from", "shipper13900000000"), f.get("to"), f.getOrDefault("text", "")));
                return r;
            case "/_shipper/group": { // a group event for a driver's chat id, delivered on its poll like a message
                String event = f.getOrDefault("event", "");
                if (f.getOrDefault("to", "").isEmpty() || f.getOrDefault("group", "").isEmpty()
                        || !event.matches("invitation|application|accepted|removed|destroyed")) return failure("no receiver, group or event");
                JsonObject msg = new JsonObject();
                msg.addProperty("from", f.getOrDefault("from", "shipper13900000000"));
                msg.addProperty("to", f.get("to"));
                msg.addProperty("type", "GROUP");
                msg.addProperty("event", event);
                msg.addProperty("group", f.get("group"));
                msg.addProperty("groupName", f.getOrDefault("name", ""));
                msg.addProperty("reason", f.getOrDefault("reason", ""));
                im.deliver(msg);
                return r;
            }
            case "/_shipper/status": {
                JsonObject o = st.find("orders", "ORDER_NO", f.getOrDefault("order", ""));
                if (o == null || f.getOrDefault("status", "").isEmpty()) return failure("no such order or no status");
                if (f.containsKey("reason")) o.addProperty("REASON", f.get("reason"));
                if (f.containsKey("pay_type")) o.addProperty("PAY_TYPE", f.get("pay_type"));
                if (f.containsKey("pay_status")) o.addProperty("PAY_STATUS", f.get("pay_status"));
                Apis.move(o, f.get("status").trim());
                if (f.containsKey("message")) orderMessage(o, f.get("message"));
                r.add("order", o);
                return r;
            }
            case "/_office/review": { // the platform's staff pass or refuse a driver's profile
                JsonObject a = st.account("USER_CODE", f.getOrDefault("driver", ""));
                if (a == null || !a.get("CAR").isJsonObject()) return failure("no such driver");
                boolean pass = Boolean.parseBoolean(f.getOrDefault("pass", "").trim());
                String reason = pass ? "" : f.getOrDefault("reason", "");
                JsonObject u = a.getAsJsonObject("USER");
                u.addProperty("CHECK_STATUS", pass ? "3" : "1");
                a.getAsJsonObject("CAR").addProperty("IS_CHECK", pass);
                a.getAsJsonObject("CAR").addProperty("REASON", reason);
                JsonObject msg = ImRelay.text("admin", str(u, "EM_UID"), pass ? "您的资料已审核通过，可以开始工作了"
                        : "您的资料审核未通过" + (reason.isEmpty() ? "" : "：" + reason) + "，请重新完善资料");
                msg.getAsJsonObject("attrs").addProperty("FROM_CHECK", true);
                msg.getAsJsonObject("attrs").addProperty("CHECK_STATUS", str(u, "CHECK_STATUS"));
                im.deliver(msg);
                r.add("user", u);
                return r;
            }
            default:
                return null;
        }
    }

    /** The shipper's order message to the order's driver: a text with the attributes FROM_ORDER and ORDER_ID. */
    private void orderMessage(JsonObject o, String text) {
        String from = str(o, "CUSTOMER_EMUID").isEmpty() ? "shipper13900000000" : str(o, "CUSTOMER_EMUID");
        JsonObject msg = ImRelay.text(from, str(o, "DRIVER_EM_UID"), text);
        msg.getAsJsonObject("attrs").addProperty("FROM_ORDER", true);
        msg.getAsJsonObject("attrs").addProperty("ORDER_ID", str(o, "ORDER_NO"));
        im.deliver(msg);
    }

    private static JsonObject failure(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("ok", false);
        r.addProperty("error", text);
        return r;
    }

    // ---- images, APK, share page ----

    private void image(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        byte[] img;
        synchronized (st) {
            img = st.images.get(q.getOrDefault("url", ""));
        }
        if (img == null) {
            notFound(ex);
            return;
        }
        int w = parseInt(q.get("width")), h = parseInt(q.get("height"));
        BufferedImage src = w > 0 && h > 0 ? ImageIO.read(new ByteArrayInputStream(img)) : null;
        if (src != null) {
            double scale = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
            int sw = Math.max(1, (int) (src.getWidth() * scale)), sh = Math.max(1, (int) (src.getHeight() * scale));
            BufferedImage out = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(src.getScaledInstance(sw, sh, Image.SCALE_SMOOTH), 0, 0, null);
            img = State.encode(out, "png");
        }
        boolean jpeg = img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
        send(ex, 200, jpeg ? "image/jpeg" : "image/png", img);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void apkDownload(HttpExchange ex) throws IOException {
        byte[] apk = st.apk;
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) from = Long.parseLong(range.substring(6, range.indexOf('-')));
        if (from >= apk.length && from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(apk, (int) from, (int) (apk.length - from));
        }
    }

    /** The update package: a zip of about 200 KB (no real app can be built here). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.garvito.www\" android:versionCode=\"2\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[200 * 1024];
            new Random(7).nextBytes(filler);
            zip.write(filler);
        }
        return bytes.toByteArray();
    }

    private static final String SHARE_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>货运司机</title></head>"
            + "<body><h1>货运司机</h1><p>接单、报价、线路报价、收入提现，一个应用全搞定。</p>"
            + "<p><a href=\"" + APK_PATH + "\">下载司机端</a></p></body></html>";

    // ---- HTTP helpers ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query string plus, for POST, the url-encoded body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = parseForm(ex.getRequestURI().getRawQuery());
        f.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        return f;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> f = new HashMap<>();
        if (s == null || s.isEmpty()) return f;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return f;
    }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            String name = attribute(head, "name");
            p.filename = attribute(head, "filename");
            int end = next - 2; // CRLF before the next boundary
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            if (name != null) parts.put(name, p);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String item : line.split(";")) {
                String t = item.trim();
                if (t.startsWith(name + "=")) return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
