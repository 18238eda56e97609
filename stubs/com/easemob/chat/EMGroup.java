// Stand-in for the Easemob chat SDK 2.x: a chat group.
package com.easemob.chat;

public class EMGroup {

    private final String groupId;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
