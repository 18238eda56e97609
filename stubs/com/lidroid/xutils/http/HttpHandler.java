// Stand-in for xUtils 2: a running download. Run on a background thread, it GETs the URL into the
// file (appending after a partial file when resuming and the server answers 206) and posts
// onStart, onLoading, onSuccess or onFailure to the UI thread; nothing is posted after cancel().
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler implements Runnable {

    /** Least time between two onLoading calls. */
    private static final long LOADING_RATE = 300;

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<File> callBack;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<File> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    /**
     * Cancelling makes post() drop every pending and later callback, so a cancelled download
     * reports nothing at all; xUtils 2 instead tells the callback through its onCancelled method.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            download();
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<File>(target));
                }
            });
        } catch (final HttpException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(e, e.getMessage());
                }
            });
        }
    }

    private void download() throws HttpException {
        long current = autoResume && target.isFile() ? target.length() : 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (current > 0) {
                    conn.setRequestProperty("Range", "bytes=" + current + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    current = 0;
                }
                long total = current + conn.getContentLength();
                File dir = target.getAbsoluteFile().getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(target, current > 0);
                try {
                    byte[] buffer = new byte[8192];
                    long nextReport = System.nanoTime() / 1000000;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new HttpException("cancelled");
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.nanoTime() / 1000000;
                        if (now >= nextReport || current == total) {
                            nextReport = now + LOADING_RATE;
                            loading(total, current);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void post(final Runnable call) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    call.run();
                }
            }
        });
    }
}
