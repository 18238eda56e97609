/*
 * Decodes every response body as UTF-8, ignoring any charset in Content-Type, and hands the text
 * to the listener.
 */
package com.cylelio.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * String request whose body is always decoded as UTF-8, whatever charset the header names.
 */
public class MyStringRequest extends StringRequest {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public MyStringRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = new String(response.data, UTF_8);
        // Cache headers are parsed so that Volley's cache can keep and reuse the response.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
