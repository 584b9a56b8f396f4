/*
 * Builds ESC/POS receipts with the GPrinter EscCommand builder and sends them to printer 0 through
 * the bound GpService, showing a toast when no service is set, a remote call fails or the printer
 * returns an error. One overload prints a merchant stub for a single ChargeInfo: header, merchant
 * and operator fields, channel, state, time, order number, amount, fund-bill breakdown and a Code
 * 128 barcode of the order number. The other prints a statistics slip from per-channel income and
 * refund lists, summing counts and amounts and printing a net total. Both follow the same order:
 * null-service check, text commands, paper feed, then byte conversion, Base64 encoding and
 * sendEscCommand.
 */
package com.ixtezo.pospal.util;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.GpCom;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.StatisticalChargeInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PrintReceipt {


	private Activity activity = null;
	private GpService mGpService = null;

	/**
	 * The service may be null here; each sendReceipt checks it at call time and only shows the
	 * connect-printer toast, so a service bound later must come through a new instance.
	 */
	public PrintReceipt(Activity activity, GpService mGpService) {
		this.activity = activity;
		this.mGpService = mGpService;
	}


	/**
	 * Prints one transaction's merchant stub; the mix of double-size and normal print modes gives
	 * a large app name followed by normal-size text on the same line.
	 */
	public void sendReceipt(ChargeInfo c) {

		if (mGpService == null) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getApplicationContext().getText(R.string.please_connect_printer), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		EscCommand esc = new EscCommand();
		esc.addSelectJustification(JUSTIFICATION.LEFT);// 设置打印左对齐
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);// 设置为倍高倍宽
		esc.addText(activity.getText(R.string.app_name)+" ");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);// 取消倍高倍宽
		esc.addText(activity.getText(R.string.merchant_stub)+"\n");
		esc.addText("---------------------------\n"); // 打印文字
		esc.addText(activity.getText(R.string.merchant_no)+"："+c.getBUSI_ID()+"\n");
		esc.addText(activity.getText(R.string.terminal_no)+"："+c.getOP_IMEI()+"\n");
		// The merchant name comes from the logged-in user held by KApplication, not from the
		// ChargeInfo, so a stub reprinted under another login shows that login's merchant.
		esc.addText(activity.getText(R.string.merchant_name)+"："+ KApplication.getInstance().getLoginUser().getBusiName()+"\n");
		esc.addText(activity.getText(R.string.operator_no)+"："+c.getOP_NAME()+"\n");
		esc.addText("---------------------------\n");
		esc.addText(activity.getText(R.string.transaction_channel)+"："+SysHelp.toChannelNameByType( activity.getApplicationContext(),c.getPAYMENT_TERM())+"\n");
		esc.addText(activity.getText(R.string.transaction_type)+"："+SysHelp.getPayStatus( activity.getApplicationContext(),c.getSTATE())+"\n");
		esc.addText(activity.getText(R.string.date_time)+"：");
		esc.addText(c.getBEGIN_TIME() + "\n");
		esc.addText(activity.getText(R.string.order_number)+"：\n");
		esc.addText(c.getChangeDownCode() + "\n");

		// 金额单位为分，转换为元
		BigDecimal amount = new BigDecimal(c.getTotal_fee());
		// Scale 2 with HALF_UP rounds the quotient to cents, so a quotient of 12.345 prints as
		// 12.35; toPlainString below keeps it out of exponent form.
		amount =amount.divide(CommonConstant.UNIT,2, BigDecimal.ROUND_HALF_UP) ;
		esc.addText(activity.getText(R.string.amount)+"：\n");
		esc.addText("      "+c.getFEE_TYPE() + " "+amount.toPlainString() + "\n");

		// Only the first fund bill gets the "其中:" prefix, so the breakdown reads as one block;
		// bill amounts are printed as stored, with no unit conversion like the total above.
		if (c.getTradeFundBills()!=null){
			for (int i = 0;i<c.getTradeFundBills().size();i++){
				if (i == 0){
					esc.addText("其中:"+c.getTradeFundBills().get(i).getFund_channel()+"  "+c.getTradeFundBills().get(i).getAmount()+"元"+"\n");
				}else {
					esc.addText(c.getTradeFundBills().get(i).getFund_channel()+"  "+c.getTradeFundBills().get(i).getAmount()+"元"+"\n");
				}

			}
		}

		/* 打印BarCode */
		esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);// 设置条码可识别字符位置在条码下方
		esc.addSetBarcodeHeight((byte) 60);// 设置条码高度为60点
		esc.addSetBarcodeWidth((byte) 1);// 设置条码单元宽度为1
		// The order number is turned by genCodeC into the Code 128 data, with the height and width
		// set just above and the readable digits printed under the bars.
		esc.addCODE128(esc.genCodeC(c.getChangeDownCode()));// 打印Code128码 ,订单号
		esc.addText("-----------------------------\n");
		// The remark has no trailing newline; the paper feed below ends the line.
		if (c.getMerchantPara() != null && c.getMerchantPara().length() > 0) {
			esc.addText(activity.getText(R.string.remarks)+"："+ c.getMerchantPara());
		}
		esc.addPrintAndFeedLines((byte) 8);

		// The builder's boxed bytes are unboxed and Base64-encoded because sendEscCommand takes
		// the command as a string.
		Vector<Byte> datas = esc.getCommand(); // 发送数据
		Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
		String base64Command = Base64.encodeToString(CommonUtil.toPrimitive(Bytes), Base64.DEFAULT);

		try {
			Log.d("ixtezo", "conn:" + mGpService);
			// Printer index 0 is used for every call; these status queries are only logged, and
			// their results do not stop the send.
			Log.d("ixtezo", "conn:" + mGpService.queryPrinterStatus(0, 10));
			Log.d("ixtezo", "conn:" + mGpService.getPrinterConnectStatus(0));
			int rel = mGpService.sendEscCommand(0, base64Command);
			// The returned int is read as an ordinal of ERROR_CODE; a value outside that range
			// throws ArrayIndexOutOfBoundsException, which the RemoteException handler does not
			// catch.
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
			Log.d("ixtezo", "rel:" + rel);
			if (r != GpCom.ERROR_CODE.SUCCESS) {
				Toast.makeText(activity.getApplicationContext(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			Log.e("ixtezo", String.valueOf(e.getMessage()));
			Toast.makeText(activity.getApplicationContext(),
					activity.getApplicationContext().getText(R.string.please_connect_printer), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static Map<String, String> CODES = new HashMap<String, String>();

	static {
		CODES.put("0", "NUL");
		CODES.put("1", "L");
		CODES.put("2", "SOH");
		CODES.put("3", "STX");
		CODES.put("4", "ETX");
		CODES.put("5", "EOT");
		CODES.put("6", "ENQ");
		CODES.put("7", "ACK");
		CODES.put("8", "BEL");
		CODES.put("9", "BS");
	}

	/**
	 * Prints a daily statistics slip; onTime is printed as given, and the two lists are copied
	 * first so the yuan strings written below never reach the caller's objects.
	 */
	public void sendReceipt(String onTime, List<StatisticalChargeInfo> incomeData, List<StatisticalChargeInfo> refundData) {

		if (mGpService == null) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getApplicationContext().getText(R.string.please_connect_printer), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		incomeData = StatisticalChargeInfo.copyOf(incomeData);
		refundData = StatisticalChargeInfo.copyOf(refundData);
		EscCommand esc = new EscCommand();

		esc.addSelectJustification(JUSTIFICATION.LEFT);// 设置打印左对齐
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);// 设置为倍高倍宽
		esc.addText("KUAISHOU ");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);// 取消倍高倍宽
		esc.addText("STATISTICS\n");
		esc.addText("---------------------------\n"); // 打印文字
		esc.addText("MERCHANT: " + KApplication.getInstance().getLoginUser().getBusiName() + "\n");
		esc.addText("MERCHANT ID: " + KApplication.getInstance().getLoginUser().getCode() + "\n");
		esc.addText("OPERATOR: " + KApplication.getInstance().getLoginUser().getOpName() + "\n");
		esc.addText("DATE: " + onTime + "\n");

		// Payment and refund totals are kept apart so they can be printed per section and combined
		// into the net figures at the end.
		int payTotalNum = 0;
		BigDecimal payTotalAmount = new BigDecimal(0);

		int refundTotalNum = 0;
		BigDecimal refundTotalAmount = new BigDecimal(0);

		// 按支付渠道汇总
		Map<String, StatisticalChargeInfo> paymentTermInfo = new HashMap<String, StatisticalChargeInfo>();
		BigDecimal amount;
		if (CommonUtil.isNotEmpty(incomeData) || CommonUtil.isNotEmpty(refundData)) {
			for (StatisticalChargeInfo info : incomeData) {
				// Counts arrive as strings; a non-numeric num throws NumberFormatException out of
				// this method before anything is sent.
				payTotalNum += Integer.parseInt(info.getNum());
				amount = new BigDecimal(info.getAmount());
				amount = amount.divide(CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP);
				payTotalAmount = payTotalAmount.add(amount);
				// Overwrites the copy's amount with the yuan string that the channel lines print;
				// the caller's objects keep their fen.
				info.setAmount(amount.toPlainString());
				// Keyed by payment term, so two income rows with the same term leave only the
				// later one in the channel lines while both still add to the totals.
				paymentTermInfo.put(info.getPaymentTerm(), info);
			}
			for (StatisticalChargeInfo info : refundData) {
				amount = new BigDecimal(info.getAmount());
				amount = amount.divide(CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP);
				// In yuan for the refund section below. Refunds stay out of the payment totals and
				// channel lines, which count payments only.
				info.setAmount(amount.toPlainString());
			}

		}

		if (paymentTermInfo != null && paymentTermInfo.size() > 0) {
			esc.addText("---------------------------\n"); // 打印文字
			// HashMap iteration order is unspecified, so channels may print in any order.
			for (StatisticalChargeInfo info : paymentTermInfo.values()) {
				esc.addText("TRANS CHANNEL: " + SysHelp.toChannelNameByType(activity.getApplicationContext(), info.getPaymentTerm()) + "\n");
				esc.addText("COUNT: " + info.getNum() + "\n");
				esc.addText("TRANS AMOUNT: " + info.getAmount() + "\n");
			}
			esc.addText("TOTAL TRANS COUNT: " + payTotalNum + "\n");
			esc.addText("TOTAL TRANS AMOUNT: " + payTotalAmount.toPlainString() + "\n");
		}
		if (CommonUtil.isNotEmpty(refundData)) {
			esc.addText("---------------------------\n");
			for (StatisticalChargeInfo info : refundData) {
				refundTotalNum += Integer.parseInt(info.getNum());
				// Amounts here are already yuan strings from the loop above, so they add directly
				// without dividing again.
				refundTotalAmount = refundTotalAmount.add(new BigDecimal(info.getAmount()));
				esc.addText("REFUND CHANNEL: " + SysHelp.toChannelNameByType(activity.getApplicationContext(), info.getPaymentTerm()) + "\n");
				esc.addText("COUNT: " + info.getNum() + "\n");
				esc.addText("REFUND AMOUNT: " + info.getAmount() + "\n");
			}
			esc.addText("TOTAL REFUND COUNT: " + refundTotalNum + "\n");
			esc.addText("TOTAL REFUND AMOUNT: " + refundTotalAmount.toPlainString() + "\n");
		}

		esc.addText("---------------------------\n");
		// The count adds payments and refunds while the amount nets them: 3 payments of 50.00 in
		// all and 1 refund of 10.00 print TOTAL COUNT 4 and TOTAL AMOUNT 40.00.
		esc.addText("TOTAL COUNT: " + (payTotalNum + refundTotalNum) + "\n");
		esc.addText("TOTAL AMOUNT: " + payTotalAmount.subtract(refundTotalAmount).toPlainString() + "\n");

		esc.addPrintAndFeedLines((byte) 8);

		Vector<Byte> datas = esc.getCommand(); // 发送数据
		Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
		String base64Command = Base64.encodeToString(CommonUtil.toPrimitive(Bytes), Base64.DEFAULT);

		try {
			Log.d("ixtezo", "conn:" + mGpService);
			Log.d("ixtezo", "conn:" + mGpService.queryPrinterStatus(0, 10));
			Log.d("ixtezo", "conn:" + mGpService.getPrinterConnectStatus(0));
			int rel = mGpService.sendEscCommand(0, base64Command);
			// Same error mapping as the single-receipt send: any non-SUCCESS code is shown through
			// GpCom's error text.
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
			Log.d("ixtezo", "rel:" + rel);
			if (r != GpCom.ERROR_CODE.SUCCESS) {
				Toast.makeText(activity.getApplicationContext(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			Log.e("ixtezo", String.valueOf(e.getMessage()));
			Toast.makeText(activity.getApplicationContext(),
					activity.getApplicationContext().getText(R.string.please_connect_printer), Toast.LENGTH_SHORT)
					.show();
		}
	}


}
