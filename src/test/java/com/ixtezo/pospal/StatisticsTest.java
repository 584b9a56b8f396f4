/*
 * Checks the statistics section of the pay screen (section 2) against the seeded gateway data: the
 * per-channel rows of a day, the channel dialog opened from a row and its paging, the date range
 * each range button sets, and printing a day's summary on either printer. Tests that need other
 * data first change the seed with serveSeed, then log in and open the section. Answers arrive on
 * background threads, so checks wait with waitUntil or on the fragment's paidList and refundedList
 * fields, read by reflection. rows turns a list into sorted text lines so that the adapter's order
 * does not matter.
 */
package com.ixtezo.pospal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.landicorp.android.eptapi.DeviceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StatisticsTest extends JobTestBase {

	/**
	 * Gives the local date daysBack days ago as yyyy-MM-dd; Calendar.add carries over month and
	 * year, so day(1) on the 1st gives the last day of the month before.
	 */
	private static String day(int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The rows a list shows, each as its texts joined by spaces, in a fixed order. */
	private static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<>();
		// the last item is the load-more footer
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				sb.append(sb.length() > 0 ? " " : "").append(text(row, id));
			}
			rows.add(sb.toString());
		}
		// Sorting makes the same data compare equal whatever order the adapter uses, e.g. "... 1
		// 128.00" before "... 1 38.50", since '1' sorts before '3'.
		Collections.sort(rows);
		return rows;
	}

	private static ListView statisticsList(Fragment statistics) {
		return (ListView) statistics.getView().findViewById(R.id.statistis_list_view);
	}

	@Test
	public void statisticsShowTheDaysAndADaysChannelsInTheDialog() throws Exception {
		login("cashier1", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		Fragment statistics = openSection(pay, 2);
		assertEquals("交易统计", text(pay, R.id.toolbar_title));
		final ListView list = statisticsList(statistics);
		// today by default: cashier1's payments, a row for each channel
		waitUntil(() -> list.getAdapter().getCount() == 3);
		String today = day(0);
		int[] row = { R.id.statistical_item_dtStr, R.id.statistical_item_num, R.id.statistical_item_amount };
		// The three adapter items are two channel rows plus the footer.
		assertEquals(List.of(today + " 1 128.00", today + " 1 38.50"), rows(list, row));

		// a dialog closed before its rows arrive takes none of them
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_statistical_btn).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// A new dialog for the same day must then fill with the two channel rows and its footer.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView channels = (ListView) dialog.findViewById(R.id.dialog_statistical_listview);
		waitUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 3);
		assertEquals(List.of(today + " 微信支付 1 128.00", today + " 支付宝钱包 1 38.50"),
				rows(channels, R.id.dialog_statistical_item_date, R.id.dialog_statistical_item_channel,
						R.id.dialog_statistical_item_num, R.id.dialog_statistical_item_amt));
		click(dialog.findViewById(R.id.dialog_statistical_btn));

		// The button for the day before reloads the list.
		click(statistics.getView().findViewById(R.id.statistis_last_day));
		// yesterday's payments, the one refunded in part since included
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(List.of(day(1) + " 1 250.00", day(1) + " 1 56.00"), rows(list, row));
	}

	@Test
	public void aDaysChannelsComeAPageAtATime() throws Exception {
		// sixteen channels paid today: fifteen to a page
		serveSeed(seed -> {
			JsonArray trades = seed.getAsJsonArray("trades");
			// Fourteen copies of the first trade, each with its own trade numbers and a
			// channel_type from 40 to 53, add channels of their own to the day.
			for (int i = 0; i < 14; i++) {
				JsonObject trade = trades.get(0).getAsJsonObject().deepCopy();
				trade.addProperty("trade_no", "88100000000" + i);
				trade.addProperty("out_trade_no", "17100000000" + i);
				trade.addProperty("channel_type", String.valueOf(40 + i));
				trades.add(trade);
			}
		});
		login("cashier1", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		Fragment statistics = openSection(pay, 2);
		final ListView list = statisticsList(statistics);
		// One row per channel plus the footer: 16 + 1 = 17.
		waitUntil(() -> list.getAdapter().getCount() == 17);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final ListView channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_statistical_listview);
		// The dialog's first page: 15 channels and the footer at position 15.
		waitUntil(() -> channels.getAdapter().getCount() == 16);
		View footer = channels.getAdapter().getView(15, null, channels);
		assertEquals("上拉加载更多", text(footer, R.id.load_more_data_content));
		// scrolled to the end: the next page
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(channels, "mOnScrollListener");
		// First visible 1 with 15 visible puts the last visible index at 15, the footer; the idle
		// scroll state then asks for the next page.
		scroll.onScroll(channels, 1, 15, 16);
		scroll.onScrollStateChanged(channels, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The sixteenth channel arrives; the footer view fetched earlier is the one the adapter
		// keeps, so its text is read again from it.
		waitUntil(() -> channels.getAdapter().getCount() == 17);
		assertEquals("没有更多数据了", text(footer, R.id.load_more_data_content));
	}

	@Test
	public void eachButtonAsksForItsDateRange() throws Exception {
		login("cashier2", "123456");
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		Fragment statistics = openSection(pay, 2);
		View print = statistics.getView().findViewById(R.id.print_btn);
		Calendar now = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// The first and last day of this month; getActualMaximum gives 28 to 31 for the month in
		// hand.
		Calendar first = (Calendar) now.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = (Calendar) now.clone();
		last.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The day before this month's 1st ends last month, and that month's own 1st starts it,
		// whatever the length of either month.
		Calendar lastMonthEnd = (Calendar) first.clone();
		lastMonthEnd.add(Calendar.DAY_OF_MONTH, -1);
		Calendar lastMonthStart = (Calendar) lastMonthEnd.clone();
		lastMonthStart.set(Calendar.DAY_OF_MONTH, 1);
		Object[][] cases = {
				{ R.id.statistis_current_day, day(0), day(0), View.VISIBLE },
				{ R.id.statistis_last_day, day(1), day(1), View.VISIBLE },
				{ R.id.statistis_current_month, f.format(first.getTime()), f.format(last.getTime()), View.GONE },
				{ R.id.statistis_last_month, f.format(lastMonthStart.getTime()), f.format(lastMonthEnd.getTime()),
						View.GONE } };
		for (Object[] c : cases) {
			// Each button must set the fragment's beginDate and endDate fields as yyyy-MM-dd
			// strings.
			click(statistics.getView().findViewById((Integer) c[0]));
			assertEquals(c[1], ReflectionHelpers.getField(statistics, "beginDate"));
			assertEquals(c[2], ReflectionHelpers.getField(statistics, "endDate"));
			// only a single day's summary can be printed
			assertEquals(c[3], print.getVisibility());
		}
	}

	/** Waits until the day's payments and refunds for the summary have arrived. */
	private static void waitForSummary(final Fragment statistics, final String day, final boolean refunds)
			throws Exception {
		waitUntil(() -> ofDay(ReflectionHelpers.getField(statistics, "paidList"), day, true)
				&& ofDay(ReflectionHelpers.getField(statistics, "refundedList"), day, refunds));
	}

	/**
	 * True when the list is there and every row is of the day; with some true it must also hold a
	 * row, so an empty list passes only when no rows are expected, e.g. no refunds.
	 */
	private static boolean ofDay(List<StatisticalChargeInfo> rows, String day, boolean some) {
		if (rows == null || some && rows.isEmpty()) {
			return false;
		}
		for (StatisticalChargeInfo row : rows) {
			if (!day.equals(row.getDtStr())) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void daysSummaryPrintsOnTheBluetoothPrinter() throws Exception {
		// 20.50 of today's 66.00 refunded
		serveSeed(seed -> {
			JsonArray trades = seed.getAsJsonArray("trades");
			// Trade 9 is copied into a refund of 20.50 (total_fee in cents, state 11) that points
			// back to 880000000010 through original_trade_no, and the trade itself is marked state
			// 4.
			JsonObject refund = trades.get(9).getAsJsonObject().deepCopy();
			trades.get(9).getAsJsonObject().addProperty("state", 4);
			refund.addProperty("trade_no", "880000000016");
			refund.addProperty("original_trade_no", "880000000010");
			refund.addProperty("total_fee", 2050);
			refund.addProperty("state", 11);
			trades.add(refund);
		});
		login("cashier2", "123456");
		bluetoothPrintingOn();
		connectPrinter();
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		Fragment statistics = openSection(pay, 2);
		// Both today's payments and the refund must be in before the print tap.
		waitForSummary(statistics, day(0), true);
		click(statistics.getView().findViewById(R.id.print_btn));
		String slip = printedText();
		assertTrue(slip, slip.startsWith("--- GpPrintService receipt ---"));
		assertTrue(slip, slip.contains("DATE: " + day(0) + "\n"));
		// the refund is not a payment: it prints on its own and comes off the total
		assertTrue(slip, slip.contains("TRANS CHANNEL: 微信支付\nCOUNT: 1\nTRANS AMOUNT: 66.00\n"));
		assertTrue(slip, slip.contains("REFUND CHANNEL: 微信支付\nCOUNT: 1\nREFUND AMOUNT: 20.50\n"));
		// Two records in all, and 66.00 - 20.50 = 45.50.
		assertTrue(slip, slip.contains("TOTAL COUNT: 2\nTOTAL AMOUNT: 45.50\n"));
		// a second tap prints the same figures
		click(statistics.getView().findViewById(R.id.print_btn));
		// printedText keeps every slip, so two equal slips follow one another.
		assertEquals(slip + slip, printedText());
	}

	@Test
	public void daysSummaryWithItsRefundsPrintsOnTheLandiTerminal() throws Exception {
		login("cashier1", "123456");
		// no device service session left open by an earlier screen
		DeviceService.logout();
		CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
		Fragment statistics = openSection(pay, 2);
		waitForSummary(statistics, day(0), false);
		// a print asked for before the other day's figures are in prints nothing
		statistics.getView().findViewById(R.id.statistis_last_day).performClick();
		// Plain performClick without idling: the print is asked for while yesterday's figures are
		// still loading.
		statistics.getView().findViewById(R.id.print_btn).performClick();
		assertEquals("加载中…", ShadowToast.getTextOfLatestToast());
		assertEquals("", printedText());
		// Yesterday's summary holds a refund, so refunds must have arrived too.
		waitForSummary(statistics, day(1), true);
		click(statistics.getView().findViewById(R.id.print_btn));
		String slip = printedText();
		assertTrue(slip, slip.startsWith("--- Landi printer slip ---"));
		assertTrue(slip, slip.contains("DATE: " + day(1) + "\n"));
		assertTrue(slip, slip.contains("TRANS CHANNEL: 支付宝钱包\nCOUNT: 1\nTRANS AMOUNT: 56.00\n"));
		assertTrue(slip, slip.contains("TRANS CHANNEL: 招商银行\nCOUNT: 1\nTRANS AMOUNT: 250.00\n"));
		// yesterday's refund of 880000000004 (a state 11 record)
		assertTrue(slip, slip.contains("REFUND CHANNEL: 招商银行\nCOUNT: 1\nREFUND AMOUNT: 50.00\n"));
		// Two payments and one refund: 56.00 + 250.00 - 50.00 = 256.00.
		assertTrue(slip, slip.contains("TOTAL COUNT: 3\nTOTAL AMOUNT: 256.00\n"));
	}
}
