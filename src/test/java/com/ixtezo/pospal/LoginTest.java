/*
 * Tests the login screen. A successful login stores the user and the pay channels and opens
 * MainActivity. Empty fields are refused locally with toasts, and a wrong password shows the
 * server's message while the screen stays open.
 */
package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbConstants.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends JobTestBase {

	@Test
	public void loginStoresTheUserAndOpensHome() throws Exception {
		Intent next = login("cashier1", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		User stored = KApplication.getInstance().getDbHelper().getAllUsers().get(0);
		assertEquals("cashier1", stored.getLoginName());
		// Login also stores the pay channels, three for this account in the seed.
		assertEquals(3, KApplication.getInstance().getDbHelper().getPayChannels().size());
		// every column the user table declares is there
		KApplication.getInstance().getDbHelper().getReadableDatabase().query(Users.TABLE_NAME,
				new String[] { Users.BUSI_ID, Users.PROFIT, Users.initiative }, null, null, null, null, null).close();
	}

	@Test
	public void emptyFieldsGiveAToastAndSendNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("1.0", text(login, R.id.version_name_tv));
		// The account check comes before the password check, so each click here meets exactly one
		// missing field.
		click(login.findViewById(R.id.login_btn));
		assertEquals(login.getString(R.string.please_enter_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_input, "cashier1");
		click(login.findViewById(R.id.login_btn));
		assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
		// The sleep and the idle give any request that was sent time to answer, so a screen that
		// is still open with no started activity shows none went out.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account_input, "cashier1");
		type(login, R.id.password_input, "wrong");
		click(login.findViewById(R.id.login_btn));
		// The toast only comes after the server answers, so the looper is idled until one shows.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
