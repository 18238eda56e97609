// Stand-in for the Easemob chat SDK 2.x: the messages exchanged with one user or group, kept in
// memory. Received messages count as unread.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final EMConversationType type;
    private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(EMConversationType type) {
        this.type = type;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        unreadMsgCount = 0;
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
        if (message.received) {
            unreadMsgCount++;
        }
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public EMMessage getMessage(int position) {
        return messages.get(position);
    }
}
