package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gprinter.service.GpPrintService;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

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

	/** Restarts the server stand-in on the seed as the test changes it. */
	protected void serveSeed(Consumer<JsonObject> change) throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(PortalServer.DEFAULT_SEED)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		System.setProperty(PortalServer.SEED_PROPERTY, file.getPath());
		try {
			server = PortalServer.start(0);
		} finally {
			System.clearProperty(PortalServer.SEED_PROPERTY);
			file.delete();
		}
		System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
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

	/** The text of the TextView with that id, in a view, a screen or a dialog. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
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

	/** Opens the payment screen's drawer section (0 pay, 1 trades, 2 statistics, 3 settings). */
	protected static Fragment openSection(CodePayActivity pay, int position) {
		ListView drawer = (ListView) pay.getSupportFragmentManager()
				.findFragmentById(R.id.code_pay_navigation_drawer).getView();
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return pay.getSupportFragmentManager().findFragmentByTag("pay_" + (position + 1));
	}

	/** Waits until the activity has started the screen and returns its intent. */
	protected static Intent started(Activity from, Class<?> screen) throws Exception {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until a dialog other than the one before shows, and returns it. */
	protected static Dialog waitForAlert(final Dialog before) throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the date field and picks, in its date picker, the day that many days back. */
	protected static void pickDate(View dateField, int daysBack) throws Exception {
		click(dateField);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The scanner that the screen has opened reads the code from a camera frame; its answer goes
	 * back to the screen. Returns the screen's request for the scan.
	 */
	protected static ShadowActivity.IntentForResult scan(Activity from, String code) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frameWithCode(code));
		assertTrue(capture.isFinishing());
		shadowOf(from).receiveResult(request.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		return request;
	}

	/** A 640x480 NV21 camera frame whose luminance shows the text as a QR code. */
	private static byte[] frameWithCode(String text) throws Exception {
		int width = 640;
		int height = 480;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int cx = x - left;
				int cy = y - top;
				boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	/** Turns on Bluetooth printing for the logged-in user, as the settings switch does. */
	protected static void bluetoothPrintingOn() {
		User user = KApplication.getInstance().getLoginUser();
		user.setBluetooth(CommonConstant.BLUETOOTH_PRINT_OPEN);
		KApplication.getInstance().getDbHelper().updateUserSettings(user);
	}
}
