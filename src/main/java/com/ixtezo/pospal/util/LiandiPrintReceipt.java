/*
 * Prints three kinds of slips on the terminal printer through the eptapi Printer.Progress jobs: a
 * charge or refund receipt, a statistics summary of paid and refunded totals, and a
 * verification-order slip. Each constructor stores the data for one kind and adds a setup step to
 * the matching job. The caller then runs that job with startPrint, startPrint2 or startPrint3
 * respectively. Each job's doPrint writes the text, and onFinish reports success or a mapped error
 * code as a long Toast. Device crashes and failed starts both go to the onDeviceServiceCrash hook,
 * and the stored activity supplies preferences, string resources and the Toast context.
 */
package com.ixtezo.pospal.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.VerifyOrder;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one job kind; fields left null by the other constructors make the
 * non-matching start methods unusable on it.
 */
public class LiandiPrintReceipt {
	
	/**
	 * Sub-heading printed on the same line as the ticket title on the charge receipt. The
	 * three-argument constructors replace it, though the verification slip never prints it.
	 */
	String title = "商户存根";
	
	/**
	 * Charge or refund receipt job, started by startPrint; it reads chargeInfo, so it needs one of
	 * the first two constructors.
	 */
	private Printer.Progress progress = new Printer.Progress() {
		public void doPrint(Printer printer) throws Exception {
			// 打印内容
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(activity);

			// Falls back to the app name when no title preference exists; the check below also
			// covers a title saved as an empty string.
			String ticketTitle = sp.getString(CommonConstant.PREF_TICKET_TITLE, activity.getText(R.string.app_name).toString());

			if ("".equals(ticketTitle)) {
				ticketTitle = activity.getText(R.string.app_name).toString();
			}
			// One Format object is reused, at double-height scale for the title and then back to
			// 1x1 for the rest; each change is applied by calling setFormat again.
			Printer.Format format = new Printer.Format();
			format.setHzScale(Printer.Format.HZ_SC1x2);
			format.setHzSize(Printer.Format.HZ_DOT24x24);
			printer.setFormat(format);
			// No newline follows, so the sub-heading printed next continues the same line as the
			// title.
			printer.printText(ticketTitle.toString() + " ");
			format.setHzScale(Printer.Format.HZ_SC1x1);
			format.setHzSize(Printer.Format.HZ_DOT24x24);
			printer.setFormat(format);
			printer.printText(title + "\n");

			printer.printText("---------------------------\n");
			printer.printText(activity.getText(R.string.merchant_no) + "："
					+ chargeInfo.getBUSI_ID() + "\n");
			printer.printText(activity.getText(R.string.terminal_no) + "："
					+ chargeInfo.getOP_IMEI() + "\n");
			// The merchant name comes from the logged-in user rather than chargeInfo, so
			// getLoginUser must return a user when this job runs.
			printer.printText(activity.getText(R.string.merchant_name) + "："
					+ KApplication.getInstance().getLoginUser().getBusiName()
					+ "\n");
			printer.printText(activity.getText(R.string.operator_no) + "："
					+ chargeInfo.getOP_NAME() + "\n");
			printer.printText("---------------------------\n");
			printer.printText(activity.getText(R.string.transaction_channel)
					+ "："
					+ SysHelp.toChannelNameByType(
							activity.getApplicationContext(),
							chargeInfo.getPAYMENT_TERM()) + "\n");
			printer.printText(activity.getText(R.string.transaction_type)
					+ "："
					+ SysHelp.getPayStatus(activity.getApplicationContext(),
							chargeInfo.getSTATE()) + "\n");
			// For a refund the printed time is the current device time in yyyy-MM-dd HH:mm:ss, not
			// the charge's BEGIN_TIME; every other state prints BEGIN_TIME as stored.
			printer.printText(activity.getText(R.string.date_time) + "：");
			if (String.valueOf(CommonConstant.REFUND).equals(chargeInfo.getSTATE())) {
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strBeginTime = sdf.format(new Date());
				printer.printText(strBeginTime + "\n");
			} else {
				printer.printText(chargeInfo.getBEGIN_TIME() + "\n");
			}
			// STATE must be a numeric string, or parseInt throws and the job fails. Non-refund
			// states up to 9 get the optional order number and the plain amount label; refunds and
			// states above 9 get the refund amount label.
			if (Integer.parseInt(chargeInfo.getSTATE()) <= 9
					&& !String.valueOf(CommonConstant.REFUND).equals(chargeInfo.getSTATE())) {
				if (StringUtils.isNotBlank(chargeInfo.getChangeDownCode())) {
					printer.printText(activity.getText(R.string.order_number)
							+ "：\n");
					printer.printText(chargeInfo.getChangeDownCode() + "\n");
				}
				printer.printText(activity.getText(R.string.amount) + "：\n");

			} else {

				printer.printText(activity.getText(R.string.refund_amount)
						+ "：\n");

			}
			// total_fee is divided by CommonConstant.UNIT and rounded half-up to two places, so a
			// quotient of 12.345 prints as 12.35. toPlainString keeps exponent notation off the
			// slip.
			BigDecimal amount = new BigDecimal(chargeInfo.getTotal_fee())
					.divide(CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP);
			printer.printText("      " + chargeInfo.getFEE_TYPE() + " "
					+ amount.toPlainString() + "\n");

			// The footer follows the same split as the amount label. Refunds show changeDownCode
			// as the original order number with its barcode, and other states above 9 use
			// chargeOldCode. The rest print only a barcode of changeDownCode, and only when it is
			// not blank.
			if (String.valueOf(CommonConstant.REFUND).equals(chargeInfo.getSTATE())) {
				printer.printText("-----------------------------\n");
				printer.printText(activity.getText(R.string.old_order_number)
						+ "：\n");
				printer.printText(chargeInfo.getChangeDownCode() + "\n");
				printer.printBarCode(chargeInfo.getChangeDownCode());
			} else if (Integer.parseInt(chargeInfo.getSTATE()) > 9) {
				printer.printText("-----------------------------\n");
				printer.printText(activity.getText(R.string.old_order_number)
						+ "：\n");
				printer.printText(chargeInfo.getChargeOldCode() + "\n");
				printer.printBarCode(chargeInfo.getChargeOldCode());
			} else {
				if(StringUtils.isNotBlank(chargeInfo.getChangeDownCode())){
					printer.printBarCode(chargeInfo.getChangeDownCode());
				}
			}

			// Remarks print without a newline; the println below ends that line and adds spacing
			// before the signature line.
			if (chargeInfo.getMerchantPara() != null
					&& chargeInfo.getMerchantPara().length() > 0) {
				printer.printText(activity.getText(R.string.remarks)+"："+chargeInfo.getMerchantPara());
			}
			printer.println("\n");
			printer.printText(activity.getText(R.string.signature) + "：\n");
			printer.printText("---------------------------\n");
			printer.feedLine(6);
		}

		// A device service crash during this job goes to the same hook as a failed start.
		public void onCrash() {
			onDeviceServiceCrash();
		}

		// Error 0 means success. Any other code is turned into text by getErrorDescription and
		// shown as a long Toast.
		public void onFinish(int error) {
			if (error == 0) {
				displayPrinterInfo("PRINT SUCCESS END ");
			} else {
				displayPrinterInfo("PRINT ERR - " + getErrorDescription(error));
			}
		}

		// Maps printer status codes to English text. A code with no case falls back to the
		// default, so 999 gives "unknown error (999)".
		public String getErrorDescription(int error) {
			String description;
			switch (error) {
			case 224:
				description = "Printer head lift";
				break;
			case 225:
				description = "Low voltage protect";
				break;
			case 227:
				description = "Low temperature protect";
				break;
			case 230:
				description = "The printer power is open";
				break;
			case 238:
				description = "paper got jammed";
				break;
			case 240:
				description = "Paper-out, the operation is invalid this time";
				break;
			case 242:
				description = "Hardware fault, can not find HP signal";
				break;
			case 243:
				description = "Overheat";
				break;
			case 244:
				description = "Paper-out, permit the latter operation";
				break;
			case 245:
				description = "The operation buffer mode position is out of range";
				break;
			case 246:
				description = "Black mark not found";
				break;
			case 247:
				description = "The printer is busy";
				break;
			case 248:
				description = "Black label detection to black signal";
				break;
			case 251:
				description = "The printer core fault (too fast or too slow)";
				break;
			case 252:
				description = "Automatic positioning did not find the alignment position, the paper back to its original position";
				break;
			default:
				description = "unknown error (" + error + ")";
				break;
			}
			return description;
		}

	};
	
	/**
	 * Statistics job started by startPrint2; it reads dtStr, paidList and refundedList, which only
	 * the four-argument constructor sets.
	 */
	private Printer.Progress statisticsProgress = new Printer.Progress() {
		public void doPrint(Printer printer) throws Exception {
			// 打印内容
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(activity);

			String ticketTitle = sp.getString(CommonConstant.PREF_TICKET_TITLE, activity.getText(R.string.app_name).toString());

			if ("".equals(ticketTitle)) {
				ticketTitle = activity.getText(R.string.app_name).toString();
			}
			Printer.Format format = new Printer.Format();
			format.setHzScale(Printer.Format.HZ_SC1x2);
			format.setHzSize(Printer.Format.HZ_DOT24x24);
			printer.setFormat(format);
			printer.printText(ticketTitle.toString() + " ");
			format.setHzScale(Printer.Format.HZ_SC1x1);
			format.setHzSize(Printer.Format.HZ_DOT24x24);
			printer.setFormat(format);
			printer.printText("STATISTICS\n");

			printer.printText("---------------------------\n");
			printer.printText("MERCHANT: "
					+ KApplication.getInstance().getLoginUser().getBusiName()
					+ "\n");
			printer.printText("MERCHANT ID: "
					+ KApplication.getInstance().getLoginUser().getCode()+ "\n");
			printer.printText("OPERATOR: "
					+ KApplication.getInstance().getLoginUser().getOpName()
					+ "\n");
			// dtStr is printed exactly as the caller passed it, with no date formatting.
			printer.printText("DATE: " + dtStr + "\n");
			int paid_num = 0;
			BigDecimal paid_amount = new BigDecimal(0);
			
			int refunded_num = 0;
			BigDecimal refunded_amount = new BigDecimal(0);
			
			// Paid rows are keyed by payment term. HashMap order is not fixed, so channel blocks may
			// print in any order.
			Map<String, StatisticalChargeInfo> map = new HashMap<String, StatisticalChargeInfo>();
			// Paid rows are summed here. Each row's num is parsed as an int and its amount scaled
			// by UNIT to two places, and a per-channel copy holding the scaled amount goes into
			// the map for printing.
			if (CommonUtil.isNotEmpty(paidList)
					|| CommonUtil.isNotEmpty(refundedList)) {
				
				for (StatisticalChargeInfo paid : paidList) {
					paid_num += Integer.parseInt(paid.getNum());
					BigDecimal amount = new BigDecimal(paid.getAmount()).divide(
							CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP);
					paid_amount = paid_amount.add(amount);
					StatisticalChargeInfo payment = new StatisticalChargeInfo();
					payment.setPaymentTerm(paid.getPaymentTerm());
					payment.setNum(paid.getNum());
					payment.setAmount(amount.toPlainString());
					map.put(paid.getPaymentTerm(), payment);

				}
				// Refunds stay out of the payment totals and channel lines; they print in their
				// own section below.
			}

			// The paid section and its totals print only when at least one paid row was collected.
			// Otherwise paid_num and paid_amount stay zero and feed the grand total as zero.
			if (map != null && map.size() > 0) {
				printer.printText("---------------------------\n");
				for (StatisticalChargeInfo payment : map.values()) {
					printer.printText("TRANS CHANNEL: "
							+ SysHelp.toChannelNameByType(
									activity.getApplicationContext(),
									payment.getPaymentTerm()) + "\n");
					printer.printText("COUNT: " + payment.getNum() + "\n");
					printer.printText("TRANS AMOUNT: " + payment.getAmount() + "\n");
					
				}
				printer.printText("TOTAL TRANS COUNT: " + paid_num + "\n");
				printer.printText("TOTAL TRANS AMOUNT: " + paid_amount.toPlainString() + "\n");
			}
			// Refund rows are summed while they print, each amount scaled the same way as the paid
			// rows. The section is skipped when CommonUtil.isNotEmpty reports no refund rows.
			if (CommonUtil.isNotEmpty(refundedList)) {
				printer.printText("---------------------------\n");
				for (StatisticalChargeInfo refunded : refundedList) {
					refunded_num += Integer.parseInt(refunded.getNum());
					BigDecimal amount = new BigDecimal(refunded.getAmount())
							.divide(CommonConstant.UNIT, 2,
									BigDecimal.ROUND_HALF_UP);
					refunded_amount = refunded_amount.add(amount);
					printer.printText("REFUND CHANNEL: "
							+ SysHelp.toChannelNameByType(
									activity.getApplicationContext(),
									refunded.getPaymentTerm()) + "\n");
					printer.printText("COUNT: "
									+ refunded.getNum() + "\n");
					printer.printText("REFUND AMOUNT: " + amount.toPlainString() + "\n");	
				}
				printer.printText("TOTAL REFUND COUNT: " + refunded_num + "\n");
				printer.printText("TOTAL REFUND AMOUNT: " + refunded_amount.toPlainString() + "\n");
			}
			printer.printText("-----------------------------\n");
			// The grand total counts paid and refunded transactions together but nets the amounts.
			// For example, 3 paid transactions worth 50.00 and 1 refund of 20.00 print a count of
			// 4 and an amount of 30.00.
			printer.printText("TOTAL COUNT: " + (paid_num+refunded_num) + "\n");
			printer.printText("TOTAL AMOUNT: " + paid_amount.subtract(refunded_amount).toPlainString() + "\n");
			printer.printText("-----------------------------\n");
			printer.feedLine(4);
		}

		public void onCrash() {
			onDeviceServiceCrash();
		}

		public void onFinish(int error) {
			if (error == 0) {
				displayPrinterInfo("PRINT SUCCESS END ");
			} else {
				displayPrinterInfo("PRINT ERR - " + getErrorDescription(error));
			}
		}

		public String getErrorDescription(int error) {
			String description;
			switch (error) {
			case 224:
				description = "Printer head lift";
				break;
			case 225:
				description = "Low voltage protect";
				break;
			case 227:
				description = "Low temperature protect";
				break;
			case 230:
				description = "The printer power is open";
				break;
			case 238:
				description = "paper got jammed";
				break;
			case 240:
				description = "Paper-out, the operation is invalid this time";
				break;
			case 242:
				description = "Hardware fault, can not find HP signal";
				break;
			case 243:
				description = "Overheat";
				break;
			case 244:
				description = "Paper-out, permit the latter operation";
				break;
			case 245:
				description = "The operation buffer mode position is out of range";
				break;
			case 246:
				description = "Black mark not found";
				break;
			case 247:
				description = "The printer is busy";
				break;
			case 248:
				description = "Black label detection to black signal";
				break;
			case 251:
				description = "The printer core fault (too fast or too slow)";
				break;
			case 252:
				description = "Automatic positioning did not find the alignment position, the paper back to its original position";
				break;
			default:
				description = "unknown error (" + error + ")";
				break;
			}
			return description;
		}

	};
	
	/**
	 * Verification slip started by startPrint3; it reads order and the logged-in user's business
	 * name, and prints the ticket title at the end rather than the top.
	 */
	private Printer.Progress verifyProgress = new Printer.Progress() {
		public void doPrint(Printer printer) throws Exception {
			// 打印内容
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(activity);

			String ticketTitle = sp.getString(CommonConstant.PREF_TICKET_TITLE, activity.getText(R.string.app_name).toString());

			if ("".equals(ticketTitle)) {
				ticketTitle = activity.getText(R.string.app_name).toString();
			}
			Printer.Format format = new Printer.Format();
			format.setHzScale(Printer.Format.HZ_SC1x2);
			format.setHzSize(Printer.Format.HZ_DOT24x24);
			printer.setFormat(format);
			// The business name prints at double height. Names over 30 characters are split by
			// StringUtils.getStrList(busiName, 30), and each piece is ended with a newline.
			// Shorter names print without a newline, which the separate "\n" after the format
			// reset then supplies.
			String busiName = KApplication.getInstance().getLoginUser().getBusiName();
			StringBuffer storename = new StringBuffer();
			if(busiName.length()>30){
				List<String>list = StringUtils.getStrList(busiName, 30);
				for(String s:list){
					storename.append(s).append("\n");
				}
			}else{
				storename = new StringBuffer();
				storename.append(busiName);
			}
			printer.printText(storename.toString());
			format.setHzScale(Printer.Format.HZ_SC1x1);
			format.setHzSize(Printer.Format.HZ_DOT24x24);
			printer.setFormat(format);
			printer.printText("\n");
			printer.printText("-----------------------------\n");
			/* 商品名称 */
			String goodsName = order.getGoodsName();
			StringBuffer proName = new StringBuffer();
			if(goodsName.length()>30){
				List<String>list = StringUtils.getStrList(goodsName, 30);
				for(String s:list){
					proName.append(s).append("\n");
				}
			}else{
				proName = new StringBuffer();
				proName.append(goodsName);
			}
			proName.append("\n\n");
			printer.printText(proName.toString());
			printer.printText("Code: "+order.getVerifyCode()+"\n");
			printer.printText("Date: "+order.getVerifyDate()+"\n");
			// The serial shown is the trade code, or the verify serial when the trade code is
			// blank.
			String seriNo = order.getTradeCode();
			if(StringUtils.isBlank(seriNo)){
				seriNo = order.getVerifySerial();
			}
			printer.printText("Serial No: "+ seriNo+"\n");
			printer.printText("Quantity: "+order.getGoodsCount()+"\n");
			// The amount must parse as a double. It prints with two decimals, so "12.5" becomes
			// "12.50".
			printer.printText("Price: "+new DecimalFormat("0.00").format(Double.parseDouble(order.getAmount()))+"\n\n");
			printer.printText("-----------------------------\n");
			// The ticket title closes this slip, indented by spaces, instead of heading it as on
			// the other two jobs.
			printer.printText("            "+ticketTitle+"\n\n");
			
			printer.feedLine(4);
		}

		public void onCrash() {
			onDeviceServiceCrash();
		}

		public void onFinish(int error) {
			if (error == 0) {
				displayPrinterInfo("PRINT SUCCESS END ");
			} else {
				displayPrinterInfo("PRINT ERR - " + getErrorDescription(error));
			}
		}

		public String getErrorDescription(int error) {
			String description;
			switch (error) {
			case 224:
				description = "Printer head lift";
				break;
			case 225:
				description = "Low voltage protect";
				break;
			case 227:
				description = "Low temperature protect";
				break;
			case 230:
				description = "The printer power is open";
				break;
			case 238:
				description = "paper got jammed";
				break;
			case 240:
				description = "Paper-out, the operation is invalid this time";
				break;
			case 242:
				description = "Hardware fault, can not find HP signal";
				break;
			case 243:
				description = "Overheat";
				break;
			case 244:
				description = "Paper-out, permit the latter operation";
				break;
			case 245:
				description = "The operation buffer mode position is out of range";
				break;
			case 246:
				description = "Black mark not found";
				break;
			case 247:
				description = "The printer is busy";
				break;
			case 248:
				description = "Black label detection to black signal";
				break;
			case 251:
				description = "The printer core fault (too fast or too slow)";
				break;
			case 252:
				description = "Automatic positioning did not find the alignment position, the paper back to its original position";
				break;
			default:
				description = "unknown error (" + error + ")";
				break;
			}
			return description;
		}

	};

	/**
	 * Shared by all three jobs for preferences, string resources, the application context and
	 * Toasts; every constructor sets it.
	 */
	private Activity activity = null;
	/**
	 * Job data fields: each constructor fills only those its job reads and leaves the rest null.
	 */
	ChargeInfo chargeInfo;
	VerifyOrder order;
	String dtStr;
	List<StatisticalChargeInfo> paidList;
	List<StatisticalChargeInfo> refundedList;

	/**
	 * Charge receipt constructor. The added step turns on auto-truncation and sets mode 1, and it
	 * is added only to progress, so startPrint is the matching start method.
	 */
	public LiandiPrintReceipt(Activity activity, ChargeInfo chargeInfo) {
		this.activity = activity;
		this.chargeInfo = chargeInfo;
		progress.addStep(new Printer.Step() {
			public void doPrint(Printer printer) throws Exception {
				printer.setAutoTrunc(true);
				printer.setMode(1);
			}
		});
	}

	/**
	 * Same as the two-argument form but replaces the default sub-heading printed beside the ticket
	 * title.
	 */
	public LiandiPrintReceipt(Activity activity, ChargeInfo chargeInfo,
			String title) {
		this.activity = activity;
		this.chargeInfo = chargeInfo;
		this.title = title;
		progress.addStep(new Printer.Step() {
			public void doPrint(Printer printer) throws Exception {
				printer.setAutoTrunc(true);
				printer.setMode(1);
			}
		});
	}
	
	/**
	 * This constructor leaves chargeInfo, paidList and refundedList null, so only startPrint3
	 * should be used with it.
	 */
	public LiandiPrintReceipt(Activity activity, VerifyOrder order,
			String title) {
		this.activity = activity;
		this.order = order;
		this.title = title;
		verifyProgress.addStep(new Printer.Step() {
			public void doPrint(Printer printer) throws Exception {
				printer.setAutoTrunc(true);
				printer.setMode(1);
			}
		});
	}

	/**
	 * Statistics constructor; it pairs with startPrint2, since only statisticsProgress gets the
	 * setup step here.
	 */
	public LiandiPrintReceipt(Activity activity, String dtStr,
			List<StatisticalChargeInfo> paidList,
			List<StatisticalChargeInfo> refundedList) {
		this.activity = activity;
		this.dtStr = dtStr;
		this.paidList = paidList;
		this.refundedList = refundedList;
		statisticsProgress.addStep(new Printer.Step() {
			public void doPrint(Printer printer) throws Exception {
				printer.setAutoTrunc(true);
				printer.setMode(1);
			}
		});
	}

	/**
	 * Starts the charge receipt job. A RequestException from start is logged and passed to
	 * onDeviceServiceCrash instead of being thrown, so callers learn of failure only through that
	 * hook or onFinish.
	 */
	public void startPrint() {
		try {
			progress.start();
		} catch (RequestException e) {
			e.printStackTrace();

			onDeviceServiceCrash();
		}
	}

	/**
	 * Starts the statistics job, with the same failure handling as startPrint.
	 */
	public void startPrint2() {
		try {
			statisticsProgress.start();
		} catch (RequestException e) {
			e.printStackTrace();

			onDeviceServiceCrash();
		}
	}
	
	/**
	 * Starts the verification job, with the same failure handling as startPrint.
	 */
	public void startPrint3() {
		try {
			verifyProgress.start();
		} catch (RequestException e) {
			e.printStackTrace();

			onDeviceServiceCrash();
		}
	}

	/**
	 * Empty hook reached from each job's onCrash and from each start method's RequestException
	 * handler; a subclass can override it to react to either.
	 */
	protected void onDeviceServiceCrash() {
	}

	/**
	 * Shows the finish status passed from onFinish as a long Toast on the stored activity.
	 */
	protected void displayPrinterInfo(String info) {
		Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
	}

}
