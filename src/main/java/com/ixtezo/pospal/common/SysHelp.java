/*
 * Static helpers used by the adapters and screens: display size and dp/px conversion, fee
 * formatting, a double-click guard, and lookups that turn channel, fund-channel and status codes
 * into display text. The string lookups compare with equals on the literal, so a null or unmatched
 * code falls through to that method's default instead of throwing. The status lookups build their
 * comparison strings from CommonConstant's integers, while the channel lookups use literal codes.
 * The only shared mutable state is the last-click timestamp read and written by isFastDoubleClick.
 */
package com.ixtezo.pospal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

import com.ixtezo.pospal.R;

import java.math.BigDecimal;

public class SysHelp {
	/**
	 * On platform versions whose Display has no getSize, the call throws NoSuchMethodError and the
	 * width and height getters fill the point instead.
	 */
	public static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError e) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	// Walks the text in 2000-character chunks; nothing is output
	public static void printAll(String result) {
		// The loop bound includes the partial last chunk: 4500 characters give passes with end
		// 2000, 4000, then 6000 clamped to 4500, and a null argument throws NullPointerException.
		for (int i = 0; i <= result.length() / 2000; i++) {
			int end = (i + 1) * 2000;
			if (end > result.length())
				end = result.length();
		}
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates, so 11 dp at density
	 * 1.5 gives 16.
	 */
	public static int dipToPixels(Activity activity,int dipValue){
	Resources r = activity.getResources();
	 float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
  			 dipValue, r.getDisplayMetrics());
	 return (int)px;
	}
	
	/**
	 * Adding 0.5 before the cast rounds instead of truncating for positive input, so 11 dp at
	 * density 1.5 gives 16.5 + 0.5 = 17, one more than dipToPixels.
	 */
	public static int dip2px(Context context, float dpValue) {
	 final float scale = context.getResources().getDisplayMetrics().density;
	 return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Rounds the same way, e.g. 1080 px at density 3 gives 360.5 and then 360.
	 */
	public static int px2dip(Context context, float pxValue) {
	 final float scale = context.getResources().getDisplayMetrics().density;  
	 return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Returns only the screen width in dp; the height is computed for the debug log and discarded.
	 */
	public static int getDisplayDip(Activity activity) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
        int H = mDisplayMetrics.heightPixels;
        Log.d(CommonConstant.TAG, "width: " + W + "; height: " + H + "; sw-dp: " + px2dip(activity, W) + "; hw-dp: " + px2dip(activity, H));
        
		return px2dip(activity, W);
	}
	
	/**
	 * A null or empty string yields "0.00"; otherwise the value is divided by 100 and rounded half
	 * up to two places, e.g. "12.345" gives "0.12". Division by 100 always terminates, so divide
	 * without a scale does not throw, but a non-numeric string throws NumberFormatException.
	 */
	public static String strToAMT(String strAMT) {
		String rtnStr = "0.00";
		if (strAMT != null && !"".equals(strAMT)) {
			BigDecimal rtnAMT = new BigDecimal(strAMT);
			BigDecimal unit = new BigDecimal(CommonConstant.UNIT.intValue());
			rtnStr = rtnAMT.divide(unit).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		}
		return rtnStr;
    }
	
	/**
	 * Shared by every caller in the process, so a click on one screen can mark a click on another
	 * as fast.
	 */
	private static long lastClickTime;  
	public static boolean isFastDoubleClick() {  
	    long time = System.currentTimeMillis();  
	    long timeD = time - lastClickTime;  
	    // Within 500 ms of the last accepted click the method returns true and leaves the
	    // timestamp unchanged, so clicks at 1000, 1300 and 1600 ms give false, true, false. A gap
	    // of zero or less is treated as a new click.
	    if ( 0 < timeD && timeD < 500 ) {   
	        return true;       
	    }       
	    lastClickTime = time;      
	    return false;       
	} 
	
	/**
	 * The Alipay label is the default, so null, unknown codes and numbers such as "11" come back
	 * as Alipay, while only "0" gives the unknown label. Codes are matched as exact strings, so
	 * "01" does not match "1".
	 */
	public static String toChannelNameByType(Context context, String channelType) {
		String channelName = context.getText(R.string.channel_alipay).toString();
		if("1".equals(channelType)) { // 阿里
			channelName = context.getText(R.string.channel_alipay).toString();
		} else if("2".equals(channelType)) { // 微信
			channelName = context.getText(R.string.channel_wechat).toString();
		} else if("3".equals(channelType)) { // 招商
			channelName = context.getText(R.string.channel_cmb).toString();
		} else if("4".equals(channelType)) { // 工商
			channelName = context.getText(R.string.channel_icbc).toString();
		} else if("5".equals(channelType)) { // 建设
			channelName = context.getText(R.string.channel_ccb).toString();
		} else if("6".equals(channelType)) { // 交通
			channelName = context.getText(R.string.channel_bocom).toString();
		} else if("7".equals(channelType)) { // 光大
			channelName = context.getText(R.string.channel_ceb).toString();
		} else if("8".equals(channelType)) { // 华夏
			channelName = context.getText(R.string.channel_hxb).toString();
		} else if("9".equals(channelType)) { // 农业
			channelName = context.getText(R.string.channel_abc).toString();
		} else if("10".equals(channelType)) { // 浦发
			channelName = context.getText(R.string.channel_spdb).toString();
		} else if("31".equals(channelType)) { // QQ钱包
			channelName = context.getText(R.string.channel_qqwallet).toString();
		} else if("27".equals(channelType)) { // 翼支付
			channelName = context.getText(R.string.channel_bestpay).toString();
		} else if("24".equals(channelType)) { // 百度钱包
			channelName = context.getText(R.string.channel_baiduwallet).toString();
		} else if("0".equals(channelType)) { // 未知
			channelName = context.getText(R.string.channel_unknown).toString();
		}
		return channelName;
	}
	
	/**
	 * Matches fixed Chinese names rather than the string resources read by toChannelNameByType, so
	 * a name maps back only where the resource text equals the literal; anything else, including
	 * null, returns CHANNEL_TYPE_ALI.
	 */
	public static int toTypeByChannelName(String channelName) {
		int type = CommonConstant.CHANNEL_TYPE_ALI;
		if("支付宝钱包".equals(channelName)) { // 阿里
			type = CommonConstant.CHANNEL_TYPE_ALI;
		} else if("微信支付".equals(channelName)) { // 微信
			type = CommonConstant.CHANNEL_TYPE_WEIXIN;
		} else if("招商银行".equals(channelName)) { // 招商
			type = CommonConstant.CHANNEL_TYPE_CMB;
		} else if("中国工商银行".equals(channelName)) { // 工商
			type = CommonConstant.CHANNEL_TYPE_ICBC;
		} else if("中国建设银行".equals(channelName)) { // 建设
			type = CommonConstant.CHANNEL_TYPE_CCB;
		} else if("交通银行".equals(channelName)) { // 交通
			type = CommonConstant.CHANNEL_TYPE_BCM;
		} else if("中国光大银行".equals(channelName)) { // 光大
			type = CommonConstant.CHANNEL_TYPE_CEB;
		} else if("华夏银行".equals(channelName)) { // 华夏
			type = CommonConstant.CHANNEL_TYPE_HXB;
		} else if("中国农业银行".equals(channelName)) { // 农业
			type = CommonConstant.CHANNEL_TYPE_ABC;
		} else if("浦发银行".equals(channelName)) { // 浦发
			type = CommonConstant.CHANNEL_TYPE_SPDB;
		} else if("QQ钱包".equals(channelName)) { // QQ钱包
			type = 31;
		} else if("翼支付".equals(channelName)) { // 翼支付
			type = 27;
		} else if("百度钱包".equals(channelName)) { // 百度钱包
			type = 24;
		}
		return type;
	}
	
	/**
	 * Indexes 0 to 9 map to types 1 to 10, and any other index, including negative ones, returns
	 * 1.
	 */
	public static int toTypeBySelIndex(int selIndex) {
		int type = 1;
		if(selIndex == 0) {
			type = 1;
		} else if(selIndex == 1) {
			type = 2;
		} else if(selIndex == 2) {
			type = 3;
		} else if(selIndex == 3) {
			type = 4;
		} else if(selIndex == 4) {
			type = 5;
		} else if(selIndex == 5) {
			type = 6;
		} else if(selIndex == 6) {
			type = 7;
		} else if(selIndex == 7) {
			type = 8;
		} else if(selIndex == 8) {
			type = 9;
		} else if(selIndex == 9) {
			type = 10;
		}
		return type;
	}
	
	/**
	 * The calling activity is not finished, so it stays on the back stack under the started one.
	 */
	public static void redirectToLogin(Activity act, Class<?> clz) {
    	Intent login_intent = new Intent();
        login_intent.setClass(act, clz);
        act.startActivity(login_intent);
	}
	
	/**
	 * 获取详情支付渠道信息
	 */
	public static String getFundChannel(String code){  
		if("00".equals(code)){
			return "支付宝红包";
		} else if("10".equals(code)){
			return "支付宝余额";
		} else if("60".equals(code)){
			return "支付宝预存卡";
		} else if("30".equals(code)){
			return "支付宝集分宝";
		} else if("32".equals(code)){
			return "天猫宝";
		} else if("70".equals(code)){
			return "支付宝信用支付";
		} else if("40".equals(code)){
			return "折扣券/支付宝优惠";
		} else if("80".equals(code)){
			return "预付卡";
		} else if("90".equals(code)){
			return "信用支付（消费信贷）";
		} else if("11".equals(code)){
			return "微信支付";
		} else if("41".equals(code)){
			return "微信现金券支付";
		} else if("100".equals(code)){
			return "支付宝理财专户";
		} else if("101".equals(code)){
			return "商户店铺卡";
		} else if("102".equals(code)){
			return "商户优惠券";
		} else if("103".equals(code)){
			return "银行卡";
		} else if("104".equals(code)){
			return "商户红包";
		} else if("9001".equals(code)){
			return "银行卡";
		} else if("9002".equals(code)){
			return "随机减";
		} else if("9003".equals(code)){
			return "免单";
		} else if("9004".equals(code)){
			return "满立减";
		} else if("9005".equals(code)){
			return "单品优惠";
		} else if("42".equals(code)) {
			return "QQ钱包优惠";
		} else if("12".equals(code)) {
			return "QQ钱包支付";
		} else if("13".equals(code)) {
			return "百度钱包支付";
		} else if("43".equals(code)) {
			return "百度钱包优惠";
		} else if("14".equals(code)) {
			return "翼支付";
		} else if("44".equals(code)) {
			return "翼支付优惠";
		} else {
			return "";
		}
	}
	
	/**
	 * Statuses 7, 8 and 9 have no branch and, like null or non-numeric input, get the unknown
	 * label; "1" gives the paid label.
	 */
	public static String getPayStatus(Context context, String Status) {
		String channelName = context.getText(R.string.unknown).toString();
		if(String.valueOf(CommonConstant.PAIED).equals(Status)) {
			channelName = context.getText(R.string.already_paid).toString();
		} else if(String.valueOf(CommonConstant.CANCELED).equals(Status)) {
			channelName = context.getText(R.string.cancellation).toString();
		} else if(String.valueOf(CommonConstant.APPLY_REFUND).equals(Status)) {
			channelName = context.getText(R.string.apply_for_cancellation).toString();
		} else if(String.valueOf(CommonConstant.PART_REFUND).equals(Status)) {
			channelName = context.getText(R.string.partial_refund).toString();
		} else if(String.valueOf(CommonConstant.REFUNDED).equals(Status)) {
			channelName = context.getText(R.string.refunded).toString();
		} else if(String.valueOf(CommonConstant.TRADE_CLOSED).equals(Status)) {
			channelName = context.getText(R.string.transaction_closed).toString();
		} else if(String.valueOf(CommonConstant.REFUNDED_APPLY).equals(Status)) {
			channelName = context.getText(R.string.to_be_refunded).toString();
		} else if(String.valueOf(CommonConstant.REFUNDED_SUCCESS).equals(Status)) {
			channelName = context.getText(R.string.refund_success).toString();
		} else if(String.valueOf(CommonConstant.REFUNDED_FAIL).equals(Status)) {
			channelName = context.getText(R.string.refund_failed).toString();
		} else if(String.valueOf(CommonConstant.REFUNDED_CANCELED).equals(Status)) {
			channelName = context.getText(R.string.refund_canceled).toString();
		} else if(String.valueOf(CommonConstant.CANCELED_SUCCESS).equals(Status)) {
			channelName = context.getText(R.string.canceled_success).toString();
		} else if(String.valueOf(CommonConstant.CANCELED_APPLY).equals(Status)) {
			channelName = context.getText(R.string.canceled_apply).toString();
		} else if(String.valueOf(CommonConstant.WAIT_PAY).equals(Status)) {
			channelName = context.getText(R.string.pending).toString();
		} else if(String.valueOf(CommonConstant.REFUND).equals(Status)) {
			channelName = context.getText(R.string.refund).toString();
		}
		return channelName;
	}
	
	/**
	 * Statuses 4, 5, 10 and 11 all share the refund label, while 7, 8, 9, 14, 15 and 99 get the
	 * unknown label, unlike getPayStatus, which names 14, 15 and 99.
	 */
	public static String getPayType(Context context, String Status) {
		String channelName = context.getText(R.string.unknown).toString();
		if("1".equals(Status)) {
			channelName = context.getText(R.string.consumption).toString();
		} else if("2".equals(Status)) {
			channelName = context.getText(R.string.cancellation).toString();
		} else if("3".equals(Status)) {
			channelName = context.getText(R.string.apply_for_cancellation).toString();
		} else if("4".equals(Status) || "5".equals(Status) || "11".equals(Status) || "10".equals(Status)) {
			channelName = context.getText(R.string.refund).toString();
		} else if("6".equals(Status)) {
			channelName = context.getText(R.string.transaction_closed).toString();
		} else if("12".equals(Status)) {
			channelName = context.getText(R.string.refund_failed).toString();
		} else if("13".equals(Status)) {
			channelName = context.getText(R.string.refund_canceled).toString();
		} else if("0".equals(Status)) {
			channelName = context.getText(R.string.pending).toString();
		}
		return channelName;
	}
	 
}
