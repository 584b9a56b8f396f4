package com.ixtezo.pospal.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixtezo.pospal.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and plain HttpURLConnection calls (URLs rewritten like Volley's, see
 * HttpUtil.rewriteUrl).
 */
public class NetWorkHelper {
	public static final String HTTP_GET = "GET";
	/** Bundle key of the response body in the handler's message. */
	private static final String RESULT_KEY = "NetWorkHelperResult";

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Runs the call and returns the response body. params, when not null, is sent as the body with
	 * the content type of dataType ("JSON" or otherwise XML).
	 */
	public static String getResponse(String url, String params, String dataType, String method)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.rewriteUrl(url)).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CommonConstant.R_SOCKET_TIMEOUT);
			conn.setReadTimeout(CommonConstant.R_SOCKET_TIMEOUT);
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "JSON".equalsIgnoreCase(dataType)
						? "application/json; charset=utf-8" : "text/xml; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			// An HTTP error status throws IOException here.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Runs the call on the current thread and sends message `what` to the handler with the body
	 * under "NetWorkHelperResult" (null when the call failed).
	 */
	public static void sendToHandler(Handler handler, int what, String url, String params,
			String dataType, String method) {
		String result = null;
		try {
			result = getResponse(url, params, dataType, method);
		} catch (IOException e) {
			Log.e(CommonConstant.TAG, "request failed: " + url, e);
		}
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString(RESULT_KEY, result);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
