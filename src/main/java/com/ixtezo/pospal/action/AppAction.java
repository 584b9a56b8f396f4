/*
 * Declares the asynchronous calls for sign-up, login and logout, password reset, notices, payments
 * with their queries, cancels, refunds and statistics, and voucher verification. Every method
 * takes an ActionCallbackListener typed for its result, and none returns a value. The payment and
 * verification calls also take the logged-in User.
 */
package com.ixtezo.pospal.action;

import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.Notice;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.model.VerifyOrder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's calls to the portal, the pay gateway and the voucher server. Results come back
 * through the listener.
 */
public interface AppAction {
	void sendSmsCode(String phoneNum, ActionCallbackListener<Void> listener);

	void register(String phoneNum, String code, String password, ActionCallbackListener<Void> listener);

	void notice(ActionCallbackListener<List<Notice>> listener);

	/**
	 * Login takes its fields as a map rather than fixed arguments, and a success yields the User.
	 */
	void login(Map<String, String> paramsList, ActionCallbackListener<User> listener);

	void logout(String busiId, String loginName, ActionCallbackListener<Void> listener);

	void reset(String loginName, String password, String newPassword, ActionCallbackListener<Void> listener);

	void listNotice(int currentPage, ActionCallbackListener<List<Notice>> listener);

	/**
	 * total_fee is passed as a string, so the caller formats the amount.
	 */
	void sendPaidRequest(User user, String total_fee, String key, String note, String orderNo,
			ActionCallbackListener<ChargeInfo> listener);

	/**
	 * Unlike sendPaidRequest, which yields a ChargeInfo, the prepaid call hands back the raw
	 * JSONObject.
	 */
	void sendPrepaidRequest(User user, String total_fee, String paymentTerm, String note,
			ActionCallbackListener<JSONObject> listener);

	/**
	 * There are two sendQueryTradesRequest overloads. This one takes int paging and a paymentTerm
	 * and yields ChargeInfo rows. The one below takes Integer paging that may be null, has no
	 * paymentTerm, and yields StatisticalChargeInfo rows.
	 */
	void sendQueryTradesRequest(User user, String beginDate, String endDate, Integer state, int pageNum, int pageSize,
			String oredr_id, String paymentTerm, ActionCallbackListener<List<ChargeInfo>> listener);

	void sendCancelTradeRequest(User user, String out_trade_no, String opType, ActionCallbackListener<String> listener);

	void sendRefundRequest(User user, String operator_id, String out_trade_no, String amt, String payment,
			String feeType, ActionCallbackListener<String> listener);

	void sendGetAccountRequest(User user, String param, ActionCallbackListener<String> listener);

	void sendRradeStatisticsRequest(User user, int state, String beginDate, String endDate,
			ActionCallbackListener<List<StatisticalChargeInfo>> listener);

	/** Null pageNum and pageSize ask for all rows at once. */
	void sendQueryTradesRequest(User user, String beginDate, String endDate, Integer state, Integer pageNum,
			Integer pageSize, String oredr_id, ActionCallbackListener<List<StatisticalChargeInfo>> listener);

	void sendPrepaidResultRequest(User user, String out_trade_no, int serType, ActionCallbackListener<ChargeInfo> listener);

	/**
	 * The decoded voucher comes back as a VerifyOrder.
	 */
	void sendVerfiyRequest(User user, String verifyCode, String deviceCode, String immedyConfirm,
			ActionCallbackListener<VerifyOrder> listener);

	/**
	 * This query pages with int pageNo and pageSize, so there is no null form for fetching every
	 * row.
	 */
	void queryVerfiyRequest(User user, String verifyCode, String beginVerDate, String endVerDate, String verifySerial,
			int pageNo, int pageSize, ActionCallbackListener<List<VerifyOrder>> listener);
}
