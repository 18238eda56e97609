/*
 * Stand-in for the chat service's server (the app's IM provider), which cannot be had: a small
 * message relay between chat ids on http://im.example/im/..., used by the chat SDK stand-in.
 */
package server;

import static server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ImRelay {
    private final State st;

    ImRelay(State st) { this.st = st; }

    /** Handles /im/login, /im/send and /im/poll; returns the JSON reply. */
    JsonObject handle(String op, Map<String, String> form) {
        if ("login".equals(op)) {
            JsonObject a = st.account("EM_UID", form.getOrDefault("username", ""));
            if (a == null || !str(a, "PASSWORD").equalsIgnoreCase(form.getOrDefault("password", ""))) {
                return error(-1005, "invalid username or password");
            }
            String chatId = str(a.getAsJsonObject("USER"), "EM_UID");
            for (Iterator<Map.Entry<String, String>> i = st.imTokens.entrySet().iterator(); i.hasNext(); ) {
                if (i.next().getValue().equals(chatId)) i.remove();
            }
            String token = UUID.randomUUID().toString();
            st.imTokens.put(token, chatId);
            JsonObject o = ok();
            o.addProperty("token", token);
            return o;
        }
        String chatId = st.imTokens.get(form.getOrDefault("token", ""));
        if (chatId == null) return error(-1014, "logged in on another device");
        if (st.account("EM_UID", chatId) == null) return error(-1023, "user removed");
        if ("send".equals(op)) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(form.getOrDefault("msg", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return error(-1, "bad msg");
            }
            if (str(msg, "to").isEmpty()) return error(-1, "no receiver");
            msg.addProperty("from", chatId);
            deliver(msg);
            return ok();
        }
        if ("poll".equals(op)) {
            List<JsonObject> waiting = st.inbox.remove(chatId);
            JsonArray msgs = new JsonArray();
            if (waiting != null) for (JsonObject m : waiting) msgs.add(m);
            JsonObject o = ok();
            o.add("msgs", msgs);
            return o;
        }
        return null;
    }

    /** Queues a message for its receiver, filling id, chatType and time when missing. */
    void deliver(JsonObject msg) {
        if (str(msg, "id").isEmpty()) msg.addProperty("id", UUID.randomUUID().toString());
        if (str(msg, "chatType").isEmpty()) msg.addProperty("chatType", "Chat");
        if (str(msg, "time").isEmpty()) msg.addProperty("time", System.currentTimeMillis());
        if (!msg.has("attrs")) msg.add("attrs", new JsonObject());
        st.inbox.computeIfAbsent(str(msg, "to"), k -> new ArrayList<>()).add(msg);
        System.out.println("[im] " + str(msg, "from") + " -> " + str(msg, "to") + " " + str(msg, "type") + " " + str(msg, "text"));
    }

    static JsonObject text(String from, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("chatType", "Chat");
        m.addProperty("type", "TXT");
        m.addProperty("text", text);
        m.add("attrs", new JsonObject());
        return m;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    private static JsonObject error(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("code", code);
        o.addProperty("error", text);
        return o;
    }
}
