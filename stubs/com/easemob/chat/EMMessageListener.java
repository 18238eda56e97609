// Stand-in for the Easemob chat SDK 2.x event listener: told of each message the IM relay delivers,
// on the polling thread, after the message is in its conversation. Registered with
// EMChatManager.addMessageListener.
package com.easemob.chat;

public interface EMMessageListener {

    void onMessage(EMMessage message);
}
