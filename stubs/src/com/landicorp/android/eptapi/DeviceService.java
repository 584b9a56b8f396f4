// Stand-in for the Landi terminal SDK's device service: login opens the session the built-in
// Printer needs, logout closes it.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.RequestException;

public class DeviceService {

	private static volatile boolean loggedIn;

	public static void login(Context context) throws RequestException {
		loggedIn = true;
	}

	public static void logout() {
		loggedIn = false;
	}

	/** Whether a session is open; the Printer refuses to start without one. */
	public static boolean isLoggedIn() {
		return loggedIn;
	}
}
