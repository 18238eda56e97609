/*
 * A plain record for one invite message; setters fill it, and DemoDBManager.saveMessage reads the
 * package-private fields directly since there are no getters.
 */
package com.garvito.www.hx;

/**
 * 群组申请等邀请消息，聊天数据库表 new_friends_msgs 的一行。
 */
public class InviteMessage {
    String from;
    long time;
    String groupId;
    String groupName;
    String reason;
    InviteMesageStatus status;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    /**
     * Saved by ordinal, so new constants belong at the end.
     */
    public enum InviteMesageStatus {
        /** 申请加入群组 */
        BEAPPLYED
    }
}
