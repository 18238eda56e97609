// Stand-in for the WeChat open SDK: WeChat is a host program, so the API only looks for its package
// (com.tencent.mm) and hands a share request to it as an ACTION_SEND intent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {

            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                WXMediaMessage message = req.message;
                String url = message.mediaObject == null ? null : message.mediaObject.webpageUrl;
                // Unlike the WeChat open SDK, which delivers a web-page message to WeChat through
                // its own channel, this stub sends a plain-text ACTION_SEND intent, so WeChat gets
                // only the title, the description with the URL and the extras below.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WECHAT_PACKAGE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
                intent.putExtra(Intent.EXTRA_TEXT, url == null ? message.description : message.description + "\n" + url);
                intent.putExtra("appId", registeredAppId);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                intent.putExtra("thumbData", message.thumbData);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
