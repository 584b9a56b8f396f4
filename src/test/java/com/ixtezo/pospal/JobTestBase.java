package com.ixtezo.pospal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.gprinter.service.GpPrintService;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.PortalServer;
import stubs.devices.PrintOutput;

/**
 * Runs each test against a fresh stand-in server on a free port, with the app pointed at it and
 * printed receipts going to a file of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected PortalServer server;
	protected File printed;

	@Before
	public void startServer() throws Exception {
		// the device's identity, which LoginActivity sends as imei
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		server = PortalServer.start(0);
		System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
		printed = File.createTempFile("printed", ".txt");
		System.setProperty(PrintOutput.PROPERTY, printed.getPath());
	}

	@After
	public void stopServer() {
		server.stop();
		printed.delete();
	}

	/** Runs the main looper, where the server's answers arrive, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Clicks as a person would: taps closer than 500 ms apart are dropped by SysHelp. */
	protected static void click(View view) throws InterruptedException {
		Thread.sleep(550);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen and returns the screen it opens. */
	protected Intent login(String account, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the login screen's update check offers the seeded newer version: not now
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(login, R.id.account_input, account);
		type(login, R.id.password_input, password);
		click(login.findViewById(R.id.login_btn));
		waitUntil(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	/** What the host does for a bound print service: hands the app the service's binder. */
	protected static void connectPrinter() {
		Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), GpPrintService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
				Robolectric.setupService(GpPrintService.class).onBind(intent));
	}

	protected String printedText() throws Exception {
		return new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
	}
}
