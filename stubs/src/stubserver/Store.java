// Stand-in for the databases behind the pay portal, the pay gateway and the tour voucher server:
// an in-memory store seeded from stubs/data/seed.json, with the rules PortalServer applies.
package stubserver;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** A refused request; the message is what the caller shows (or a voucher message code). */
	public static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		public Refused(String message) {
			super(message);
		}
	}

	static class Channel {
		int id;
		int channelId;
		String paymentType;
		String paymentName;
		int sortNo;
	}

	static class Merchant {
		String id;
		String code;
		String name;
		String busiKey;
		String verifyKey;
		String defaultCurrency;
		int type;
		int chargeMode;
		String profit;
		int amountLimit;
		int refundAtScene;
		int refundPeroid;
		int timeLimit;
		List<Channel> channels;
	}

	static class Operator {
		int id;
		String busiCode;
		String loginName;
		String password;
		String name;
		int teType;
		int userType;
		String imei;
		String loginDate;
		int loginStatus;
	}

	static class Trade {
		String trade_no;
		String out_trade_no;
		String original_trade_no;
		String channel_trade_no;
		String busi_id;
		String operator_id;
		String terminal_id;
		String channel_type;
		long total_fee; // fen
		String fee_type;
		int state;
		String merchant_param;
		String pay_subject;
		int daysAgo; // seed only
		String time; // seed only, HH:mm:ss
		transient Date begin_time;
		transient Date end_time;
	}

	static class Voucher {
		String verifyCode;
		String busiCode;
		String goodsName;
		String goodsSpec;
		double goodsPrice; // yuan
		int goodsCount;
		String orderNo;
		String remarks;
		int orderDaysAgo; // seed only
		int validDays;
		Integer verifyDaysAgo; // seed only; null = unused
		String verifyTime; // seed only, HH:mm:ss
		Integer verifyOper;
		transient Date orderDate;
		transient Date verifyDate;
	}

	static class AppVersion {
		String appType;
		String appUrl;
		String appVer;
		String appVerRm;
	}

	static class Stat {
		String date;
		String channel_type;
		int num;
		long amount;
	}

	private static class Seed {
		AppVersion appVersion;
		List<Merchant> merchants;
		List<Operator> operators;
		List<Trade> trades;
		List<Voucher> vouchers;
	}

	private final Seed data;
	private long nextNo = 880000001000L;

	private Store(Seed data) {
		this.data = data;
	}

	/** Reads the seed file and turns its relative days into dates. */
	public static Store load(String path) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
		Seed seed;
		try {
			seed = new Gson().fromJson(reader, Seed.class);
		} finally {
			reader.close();
		}
		Date now = new Date();
		for (Trade t : seed.trades) {
			t.begin_time = at(now, t.daysAgo, t.time);
			t.end_time = t.state == 0 ? null : t.begin_time;
			if (t.channel_trade_no == null) {
				t.channel_trade_no = channelTradeNo(t.channel_type, t.trade_no);
			}
		}
		for (Voucher v : seed.vouchers) {
			v.orderDate = at(now, v.orderDaysAgo, "10:00:00");
			if (v.verifyDaysAgo != null) {
				v.verifyDate = at(now, v.verifyDaysAgo, v.verifyTime);
			}
		}
		return new Store(seed);
	}

	// Midnight daysAgo days before now plus HH:mm:ss, never later than now.
	private static Date at(Date now, int daysAgo, String time) {
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		if (time != null) {
			String[] hms = time.split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
			c.set(Calendar.SECOND, hms.length > 2 ? Integer.parseInt(hms[2]) : 0);
		}
		return c.getTime().after(now) ? now : c.getTime();
	}

	private static String channelTradeNo(String channel, String tradeNo) {
		if ("1".equals(channel)) {
			return "2088" + tradeNo;
		} else if ("2".equals(channel)) {
			return "4200" + tradeNo;
		}
		return "6200" + tradeNo;
	}

	/**
	 * The channel a customer's payment code belongs to, from its digits: 18 digits starting 25-30
	 * Alipay ("1"), 18 digits starting 10-15 WeChat ("2"), 19 digits starting 62 the bank card
	 * channel ("3", 招商银行); null for anything else.
	 */
	static String channelOfCode(String code) {
		if (code == null || !code.matches("\\d{18,19}")) {
			return null;
		}
		int prefix = Integer.parseInt(code.substring(0, 2));
		if (code.length() == 18 && prefix >= 25 && prefix <= 30) {
			return "1";
		}
		if (code.length() == 18 && prefix >= 10 && prefix <= 15) {
			return "2";
		}
		if (code.length() == 19 && prefix == 62) {
			return "3";
		}
		return null;
	}

	synchronized AppVersion appVersion() {
		return data.appVersion;
	}

	synchronized Merchant merchant(String code) {
		for (Merchant m : data.merchants) {
			if (m.code.equals(code)) {
				return m;
			}
		}
		return null;
	}

	private Operator operator(String loginName) {
		for (Operator o : data.operators) {
			if (o.loginName.equals(loginName)) {
				return o;
			}
		}
		return null;
	}

	// ---- portal: accounts ----

	synchronized Operator login(String loginName, String password, String imei) throws Refused {
		Operator o = operator(loginName);
		if (o == null || !o.password.equals(password)) {
			throw new Refused("账号或密码错误");
		}
		o.imei = imei;
		o.loginDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		o.loginStatus = 1;
		return o;
	}

	/** busiId may be the operator's id (what the app sends) or its merchant's id or code. */
	synchronized void logout(String busiId, String loginName) throws Refused {
		Operator o = operator(loginName);
		if (o == null) {
			throw new Refused("用户不存在");
		}
		Merchant m = merchant(o.busiCode);
		if (!String.valueOf(o.id).equals(busiId) && !m.id.equals(busiId) && !m.code.equals(busiId)) {
			throw new Refused("用户不存在");
		}
		o.loginStatus = 0;
	}

	synchronized void resetPassword(String loginName, String password, String newPassword) throws Refused {
		Operator o = operator(loginName);
		if (o == null) {
			throw new Refused("用户不存在");
		}
		if (!o.password.equals(password)) {
			throw new Refused("原密码错误");
		}
		if (newPassword == null || newPassword.length() == 0) {
			throw new Refused("新密码不能为空");
		}
		o.password = newPassword;
	}

	/** Another operator of the same merchant vouches with his password (refund authorization). */
	synchronized void authorize(String loginName, String password, String busiCode) throws Refused {
		Operator o = operator(loginName);
		if (o == null || !o.busiCode.equals(busiCode) || !o.password.equals(password)) {
			throw new Refused("授权账号或密码错误");
		}
	}

	// ---- gateway: trades ----

	private String newTradeNo() {
		return String.valueOf(nextNo++);
	}

	private Trade trade(String busiId, String outTradeNo) {
		for (Trade t : data.trades) {
			if (t.busi_id.equals(busiId) && t.out_trade_no.equals(outTradeNo)) {
				return t;
			}
		}
		return null;
	}

	private Trade tradeByNo(String busiId, String tradeNo) {
		for (Trade t : data.trades) {
			if (t.busi_id.equals(busiId) && t.trade_no.equals(tradeNo)) {
				return t;
			}
		}
		return null;
	}

	private Trade newTrade(Merchant m, String outTradeNo, String channel, long fee, String feeType,
			String operatorId, String terminalId, String subject, String note, int state) throws Refused {
		if (outTradeNo == null || outTradeNo.length() == 0) {
			throw new Refused("缺少商户订单号");
		}
		if (trade(m.code, outTradeNo) != null) {
			throw new Refused("商户订单号重复");
		}
		if (fee <= 0) {
			throw new Refused("金额错误");
		}
		boolean open = false;
		for (Channel c : m.channels) {
			open |= c.paymentType.equals(channel);
		}
		if (!open) {
			throw new Refused("商户未开通该支付渠道");
		}
		Trade t = new Trade();
		t.trade_no = newTradeNo();
		t.out_trade_no = outTradeNo;
		t.channel_trade_no = channelTradeNo(channel, t.trade_no);
		t.busi_id = m.code;
		t.operator_id = operatorId;
		t.terminal_id = terminalId;
		t.channel_type = channel;
		t.total_fee = fee;
		t.fee_type = feeType != null && feeType.length() > 0 ? feeType : m.defaultCurrency;
		t.state = state;
		t.merchant_param = note;
		t.pay_subject = subject != null ? subject : "payment";
		t.begin_time = new Date();
		t.end_time = state == 0 ? null : t.begin_time;
		data.trades.add(t);
		return t;
	}

	/** A scanned payment code: the channel follows the code, the fee is in fen. */
	synchronized Trade pay(Merchant m, String authCode, String totalFee, String feeType, String outTradeNo,
			String operatorId, String terminalId, String subject, String note) throws Refused {
		String channel = channelOfCode(authCode == null ? null : authCode.trim());
		if (channel == null) {
			throw new Refused("无效的付款码");
		}
		long fee;
		try {
			fee = Long.parseLong(totalFee);
		} catch (NumberFormatException e) {
			throw new Refused("金额错误");
		}
		return newTrade(m, outTradeNo, channel, fee, feeType, operatorId, terminalId, subject, note, 1);
	}

	/** A pre-order waiting for the customer (state 0); the fee comes in yuan as typed. */
	synchronized Trade preOrder(Merchant m, String channel, String totalFeeYuan, String outTradeNo,
			String operatorId, String terminalId, String note) throws Refused {
		long fee;
		try {
			fee = new BigDecimal(totalFeeYuan).movePointRight(2).longValueExact();
		} catch (RuntimeException e) {
			throw new Refused("金额错误");
		}
		return newTrade(m, outTradeNo, channel, fee, null, operatorId, terminalId, "payment", note, 0);
	}

	/** The customer opened the pay URL: the pre-order becomes paid. Null when unknown. */
	synchronized Trade payPreOrder(String chargeCode) {
		for (Trade t : data.trades) {
			if (t.out_trade_no.equals(chargeCode) && t.original_trade_no == null) {
				if (t.state == 0) {
					t.state = 1;
					t.end_time = new Date();
				}
				return t;
			}
		}
		return null;
	}

	synchronized Trade find(String busiCode, String outTradeNo) {
		return trade(busiCode, outTradeNo);
	}

	private static boolean matches(Trade t, String busiId, String operatorId, Date begin, Date endDay,
			Integer state, String channel, String tradeNo) {
		if (!t.busi_id.equals(busiId)) {
			return false;
		}
		if (operatorId != null && !operatorId.equals(t.operator_id)) {
			return false;
		}
		if (t.begin_time.before(begin) || !t.begin_time.before(nextDay(endDay))) {
			return false;
		}
		if (state != null && t.state != state.intValue()) {
			return false;
		}
		if (channel != null && channel.length() > 0 && !channel.equals(t.channel_type)) {
			return false;
		}
		if (tradeNo != null && tradeNo.length() > 0 && !tradeNo.equals(t.trade_no)
				&& !tradeNo.equals(t.out_trade_no) && !tradeNo.equals(t.original_trade_no)) {
			return false;
		}
		return true;
	}

	private static Date nextDay(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/** Trades from begin to the end of endDay, newest first; the trade number filter also finds refunds of it. */
	synchronized List<Trade> trades(String busiId, String operatorId, Date begin, Date endDay, Integer state,
			String channel, String tradeNo) {
		List<Trade> list = new ArrayList<Trade>();
		for (Trade t : data.trades) {
			if (matches(t, busiId, operatorId, begin, endDay, state, channel, tradeNo)) {
				list.add(t);
			}
		}
		Collections.sort(list, new Comparator<Trade>() {
			@Override
			public int compare(Trade a, Trade b) {
				return b.begin_time.compareTo(a.begin_time);
			}
		});
		return list;
	}

	/**
	 * Sums of the matching trades by day and channel, newest day first. State 1 asks for the paid
	 * trades, those refunded in part (4) or in full (5) since included.
	 */
	synchronized List<Stat> statistics(String busiId, String operatorId, Date begin, Date endDay, Integer state,
			String tradeNo) {
		Map<String, Stat> sums = new LinkedHashMap<String, Stat>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (Trade t : trades(busiId, operatorId, begin, endDay, null, null, tradeNo)) {
			if (state != null && t.state != state && !(state == 1 && (t.state == 4 || t.state == 5))) {
				continue;
			}
			String key = day.format(t.begin_time) + "/" + t.channel_type;
			Stat s = sums.get(key);
			if (s == null) {
				s = new Stat();
				s.date = day.format(t.begin_time);
				s.channel_type = t.channel_type;
				sums.put(key, s);
			}
			s.num++;
			s.amount += t.total_fee;
		}
		return new ArrayList<Stat>(sums.values());
	}

	/** The merchant applies for cancellation of a paid trade: state 3. */
	synchronized Trade cancel(String busiId, String outTradeNo) throws Refused {
		Trade t = trade(busiId, outTradeNo);
		if (t == null) {
			throw new Refused("交易不存在");
		}
		if (t.state != 1) {
			throw new Refused("该交易状态不可撤销");
		}
		t.state = 3;
		return t;
	}

	private long refunded(Trade t) {
		long sum = 0;
		for (Trade r : data.trades) {
			if (t.trade_no.equals(r.original_trade_no) && r.state == 11) {
				sum += r.total_fee;
			}
		}
		return sum;
	}

	/** A refund record (state 11) for part or all of what is left; the trade becomes 4 or 5. */
	synchronized Trade refund(String busiId, String tradeNo, String refundFee, String outRefundNo,
			String operatorId, String terminalId, String feeType) throws Refused {
		Trade t = tradeByNo(busiId, tradeNo);
		if (t == null) {
			throw new Refused("交易不存在");
		}
		if (t.state != 1 && t.state != 4) {
			throw new Refused("该交易状态不可退款");
		}
		long fee;
		try {
			fee = Long.parseLong(refundFee);
		} catch (NumberFormatException e) {
			throw new Refused("退款金额错误");
		}
		long left = t.total_fee - refunded(t);
		if (fee <= 0) {
			throw new Refused("退款金额错误");
		}
		if (fee > left) {
			throw new Refused("退款金额超过可退金额");
		}
		Trade r = new Trade();
		r.trade_no = newTradeNo();
		r.out_trade_no = outRefundNo != null ? outRefundNo : r.trade_no;
		r.original_trade_no = t.trade_no;
		r.channel_trade_no = channelTradeNo(t.channel_type, r.trade_no);
		r.busi_id = busiId;
		r.operator_id = operatorId;
		r.terminal_id = terminalId;
		r.channel_type = t.channel_type;
		r.total_fee = fee;
		r.fee_type = feeType != null && feeType.length() > 0 ? feeType : t.fee_type;
		r.state = 11;
		r.pay_subject = "refund";
		r.begin_time = new Date();
		r.end_time = r.begin_time;
		data.trades.add(r);
		t.state = fee == left ? 5 : 4;
		return r;
	}

	// ---- tour: vouchers (refusals carry the message codes of ErrorEvent.msgMap) ----

	private Voucher usable(String code, String busiCode) throws Refused {
		if (code == null || code.length() == 0 || busiCode == null || busiCode.length() == 0) {
			throw new Refused("PARAM_ERROR");
		}
		Voucher found = null;
		for (Voucher v : data.vouchers) {
			if (v.verifyCode.equals(code)) {
				found = v;
			}
		}
		if (found == null) {
			throw new Refused("VOUCHER_NOT_FOUND");
		}
		if (!found.busiCode.equals(busiCode)) {
			throw new Refused("VOUCHER_OTHER_MERCHANT");
		}
		if (found.verifyDate != null) {
			throw new Refused("VOUCHER_USED");
		}
		if (!new Date().before(nextDay(validity(found)))) {
			throw new Refused("VOUCHER_EXPIRED");
		}
		return found;
	}

	/** The last day the voucher can be used. */
	static Date validity(Voucher v) {
		Calendar c = Calendar.getInstance();
		c.setTime(v.orderDate);
		c.add(Calendar.DAY_OF_MONTH, v.validDays);
		return c.getTime();
	}

	synchronized Voucher lookupVoucher(String code, String busiCode) throws Refused {
		return usable(code, busiCode);
	}

	synchronized Voucher useVoucher(String code, String busiCode, Integer operId) throws Refused {
		Voucher v = usable(code, busiCode);
		v.verifyDate = new Date();
		v.verifyOper = operId;
		return v;
	}

	/** The merchant's used vouchers whose day of use lies from beginDay to endDay, newest first. */
	synchronized List<Voucher> usedVouchers(String busiCode, String beginDay, String endDay, String code)
			throws Refused {
		Date begin;
		Date end;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			begin = f.parse(beginDay);
			end = f.parse(endDay);
		} catch (ParseException e) {
			throw new Refused("PARAM_ERROR");
		} catch (NullPointerException e) {
			throw new Refused("PARAM_ERROR");
		}
		List<Voucher> list = new ArrayList<Voucher>();
		for (Voucher v : data.vouchers) {
			if (v.busiCode.equals(busiCode) && v.verifyDate != null && !v.verifyDate.before(begin)
					&& v.verifyDate.before(nextDay(end))
					&& (code == null || code.length() == 0 || code.equals(v.verifyCode))) {
				list.add(v);
			}
		}
		Collections.sort(list, new Comparator<Voucher>() {
			@Override
			public int compare(Voucher a, Voucher b) {
				return b.verifyDate.compareTo(a.verifyDate);
			}
		});
		return list;
	}
}
