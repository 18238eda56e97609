package com.cylelio.volley;

import com.android.volley.Response;

/**
 * 统一使用这个ResponseListener接口
 */
public interface ResponseListener extends Response.Listener<String>, Response.ErrorListener {

}
