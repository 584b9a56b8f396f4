/*
 * Drives whole payments through the pay screen under Robolectric: keypad entry, scanning a
 * customer's code, showing a QR code for the customer to open, a payment asked for by another
 * app's intent, the merchant's per-payment limit, a channel the gateway refuses, and which printer
 * a receipt goes to. Every test logs in a cashier account first. Where one screen starts another,
 * the test builds the next activity from the intent that was actually started. Results are checked
 * through view texts, toasts, result intents, the text the printers produced, and queries to the
 * local gateway server. The helpers at the end press keypad keys by tag, tap and drain the main
 * looper, decode QR bitmaps with ZXing, and GET from the test server.
 */
package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.NotesPageActivity;
import com.ixtezo.pospal.activity.PayResultActivity;
import com.ixtezo.pospal.activity.ShowCodeActivity;
import com.ixtezo.pospal.activity.TicketTitleActivity;
import com.ixtezo.pospal.model.ChargeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PayJobsTest extends JobTestBase {

	@Test
	public void payByScanOnALandiTerminal() throws Exception {
		// login returns the intent the main screen is built from; started(...) below likewise
		// hands over the intent the earlier screen launched, so each screen opens as the app
		// opened it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("cashier1", "123456")).setup().get();
		click(main.findViewById(R.id.main_pay_btn));
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class, started(main, CodePayActivity.class))
				.setup().get();
		// the cashier sets up the till: scanning, and the receipt's title
		openSection(pay, 3);
		// Section 3 is the settings page; section 0, opened again further down, is the keypad.
		tap(pay.findViewById(R.id.settings_pay_way_scan));
		tap(pay.findViewById(R.id.settings_ticket_title));
		TicketTitleActivity title = Robolectric.buildActivity(TicketTitleActivity.class,
				started(pay, TicketTitleActivity.class)).setup().get();
		type(title, R.id.title_edit, "维港茶餐厅中环店");
		tap(title.findViewById(R.id.confirm_title_btn));
		// The title saved here is the one checked at the head of both receipt copies at the end.
		assertEquals("小票抬头修改成功", ShadowToast.getTextOfLatestToast());

		openSection(pay, 0);
		// The keys 1, 2, '.', 5 enter 12.5, which the result screen shows with two decimals as
		// 12.50.
		keys(pay, "1", "2", ".", "5");
		tap(pay.findViewById(R.id.note_title));
		// The notes screen is started for a result: peek reads its intent without taking it off
		// the queue, and the getNext call further down takes it off when the result is handed
		// back.
		NotesPageActivity notes = Robolectric.buildActivity(NotesPageActivity.class,
				shadowOf(pay).peekNextStartedActivityForResult().intent).setup().get();
		// The spaces around the note are typed on purpose: the note shown afterwards is trimmed.
		type(notes, R.id.note_edit, " 3号桌 ");
		// Saving through the menu sets the notes screen's result, which receiveResult then
		// delivers to the pay screen as the system would.
		shadowOf(notes).clickMenuItem(R.id.action_save);
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
				shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
		assertEquals("3号桌", text(pay, R.id.note_text));
		tap(pay.findViewById(R.id.receive_btn));
		// The channel is worked out from the scanned code; the printed slip below names the
		// channel that was charged.
		scan(pay, "281234567890123456");

		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class,
				started(pay, PayResultActivity.class)).setup().get();
		assertEquals("12.50", text(result, R.id.pay_sucess_money));
		assertEquals("HKD", text(result, R.id.renminbi));
		// the customer's copy at once, the merchant's five seconds later
		waitUntil(() -> printedText().contains("商户存根"));
		String printed = printedText();
		// The customer copy must come first: its header must be found and lie before the merchant
		// header; the whole printed text is the failure message.
		int customerCopy = printed.indexOf("--- Landi printer slip ---\n维港茶餐厅中环店 客户存根\n");
		assertTrue(printed, customerCopy >= 0 && customerCopy < printed.indexOf("维港茶餐厅中环店 商户存根\n"));
		assertTrue(printed, printed.contains("交易渠道：支付宝钱包\n"));
		assertTrue(printed, printed.contains("HKD 12.50\n"));
		assertTrue(printed, printed.contains("备注：3号桌"));
	}

	@Test
	public void payByShowingACodeOnTheBluetoothPrinter() throws Exception {
		login("cashier2", "123456");
		connectPrinter();
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		keys(pay, "8", "8");
		tap(pay.findViewById(R.id.receive_btn));
		// Without scan mode, receive opens a dialog whose grid lists the merchant's channels;
		// three are expected for this account.
		GridView channels = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.applytype_gv);
		assertEquals(3, channels.getAdapter().getCount());
		// Position 1 is the second channel; performItemClick gets that view, position 1 and id 1,
		// as a real tap on it would.
		View wechat = channels.getAdapter().getView(1, null, channels);
		assertEquals("微信支付", text(wechat, R.id.textView_ItemText));
		channels.performItemClick(wechat, 1, 1);

		ActivityController<ShowCodeActivity> screen = Robolectric.buildActivity(ShowCodeActivity.class,
				started(pay, ShowCodeActivity.class)).setup();
		ShowCodeActivity show = screen.get();
		assertEquals("请使用微信支付扫一扫支付", text(show, R.id.pay_text));
		// an answer to a poll that comes in after the screen is left starts no new polling
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 15000;
		// Spins until work is posted to the main looper, here the answer to a poll arriving from
		// the background, giving up after 15 seconds.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The screen is paused before that posted answer runs; idle then runs it while paused, and
		// a null executor field shows no new polling was started.
		screen.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ReflectionHelpers.getField(show, "scheduledExecutorService"));
		screen.resume();
		// the customer's phone reads the code on the screen and opens it
		String url = readCode(((BitmapDrawable) ((ImageView) show.findViewById(R.id.pay_code)).getDrawable()).getBitmap());
		HttpURLConnection customer = (HttpURLConnection) new URL(url).openConnection();
		// The test server must accept the payment with 200.
		assertEquals(200, customer.getResponseCode());
		customer.disconnect();

		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class,
				started(show, PayResultActivity.class)).setup().get();
		// The code screen finishes itself once the payment is seen, handing over to the result
		// screen.
		assertTrue(show.isFinishing());
		assertEquals("88.00", text(result, R.id.pay_sucess_money));
		waitUntil(() -> printedText().contains("HKD 88.00"));
		// No title was set for this account, so the receipt header carries the plain till title.
		assertTrue(printedText().contains("--- GpPrintService receipt ---\n收银台 商户存根\n"));
		assertTrue(printedText().contains("交易渠道：微信支付\n"));
	}

	@Test
	public void paymentAskedForByAnotherApp() throws Exception {
		login("cashier2", "123456");
		// Another app asks for a payment with ACTION_PAY, an amount and its own order number; the
		// amount appears on the keypad as given.
		Intent call = new Intent(CodePayActivity.ACTION_PAY)
				.setClass(RuntimeEnvironment.getApplication(), CodePayActivity.class)
				.putExtra(CodePayActivity.EXTRA_AMOUNT, "12.00")
				.putExtra(CodePayActivity.EXTRA_ORDER_NO, "SHOP-20260001");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class, call).setup().get();
		assertEquals("12.00", text(pay, R.id.receive_mone_input));
		// a bank card's code
		scan(pay, "6212345678901234567");

		// The screen answers the caller by finishing with RESULT_OK and the trade in extras:
		// success, channel, amt and transId.
		waitUntil(() -> pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Intent answer = shadowOf(pay).getResultIntent();
		assertEquals("true", answer.getStringExtra("success"));
		assertEquals("招商银行", answer.getStringExtra("channel"));
		assertEquals("12.00", answer.getStringExtra("amt"));
		// the gateway keeps the payment under the caller's order number
		JSONObject trade = new JSONObject(get("/openGateway/openService/query/SHOP-20260001/M1001"))
				.getJSONObject("data");
		// total_fee is in cents: 12.00 is stored as 1200.
		assertEquals("1200", trade.getString("total_fee"));
		assertEquals(trade.getString("channel_trade_no"), answer.getStringExtra("transId"));

		// Drains every activity the first screen started, so the null check on the new screen is
		// not answered by those earlier starts.
		while (shadowOf(pay).getNextStartedActivity() != null) {
		}
		// A plain launch afterwards starts at 0 and starts nothing, so the caller's request is not
		// carried over.
		CodePayActivity later = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		assertEquals("0", text(later, R.id.receive_mone_input));
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void keypadAmountRulesAndTheMerchantsLimit() throws Exception {
		login("cashier1", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		View payButton = pay.findViewById(R.id.receive_btn);
		// At amount 0 the receive button is disabled.
		assertFalse(payButton.isEnabled());
		// A leading 0 is replaced: 0 then 7 gives 7.
		keys(pay, "0", "7");
		assertAmount(pay, "7", true);
		// A second '.' is ignored, and an amount ending in '.' cannot be paid.
		keys(pay, ".", ".");
		assertAmount(pay, "7.", false);
		// Only two decimals are kept: after 7. the keys 5, 5, 9 end as 7.59, never a three-decimal
		// amount.
		keys(pay, "5", "5", "9");
		assertAmount(pay, "7.59", true);
		// Each rollback drops one character: 7.59, 7.5, 7., 7.
		keys(pay, "rollback", "rollback", "rollback");
		assertAmount(pay, "7", true);
		// Dropping the last digit leaves 0, not an empty field, and 0 cannot be paid.
		keys(pay, "rollback");
		assertAmount(pay, "0", false);
		// '.' on 0 keeps the zero, giving 0.05, which is payable.
		keys(pay, ".", "0", "5");
		assertAmount(pay, "0.05", true);
		keys(pay, "clear");
		assertAmount(pay, "0", false);
		// M1001 takes at most 20000 in one payment
		keys(pay, "2", "0", "0", "0", "0");
		assertAmount(pay, "20000", true);
		// A key that would take the amount past the limit, to 200001, is refused with a toast and
		// the amount stays.
		keys(pay, "1");
		assertAmount(pay, "20000", true);
		assertEquals("单笔收款金额不能超过 20000 元！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedPaymentCodeShowsTheGatewaysMessage() throws Exception {
		login("cashier3", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		openSection(pay, 3);
		tap(pay.findViewById(R.id.settings_pay_way_scan));
		// Back on the keypad in scan mode, receive starts the scanner for a result.
		openSection(pay, 0);
		keys(pay, "9");
		// a bank card code where M1002 has no bank channel
		tap(pay.findViewById(R.id.receive_btn));
		ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
		// The scanner's answer is given as RESULT_OK with the code in the codedContent extra.
		shadowOf(pay).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("codedContent", "6212345678901234567"));
		waitUntil(() -> "商户未开通该支付渠道".equals(ShadowToast.getTextOfLatestToast()));
		// Every activity started is checked, and none may be the result screen.
		for (Intent i; (i = shadowOf(pay).getNextStartedActivity()) != null;) {
			assertFalse(PayResultActivity.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	@Test
	public void receiptsGoToTheBluetoothPrinterOnlyOffTheLandiTerminal() throws Exception {
		login("cashier2", "123456");
		// no Bluetooth printer connected: the print service answers without a binder
		Robolectric.buildActivity(PayResultActivity.class, paidIntent()).setup();
		assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());
		// Exactly one binding to the print service was made; the second account's printing below
		// must add none.
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		assertEquals(1, bound);
		// The trade number appears in no printed text.
		assertFalse(printedText().contains("880000000999"));

		login("cashier1", "123456");
		// The same paid trade under cashier1 prints on the terminal's own printer: the customer
		// stub at once, the merchant stub later.
		Robolectric.buildActivity(PayResultActivity.class, paidIntent()).setup();
		assertTrue(printedText().contains("--- Landi printer slip ---\n收银台 客户存根\n"));
		waitUntil(() -> printedText().contains("--- Landi printer slip ---\n收银台 商户存根\n"));
		assertEquals("PRINT SUCCESS END ", ShadowToast.getTextOfLatestToast());
		assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertFalse(printedText().contains("GpPrintService"));
	}

	/** What the pay screen hands PayResultActivity after a paid Alipay trade of 30.00. */
	private static Intent paidIntent() {
		ChargeInfo paid = new ChargeInfo();
		// Fees are in cents: 3000 is 30.00.
		paid.setTotal_fee("3000");
		paid.setFEE_TYPE("HKD");
		paid.setPAYMENT_TERM("1");
		paid.setSTATE("1");
		paid.setChangeDownCode("880000000999");
		return new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).putExtra("chargeInfo", paid);
	}

	/**
	 * Checks the amount text and whether receive is enabled; the amount doubles as the failure
	 * message of the enabled check.
	 */
	private static void assertAmount(CodePayActivity pay, String amount, boolean payable) {
		assertEquals(amount, text(pay, R.id.receive_mone_input));
		assertEquals(amount, payable, pay.findViewById(R.id.receive_btn).isEnabled());
	}

	/**
	 * Presses keypad keys found by tag (digits, '.', 'rollback', 'clear') inside the keypad grid;
	 * the main looper is not idled between keys.
	 */
	private static void keys(CodePayActivity pay, String... tags) {
		for (String tag : tags) {
			pay.findViewById(R.id.code_pay_grid).findViewWithTag(tag).performClick();
		}
	}

	/**
	 * Clicks, then runs all work posted to the main looper, so whatever the click queues has
	 * happened before the next assertion.
	 */
	private static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Decodes a QR code from the bitmap: its ARGB pixels go into a ZXing luminance source, are
	 * binarised and read; decode throws if no code is found.
	 */
	private static String readCode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/**
	 * GETs a path from the local test server and returns the body as UTF-8 text; a non-2xx answer
	 * makes getInputStream throw.
	 */
	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
