// Stand-in for xUtils 2: HTTP downloads into a file, run by HttpHandler on a background thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /** GETs url into target; autoResume goes on from a partial file. autoRename is not supported. */
    public HttpHandler download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler(url, new File(target), autoResume, callBack);
        new Thread(handler).start();
        return handler;
    }
}
