/*
 * Holds the app-wide constants: paging sizes, log tag, trade and code-type codes, print switch
 * flags, socket timeouts, list load states, transaction status numbers, channel type numbers and
 * the amount unit. SysHelp.getPayStatus matches status strings against String.valueOf of the
 * status numbers, and ChargeListAdapter compares a parsed status with REFUNDED_APPLY, so
 * renumbering a status changes both the label and the sign shown. The channel numbers 1 to 10
 * match the literal codes in SysHelp's channel lookups.
 */
package com.ixtezo.pospal.common;

import java.math.BigDecimal;

public class CommonConstant {
	// 交易明细分页参数
	public static final int pageNum = 1;
	public static final int pageSize = 5;

	// log tag
	public static final String TAG = "ixtezo";

	// 交易码
	public static final String SCAN_PAY = "1";
	public static final String SCAN_VERIFY = "2";
	public static final String REFUND_SUBJECT = "refund";
	public static final String PAY_SUBJECT = "payment";
	public static final String FEE_TYPE_HKD = "HKD";

	// 券码类型
	public static final String CODE_VERIFY = "1";
	public static final String CODE_PAY = "2";

	// 蓝牙打印开关
	public static final String BLUETOOTH_PRINT_CLOSE = "1";
	public static final String BLUETOOTH_PRINT_OPEN = "2";

	// socket 超时时间
	public static final int CUD_SOCKET_TIMEOUT = 100000;
	public static final int R_SOCKET_TIMEOUT = 50000;
	public static final int MAX_RETRIES = 0;

	public static final String PREF_TICKET_TITLE = "sp_ticket_title";

	// 本地最大打印张数
	public static final int MAX_PRINTER_CNT = 3;

	public enum LoadType {
		fail, noData, more, loading
	};

	// 流水表交易状态
	public static final int WAIT_PAY = 0;
	public static final int PAIED = 1;
	public static final int CANCELED = 2;
	public static final int APPLY_REFUND = 3;
	public static final int PART_REFUND = 4;
	public static final int REFUNDED = 5;
	public static final int TRADE_CLOSED = 6;
	public static final int CANCELED_REFUND = 7; // 已撤销退款
	public static final int REFUND_ING = 8; // 退款处理中
	public static final int REFUND_FAIL = 9; // 退款失败
	public static final int REFUNDED_APPLY = 10; // 已退款申请中
	public static final int REFUNDED_SUCCESS = 11; // 已退款退款成功
	public static final int REFUNDED_FAIL = 12; // 已退款，退款失败
	public static final int REFUNDED_CANCELED = 13; // 已退款，已撤销退款
	public static final int CANCELED_SUCCESS = 14; // 已撤销成功
	public static final int CANCELED_APPLY = 15; // 已撤销申请中
	public static final int REFUND = 99; // 已退款

	// 渠道类型
	public static final int CHANNEL_TYPE_UNKNOW = 0; // 未知
	public static final int CHANNEL_TYPE_ALI = 1; // 阿里
	public static final int CHANNEL_TYPE_WEIXIN = 2; // 微信
	public static final int CHANNEL_TYPE_CMB = 3; // 招商
	public static final int CHANNEL_TYPE_ICBC = 4; // 工商
	public static final int CHANNEL_TYPE_CCB = 5; // 建设
	public static final int CHANNEL_TYPE_BCM = 6; // 交通
	public static final int CHANNEL_TYPE_CEB = 7; // 光大
	public static final int CHANNEL_TYPE_HXB = 8; // 华夏
	public static final int CHANNEL_TYPE_ABC = 9; // 农业
	public static final int CHANNEL_TYPE_SPDB = 10; // 浦发
	/**
	 * SysHelp's channel lookups in this document have branches for codes 0 to 10 plus 24, 27 and
	 * 31, so these three values have no branch there.
	 */
	public static final int CHANNEL_TYPE_CMBC = 11;
	public static final int CHANNEL_TYPE_CIB = 12;
	public static final int CHANNEL_TYPE_BOC = 13;
	
	public static final int TE_TYPE_LIANDI = 5; // 联迪POS
	
	// 旅游标示
	public static final String TAG_TOUR = "sosotour";
	
	// 金额单位符号（例：100分=1元——单位[元]分==100）
	public static final BigDecimal UNIT = new BigDecimal(100);
}
