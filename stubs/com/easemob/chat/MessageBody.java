// Stand-in for the Easemob chat SDK 2.x: the body of a chat message (text or voice).
package com.easemob.chat;

public abstract class MessageBody {

    MessageBody() {
    }
}
