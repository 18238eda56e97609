// Stand-in for the WeChat open SDK: the app's link to the WeChat app on the device.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** True only when the WeChat package is installed. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when WeChat is not installed or does not take it. */
    boolean sendReq(SendMessageToWX.Req req);
}
