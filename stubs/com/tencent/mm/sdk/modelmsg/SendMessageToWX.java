// Stand-in for the WeChat open SDK: the request to share a message to a chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {

        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
