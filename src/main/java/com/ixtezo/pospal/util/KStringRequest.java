package com.ixtezo.pospal.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A StringRequest that can carry a body: JSON or XML ("json"/"xml"), or a ready form string.
 * Responses without a charset are read as UTF-8.
 */
public class KStringRequest extends StringRequest {
	private static final String CHARSET = "utf-8";
	private String body;
	private String contentType;

	public KStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/**
	 * Sends body as application/json for "json", otherwise as text/xml.
	 */
	public KStringRequest(int method, String url, String type, String body,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.body = body;
		if ("json".equalsIgnoreCase(type)) {
			contentType = "application/json; charset=" + CHARSET;
		} else {
			contentType = "text/xml; charset=" + CHARSET;
		}
	}

	/**
	 * Sends an already encoded form string such as "username=a&password=b".
	 */
	public KStringRequest(int method, String url, String body,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.body = body;
	}

	@Override
	public String getBodyContentType() {
		if (contentType != null) {
			return contentType;
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (body == null) {
			return super.getBody();
		}
		try {
			return body.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return body.getBytes();
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
