package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.pospal.activity.OrderConfirmActivity;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.activity.VerifyDetailActivity;
import com.ixtezo.pospal.activity.VerifyRecordActivity;
import com.ixtezo.pospal.activity.VerifyResultActivity;
import com.ixtezo.pospal.model.VerifyOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * Tour vouchers: verify one (scan, look up, confirm, slip), a voucher used twice, the
 * verification records, and a record's detail with its slip.
 */
public class VoucherJobsTest extends JobTestBase {

	@Test
	public void scannedVoucherIsConfirmedAndItsSlipPrinted() throws Exception {
		VerifyActivity verify = openVerify();
		click(verify.findViewById(R.id.verify_scan_btn));
		assertEquals(6001, scan(verify, "300100200301").requestCode);

		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class,
				started(verify, OrderConfirmActivity.class)).setup().get();
		assertEquals("太平山顶缆车往返票", text(confirm, R.id.order_name_text));
		assertEquals("176.00", text(confirm, R.id.order_amount_text));
		assertEquals("2", text(confirm, R.id.order_count_text));
		assertEquals("凭券码入场", text(confirm, R.id.order_desc_text));
		click(confirm.findViewById(R.id.order_confirm));

		Intent result = started(confirm, VerifyResultActivity.class);
		assertTrue(confirm.isFinishing());
		VerifyResultActivity done = Robolectric.buildActivity(VerifyResultActivity.class, result).setup().get();
		assertEquals("太平山顶缆车往返票", text(done, R.id.order_name_text));
		String slip = printedText();
		assertTrue(slip, slip.startsWith("--- Landi printer slip ---\n维港茶餐厅\n"));
		assertTrue(slip, slip.contains("太平山顶缆车往返票\n\nCode: 300100200301\nDate: "
				+ DateFormat.format("yyyy-MM-dd ", new Date())));
		assertTrue(slip, slip.contains("Serial No: TO202600001\nQuantity: 2\nPrice: 176.00\n"));
	}

	@Test
	public void usedAndUnknownVouchersAreRefusedWithTheirMessages() throws Exception {
		VerifyActivity verify = openVerify();
		Intent confirmIntent = scanned(verify, "300100200302");
		// Two confirm screens for one voucher: only the first use goes through.
		OrderConfirmActivity first = Robolectric.buildActivity(OrderConfirmActivity.class, confirmIntent).setup().get();
		OrderConfirmActivity second = Robolectric.buildActivity(OrderConfirmActivity.class, confirmIntent).setup().get();
		click(first.findViewById(R.id.order_confirm));
		waitUntil(() -> first.isFinishing());
		click(second.findViewById(R.id.order_confirm));
		assertEquals("券码已使用", nextToast());
		assertFalse(second.isFinishing());

		scanned(verify, "300100200302");
		assertEquals("券码已使用", nextToast());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void recordsArePagedAndFilteredByDaysAndCode() throws Exception {
		VerifyRecordActivity records = openRecords();
		ListView list = (ListView) records.findViewById(R.id.record_list);
		TextView footer = (TextView) list.findViewById(R.id.load_more_data_content);
		waitUntil(() -> rows(list) == 5);
		assertEquals("上拉加载更多", footer.getText().toString());

		swipeUp(list);
		waitUntil(() -> rows(list) == 6);
		assertEquals("没有更多数据了", footer.getText().toString());
		// Today's six: the second page brought the one the first did not hold.
		assertEquals(new HashSet<String>(Arrays.asList("300100200307", "300100200308", "300100200309",
				"300100200310", "300100200311", "300100200312")), new HashSet<String>(codes(list)));

		// From yesterday on, yesterday's voucher comes in as well; the code narrows it to that one.
		pickDate(records.findViewById(R.id.flow_date), 1);
		waitUntil(() -> "上拉加载更多".equals(footer.getText().toString()));
		assertEquals(5, rows(list));
		type(records, R.id.verification_number_id, "300100200304");
		click(records.findViewById(R.id.flow_order_search));
		waitUntil(() -> rows(list) == 1);
		assertEquals(Arrays.asList("300100200304"), codes(list));
		assertEquals("没有更多数据了", footer.getText().toString());
	}

	@Test
	public void aRecordShowsItsDetailAndPrintsItsSlip() throws Exception {
		VerifyRecordActivity records = openRecords();
		ListView list = (ListView) records.findViewById(R.id.record_list);
		waitUntil(() -> rows(list) == 5);
		type(records, R.id.verification_number_id, "300100200311");
		click(records.findViewById(R.id.flow_order_search));
		waitUntil(() -> rows(list) == 1);
		shadowOf(list).performItemClick(0);
		VerifyDetailActivity detail = Robolectric.buildActivity(VerifyDetailActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("TO202600011", text(detail, R.id.verifySerial));
		assertEquals("300100200311", text(detail, R.id.verifyCode));
		assertEquals("M1001", text(detail, R.id.busi_id));
		assertEquals("维港茶餐厅", text(detail, R.id.busi_name));
		assertEquals("叮叮车观光游", text(detail, R.id.goodsName));
		assertEquals("3", text(detail, R.id.goodsCount));
		assertEquals("150.00", text(detail, R.id.amount));
		assertTrue(text(detail, R.id.verifyDate).startsWith(DateFormat.format("yyyy-MM-dd ", new Date()).toString()));

		click(detail.findViewById(R.id.pay_print_receipt));
		String slip = printedText();
		assertTrue(slip, slip.contains("叮叮车观光游\n\nCode: 300100200311\nDate: " + text(detail, R.id.verifyDate)
				+ "\nSerial No: TO202600011\nQuantity: 3\nPrice: 150.00\n"));
	}

	/** Logs in as the Landi cashier and opens the voucher screen from home. */
	private VerifyActivity openVerify() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("cashier1", "123456")).setup().get();
		click(main.findViewById(R.id.main_verify_btn));
		return Robolectric.buildActivity(VerifyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Opens the records through the voucher screen's drawer, item 2. */
	private VerifyRecordActivity openRecords() throws Exception {
		VerifyActivity verify = openVerify();
		ListView drawer = (ListView) verify.getSupportFragmentManager()
				.findFragmentById(R.id.verify_navigation_drawer).getView();
		shadowOf(drawer).performItemClick(1);
		return Robolectric.buildActivity(VerifyRecordActivity.class, shadowOf(verify).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Taps scan and hands the voucher screen the scanner's result as Android does; returns the
	 * screen opened after the look-up (the confirm screen), or null when none opened.
	 */
	private Intent scanned(VerifyActivity verify, String code) throws Exception {
		ShadowToast.reset();
		click(verify.findViewById(R.id.verify_scan_btn));
		Intent scan = shadowOf(verify).getNextStartedActivity();
		shadowOf(verify).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
		waitUntil(() -> ShadowToast.shownToastCount() > 0
				|| shadowOf(verify).peekNextStartedActivity() != null);
		return shadowOf(verify).getNextStartedActivity();
	}

	private static String nextToast() throws Exception {
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		String shown = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return shown;
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	private static java.util.List<String> codes(ListView list) {
		java.util.List<String> codes = new java.util.ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			codes.add(((VerifyOrder) list.getItemAtPosition(i)).getVerifyCode());
		}
		return codes;
	}

	/** A finger drawn slowly up the list, so it scrolls to its end without a fling. */
	private static void swipeUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float bottom = list.getHeight() - 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x,
					bottom - i * bottom / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, x, 1, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
