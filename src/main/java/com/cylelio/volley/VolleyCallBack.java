/*
 * Turns a Volley string response into a JsonUtils.Result. onResponse parses on a new background
 * thread, using the type flag to choose object, array or no-data parsing, then hands the result to
 * a Handler so onCallBack runs on the thread that called onResponse. A parse or login-check
 * exception becomes a FAIL result with JsonUtils.ANALYZE_ERROR, while error responses skip the
 * thread hop.
 */
package com.cylelio.volley;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylelio.utils.JsonUtils;
import com.garvito.www.api.DBApi;
import com.garvito.www.hx.helper.HXSDKHelper;

/**
 * 封装Volley回调 无论请求结果是错误还是正确 统一在该回调方法中处理 统一解决json解析失败的问题
 */
public abstract class VolleyCallBack<T> implements Response.Listener<String>,
		Response.ErrorListener {

	public static final int OBJ = 0;
	public static final int ARR = 1;
	public static final int EMP = 2;

	private Class<T> clazz;
	private int type = EMP;
	private Handler mHandler;

	public VolleyCallBack(Class<T> clazz, int type) {
		this.clazz = clazz;
		this.type = type;
	}

	public VolleyCallBack(Class<T> clazz) {
		this(clazz, EMP);
	}

	/**
	 * 接口请求成功的回调
	 */
	@Override
	public void onResponse(final String response) {
		// Built here so it binds to the calling thread's Looper; that thread must have one or
		// construction throws.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onCallBack((JsonUtils.Result<T>) msg.obj);
			}
		};
		new Thread() {
			public void run() {
				JsonUtils.Result<T> result = null;
				String body = "";
				try {
					body = response.trim();

					Log.e("decrypt", body);
					if (type == ARR) {// 请求结果是数组类型
						result = JsonUtils.analyzeArrayJson(body, clazz);
					} else if (type == OBJ) {// 请求结果是简单对象类型
						result = JsonUtils.analyzeObjectJson(body, clazz);
					} else {
						// 请求类型没有传递，默认不解析
						result = JsonUtils.analyzeEmptyDataJson(body);
					}
					// Runs on the worker thread; if it throws, the catch replaces the parsed
					// result with the analysis error.
					checkLoginStatus(result);
				} catch (Exception e) {
					result = new JsonUtils.Result<T>();
					result.errorMsg = JsonUtils.ANALYZE_ERROR;
					result.errorCode = JsonUtils.Result.FAIL;

					e.printStackTrace();
				}

				// 通知UI
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 检查用户登录状态
	 * 
	 * @param result
	 */
	protected void checkLoginStatus(JsonUtils.Result<T> result) {

		// Only an exact match of this message notifies DBApi; errorMsg must be non-null here.
		if (result.errorMsg.equals("登录超时,请重新登录")) {
			DBApi.getInstance().notifyUserOffline();
		}
	}

	/**
	 * 接口请求失败的回调
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("error", error.toString());
		String errorstr = VolleyErrorHelper.getMessage(error,
				HXSDKHelper.getInstance().getAppContext());
		JsonUtils.Result<T> result = new JsonUtils.Result<T>();
		result.errorCode = JsonUtils.Result.FAIL;
		result.errorMsg = errorstr;

		// Delivered directly on the calling thread, with no login check.
		onCallBack(result);
	};

	/**
	 * 在接口请求解析成功,请求失败的时候都回调该方法
	 * 
	 * @param result
	 */
	public abstract void onCallBack(JsonUtils.Result<T> result);

}
