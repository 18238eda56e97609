/*
 * Queues Volley string requests on the shared queue from MyVolley: GET when only a URL is given,
 * and POST with a form parameter map otherwise. Each form has a VolleyCallBack flavour and a
 * ResponseListener flavour, and the same listener object is passed for both listener arguments.
 * Every request is tagged with its URL. The last URL queued is remembered in a static field so
 * cancelRequest can target it. POST variants default to a 20-second timeout with one retry.
 */
package com.cylelio.utils;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.cylelio.volley.MyStringRequest;
import com.cylelio.volley.MyVolley;
import com.cylelio.volley.ResponseListener;
import com.cylelio.volley.VolleyCallBack;

import java.util.Map;

/**
 * HTTP请求工具类
 *
 */
public final class HttpUtils {
    private static final String TAG = "ruishiinfo";
    private static HttpUtils util = new HttpUtils();
    /**
     * Holds the URL of the most recently queued request, or TAG when that URL is empty. It is
     * shared by all callers, so cancelRequest only reaches the latest URL.
     */
    private static String currentTag = "";

    public static HttpUtils getInstance() {
        return util;
    }

    public <T> void requestHttp(String url, VolleyCallBack<T> listener) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myRequest = new MyStringRequest(Request.Method.GET, url, listener, listener);
        currentTag = TextUtils.isEmpty(url) ? TAG : url;
        myRequest.setTag(url);
        requestQueue.add(myRequest);

    }

    public <T> void requestHttp(String url, final Map<String, String> map, VolleyCallBack<T> listener) {
        Log.e("url", url);
        // Delegates with the default timeout of 20 seconds.
        requestHttp(url, map, 20, listener);
    }

    public <T> void requestHttp(String url, final Map<String, String> map, int timeOutSec, VolleyCallBack<T> listener) {
        RequestQueue rq = MyVolley.getRequestQueue();
        // The anonymous subclass returns the captured map itself as the POST form parameters.
        // Volley reads it when it encodes the body, so any change made to the map before that
        // point is sent.
        MyStringRequest mr = new MyStringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        currentTag = TextUtils.isEmpty(url) ? TAG : url;
        mr.setTag(url);
        // The timeout is seconds times 1000 with one retry. Volley's backoff adds timeout times
        // the multiplier on each retry, so 20 gives 20000 ms for the first attempt and 40000 ms
        // for the retry.
        mr.setRetryPolicy(new DefaultRetryPolicy(timeOutSec * 1000, 1, 1.0f));
        rq.add(mr);
    }

    /**
     * Same GET path as the VolleyCallBack version, but for a ResponseListener.
     */
    public <T> void requestHttp(String url, ResponseListener listener) {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myRequest = new MyStringRequest(Request.Method.GET, url, listener, listener);
        currentTag = TextUtils.isEmpty(url) ? TAG : url;
        myRequest.setTag(url);
        requestQueue.add(myRequest);

    }

    public void requestHttp(String url, final Map<String, String> map, ResponseListener listener) {
        requestHttp(url, map, 20, listener);
    }

    public void requestHttp(String url, final Map<String, String> map, int timeOutSec, ResponseListener listener) {
        RequestQueue rq = MyVolley.getRequestQueue();
        MyStringRequest mr = new MyStringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        currentTag = TextUtils.isEmpty(url) ? TAG : url;
        mr.setTag(url);
        mr.setRetryPolicy(new DefaultRetryPolicy(timeOutSec * 1000, 1, 1.0f));
        rq.add(mr);
    }

    /**
     * Cancels queued and in-flight requests tagged with the last URL queued; earlier requests with
     * other URLs keep running.
     */
    public void cancelRequest() {
        RequestQueue rq = MyVolley.getRequestQueue();
        rq.cancelAll(currentTag);
    }
}
