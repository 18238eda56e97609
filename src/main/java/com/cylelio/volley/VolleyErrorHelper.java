/*
 * Maps a Volley error to a user-facing string from app resources. getMessage tests timeout first,
 * then server errors (ServerError, AuthFailureError), then network errors, and otherwise returns
 * generic_error. Server errors go to handleServerError, which uses the HTTP status and, for 401,
 * 404 and 422, an "error" field in a JSON body. getResponseCode gives the raw status, or -1
 * without a response.
 */
package com.cylelio.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvito.www.R;

import java.util.Map;

public class VolleyErrorHelper {

	/**
	 * Returns appropriate user message from the error
	 * 
	 * @param error
	 * @return
	 */
	public static String getMessage(Object error, Context context) {
		// Checked first, so a timeout shows generic_server_down, the same text as an unhandled
		// server status.
		if (error instanceof TimeoutError) {
			return context.getResources().getString(
					R.string.generic_server_down);
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		return context.getResources().getString(R.string.generic_error);
	}

	/**
	 * Determines whether the error is related to network
	 * 
	 * @param error
	 * @return
	 */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 * 
	 * @param error
	 * @return
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	/**
	 * Returns appropriate user message from the error
	 * 
	 * @param err
	 * @param context
	 * @return
	 */
	private static String handleServerError(Object err, Context context) {
		// Only reached after isServerProblem, so err is a VolleyError subclass here.
		VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			String result = "";
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					Gson gson = new Gson();
					// The body is decoded with the platform charset and read as a flat string map;
					// for {"error":"bad token"} the result is "bad token", while a body Gson
					// cannot read as that map throws into the catch.
					Map<String, String> fields = gson.fromJson(
							new String(response.data),
							new TypeToken<Map<String, String>>() {
							}.getType());

					if (fields != null && fields.containsKey("error")) {
						result = fields.get("error");
						if (result == null) {
							result = context.getResources().getString(
									R.string.generic_error);
						}
					} else {
						// An empty body makes Gson return null, so it lands here and uses the
						// exception message or generic_error.
						result = error.getMessage();
						if (result == null)
							result = context.getResources().getString(
									R.string.generic_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = error.getMessage();
					if (result == null)
						result = context.getResources().getString(
								R.string.generic_error);
				}
				return result;
			// Any other status, such as 500, yields generic_server_down.
			default:
				result = context.getResources().getString(
						R.string.generic_server_down);
				break;
			}
			return result;
		} else {
			return context.getResources().getString(R.string.generic_error);
		}
	}

	public static int getResponseCode(VolleyError err, Context context) {
		NetworkResponse resp = err.networkResponse;

		if (resp == null) {
			return -1;
		} else {
			return resp.statusCode;
		}

	}
}
