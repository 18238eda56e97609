/*
 * Stand-in for the app's backend, which cannot be had: the in-memory state of the replacement
 * server (server.FreightServer), loaded from stubs/server/seed.json at start and on /_test/reset.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class State {
    /** A request the server refuses: becomes Result false with this MSG_CODE. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code) { super(code, null, false, false); this.code = code; }
    }

    private static final Pattern REL_DATE = Pattern.compile("@(-?\\d+)([smhd])");

    final Path seedFile;
    JsonObject db;
    final Map<String, String> sessions = new HashMap<>();      // VerifyKey -> USER_CODE
    final Map<String, JsonObject> sms = new HashMap<>();       // phone -> {CODE, TIME, DAY, COUNT}
    final Map<String, String> replies = new LinkedHashMap<String, String>() {
        @Override protected boolean removeEldestEntry(Map.Entry<String, String> e) { return size() > 5000; }
    };                                                          // call name + Key -> reply sent
    final Map<String, byte[]> images = new HashMap<>();        // image id -> bytes
    final Map<String, String> imTokens = new HashMap<>();      // token -> chat id (kept over reset)
    final Map<String, List<JsonObject>> inbox = new HashMap<>(); // chat id -> waiting messages
    byte[] apk;
    int seq;

    State(Path seedFile) { this.seedFile = seedFile; }

    void load() throws IOException {
        long now = System.currentTimeMillis();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        seed = dates(seed, now).getAsJsonObject();
        JsonObject od = seed.getAsJsonObject("orderDefaults");
        JsonObject md = seed.getAsJsonObject("marketDefaults");
        seed.add("orders", fill(seed.getAsJsonArray("orders"), od, null));
        seed.add("market", fill(seed.getAsJsonArray("market"), od, md));
        seed.remove("_doc");
        seed.remove("orderDefaults");
        seed.remove("marketDefaults");
        seed.add("positions", new JsonArray());
        seed.add("notices", new JsonArray());
        seed.getAsJsonObject("version").addProperty("LENGTH", apk.length);
        db = seed;
        sessions.clear();
        sms.clear();
        replies.clear();
        inbox.clear();
        images.clear();
        int hue = 0;
        for (JsonElement id : seed.getAsJsonArray("images")) {
            boolean ad = id.getAsString().equals(str(seed.getAsJsonObject("ad"), "IMAGE_PATH"));
            images.put(id.getAsString(), png(ad ? 360 : 96, ad ? 640 : 96, Color.getHSBColor((hue++ * 0.13f) % 1f, 0.5f, 0.9f)));
        }
        seq = 1000;
    }

    private static JsonArray fill(JsonArray rows, JsonObject defaults, JsonObject more) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = defaults.deepCopy();
            if (more != null) for (Map.Entry<String, JsonElement> m : more.entrySet()) o.add(m.getKey(), m.getValue().deepCopy());
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), m.getValue());
            out.add(o);
        }
        return out;
    }

    /** Replaces "@-2h" style strings with "/Date(ms)/" relative to now. */
    private static JsonElement dates(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) m.setValue(dates(m.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, dates(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL_DATE.matcher(e.getAsString());
            if (m.matches()) {
                long unit = "s".equals(m.group(2)) ? 1000L : "m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L;
                return new JsonPrimitive(date(now + Long.parseLong(m.group(1)) * unit));
            }
        }
        return e;
    }

    static byte[] png(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillOval(w / 4, h / 4, w / 2, w / 2);
        g.dispose();
        return encode(img, "png");
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers over JSON records ----

    static String date(long ms) { return "/Date(" + ms + ")/"; }

    static long ms(String date) {
        try {
            return Long.parseLong(date.substring(6, date.length() - 2));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String k) {
        String s = str(o, k).trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static int integer(JsonObject o, String k) { return (int) num(o, k); }

    JsonArray arr(String name) { return db.getAsJsonArray(name); }

    List<JsonObject> where(String array, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(array)) if (value.equals(str(e.getAsJsonObject(), key))) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String array, String key, String value) {
        List<JsonObject> l = where(array, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The account record (PASSWORD, USER, CAR, SURPLUS_AMOUNT, ONLINE_SECONDS) of a phone or chat id. */
    JsonObject account(String key, String value) {
        for (JsonElement e : arr("users")) {
            JsonObject a = e.getAsJsonObject();
            if (value.equals(str(a.getAsJsonObject("USER"), key))) return a;
        }
        return null;
    }

    String next(String prefix) { return prefix + (++seq); }

    static JsonArray page(List<? extends JsonElement> all, JsonObject d) {
        int page = Math.max(1, integer(d, "START_INDEX"));
        int size = integer(d, "STOP_INDEX") > 0 ? integer(d, "STOP_INDEX") : 10;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    JsonObject dump() {
        JsonObject o = db.deepCopy();
        JsonObject s = new JsonObject();
        for (Map.Entry<String, String> e : sessions.entrySet()) s.addProperty(e.getKey(), e.getValue());
        o.add("sessions", s);
        JsonObject m = new JsonObject();
        for (Map.Entry<String, JsonObject> e : sms.entrySet()) m.add(e.getKey(), e.getValue());
        o.add("sms", m);
        JsonObject in = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : inbox.entrySet()) {
            JsonArray a = new JsonArray();
            for (JsonObject msg : e.getValue()) a.add(msg);
            in.add(e.getKey(), a);
        }
        o.add("inbox", in);
        JsonArray ids = new JsonArray();
        for (String id : images.keySet()) ids.add(id);
        o.add("imageIds", ids);
        return o;
    }
}
