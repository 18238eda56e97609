// Stand-in for the Easemob chat SDK 2.x: group events, called by EMGroupManager from the polling
// thread for the relay's group events (invitation, application, accepted, removed, destroyed).
package com.easemob;

public interface EMGroupChangeListener {

    void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

    void onInvitationAccpted(String groupId, String inviter, String reason);

    void onInvitationDeclined(String groupId, String invitee, String reason);

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroy(String groupId, String groupName);

    void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

    void onApplicationAccept(String groupId, String groupName, String accepter);

    void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);
}
