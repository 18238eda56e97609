// Stand-in for the Easemob chat SDK 2.x: login, sending and receiving through the IM relay of the
// backend (http://im.example/im/login, /im/send, /im/poll). After a login a background thread polls
// the relay, files incoming messages into conversations kept in memory and tells the message
// listeners (group events go to EMGroupManager); a relay answer -1014 (logged in elsewhere) or
// -1023 (user removed) ends the polling and goes to the connection listeners. Callbacks come from
// background threads.
package com.easemob.chat;

import android.util.Base64;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMConversation.EMConversationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static final String RELAY = "http://im.example/im/";
    private static final long POLL_INTERVAL = 1000;
    /** The relay could not be reached. */
    private static final int ERROR_NETWORK = -1001;
    /** Nothing to send: no body, an empty text or an unreadable voice file. */
    private static final int ERROR_INVALID_CONTENT = -2001;
    /** Sending without a login. */
    private static final int ERROR_NOT_LOGGED_IN = -1;

    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final CopyOnWriteArrayList<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    private volatile String token;
    private volatile String currentUser;
    private boolean connected;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** pwd is sent as given (the app passes the MD5 of the password). */
    public void login(final String user, final String pwd, final EMCallBack callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer;
                synchronized (EMChatManager.this) {
                    // A new login replaces the connection: the old poll stops without reporting.
                    token = null;
                    connected = false;
                }
                try {
                    answer = call("login", "username=" + encode(user) + "&password=" + encode(pwd));
                } catch (Exception e) {
                    callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                    return;
                }
                if (!answer.optBoolean("ok")) {
                    callback.onError(answer.optInt("code"), answer.optString("error"));
                    return;
                }
                String newToken = answer.optString("token");
                synchronized (EMChatManager.this) {
                    if (currentUser != null && !currentUser.equals(user)) {
                        conversations.clear();
                        EMGroupManager.getInstance().groups.clear();
                    }
                    currentUser = user;
                    token = newToken;
                    connected = false;
                }
                new Poller(newToken).start();
                callback.onSuccess();
            }
        }.start();
    }

    /** Stops the polling and forgets the login, the conversations and the groups. */
    public synchronized void logout() {
        token = null;
        currentUser = null;
        connected = false;
        conversations.clear();
        EMGroupManager.getInstance().groups.clear();
    }

    /** Conversations live only in memory here, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** A listener already added is not added twice. */
    public void addMessageListener(EMMessageListener listener) {
        messageListeners.addIfAbsent(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** A copy: the polling thread may add conversations meanwhile. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    public synchronized EMConversation getConversationByType(String username, EMConversationType type) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(type);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Adds the message to the conversation of the other side (the group for a group message). */
    public void saveMessage(EMMessage message) {
        boolean group = message.chatType == EMMessage.ChatType.GroupChat;
        String username = group || !message.received ? message.to : message.from;
        getConversationByType(username, group ? EMConversationType.GroupChat : EMConversationType.Chat)
                .addMessage(message);
    }

    /** Posts the message to the relay; its status is SUCCESS or FAIL before the callback runs. */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        new Thread() {
            @Override
            public void run() {
                String sendToken = token;
                if (message.from == null) {
                    message.from = currentUser;
                }
                JSONObject json = toJson(message);
                if (sendToken == null) {
                    fail(message, callback, ERROR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                if (json == null) {
                    fail(message, callback, ERROR_INVALID_CONTENT, "invalid content");
                    return;
                }
                JSONObject answer;
                try {
                    answer = call("send", "token=" + encode(sendToken) + "&msg=" + encode(json.toString()));
                } catch (Exception e) {
                    fail(message, callback, ERROR_NETWORK, String.valueOf(e.getMessage()));
                    return;
                }
                // This stub never calls the callback's onProgress, even for a voice note; the
                // Easemob SDK uses it to report how far an attachment upload has got.
                if (answer.optBoolean("ok")) {
                    message.status = EMMessage.Status.SUCCESS;
                    callback.onSuccess();
                } else {
                    fail(message, callback, answer.optInt("code"), answer.optString("error"));
                }
            }
        }.start();
    }

    private static void fail(EMMessage message, EMCallBack callback, int code, String error) {
        message.error = code;
        message.status = EMMessage.Status.FAIL;
        callback.onError(code, error);
    }

    /** Polls the relay while its token is the current one. */
    private class Poller extends Thread {

        private final String pollToken;

        Poller(String pollToken) {
            this.pollToken = pollToken;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (pollToken.equals(token)) {
                try {
                    JSONObject answer = call("poll?token=" + encode(pollToken), null);
                    if (!pollToken.equals(token)) {
                        return;
                    }
                    if (!answer.optBoolean("ok")) {
                        synchronized (EMChatManager.this) {
                            if (!pollToken.equals(token)) {
                                return;
                            }
                            token = null;
                            connected = false;
                        }
                        for (EMConnectionListener listener : connectionListeners) {
                            listener.onDisconnected(answer.optInt("code"));
                        }
                        return;
                    }
                    setConnected(true, 0);
                    JSONArray msgs = answer.optJSONArray("msgs");
                    for (int i = 0; msgs != null && i < msgs.length(); i++) {
                        JSONObject json = msgs.getJSONObject(i);
                        if ("GROUP".equals(json.optString("type"))) {
                            EMGroupManager.getInstance().onEvent(json.optString("event"), json.optString("group"),
                                    json.optString("groupName"), json.optString("from"), json.optString("reason"));
                            continue;
                        }
                        EMMessage message = toMessage(json);
                        saveMessage(message);
                        for (EMMessageListener listener : messageListeners) {
                            listener.onMessage(message);
                        }
                    }
                } catch (IOException e) {
                    setConnected(false, ERROR_NETWORK);
                } catch (JSONException e) {
                    setConnected(false, ERROR_NETWORK);
                }
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Tells the connection listeners when the relay becomes reachable or unreachable. */
        private void setConnected(boolean now, int error) {
            synchronized (EMChatManager.this) {
                if (connected == now || !pollToken.equals(token)) {
                    return;
                }
                connected = now;
            }
            for (EMConnectionListener listener : connectionListeners) {
                if (now) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected(error);
                }
            }
        }
    }

    /** The relay's msg object, or null when the message has nothing to send. */
    private static JSONObject toJson(EMMessage message) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", message.msgId);
            json.put("from", message.from);
            json.put("to", message.to);
            json.put("chatType", message.chatType.name());
            json.put("type", message.type.name());
            json.put("time", message.msgTime);
            if (message.body instanceof TextMessageBody) {
                String text = ((TextMessageBody) message.body).message;
                if (text == null || text.length() == 0) {
                    return null;
                }
                json.put("text", text);
            } else if (message.body instanceof VoiceMessageBody) {
                VoiceMessageBody voice = (VoiceMessageBody) message.body;
                json.put("voice", Base64.encodeToString(readFile(voice.localFile), Base64.NO_WRAP));
                json.put("length", voice.length);
            } else {
                // Any body but text or voice is refused here as invalid content, while the Easemob
                // SDK also sends image, location, video, file and command bodies.
                return null;
            }
            json.put("attrs", new JSONObject(message.attributes));
            return json;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A received message from the relay's msg object; a voice note is written to a local file. */
    private static EMMessage toMessage(JSONObject json) throws JSONException, IOException {
        boolean voice = "VOICE".equals(json.optString("type"));
        EMMessage message = EMMessage.createReceiveMessage(voice ? EMMessage.Type.VOICE : EMMessage.Type.TXT);
        message.msgId = json.optString("id");
        message.from = json.optString("from");
        message.to = json.optString("to");
        message.chatType = "GroupChat".equals(json.optString("chatType")) ? EMMessage.ChatType.GroupChat
                : EMMessage.ChatType.Chat;
        message.msgTime = json.optLong("time", System.currentTimeMillis());
        if (voice) {
            File dir = new File(System.getProperty("java.io.tmpdir"), "voice");
            dir.mkdirs();
            File file = new File(dir, (message.from + "_" + message.msgId).replaceAll("[^\\w.-]", "_") + ".amr");
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(Base64.decode(json.optString("voice"), Base64.DEFAULT));
            } finally {
                out.close();
            }
            message.body = new VoiceMessageBody(file, json.optInt("length"));
        } else {
            message.body = new TextMessageBody(json.optString("text"));
        }
        JSONObject attrs = json.optJSONObject("attrs");
        if (attrs != null) {
            Iterator<String> names = attrs.keys();
            while (names.hasNext()) {
                String name = names.next();
                Object value = attrs.get(name);
                message.attributes.put(name, value instanceof Boolean ? value : String.valueOf(value));
            }
        }
        message.status = EMMessage.Status.SUCCESS;
        return message;
    }

    /** A GET of RELAY + path, or a form POST when form is not null; the answer is JSON. */
    private static JSONObject call(String path, String form) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(RELAY + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
