// Stand-in for the Easemob chat SDK 2.x: a chat message (text or voice) with its attributes and,
// for a sent message, its status and error code.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    /**
     * This stub has only text and voice messages; the Easemob SDK's message types also include
     * image, video, location, file and command messages.
     */
    public enum Type {
        TXT, VOICE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Status status = Status.CREATE;

    final Type type;
    final boolean received;
    public final Direct direct;
    ChatType chatType = ChatType.Chat;
    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    MessageBody body;
    final Map<String, Object> attributes = new HashMap<String, Object>();
    int error;

    private EMMessage(Type type, boolean received) {
        this.type = type;
        this.received = received;
        this.direct = received ? Direct.RECEIVE : Direct.SEND;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, false);
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, true);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The receiver of a message to send. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The code of the last failed send: -2001 invalid content, else the relay's code. */
    public int getError() {
        return error;
    }

    public String getFrom() {
        return from;
    }

    public Type getType() {
        return type;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
