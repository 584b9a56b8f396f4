package com.ixtezo.pospal.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JsonObjectRequest built from a params map or from a JSON string body.
 */
public class KJsonObjectRequest extends JsonObjectRequest {

	/**
	 * POSTs the params as one JSON object.
	 */
	public KJsonObjectRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, new JSONObject(params).toString(), listener, errorListener);
	}

	public KJsonObjectRequest(int method, String url, String body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
	}
}
