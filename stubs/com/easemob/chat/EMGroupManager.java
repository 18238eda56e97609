// Stand-in for the Easemob chat SDK 2.x: the groups of the logged-in user. Group events come from
// the IM relay on the polling thread (EMChatManager): an invitation adds its group before the
// listeners hear of it, a removal or a destruction takes it away; then the listeners are told.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    final List<EMGroup> groups = new CopyOnWriteArrayList<EMGroup>();
    private final List<EMGroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Groups live only in memory here, so there is nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return groups;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        groupChangeListeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        groupChangeListeners.remove(listener);
    }

    /** A group event of the relay: invitation, application, accepted, removed or destroyed. */
    void onEvent(String event, String groupId, String groupName, String from, String reason) {
        EMGroup known = null;
        for (EMGroup group : groups) {
            if (group.getGroupId().equals(groupId)) {
                known = group;
            }
        }
        if ("invitation".equals(event) && known == null) {
            groups.add(new EMGroup(groupId, groupName));
        } else if ("removed".equals(event) || "destroyed".equals(event)) {
            groups.remove(known);
        }
        for (EMGroupChangeListener listener : groupChangeListeners) {
            if ("invitation".equals(event)) {
                listener.onInvitationReceived(groupId, groupName, from, reason);
            } else if ("application".equals(event)) {
                listener.onApplicationReceived(groupId, groupName, from, reason);
            } else if ("accepted".equals(event)) {
                listener.onApplicationAccept(groupId, groupName, from);
            } else if ("removed".equals(event)) {
                listener.onUserRemoved(groupId, groupName);
            } else if ("destroyed".equals(event)) {
                listener.onGroupDestroy(groupId, groupName);
            }
        }
    }
}
