package com.garvito.www;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * The replacement backend (server.FreightServer in stubs/server) for tests: started as a child
 * process when port 80 does not answer, and its test control (reset, state, SMS codes) and the
 * shipper-side calls.
 */
public final class TestServer {
    /** The hosts file given to this JVM points the app's host names at the server's address. */
    private static final String BASE = "http://freight-api.example";
    private static final File TRUST_STORE = new File("target/server/truststore.p12");
    private static Process process;
    /** The seed's driver account (stubs/server/seed.json). */
    public static final String DRIVER = "13800000000";
    public static final String PASSWORD = "abc123";

    private TestServer() {
    }

    /** Starts the server unless it answers already; it is stopped at JVM exit only if started here. */
    public static synchronized void ensureRunning() {
        if (answers() && TRUST_STORE.exists()) return;
        try {
            if (process == null || !process.isAlive()) {
                String cp = root("server/FreightServer.class") + File.pathSeparator + root("com/google/gson/Gson.class");
                File log = new File("target/server/server.log");
                log.getParentFile().mkdirs();
                process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "-Dserver.address=" + java.net.InetAddress.getByName("freight-api.example").getHostAddress(),
                        "-cp", cp, "server.FreightServer")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
                final Process started = process;
                Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            }
            long until = System.currentTimeMillis() + 60000;
            while (!(answers() && TRUST_STORE.exists())) {
                if (!process.isAlive() || System.currentTimeMillis() > until) {
                    throw new IllegalStateException("replacement backend did not start, see target/server/server.log");
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server running and reloaded from the seed, with no splash ad (the splash routes by itself). */
    public static void fresh() {
        ensureRunning();
        reset();
        post("/_test/ad");
    }

    /** Reloads the seed (stubs/server/seed.json). */
    public static void reset() {
        post("/_test/reset");
    }

    /** The whole server state: the seed arrays as changed, plus sessions, sms and inbox. */
    public static JsonObject state() {
        return JsonParser.parseString(request("GET", "/_test/state", null)).getAsJsonObject();
    }

    /** The last SMS code sent to a phone, or null. */
    public static String sms(String phone) {
        JsonElement code = JsonParser.parseString(request("GET", "/_test/sms?phone=" + enc(phone), null))
                .getAsJsonObject().get("code");
        return code.isJsonNull() ? null : code.getAsString();
    }

    /** A form POST (name, value, name, value ...) to a test-control or shipper path; returns the body. */
    public static String post(String path, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(enc(form[i])).append('=').append(enc(form[i + 1]));
        }
        return request("POST", path, body.toString());
    }

    /** A form call of the app's protocol (Key, Data, VerifyKey, VerifyCode); returns the envelope. */
    public static JsonObject call(String path, String data, String verifyKey) {
        String t = String.valueOf(System.currentTimeMillis());
        String h = md5(t.substring(0, t.length() - 4)).toUpperCase(Locale.ROOT);
        String code = h.substring(0, 2) + h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4) + h.substring(8);
        String reply = post(path, "Key", UUID.randomUUID().toString(), "Data", data, "VerifyKey", verifyKey, "VerifyCode", code);
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    public static String md5(String s) {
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

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/_test/sms?phone=").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(5000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static String request(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(method + " " + path, e);
        }
    }

    /** The class-path root (directory or jar) holding a resource. */
    private static String root(String resource) {
        try {
            String url = TestServer.class.getClassLoader().getResource(resource).toString();
            url = url.startsWith("jar:") ? url.substring(4, url.indexOf("!/")) : url.substring(0, url.length() - resource.length());
            return new File(new URL(url).toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException("not on the class path: " + resource, e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
