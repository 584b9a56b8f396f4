/*
 * Drives the home screen, the payment screen's drawer sections and settings, the password reset
 * screen and the login screen's update offer under Robolectric. Most tests first log in through
 * JobTestBase.login against the test server. Settings choices are checked by reading users back
 * from the app's database through users(). Navigation is checked by draining started intents with
 * started(). Logout paths must empty the user table and clear the logged-in user, including the
 * forced local logout after the server has been stopped.
 */
package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.activity.ResetPasswordActivity;
import com.ixtezo.pospal.activity.TicketTitleActivity;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeAndSettingsTest extends JobTestBase {

	@Test
	public void homeLeadsToPaymentsAndVouchersAndBackLogsOut() throws Exception {
		// login returns the intent the login screen started, so building MainActivity from it
		// repeats the real hand-off after logging in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("cashier2", "123456")).setup().get();
		// click is used rather than performClick because taps closer than 500 ms apart are
		// dropped, and the second tap follows straight after the first.
		click(main.findViewById(R.id.main_pay_btn));
		started(main, CodePayActivity.class);
		click(main.findViewById(R.id.main_verify_btn));
		started(main, VerifyActivity.class);

		// Confirming the question asked on back must start the login screen and remove every
		// stored user as well as the in-memory login user.
		main.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", text(ask, R.id.activity_exit_content));
		ask.findViewById(R.id.activity_exit_exit).performClick();
		started(main, LoginActivity.class);
		assertTrue(users().isEmpty());
		assertNull(KApplication.getInstance().getLoginUser());
	}

	@Test
	public void settingsStoreThePayWayAndPrintingAndOpenTheirScreens() throws Exception {
		login("cashier2", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		// Drawer positions 0 to 3 must give these toolbar titles in this order; the loop ends with
		// the settings section (3) open for the clicks below.
		String[] titles = { "收款", "交易流水", "交易统计", "设置" };
		for (int i = 0; i < titles.length; i++) {
			openSection(pay, i);
			assertEquals(titles[i], text(pay, R.id.toolbar_title));
		}
		// Each settings click writes straight to the stored user: the scan option stores pay way
		// "1" and the Bluetooth switch stores "2".
		pay.findViewById(R.id.settings_pay_way_scan).performClick();
		assertEquals("1", users().get(0).getPayWay());
		pay.findViewById(R.id.settings_bluetooth).performClick();
		assertEquals("2", users().get(0).getBluetooth());

		// Ticket title and password reset open their own screens; going back to section 0 then
		// shows the scan pay way chosen above.
		pay.findViewById(R.id.settings_ticket_title).performClick();
		started(pay, TicketTitleActivity.class);
		pay.findViewById(R.id.settings_reset_password).performClick();
		started(pay, ResetPasswordActivity.class);
		openSection(pay, 0);
		assertEquals("收款方式：扫码收款", text(pay, R.id.pay_way_text));
	}

	@Test
	public void thePayButtonFollowsThePayWayShownInSettings() throws Exception {
		login("cashier1", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		// Taps the grid key tagged "5" while no pay way is stored yet.
		pay.findViewById(R.id.code_pay_grid).findViewWithTag("5").performClick();
		// nothing chosen yet: settings show what the pay button does, the channel dialog
		openSection(pay, 3);
		assertTrue(((RadioButton) pay.findViewById(R.id.settings_pay_way_code)).isChecked());
		openSection(pay, 0);
		// With the code option in force, receiving opens the channel dialog, recognised by its
		// applytype_gv grid; it is dismissed so the next section switch is not covered.
		pay.findViewById(R.id.receive_btn).performClick();
		Dialog channels = ShadowDialog.getLatestDialog();
		assertTrue(channels.isShowing() && channels.findViewById(R.id.applytype_gv) != null);
		channels.dismiss();

		openSection(pay, 3);
		pay.findViewById(R.id.settings_pay_way_scan).performClick();
		// the stored choice holds for the user read back from the database
		KApplication.getInstance().setUser(null);
		openSection(pay, 0);
		assertEquals("收款方式：扫码收款", text(pay, R.id.pay_way_text));
		// With the scan pay way the receive button starts CaptureActivity for a result instead of
		// opening the channel dialog.
		pay.findViewById(R.id.receive_btn).performClick();
		assertEquals("com.ixtezo.pospal.activity.CaptureActivity",
				shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void changePassword() throws Exception {
		login("cashier2", "123456");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.current_password_edit, "123456");
		type(reset, R.id.new_password_edit, "654321");
		type(reset, R.id.confirm_password_edit, "654321");
		reset.findViewById(R.id.confirm_password_btn).performClick();
		// The server's answer arrives on the main looper, so waitUntil idles it until the success
		// toast shows.
		waitUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// the screen then offers to log out
		assertEquals("确定要退出登录吗？", text(ShadowDialog.getLatestDialog(), R.id.activity_exit_content));
		// Reaching MainActivity when logging in again with the new password shows the server
		// accepted the change.
		assertEquals(MainActivity.class.getName(), login("cashier2", "654321").getComponent().getClassName());
	}

	@Test
	public void aPasswordChangeIsRefusedForEmptyFieldsUnequalPasswordsAndAWrongCurrentOne() throws Exception {
		login("cashier2", "123456");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// Confirming with every field empty is checked only through the current password field's
		// hint.
		reset.findViewById(R.id.confirm_password_btn).performClick();
		assertEquals("请输入原密码", ((TextView) reset.findViewById(R.id.current_password_edit)).getHint().toString());
		// Unequal new passwords are refused at once, without idling the looper, so the mismatch
		// toast is read directly even though the current password is also wrong.
		type(reset, R.id.current_password_edit, "000000");
		type(reset, R.id.new_password_edit, "654321");
		type(reset, R.id.confirm_password_edit, "654320");
		reset.findViewById(R.id.confirm_password_btn).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.confirm_password_edit, "654321");
		reset.findViewById(R.id.confirm_password_btn).performClick();
		// Once the new passwords match, the wrong current password goes to the server and its
		// refusal arrives asynchronously; the old password still logs in afterwards.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MainActivity.class.getName(), login("cashier2", "123456").getComponent().getClassName());
	}

	@Test
	public void logoutFromSettingsIsForcedLocallyWhenTheServerFails() throws Exception {
		login("cashier2", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		openSection(pay, 3);
		pay.findViewById(R.id.settings_logout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", text(ask, R.id.activity_exit_content));
		// Stopping the server between the question and its confirmation makes the logout request
		// fail, which brings up a second dialog offering a local-only logout.
		server.stop();
		ask.findViewById(R.id.activity_exit_exit).performClick();
		Dialog force = waitForAlert(ask);
		assertEquals("服务器登出失败，是否强制退出本机登录？", text(force, R.id.activity_exit_content));
		// Until the forced logout is confirmed, the user row stays stored.
		assertEquals(1, users().size());
		force.findViewById(R.id.activity_exit_exit).performClick();
		started(pay, LoginActivity.class);
		assertTrue(users().isEmpty());
		// A forced logout clears the stored pay channels as well as the users.
		assertTrue(KApplication.getInstance().getDbHelper().getPayChannels().isEmpty());
		// nobody is logged in: another app's payment request gets the login screen
		Intent call = new Intent(CodePayActivity.ACTION_PAY).setClass(pay, CodePayActivity.class)
				.putExtra(CodePayActivity.EXTRA_AMOUNT, "9.90");
		// Only create() is run, because the screen must finish from onCreate; isFinishing and the
		// started LoginActivity prove it did.
		CodePayActivity asked = Robolectric.buildActivity(CodePayActivity.class, call).create().get();
		assertTrue(asked.isFinishing());
		started(asked, LoginActivity.class);
	}

	@Test
	public void theLoginScreenOffersANewerVersion() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The update check answers asynchronously, so the test waits for the alert that the seeded
		// server's newer version brings up.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertEquals("优化扫码收款，修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets the button's handler start the download intent before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.pay-portal.example/download/pospal-2.apk", download.getDataString());
	}

	/**
	 * Reads every user row afresh from the database, so assertions see what settings and logout
	 * persisted rather than the cached login user.
	 */
	private static List<User> users() {
		return KApplication.getInstance().getDbHelper().getAllUsers();
	}
}
