package com.ixtezo.pospal.util;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ixtezo.pospal.common.NetWorkHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One Volley queue for the whole app, plus the Handler-based calls through NetWorkHelper.
 */
public class HttpUtil {
	/**
	 * System property with a base URL (e.g. http://127.0.0.1:8080) that replaces the scheme and host
	 * of every URL on the app's servers. Unset or empty: URLs stay as written.
	 */
	public static final String SERVER_PROPERTY = "pospal.server";

	private static final Pattern SERVER_URL = Pattern.compile(
			"^https?://(www\\.pay-portal\\.example|intl\\.pay-portal\\.example"
					+ "|www\\.tour-portal\\.example|www\\.pay-gateway\\.example)(?=[/?#]|$)");

	private static HttpUtil instance;
	private RequestQueue requestQueue;
	/** Receives the results of getDataFromServer. */
	private Handler handler;

	private HttpUtil(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
				new HurlStack(new HurlStack.UrlRewriter() {
					@Override
					public String rewriteUrl(String originalUrl) {
						return HttpUtil.rewriteUrl(originalUrl);
					}
				}));
	}

	public static synchronized HttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtil(context);
		}
		return instance;
	}

	/**
	 * The same instance; later getDataFromServer calls answer to this handler.
	 */
	public static synchronized HttpUtil getInstance(Handler handler, Context context) {
		HttpUtil httpUtil = getInstance(context);
		httpUtil.handler = handler;
		return httpUtil;
	}

	/**
	 * Points a URL on one of the app's servers at the pospal.server base, keeping path and query.
	 */
	public static String rewriteUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		Matcher m = SERVER_URL.matcher(url);
		if (!m.find()) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(m.end());
	}

	/**
	 * Queues a Volley request under the tag. requestType is the caller's kind of request (always
	 * LOGIN_OS); all kinds share the one queue.
	 */
	public void startRequest(Request<?> req, int requestType, String tag) {
		req.setTag(tag);
		requestQueue.add(req);
	}

	/**
	 * Runs the call on a new thread and sends its body to the handler as message `what`, under
	 * "NetWorkHelperResult". showProgress is accepted as the callers pass it; no progress is shown.
	 */
	public void getDataFromServer(final String url, final String params, final String dataType,
			final String method, final int what, boolean showProgress) {
		final Handler target = handler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetWorkHelper.sendToHandler(target, what, url, params, dataType, method);
			}
		}).start();
	}
}
