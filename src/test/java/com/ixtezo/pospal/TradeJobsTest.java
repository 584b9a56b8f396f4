package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.TradeDetailActivity;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TradeJobsTest extends JobTestBase {

	/** Opens the payment screen's drawer section (0 pay, 1 trades, 2 statistics, 3 settings). */
	static Fragment openSection(CodePayActivity pay, int position) {
		ListView drawer = (ListView) pay.getSupportFragmentManager()
				.findFragmentById(R.id.code_pay_navigation_drawer).getView();
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return pay.getSupportFragmentManager().findFragmentByTag("pay_" + (position + 1));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void tradeListOpensTheDetailAndARowDoneWithLeaves() throws Exception {
		login("cashier1", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		View section = openSection(pay, 1).getView();
		final ListView list = (ListView) section.findViewById(R.id.record_list);
		// today's trades of cashier1 only (cashier2's 880000000010 is not there), newest first
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("交易流水", text(pay, R.id.toolbar_title));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("880000000002", text(row, R.id.orderId));
		assertEquals("已支付", text(row, R.id.channel));
		assertEquals("+128.00", text(row, R.id.amt));
		assertEquals("880000000001", text(list.getAdapter().getView(1, null, list), R.id.orderId));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent opened = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(TradeDetailActivity.class.getName(), opened.getComponent().getClassName());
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
		shadowOf(pay).receiveResult(opened, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("880000000002", text(list.getAdapter().getView(0, null, list), R.id.orderId));
	}

	/** The trade as the trade list gets it from the gateway (the same paged query). */
	static ChargeInfo findTrade(String tradeNo, int daysBack) throws Exception {
		final List<ChargeInfo> found = new ArrayList<>();
		final String[] failure = new String[1];
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String begin = day.format(new java.util.Date(System.currentTimeMillis() - daysBack * 86400000L));
		String end = day.format(new java.util.Date());
		new AppActionImpl(KApplication.getInstance()).sendQueryTradesRequest(KApplication.getInstance().getUser_2(),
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

	static void bluetoothPrintingOn() {
		User user = KApplication.getInstance().getUser_2();
		user.setBluetooth(CommonConstant.BLUETOOTH_PRINT_OPEN);
		KApplication.getInstance().getDbHelper().updateUserSettings(user);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void type(Dialog dialog, int id, String value) {
		((EditText) dialog.findViewById(id)).setText(value);
	}

	/** Fills in the refund dialog and confirms it; returns the dialog that answers. */
	static Dialog confirmRefund(String amount, String account, String password) throws Exception {
		final Dialog refund = ShadowDialog.getLatestDialog();
		type(refund, R.id.dialog_tradedetail_content, amount);
		type(refund, R.id.dialog_tradedetail_name, account);
		type(refund, R.id.dialog_tradedetail_pass, password);
		click(refund.findViewById(R.id.dialog_tradedetail_button));
		return refund;
	}

	static Dialog waitForAlert(final Dialog before) throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void refundAfterAuthorizationPrintsTheRefundAndCloses() throws Exception {
		login("cashier2", "123456");
		bluetoothPrintingOn();
		connectPrinter();
		TradeDetailActivity detail = openDetail(findTrade("880000000010", 0));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		assertEquals("66.00", text(ShadowDialog.getLatestDialog(), R.id.dialog_tradedetail_content));

		Dialog alert = waitForAlert(confirmRefund("20.5", "manager1", "888888"));
		assertEquals("撤销/退款成功", text(alert, R.id.dialog_confirm_trade_content));
		String slip = printedText();
		assertTrue(slip, slip.contains("交易类型：退款"));
		assertTrue(slip, slip.contains("HKD 20.50"));
		assertTrue(slip, slip.contains("880000000010"));
		click(alert.findViewById(R.id.dialog_confirm_apply));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// the gateway keeps the trade as partly refunded, 20.50 of 66.00
		assertEquals("4", findTrade("880000000010", 0).getSTATE());
	}

	@Test
	public void cancellationIsRequestedWhereTheMerchantMayNotRefundOnTheSpot() throws Exception {
		login("cashier3", "123456");
		TradeDetailActivity detail = openDetail(findTrade("880000000013", 0));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.cancellation_tips), text(prompt, R.id.dialog_prompt_content));
		click(prompt.findViewById(R.id.dialog_prompt_exit));

		Dialog alert = waitForAlert(prompt);
		assertEquals("撤销申请已提交", text(alert, R.id.dialog_confirm_trade_content));
		click(alert.findViewById(R.id.dialog_confirm_apply));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());
		assertEquals("3", findTrade("880000000013", 0).getSTATE());
		assertEquals("", printedText());
	}

	@Test
	public void refundIsRefusedPastTheRefundPeriod() throws Exception {
		login("cashier2", "123456");
		TradeDetailActivity detail = openDetail(findTrade("880000000012", 21));
		click(detail.findViewById(R.id.tradedetail_refund_btn));
		assertEquals("撤销/退款失败:已超过可退款期限", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.tradedetail_refund_btn).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("1", findTrade("880000000012", 21).getSTATE());
	}
}
