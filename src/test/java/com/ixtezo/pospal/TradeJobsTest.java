/*
 * Exercises the trade list (section 1 of the pay screen) and the trade detail screen against the
 * seeded gateway: paging and the order-number filter, opening a trade, refunds authorised by a
 * second operator, cancellation requests, the refund period, and what each state code shows.
 * Trades are looked up with findTrade, which sends the same paged query as the list through
 * AppActionImpl and waits on its callback. openDetail then starts the detail screen with that
 * trade in the charge extra. Refund tests fill the dialog with confirmRefund, wait for the
 * answering alert, and check the printed slip, the detail screen's result and the trade's new
 * state on the gateway.
 */
package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.TradeDetailActivity;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.util.JsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeJobsTest extends JobTestBase {

	@Test
	public void tradeListOpensTheDetailAndARowDoneWithLeaves() throws Exception {
		login("cashier1", "123456");
		ActivityController<CodePayActivity> screen = Robolectric.buildActivity(CodePayActivity.class).setup();
		CodePayActivity pay = screen.get();
		View section = openSection(pay, 1).getView();
		final ListView list = (ListView) section.findViewById(R.id.record_list);
		// today's trades of cashier1 only (cashier2's 880000000010 is not there)
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("交易流水", text(pay, R.id.toolbar_title));
		// Rows with the same time have no fixed order, so the row is found by its order number; 1
		// - at is the other of the two trade rows.
		int at = rowOf(list, "880000000001");
		View row = list.getAdapter().getView(at, null, list);
		assertEquals("已支付", text(row, R.id.channel));
		assertEquals("+38.50", text(row, R.id.amt));
		assertEquals("+128.00", text(list.getAdapter().getView(1 - at, null, list), R.id.amt));

		// The tap starts the detail screen for a result; the pay screen is paused as it would be
		// behind it.
		list.performItemClick(row, at, at);
		Intent opened = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(TradeDetailActivity.class.getName(), opened.getComponent().getClassName());
		screen.pause();
		TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, opened).setup().get();
		assertEquals("交易详情", text(detail, R.id.toolbar_title));
		assertEquals("880000000001", text(detail, R.id.tradedetail_order_id));
		assertEquals("已支付", text(detail, R.id.tradedetail_trade_status));
		assertEquals("HKD  38.50", text(detail, R.id.tradedetail_money));
		assertEquals("支付宝钱包", text(detail, R.id.tradedetail_bank_type));
		assertEquals("M1001", text(detail, R.id.tradedetail_busi_id));
		assertEquals("维港茶餐厅", text(detail, R.id.tradedetail_busi_name));
		assertEquals("2号桌", text(detail, R.id.tradedetail_memo));

		// the detail screen reports RESULT_OK when it is done with the trade: the row goes
		// (coming back keeps the list rather than loading today's trades again)
		shadowOf(pay).receiveResult(opened, Activity.RESULT_OK, null);
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("880000000002", text(list.getAdapter().getView(0, null, list), R.id.orderId));
	}

	/** The position of the trade's row (two trades of today may share the time: no fixed order). */
	static int rowOf(ListView list, String orderId) {
		// count - 1 leaves out the footer; a trade not in the list fails the test.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			if (orderId.equals(text(list.getAdapter().getView(i, null, list), R.id.orderId))) {
				return i;
			}
		}
		throw new AssertionError("no row " + orderId);
	}

	/** The trade as the trade list gets it from the gateway (the same paged query). */
	static ChargeInfo findTrade(String tradeNo, int daysBack) throws Exception {
		// found and failure are one-element holders the callback writes into; failure doubles as
		// the done flag, set to "" on success or to the message on failure, and waitUntil waits
		// until it is not null.
		final List<ChargeInfo> found = new ArrayList<>();
		final String[] failure = new String[1];
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		// daysBack days before now in milliseconds; the long constant keeps the product out of
		// int, which would overflow from 25 days on (2,160,000,000 ms).
		String begin = day.format(new java.util.Date(System.currentTimeMillis() - daysBack * 86400000L));
		String end = day.format(new java.util.Date());
		// Page 1 of up to 20 records, filtered by the trade number, as the list queries.
		new AppActionImpl(KApplication.getInstance()).sendQueryTradesRequest(KApplication.getInstance().getLoginUser(),
				begin, end, null, 1, 20, tradeNo, null, new ActionCallbackListener<List<ChargeInfo>>() {
					@Override
					public void onSuccess(List<ChargeInfo> data) {
						found.addAll(data);
						failure[0] = "";
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						failure[0] = message;
					}
				});
		waitUntil(() -> failure[0] != null);
		// Only the record whose ChangeDownCode is the trade number counts, since a filter by
		// number also returns the trade's refunds.
		for (ChargeInfo c : found) {
			if (tradeNo.equals(c.getChangeDownCode())) {
				return c;
			}
		}
		throw new AssertionError("no trade " + tradeNo + " " + failure[0]);
	}

	/** Opens the detail screen as a tap on the trade's row does. */
	static TradeDetailActivity openDetail(ChargeInfo charge) {
		Intent intent = new Intent(KApplication.getInstance(), TradeDetailActivity.class);
		intent.putExtra("charge", charge);
		return Robolectric.buildActivity(TradeDetailActivity.class, intent).setup().get();
	}

	/**
	 * Sets an EditText inside a dialog, in the same way type is used on a screen.
	 */
	static void type(Dialog dialog, int id, String value) {
		((EditText) dialog.findViewById(id)).setText(value);
	}

	/** Fills in the refund dialog and confirms it; returns the dialog that answers. */
	static Dialog confirmRefund(String amount, String account, String password) throws Exception {
		// The refund dialog is the latest one shown; its amount, authorising account and password
		// are filled in before confirming, and it is returned for waitForAlert.
		final Dialog refund = ShadowDialog.getLatestDialog();
		type(refund, R.id.dialog_tradedetail_content, amount);
		type(refund, R.id.dialog_tradedetail_name, account);
		type(refund, R.id.dialog_tradedetail_pass, password);
		click(refund.findViewById(R.id.dialog_tradedetail_button));
		return refund;
	}

	@Test
	public void refundAfterAuthorizationPrintsTheRefundAndCloses() throws Exception {
		// the manager's password holds the characters that join a form's fields
		serveSeed(seed -> seed.getAsJsonArray("operators").get(2).getAsJsonObject().addProperty("password", "88&88=8"));
		login("cashier2", "123456");
		bluetoothPrintingOn();
		connectPrinter();
		// cashier2 with Bluetooth printing on and a printer connected, so the slip goes to the
		// print service.
		TradeDetailActivity detail = openDetail(findTrade("880000000010", 0));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		// The dialog offers the whole trade amount, 66.00, as nothing has been refunded yet.
		assertEquals("66.00", text(ShadowDialog.getLatestDialog(), R.id.dialog_tradedetail_content));

		// 20.5 is refunded and printed with two decimals as 20.50.
		Dialog alert = waitForAlert(confirmRefund("20.5", "manager1", "88&88=8"));
		assertEquals("撤销/退款成功", text(alert, R.id.dialog_confirm_trade_content));
		String slip = printedText();
		assertTrue(slip, slip.contains("交易类型：退款"));
		assertTrue(slip, slip.contains("HKD 20.50"));
		assertTrue(slip, slip.contains("880000000010"));
		// Confirming the alert closes the detail screen with RESULT_OK, which the list reads as
		// done with the row.
		click(alert.findViewById(R.id.dialog_confirm_apply));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// the gateway keeps the trade as partly refunded, 20.50 of 66.00
		assertEquals("4", findTrade("880000000010", 0).getSTATE());
	}

	@Test
	public void refundOnTheLandiTerminalPrintsTheClientAndMerchantStubs() throws Exception {
		login("cashier1", "123456");
		// cashier1's trade of 38.50 from today; 10 of it is refunded.
		TradeDetailActivity detail = openDetail(findTrade("880000000001", 0));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		Dialog alert = waitForAlert(confirmRefund("10", "manager1", "888888"));
		assertEquals("撤销/退款成功", text(alert, R.id.dialog_confirm_trade_content));
		String client = printedText();
		assertTrue(client, client.startsWith("--- Landi printer slip ---\n收银台 客户存根\n"));
		assertTrue(client, client.contains("交易类型：退款\n"));
		assertTrue(client, client.contains("退款金额：\n      HKD 10.00\n"));
		assertTrue(client, client.contains("原订单号：\n880000000001\n"));
		// the merchant's stub follows on its own five seconds later
		waitUntil(() -> printedText().contains("收银台 商户存根"));
		// The text after the customer stub holds the merchant stub with the same amount.
		assertTrue(printedText().substring(client.length()).contains("HKD 10.00"));
		click(alert.findViewById(R.id.dialog_confirm_apply));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void cancellationIsRequestedWhereTheMerchantMayNotRefundOnTheSpot() throws Exception {
		login("cashier3", "123456");
		// For this account the refund button shows a prompt to request a cancellation instead of
		// the refund dialog.
		TradeDetailActivity detail = openDetail(findTrade("880000000013", 0));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.cancellation_tips), text(prompt, R.id.dialog_prompt_content));
		// The prompt's exit button sends the cancellation request.
		click(prompt.findViewById(R.id.dialog_prompt_exit));

		Dialog alert = waitForAlert(prompt);
		assertEquals("撤销申请已提交", text(alert, R.id.dialog_confirm_trade_content));
		click(alert.findViewById(R.id.dialog_confirm_apply));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());
		// State 3 is a pending cancellation, and nothing was printed.
		assertEquals("3", findTrade("880000000013", 0).getSTATE());
		assertEquals("", printedText());
	}

	@Test
	public void refundIsRefusedPastTheRefundPeriod() throws Exception {
		login("cashier2", "123456");
		// A trade from 21 days back, past the refund period; findTrade must search 21 days back to
		// reach it.
		TradeDetailActivity detail = openDetail(findTrade("880000000012", 21));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		// The refusal is a toast, the button is hidden, no dialog is left showing and the trade
		// stays at state 1.
		assertEquals("撤销/退款失败:已超过可退款期限", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.tradedetail_refund_btn).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", findTrade("880000000012", 21).getSTATE());
	}

	@Test
	public void tradeListPagesWithTheFooterAndFiltersByOrderNumber() throws Exception {
		login("cashier1", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		Fragment trades = openSection(pay, 1);
		final ListView list = (ListView) trades.getView().findViewById(R.id.record_list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// the begin date picked 12 days back: cashier1 has 9 trades since, 5 to a page
		pickDate(trades.getView().findViewById(R.id.flow_date), 12);
		// Five trades and the footer make the first page.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		View footer = list.getAdapter().getView(5, null, list);
		assertEquals("上拉加载更多", text(footer, R.id.load_more_data_content));
		// scrolled to the end: the footer is the last row seen when the list comes to rest
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 1 plus 5 visible puts the last visible index at 5, the footer of the 6
		// items.
		scroll.onScroll(list, 1, 5, 6);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The other four trades arrive: 9 trades plus the footer, with the last trade at index 8.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		assertEquals("没有更多数据了", text(footer, R.id.load_more_data_content));
		assertEquals("880000000009", text(list.getAdapter().getView(8, null, list), R.id.orderId));

		// the order number filter also finds the trade's refunds, shown with a minus
		((EditText) trades.getView().findViewById(R.id.verification_number_id)).setText("880000000004");
		click(trades.getView().findViewById(R.id.flow_order_search));
		// Two records and the footer: the refund, 880000000005 shown negative, comes before the
		// part-refunded trade.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		View refund = list.getAdapter().getView(0, null, list);
		View paid = list.getAdapter().getView(1, null, list);
		assertEquals("880000000005", text(refund, R.id.orderId));
		assertEquals("退款成功", text(refund, R.id.channel));
		assertEquals("-50.00", text(refund, R.id.amt));
		assertEquals("部分退款", text(paid, R.id.channel));
		assertEquals("+250.00", text(paid, R.id.amt));

		// a list of one trade sent as the trade itself
		List<ChargeInfo> one = JsonHelper.getQueryTradesResponse(
				"{\"data\":{\"list\":{\"AMT\":\"6600\",\"CHARGE_CODE\":\"880000000010\"}}}");
		// A list sent as a single object becomes a one-element list, with AMT read into total_fee.
		assertEquals("6600", one.get(0).getTotal_fee());
	}

	@Test
	public void partRefundedTradeShowsWhatWasRefundedAndRefundsAreBounded() throws Exception {
		login("cashier1", "123456");
		// Trade 880000000004 is from yesterday, so findTrade looks one day back.
		final TradeDetailActivity detail = openDetail(findTrade("880000000004", 1));
		assertEquals("部分退款", text(detail, R.id.tradedetail_trade_status));
		// the refunds of the trade (state 11 statistics) are added up
		waitUntil(() -> "HKD  50.00".equals(text(detail, R.id.tradedetail_refund_money)));
		View refundButton = detail.findViewById(R.id.tradedetail_refund_btn);
		click(refundButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog offers what is left: 250.00 - 50.00 = 200.00.
		assertEquals("200.00", text(dialog, R.id.dialog_tradedetail_content));

		// amounts refused before anything is sent: none, more than the trade, not a number
		confirmRefund("0", "manager1", "888888");
		assertEquals("退款金额须大于0且不超过交易金额", ShadowToast.getTextOfLatestToast());
		// 250.01 is 0.01 over the trade's 250.00.
		confirmRefund("250.01", "manager1", "888888");
		assertEquals("退款金额须大于0且不超过交易金额", ShadowToast.getTextOfLatestToast());
		// A letter o in place of a zero fails the number format.
		confirmRefund("2o.00", "manager1", "888888");
		assertEquals("退款金额格式不正确", ShadowToast.getTextOfLatestToast());
		// An empty account is refused before any password check.
		confirmRefund("20.00", "", "888888");
		assertEquals("请输入授权账号和密码", ShadowToast.getTextOfLatestToast());
		// None of these sends a request or closes the dialog.
		assertTrue(dialog.isShowing());

		// the second operator's password is checked by the portal
		confirmRefund("20.00", "manager1", "123456");
		waitUntil(() -> "授权账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the refund dialog as the latest, so no answering alert was
		// opened.
		assertEquals(dialog, ShadowDialog.getLatestDialog());

		// within the trade's amount but more than is left (200.00): the gateway refuses it
		click(refundButton);
		// 200.01 passes the check against 250.00 but is over the 200.00 left.
		Dialog alert = waitForAlert(confirmRefund("200.01", "manager1", "888888"));
		assertEquals("撤销/退款失败:退款金额超过可退金额", text(alert, R.id.dialog_confirm_trade_content));
		click(alert.findViewById(R.id.dialog_confirm_apply));
		// A refused refund leaves the detail screen open and the trade at state 4.
		assertFalse(detail.isFinishing());
		assertEquals("4", findTrade("880000000004", 1).getSTATE());
	}

	/**
	 * A trade of 10.00 (total_fee 1000 in cents) begun at the given time, with fixed numbers;
	 * ChargeOldCode is the trade a refund record points to.
	 */
	private static ChargeInfo charge(String state, Date begin) {
		ChargeInfo c = new ChargeInfo();
		c.setSTATE(state);
		c.setTotal_fee("1000");
		c.setFEE_TYPE("HKD");
		c.setPAYMENT_TERM("2");
		c.setChangeDownCode("880000000099");
		c.setChargeCode("170000000000199");
		c.setChargeOldCode("880000000098");
		c.setBEGIN_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(begin));
		return c;
	}

	@Test
	public void eachStateCodeShowsItsStateAndWhatCanBeDone() throws Exception {
		login("cashier2", "123456");
		String[][] cases = {
				// state, shown, refund button, refunded amount, paid amount
				{ "0", "待支付", "no", "no", "yes" },
				{ "1", "已支付", "yes", "no", "yes" },
				{ "2", "已撤销", "no", "no", "yes" },
				{ "3", "撤销申请中", "no", "no", "yes" },
				{ "4", "部分退款", "yes", "yes", "yes" },
				{ "5", "已退款", "no", "yes", "yes" },
				{ "11", "退款成功", "no", "yes", "no" },
				{ "7", "未知", "no", "no", "yes" } };
		for (String[] c : cases) {
			// Each state opens a fresh detail screen; the state is the message of every assertion,
			// so a failure names its case.
			TradeDetailActivity detail = openDetail(charge(c[0], new Date()));
			String state = "state " + c[0];
			assertEquals(state, c[1], text(detail, R.id.tradedetail_trade_status));
			// In the table, only states 1 and 4 show the refund button.
			assertEquals(state, c[2], shown(detail, R.id.tradedetail_refund_btn));
			assertEquals(state, c[3], shown(detail, R.id.tradedetail_refund_layout));
			assertEquals(state, c[4], shown(detail, R.id.tradedetail_money_layout));
			// Bluetooth printing is off on this terminal (teType 1): no print button
			assertEquals(state, "no", shown(detail, R.id.detail_print_receipt));
		}
		// a refund record names the trade it refunds
		TradeDetailActivity refund = openDetail(charge("11", new Date()));
		assertEquals("880000000098", text(refund, R.id.tradedetail_order_id_old));
		// A refund record's refunded amount is its own 10.00.
		assertEquals("HKD  10.00", text(refund, R.id.tradedetail_refund_money));
	}

	private static String shown(Activity screen, int id) {
		// VISIBLE gives yes; INVISIBLE and GONE both give no.
		return screen.findViewById(id).getVisibility() == View.VISIBLE ? "yes" : "no";
	}

	@Test
	public void refundPeriodCountsWholeDays() throws Exception {
		login("cashier2", "123456");
		long day = 86400000L;
		// M1001 allows 7 days: 6 days 23 hours 58 minutes is still within them
		TradeDetailActivity inTime = openDetail(charge("1", new Date(System.currentTimeMillis() - 7 * day + 120000)));
		click(inTime.findViewById(R.id.tradedetail_refund_btn));
		// The refund dialog opens and no toast was shown, so the period check let it through.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
