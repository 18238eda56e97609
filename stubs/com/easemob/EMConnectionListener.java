// Stand-in for the Easemob chat SDK 2.x: hears of the chat connection. Codes given to
// onDisconnected: -1014 logged in on another device, -1023 user removed, -1001 relay unreachable.
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
