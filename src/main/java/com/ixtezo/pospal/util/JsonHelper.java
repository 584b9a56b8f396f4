/*
 * Static helpers that turn JSON text into the app's model objects, and build JSON request bodies
 * from name/value lists. Most parsers wrap the whole parse in one try block that prints a
 * JSONException and returns whatever was built so far: null for single-object parsers, a
 * ServiceResult as constructed, or a list that may be empty or partial. objectOrArray decides
 * whether a key holds one object or an array, and several parsers switch on its result to pick a
 * reading path. getLoginServiceResponse writes into the shared LoginResponse singleton, while
 * parseLoginServiceResponse reads the same shape into a new User. The class keeps no state between
 * calls.
 */
package com.ixtezo.pospal.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.AccessAccount;
import com.ixtezo.pospal.model.AlipayInfo;
import com.ixtezo.pospal.model.AppVersionInfo;
import com.ixtezo.pospal.model.CancelTradeAlipay;
import com.ixtezo.pospal.model.CancelTradeAlipayResponse;
import com.ixtezo.pospal.model.CancelTradeBankResponse;
import com.ixtezo.pospal.model.CancelTradeWeiXinResponse;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.KNameValuePair;
import com.ixtezo.pospal.model.LoginResponse;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.RefundAlipay;
import com.ixtezo.pospal.model.RefundResponse;
import com.ixtezo.pospal.model.ResponseAlipayInfo;
import com.ixtezo.pospal.model.ResponseBankInfo;
import com.ixtezo.pospal.model.ResponseWeiXinInfo;
import com.ixtezo.pospal.model.ServiceResult;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.TradeFundBill;
import com.ixtezo.pospal.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonHelper {
	/**
	 * Return codes of objectOrArray; the switch statements in the login, trade-query and
	 * statistics parsers branch on these three values.
	 */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_JSONOBJECT = 1;
	private static final int TYPE_JSONARRAY = 2;
	// An object wins over an array; an empty array counts as nothing.
	public static int objectOrArray(JSONObject obj, String attrName) {
        // optJSONObject and optJSONArray return null when the key is missing or holds another
        // type, so a key holding a string or number also yields TYPE_NONE. For
        // {"channels":[{..},{..}]} the object test is null and the array has length 2, so the
        // result is TYPE_JSONARRAY.
        return obj.optJSONObject(attrName) != null ? TYPE_JSONOBJECT : (obj.optJSONArray(
            attrName) != null && obj.optJSONArray(attrName).length() > 0 ? TYPE_JSONARRAY : TYPE_NONE);
    }
	/**
	 * Reads four top-level keys into an AppVersionInfo. appType falls back to "1" when absent, and
	 * the others fall back to the empty string that optString returns for a missing key. The
	 * result is null only when the text cannot be parsed as a JSON object.
	 */
	public static AppVersionInfo getUpdateInfoResponse(String json) {
		AppVersionInfo appInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String app_type = jsonObject.optString("appType", "1");
			String app_url = jsonObject.optString("appUrl");
			String app_ver = jsonObject.optString("appVer");
			String app_ver_rm = jsonObject.optString("appVerRm");
			
			appInfo = new AppVersionInfo();
			appInfo.setAPP_TYPE(app_type);
			appInfo.setAPP_URL(app_url);
			appInfo.setAPP_VER(app_ver);
			appInfo.setAPP_VER_RM(app_ver_rm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	/**
	 * Writes every pair as a key of one flat object, in list order. For example, the pairs
	 * (user,a) and (pwd,b) with string values give {"user":"a","pwd":"b"}. If the stringer throws,
	 * the exception is printed and the stringer's text is still returned.
	 */
	public static String getLoginToJson(List<KNameValuePair> data) {
		JSONStringer json = new JSONStringer();
		try {
			json.object();
			for (KNameValuePair param : data) {
				json.key(param.getName());
				json.value(param.getValue());
			}
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Takes the same pairs as getLoginToJson but nests them two levels deep:
	 * {"LoginReq":{"USER":{name:value,...}}}. The three endObject calls close USER, LoginReq and
	 * the outer object in that order, and each must match one object() call above.
	 */
	public static String getLoginRequestToJson(List<KNameValuePair> data) {
		JSONStringer json = new JSONStringer();
		try {
			json.object();
			json.key("LoginReq");
			json.object();
			json.key("USER");
			json.object();
			for (KNameValuePair param : data) {
				json.key(param.getName());
				json.value(param.getValue());
			}
			json.endObject();
			json.endObject();
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Accepts either of two envelopes, checking QUERY_RESP first and ServiceResult second; if both
	 * are present, only QUERY_RESP is read. Success requires RESULT.CODE to equal exactly
	 * "SUCCESS". Any other code, including an empty or missing one, gives a failure that carries
	 * that code and RESULT.INFO. With neither envelope, the result fails with no code or message.
	 * On unparsable text, the ServiceResult is returned as constructed, with none of its fields
	 * set here.
	 */
	public static ServiceResult getServiceResponse(String json) {
		ServiceResult result = new ServiceResult();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optJSONObject gives null for a missing key, and the if/else-if chain below relies on
			// that to tell the two envelopes apart.
			JSONObject serviceResultObject = jsonObject.optJSONObject("QUERY_RESP");
			JSONObject serviceResult = jsonObject.optJSONObject("ServiceResult");
			if (null != serviceResultObject) {
				JSONObject resultObject = serviceResultObject.optJSONObject("RESULT");
				String code = resultObject.optString("CODE");
				if (TextUtils.isEmpty(code) || !"SUCCESS".equals(code)) {
					String errMsg = resultObject.optString("INFO");
					result.setIsSucc(false);
					result.setErrCode(code);
					result.setErrMsg(errMsg);
				} else {
					result.setIsSucc(true);
				}
			}else if(null != serviceResult){
				JSONObject resultObject = serviceResult.optJSONObject("RESULT");
				String code = resultObject.optString("CODE");
				if (TextUtils.isEmpty(code) || !"SUCCESS".equals(code)) {
					String errMsg = resultObject.optString("INFO");
					result.setIsSucc(false);
					result.setErrCode(code);
					result.setErrMsg(errMsg);
				} else {
					result.setIsSucc(true);
				}
				
			}else {
				result.setIsSucc(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs the same CODE/INFO check as getServiceResponse, but only under the REFUND_RESP
	 * envelope. For example, {"REFUND_RESP":{"RESULT":{"CODE":"FAIL","INFO":"x"}}} gives isSucc
	 * false, errCode "FAIL" and errMsg "x".
	 */
	public static ServiceResult getRefundOrderResponse(String json) {
		ServiceResult result = new ServiceResult();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResult = jsonObject.optJSONObject("REFUND_RESP");

			if (null != serviceResult) {
				JSONObject resultObject = serviceResult.optJSONObject("RESULT");
				String code = resultObject.optString("CODE");
				if (TextUtils.isEmpty(code) || !"SUCCESS".equals(code)) {
					String errMsg = resultObject.optString("INFO");
					result.setIsSucc(false);
					result.setErrCode(code);
					result.setErrMsg(errMsg);
				} else {
					result.setIsSucc(true);
				}
			}else {
				result.setIsSucc(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs the same check again, but only under CANCELTRADE_RESP. A body that carries only
	 * REFUND_RESP or QUERY_RESP is therefore reported as a failure here.
	 */
	public static ServiceResult getCancelOrderResponse(String json) {
		ServiceResult result = new ServiceResult();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResult = jsonObject.optJSONObject("CANCELTRADE_RESP");
			
			if (null != serviceResult) {
				JSONObject resultObject = serviceResult.optJSONObject("RESULT");
				String code = resultObject.optString("CODE");
				if (TextUtils.isEmpty(code) || !"SUCCESS".equals(code)) {
					String errMsg = resultObject.optString("INFO");
					result.setIsSucc(false);
					result.setErrCode(code);
					result.setErrMsg(errMsg);
				} else {
					result.setIsSucc(true);
				}
			}else {
				result.setIsSucc(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies the login reply into the LoginResponse singleton instead of returning it, so every
	 * reader of LoginResponse.getInstance() sees the values of the last reply parsed here.
	 * user.company supplies the business fields, remote.busiKey supplies the key, and user
	 * supplies the operator fields. All values are stored as strings, with optString giving "" for
	 * any missing key.
	 */
	public static void getLoginServiceResponse(JSONObject json) {
		try {
			JSONObject user = json.optJSONObject("user");
			JSONObject company = user.optJSONObject("company");
			JSONObject remote = json.optJSONObject("remote");
			LoginResponse.getInstance().setKEY(remote.optString("busiKey"));
			LoginResponse.getInstance().setID(company.optString("id"));
			LoginResponse.getInstance().setBUSI_NAME(company.optString("name"));
			LoginResponse.getInstance().setBUSI_TYPE(company.optString("type"));
			LoginResponse.getInstance().setCHARGE_MODE(
					company.optString("chargeMode"));
			LoginResponse.getInstance().setPROFIT(company.optString("profit"));
			// Only amountLimit is trimmed of surrounding whitespace; the other strings are stored
			// exactly as sent.
			LoginResponse.getInstance().setAMOUNT_LIMIT(company.optString("amountLimit").trim());
			LoginResponse.getInstance().setREFUND_AT_SCENE(
					company.optString("refundAtScene"));
			LoginResponse.getInstance().setTIME_LIMIT(
					company.optString("timeLimit"));
			LoginResponse.getInstance().setBUSI_ID(company.optString("code"));
			LoginResponse.getInstance().setUSER_ID(user.optString("id"));
			LoginResponse.getInstance().setLOGIN_NAME(
					user.optString("loginName"));
			LoginResponse.getInstance().setLOGIN_PWD(
					user.optString("password"));
			// These operator fields pass "" explicitly, which is also what optString returns for a
			// missing key, so they behave the same as the one-argument calls above.
			LoginResponse.getInstance().setOP_NAME(user.optString("name", ""));
			LoginResponse.getInstance().setLOGIN_TIME(
					user.optString("loginDate", ""));
			LoginResponse.getInstance().setIMEI(user.optString("imei", ""));
			LoginResponse.getInstance().setTE_TYPE(user.optString("teType", ""));
			LoginResponse.getInstance().setAPP_VER(user.optString("appVer", ""));
			LoginResponse.getInstance().setUSER_TYPE(
					user.optString("userType", ""));
			LoginResponse.getInstance().setUSER_STATE(user.optString("loginStatus", ""));
			// channels may be one object, a non-empty array, or absent or empty. In the none case
			// the singleton's channel list is replaced with an empty list rather than left as it
			// was. A single object becomes a one-element list.
			switch (objectOrArray(json, "channels")) {
			case TYPE_NONE:
				LoginResponse.getInstance().setBUSI_PAY_CHANNELS(
						new ArrayList<PayChannel>());
				break;
			case TYPE_JSONOBJECT:
				JSONObject channelObject = json.optJSONObject("channels");
				if (null != channelObject){
					List<PayChannel> channels = new ArrayList<PayChannel>();
					// Each channel entry carries its own id, busiId and sortNo, while paymentName,
					// paymentType and the pay-channel id come from its nested channel object. ID
					// and PAY_CHANNEL_ID therefore hold two different ids.
					JSONObject channel = channelObject.optJSONObject("channel");
					PayChannel payChannel = new PayChannel();
					payChannel.setID(channelObject.optString("id"));
					payChannel.setBUSI_ID(channelObject.optString("busiId"));
					payChannel.setPAYMENT_NAME(channel.optString("paymentName"));
					payChannel.setPAYMENT_TYPE(channel.optString("paymentType"));
					payChannel.setPAY_CHANNEL_ID(channel.optString("id"));
					payChannel.setSORT_NO(channelObject.optString("sortNo"));

					channels.add(payChannel);
					LoginResponse.getInstance().setBUSI_PAY_CHANNELS(channels);
				}
				break;
			case TYPE_JSONARRAY:
				JSONArray channelArr = json.optJSONArray("channels");
				if (null != channelArr) {
					List<PayChannel> channels = new ArrayList<PayChannel>();
					// Channels are added in array order; they are not sorted by sortNo here.
					for(int i = 0; i < channelArr.length(); i++){
					JSONObject channel = channelArr.getJSONObject(i).optJSONObject("channel");
					PayChannel payChannel = new PayChannel();
					payChannel.setBUSI_ID(channelArr.getJSONObject(i).optString("busiId"));
					payChannel.setID(channelArr.getJSONObject(i).optString("id"));
					payChannel.setPAYMENT_NAME(channel.optString("paymentName"));
					payChannel.setPAYMENT_TYPE(channel.optString("paymentType"));
					payChannel.setPAY_CHANNEL_ID(channel.optString("id"));
					payChannel.setSORT_NO(channelArr.getJSONObject(i).optString("sortNo"));
					channels.add(payChannel);
					}
				
					LoginResponse.getInstance().setBUSI_PAY_CHANNELS(channels);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the same login shape as getLoginServiceResponse into a new User and returns it,
	 * without touching the singleton. Unlike that method, it also takes remote.verifyKey, prefers
	 * company.busiName over company.name, and reads numeric fields with optInt, which yields 0 for
	 * a missing or non-numeric value. A JSONException raised while reading channel array entries
	 * makes it return null, discarding the partly filled User.
	 */
	public static User parseLoginServiceResponse(JSONObject json) {
		try {
			JSONObject user = json.optJSONObject("user");
			JSONObject company = user.optJSONObject("company");
			JSONObject remote = json.optJSONObject("remote");
			User u = new User();
			u.setKey(remote.optString("busiKey"));
			u.setVerifyKey(remote.optString("verifyKey"));
			u.setBusiId(company.optString("id"));
			String busiName = company.optString("busiName");
			// busiName falls back to name when it is missing or empty. For example,
			// {"busiName":"","name":"Shop"} stores "Shop", and so does a company with no busiName
			// key, because optString returns "" in that case.
			if ("".equals(busiName)) {
				u.setBusiName(company.optString("name"));
			} else {
				u.setBusiName(busiName);
			}
			u.setBusiType(company.optInt("type"));
			u.setChargeMode(company.optInt("chargeMode"));
			u.setProfit(company.optString("profit"));
			u.setAmountLimit(company.optInt("amountLimit"));
			u.setRefundAtScene(company.optInt("refundAtScene"));
			u.setTimeLimit(company.optInt("timeLimit"));
			u.setCode(company.optString("code"));
			// refundPeroid and defaultCurrency are read with get* inside their own try blocks. A
			// missing or unconvertible value is therefore stored as null, distinct from a real 0
			// or "", and the failure never reaches the outer catch.
			try {
				u.setRefundPeroid(company.getInt("refundPeroid"));
			}catch (Exception e) {
				u.setRefundPeroid(null);
			}
			try {
				u.setDefaultCurrency(company.getString("defaultCurrency"));
			}catch (Exception e) {
				u.setDefaultCurrency(null);
			}
			// The same user id is stored twice, as both id and userId.
			u.setId(user.optInt("id"));
			u.setUserId(user.optInt("id"));
			u.setLoginName(user.optString("loginName"));
			u.setLoginPwd(user.optString("password"));
			u.setOpName(user.optString("name"));
			u.setLoginTime(user.optString("loginDate"));
			u.setImei(user.optString("imei"));
			u.setTeType(user.optInt("teType"));
			u.setAppVer(user.optInt("appVer"));
			u.setUserType(user.optInt("userType"));
			u.setUserState(user.optInt("loginStatus"));
			// Uses the same three-way channel branching as getLoginServiceResponse, but stores the
			// list on the returned User.
			switch (objectOrArray(json, "channels")) {
			case TYPE_NONE:
				u.setChannels(new ArrayList<PayChannel>());
				break;
			case TYPE_JSONOBJECT:
				JSONObject channelObject = json.optJSONObject("channels");
				if (null != channelObject){
					List<PayChannel> channels = new ArrayList<PayChannel>();
					JSONObject channel = channelObject.optJSONObject("channel");
					PayChannel payChannel = new PayChannel();
					payChannel.setID(channelObject.optString("id"));
					payChannel.setBUSI_ID(channelObject.optString("busiId"));
					payChannel.setPAYMENT_NAME(channel.optString("paymentName"));
					payChannel.setPAYMENT_TYPE(channel.optString("paymentType"));
					payChannel.setPAY_CHANNEL_ID(channel.optString("id"));
					payChannel.setSORT_NO(channelObject.optString("sortNo"));

					channels.add(payChannel);
					u.setChannels(channels);
				}
				break;
			case TYPE_JSONARRAY:
				JSONArray channelArr = json.optJSONArray("channels");
				if (null != channelArr) {
					List<PayChannel> channels = new ArrayList<PayChannel>();
					for(int i = 0; i < channelArr.length(); i++){
					JSONObject channel = channelArr.getJSONObject(i).optJSONObject("channel");
					PayChannel payChannel = new PayChannel();
					payChannel.setBUSI_ID(channelArr.getJSONObject(i).optString("busiId"));
					payChannel.setID(channelArr.getJSONObject(i).optString("id"));
					payChannel.setPAYMENT_NAME(channel.optString("paymentName"));
					payChannel.setPAYMENT_TYPE(channel.optString("paymentType"));
					payChannel.setPAY_CHANNEL_ID(channel.optString("id"));
					payChannel.setSORT_NO(channelArr.getJSONObject(i).optString("sortNo"));
					channels.add(payChannel);
					}
					u.setChannels(channels);
				}
				break;
			default:
				break;
			}
			return u;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
/**
 * A missing user object makes getJSONObject throw, and null is returned. A user without id still
 * returns an AccessAccount, because the object is created before getString("id") throws, but none
 * of its fields are set. company is optional; without it, BUSI_ID stays unset. USER_STATE is read
 * from loginFlag, not from loginStatus as in the login parsers.
 */
public static AccessAccount getAccountResponse(String json) {
	AccessAccount account = null;
	try {
		JSONObject jsonObject = new JSONObject(json);
		JSONObject userObject = jsonObject.getJSONObject("user");
		
		account = new AccessAccount();
		account.setID(userObject.getString("id"));
		account.setLOGIN_NAME(userObject.optString("loginName"));
		account.setOP_NAME(userObject.optString("name",""));
		JSONObject company = userObject.optJSONObject("company");
		if(company != null){
			account.setBUSI_ID(company.optString("code"));
		}
		account.setLOGIN_TIME(userObject.optString("loginDate"));
		account.setIMEI(userObject.optString("imei"));
		account.setTE_TYPE(userObject.optString("teType",""));
		account.setAPP_VER(userObject.optString("appVer",""));
		account.setUSER_TYPE(userObject.optString("userType",""));
		account.setUSER_STATE(userObject.optString("loginFlag",""));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return account;
}

	/**
	 * Walks ServiceResult.alipay and requires is_success to be exactly "T". It then requires
	 * response.alipay.result_code to equal "SUCCESS", and only then builds the result. The sign
	 * fields come from the outer alipay object and the trade fields from the inner one. Any other
	 * flag or code returns null. So does any missing required key, because get* throws.
	 */
	public static ResponseAlipayInfo getPrepaidAlipayResponse(String json) {
		ResponseAlipayInfo responseAlipayInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResultObject = jsonObject
					.getJSONObject("ServiceResult");

			JSONObject alipayObject = serviceResultObject
					.getJSONObject("alipay");
			String is_success = alipayObject.getString("is_success");
			if (!TextUtils.isEmpty(is_success) && "T".equals(is_success)) {
				String sign = alipayObject.getString("sign");
				String sign_type = alipayObject.getString("sign_type");

				JSONObject responseObject = alipayObject
						.getJSONObject("response");
				JSONObject alipayChildObject = responseObject
						.getJSONObject("alipay");
				String result_code = alipayChildObject
						.getString("result_code");

					// pic_url, qr_code, small_pic_url and voucher_type are optional and default to
					// "". out_trade_no is required: if it is absent, getString throws and the
					// method returns null.
					if (!TextUtils.isEmpty(result_code) && "SUCCESS".equals(result_code)) {
						String out_trade_no = alipayChildObject
								.getString("out_trade_no");
						String pic_url = alipayChildObject.optString("pic_url", "");
						String qr_code = alipayChildObject.optString("qr_code", "");
						String small_pic_url = alipayChildObject
								.optString("small_pic_url", "");
						String voucher_type = alipayChildObject
								.optString("voucher_type", "");
						responseAlipayInfo = new ResponseAlipayInfo();
	
						AlipayInfo alipayInfo = new AlipayInfo();
						alipayInfo.setOut_trade_no(out_trade_no);
						alipayInfo.setPic_url(pic_url);
						alipayInfo.setQr_code(qr_code);
						alipayInfo.setSmall_pic_url(small_pic_url);
						alipayInfo.setVoucher_type(voucher_type);
						responseAlipayInfo.setAlipay(alipayInfo);
						responseAlipayInfo.setSign(sign);
						responseAlipayInfo.setSign_type(sign_type);
					}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseAlipayInfo;
	}
	
	/**
	 * The weixinResp object is optional. Null is returned when it is missing, when return_code is
	 * not "SUCCESS", or when result_code is not "SUCCESS". Both codes are checked before any other
	 * field is read, so a returned object always holds "SUCCESS" in both. The other fields default
	 * to "" when absent. Only ServiceResult itself is required: without it, getJSONObject throws
	 * and null is returned.
	 */
	public static ResponseWeiXinInfo getPrepaidWeiXinResponse(String json){
		ResponseWeiXinInfo responseWeiXinInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResultObject = jsonObject.getJSONObject("ServiceResult");
			JSONObject weixinRespObject = serviceResultObject.optJSONObject("weixinResp");
			if(null !=weixinRespObject){
				String return_code = weixinRespObject.optString("return_code");
				if(!TextUtils.isEmpty(return_code) && "SUCCESS".equals(return_code)){
					String result_code = weixinRespObject.optString("result_code");
					if(!TextUtils.isEmpty(result_code) && "SUCCESS".equals(result_code)){
						String out_trade_no = weixinRespObject.optString("out_trade_no");
						String appid = weixinRespObject.optString("appid");
						String code_url = weixinRespObject.optString("code_url");
						String mch_id = weixinRespObject.optString("mch_id");
						String nonce_str = weixinRespObject.optString("nonce_str");
						String prepay_id = weixinRespObject.optString("prepay_id");
						String return_msg = weixinRespObject.optString("return_msg");
						String sign = weixinRespObject.optString("sign");
						String trade_type = weixinRespObject.optString("trade_type");
						
						responseWeiXinInfo = new ResponseWeiXinInfo();
						responseWeiXinInfo.setOut_trade_no(out_trade_no);
						responseWeiXinInfo.setAppid(appid);
						responseWeiXinInfo.setCode_url(code_url);
						responseWeiXinInfo.setMch_id(mch_id);
						responseWeiXinInfo.setNonce_str(nonce_str);
						responseWeiXinInfo.setPrepay_id(prepay_id);
						responseWeiXinInfo.setResult_code(result_code);
						responseWeiXinInfo.setReturn_code(return_code);
						responseWeiXinInfo.setReturn_msg(return_msg);
						responseWeiXinInfo.setSign(sign);
						responseWeiXinInfo.setTrade_type(trade_type);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseWeiXinInfo;
	}

	
	/**
	 * Reads out_order_no and bankPayURL directly from ServiceResult, with no status check; either
	 * one is "" if absent. A missing ServiceResult makes getJSONObject throw. The exception is
	 * then printed, its message is logged under the "ixtezo" tag, and null is returned.
	 */
	public static ResponseBankInfo getPrepaidBankResponse(String json){
		ResponseBankInfo responseBankInfo = null;
		try {
			JSONObject serviceResultObject = new JSONObject(json).getJSONObject("ServiceResult");
			if(null !=serviceResultObject){
				responseBankInfo = new ResponseBankInfo();
				String out_order_no = serviceResultObject.optString("out_order_no");
				String bankPayURL = serviceResultObject.optString("bankPayURL");
				responseBankInfo.setBankPayURL(bankPayURL);
				responseBankInfo.setOut_order_no(out_order_no);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("ixtezo", e.getMessage());
		}
		return responseBankInfo;
	}
	
	/**
	 * Maps data into a ChargeInfo without checking any state. begin_time is reformatted, but
	 * end_time is stored as received. Later blocks override earlier values: trade_no starts as
	 * channel_trade_no, is replaced by weixin.transaction_id when a weixin object exists, and then
	 * by ali.trade_no when an ali object exists, so ali wins when both are present.
	 */
	public static ChargeInfo getOrderResultResponse(String json) {
		ChargeInfo chargeInfo = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject chargeObject = jsonObject.getJSONObject("data");
			
			chargeInfo = new ChargeInfo();
			String subject = chargeObject.optString("PAY_SUBJECT");
			String amt = chargeObject.optString("total_fee");
			String chargeDownCode = chargeObject.optString("trade_no");
			String begin_time = chargeObject.optString("begin_time", "");
			// A 14-digit yyyyMMddHHmmss value is rewritten with dashes, a space and colons.
			// begin_time is reassigned only after a successful parse, so unparsable text is kept
			// as received and a blank value is left alone.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    try {
				if (StringUtils.isNotBlank(begin_time)) {
					Date d = sdf1.parse(begin_time);
					begin_time = sdf2.format(d);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String end_time_str = chargeObject.optString("end_time", "");
			String out_trade_no = chargeObject.optString("out_trade_no");
			String trade_no = chargeObject.optString("channel_trade_no");
			// operator_id feeds both OP_ID and OP_NAME, while terminal_id, defaulting to "",
			// becomes OP_IMEI.
			String op_id = chargeObject.optString("operator_id");
			String op_imei = chargeObject.optString("terminal_id", "");
			String op_name = chargeObject.optString("operator_id", "");
			String payment_term = chargeObject.optString("channel_type");
			String fee_type = chargeObject.optString("fee_type");
			String merchant_param  = chargeObject.optString("merchant_param");
			
			
			chargeInfo.setTotal_fee(amt);
			chargeInfo.setChangeDownCode(chargeDownCode);
			chargeInfo.setOP_ID(op_id);
			chargeInfo.setOP_IMEI(op_imei);
			chargeInfo.setOP_NAME(op_name);
			chargeInfo.setPAYMENT_TERM(payment_term);
			chargeInfo.setChargeCode(out_trade_no);
			chargeInfo.setSUBJECT(subject);
			chargeInfo.setBEGIN_TIME(begin_time);
			chargeInfo.setBEGIN_TIME_STR(begin_time);
			chargeInfo.setEND_TIME_STR(end_time_str);
			chargeInfo.setFEE_TYPE(fee_type);
			chargeInfo.setMerchantPara(merchant_param);
			chargeInfo.setTrade_no(trade_no);
						
			//weixin
			JSONObject weixinObject = chargeObject.optJSONObject("weixin");
			// When this block exists, FEE_TYPE from the upper-case key replaces the fee_type set
			// above. It does so even with "" when the weixin object lacks that key.
			if(weixinObject != null){
				chargeInfo.setAppid(weixinObject.optString("appid"));
				chargeInfo.setBANK_TYPE(weixinObject.optString("BANK_TYPE"));
				chargeInfo.setBody(weixinObject.optString("body"));
				chargeInfo.setFEE_TYPE(weixinObject.optString("FEE_TYPE"));
				chargeInfo.setIS_SUBSCRIBE(weixinObject.optString("IS_SUBSCRIBE"));
				chargeInfo.setMch_id(weixinObject.optString("mch_id"));
				chargeInfo.setNotify_url(weixinObject.optString("notify_url"));
				chargeInfo.setOpenid(weixinObject.optString("openid"));
				chargeInfo.setSpbill_create_ip(weixinObject.optString("spbill_create_ip"));
				chargeInfo.setTime_start(weixinObject.optString("time_start"));
				chargeInfo.setTime_expire(weixinObject.optString("time_expire"));
				chargeInfo.setTrade_type(weixinObject.optString("trade_type"));
				chargeInfo.setTRANSACTION_ID(weixinObject.optString("transaction_id"));
				chargeInfo.setTrade_no(weixinObject.optString("transaction_id"));
				chargeInfo.setCoupon_fee(weixinObject.optString("COUPON_FEE"));
			}
			//ali
			JSONObject ali = chargeObject.optJSONObject("ali");
			// SUBJECT here replaces PAY_SUBJECT with ali.SUBJECT, or with "" when that key is
			// absent, and the buyer fields default to "".
			if(ali != null){
				chargeInfo.setPAY_EMAIL(ali.optString("buyer_logon_id",""));
				chargeInfo.setPAY_ID(ali.optString("buyer_user_id",""));
				chargeInfo.setSUBJECT(ali.optString("SUBJECT"));
				chargeInfo.setTrade_no(ali.optString("trade_no"));
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargeInfo;
	}
	
	/**
	 * Returns a ChargeInfo only when data.state is "1" or "4"; any other state, including a
	 * missing one, returns null. Unlike getOrderResultResponse, it also reformats end_time and
	 * stores the state. It does not read PAY_SUBJECT or merchant_param, so SUBJECT is set only
	 * from an ali block.
	 */
	public static ChargeInfo getPrepaidResultResponse(String json) {
		ChargeInfo chargeInfo = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject chargeObject = jsonObject.getJSONObject("data");
			String state = chargeObject.optString("state");
			if("1".equals(state) || "4".equals(state)){
				chargeInfo = new ChargeInfo();
				String amt = chargeObject.optString("total_fee");
				String changeDownCode = chargeObject.optString("trade_no");
				
				String begin_time = chargeObject.optString("begin_time", "");
				
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    try {
					if (StringUtils.isNotBlank(begin_time)) {
						Date d = sdf1.parse(begin_time);
						begin_time = sdf2.format(d);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// end_time reuses sdf1 and sdf2 under the same rule as begin_time: an empty value
				// stays "", and unparsable text stays as received.
				String end_time_str = chargeObject.optString("end_time", "");
				try {
					if (StringUtils.isNotBlank(end_time_str)) {
						Date d = sdf1.parse(end_time_str);
						end_time_str = sdf2.format(d);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String out_trade_no = chargeObject.optString("out_trade_no");

				String op_id = chargeObject.optString("operator_id");
				String op_imei = chargeObject.optString("terminal_id", "");
				String op_name = chargeObject.optString("operator_id", "");
				String payment_term = chargeObject.optString("channel_type");
				String channel_trade_no = chargeObject.optString("channel_trade_no");
				String fee_type = chargeObject.optString("fee_type");

				
				chargeInfo.setTotal_fee(amt);
				chargeInfo.setChangeDownCode(changeDownCode);
				chargeInfo.setOP_ID(op_id);
				chargeInfo.setOP_IMEI(op_imei);
				chargeInfo.setOP_NAME(op_name);
				chargeInfo.setPAYMENT_TERM(payment_term);
				chargeInfo.setChargeCode(out_trade_no);
				chargeInfo.setSTATE(state);
				chargeInfo.setBEGIN_TIME(begin_time);
				chargeInfo.setBEGIN_TIME_STR(begin_time);
				chargeInfo.setEND_TIME_STR(end_time_str);
				chargeInfo.setTrade_no(channel_trade_no);
				chargeInfo.setFEE_TYPE(fee_type);

				
				//weixin
				JSONObject weixinObject = chargeObject.optJSONObject("weixin");
				// These weixin and ali blocks override FEE_TYPE, SUBJECT and Trade_no in the same
				// order as in getOrderResultResponse. An ali block present alongside a weixin
				// block therefore decides Trade_no.
				if(weixinObject != null){
					chargeInfo.setAppid(weixinObject.optString("appid"));
					chargeInfo.setBANK_TYPE(weixinObject.optString("BANK_TYPE"));
					chargeInfo.setBody(weixinObject.optString("body"));
					chargeInfo.setFEE_TYPE(weixinObject.optString("FEE_TYPE"));
					chargeInfo.setIS_SUBSCRIBE(weixinObject.optString("IS_SUBSCRIBE"));
					chargeInfo.setMch_id(weixinObject.optString("mch_id"));
					chargeInfo.setNotify_url(weixinObject.optString("notify_url"));
					chargeInfo.setOpenid(weixinObject.optString("openid"));
					chargeInfo.setSpbill_create_ip(weixinObject.optString("spbill_create_ip"));
					chargeInfo.setTime_start(weixinObject.optString("time_start"));
					chargeInfo.setTime_expire(weixinObject.optString("time_expire"));
					chargeInfo.setTrade_type(weixinObject.optString("trade_type"));
					chargeInfo.setTRANSACTION_ID(weixinObject.optString("transaction_id"));
					chargeInfo.setTrade_no(weixinObject.optString("transaction_id"));
					chargeInfo.setCoupon_fee(weixinObject.optString("COUPON_FEE"));
				}
				//ali
				JSONObject ali = chargeObject.optJSONObject("ali");
				if(ali != null){
					chargeInfo.setPAY_EMAIL(ali.optString("buyer_logon_id",""));
					chargeInfo.setPAY_ID(ali.optString("buyer_user_id",""));
					chargeInfo.setSUBJECT(ali.optString("SUBJECT"));
					chargeInfo.setTrade_no(ali.optString("trade_no"));
				}
				
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargeInfo;
	}
	
	/**
	 * data.list is read in two distinct shapes. A single object uses upper-case keys and nested
	 * ALIPAY_CHARGE, WEIXIN_CHARGE, bankCharge and fund-bill blocks, and it becomes a one-element
	 * list. An array uses lower-case keys and yields one ChargeInfo per element, with a smaller
	 * field set. A missing or empty list gives an empty list. A missing data object throws, and
	 * the still-empty list is returned.
	 */
	public static List<ChargeInfo> getQueryTradesResponse(String json) {
		List<ChargeInfo> chargeList = new ArrayList<ChargeInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResultObject = jsonObject.getJSONObject("data");
			switch(objectOrArray(serviceResultObject,"list")){
        	case TYPE_JSONOBJECT:
        		 JSONObject chargesObject = serviceResultObject.getJSONObject("list");
        		 ChargeInfo chargeInfo = new ChargeInfo();
        		 JSONObject FUND_BILL_LIST = chargesObject.optJSONObject("FUND_BILL_LIST");
        		 if(FUND_BILL_LIST != null){
        			 // FUND_BILL_LIST.TRADEFUNDBILL may be an array or a single object. The array
        			 // is tried first, and the object is read only when no array is there. Null
        			 // array entries are skipped. Each bill's FUND_CHANNEL text is passed through
        			 // SysHelp.getFundChannel before it is stored.
        			 JSONArray TRADEFUNDBILL = FUND_BILL_LIST.optJSONArray("TRADEFUNDBILL");
        			 List<TradeFundBill> tradeFundBills = new ArrayList<TradeFundBill>();
        			 if(TRADEFUNDBILL != null){
	        		 	 for(int j=0; j< TRADEFUNDBILL.length();j++){
	        		 		JSONObject t = TRADEFUNDBILL.optJSONObject(j);
	        		 		if(t != null){
	        		 			TradeFundBill bill = new TradeFundBill();
	               		 		bill.setFund_channel(SysHelp.getFundChannel(t.optString("FUND_CHANNEL")));
	               		 		bill.setAmount(t.optString("AMOUNT"));
	               		 		
	               		 		tradeFundBills.add(bill);
	        		 		}
	        		 	 }
        			 }else{
        				 JSONObject t = FUND_BILL_LIST.optJSONObject("TRADEFUNDBILL");
        				 if(t != null){
        					 TradeFundBill bill = new TradeFundBill();
             		 		 bill.setFund_channel(SysHelp.getFundChannel(t.optString("FUND_CHANNEL")));
             		 		 bill.setAmount(t.optString("AMOUNT"));
             		 		
             		 		 tradeFundBills.add(bill);
        				 }
        			 }
        			 // tradeFundBills is set only when FUND_BILL_LIST exists. If FUND_BILL_LIST is
        			 // present but has no usable bill, an empty list is stored.
        			 chargeInfo.setTradeFundBills(tradeFundBills);
        		 }
        		 chargeInfo.setTotal_fee(chargesObject.optString("AMT"));
        		 // In this shape, BEGIN_TIME and END_TIME are stored as received, not reformatted
        		 // as in the array case.
        		 chargeInfo.setBEGIN_TIME(chargesObject.optString("BEGIN_TIME", ""));
        		 chargeInfo.setBEGIN_TIME_STR(chargesObject.optString("BEGIN_TIME", ""));
        		 chargeInfo.setBUSI_ID(chargesObject.optString("BUSI_ID"));
        		 chargeInfo.setCHARGE_TYPE(chargesObject.optString("CODE_SCAN_TYPE"));
        		 chargeInfo.setEND_TIME_STR(chargesObject.optString("END_TIME",""));
        		 chargeInfo.setChargeCode(chargesObject.optString("CHARGE_CODE"));
        		 chargeInfo.setChargeOldCode(chargesObject.optString("original_trade_no"));
        		 chargeInfo.setChangeDownCode(chargesObject.optString("CHARGE_DOWN_CODE"));
        		 chargeInfo.setOP_ID(chargesObject.optString("OPER_ID"));
        		 chargeInfo.setOP_IMEI(chargesObject.optString("DEV_ID", ""));
        		 chargeInfo.setOP_NAME(chargesObject.optString("OPER_ID",""));
        		 chargeInfo.setPAYMENT_TERM(chargesObject.optString("CHANNEL_TYPE"));
        		 //ali
        		 JSONObject alipay = chargesObject.optJSONObject("ALIPAY_CHARGE");
        		 if(alipay != null){
        			 chargeInfo.setPAY_EMAIL(alipay.optString("PAY_EMAIL",""));
        			 chargeInfo.setPAY_ID(alipay.optString("PAY_ID", ""));
        			 chargeInfo.setSeller_email(alipay.optString("SELLER_EMAIL"));
        			 chargeInfo.setSeller_id(alipay.optString("SELLER_ID"));
        			 chargeInfo.setTrade_no(alipay.optString("TRADE_NO"));
        		 }
        		 chargeInfo.setSTATE(chargesObject.optString("STATE"));
        		 chargeInfo.setSUBJECT(chargesObject.optString("PAY_SUBJECT",""));
        		 // OPER_ID fills OP_ID, OP_NAME, POS_ID and POS_OP_ID, and DEV_ID fills OP_IMEI,
        		 // POS_OP_NAME and POS_DEV_ID.
        		 chargeInfo.setPOS_ID(chargesObject.optString("OPER_ID"));
        		 chargeInfo.setPOS_OP_ID(chargesObject.optString("OPER_ID"));
        		 chargeInfo.setPOS_OP_NAME(chargesObject.optString("DEV_ID"));
        		 chargeInfo.setPOS_DEV_ID(chargesObject.optString("DEV_ID"));
        		JSONObject weixin = chargesObject.optJSONObject("WEIXIN_CHARGE");
        		//weixin
        		if(weixin != null){
        			chargeInfo.setAppid(weixin.optString("appid"));
        			chargeInfo.setBANK_TYPE(weixin.optString("BANK_TYPE"));
        			chargeInfo.setBody(weixin.optString("body"));
        			chargeInfo.setFEE_TYPE(weixin.optString("FEE_TYPE"));
        			chargeInfo.setIS_SUBSCRIBE(weixin.optString("IS_SUBSCRIBE"));
        			chargeInfo.setMch_id(weixin.optString("mch_id"));
        			chargeInfo.setNotify_url(weixin.optString("notify_url"));
        			chargeInfo.setOpenid(weixin.optString("openid"));
        			chargeInfo.setSpbill_create_ip(weixin.optString("spbill_create_ip"));
        			chargeInfo.setTime_start(weixin.optString("time_start"));
    				chargeInfo.setTime_expire(weixin.optString("time_expire"));
    				chargeInfo.setTrade_type(weixin.optString("trade_type"));
    				chargeInfo.setTRANSACTION_ID(weixin.optString("transaction_id"));
    				chargeInfo.setTrade_no(weixin.optString("transaction_id"));
    				chargeInfo.setCoupon_fee(weixin.optString("COUPON_FEE"));
        		}
        		JSONObject bankCharge = chargesObject.optJSONObject("bankCharge");
        		if(null != bankCharge) {
        			chargeInfo.setTrade_no(bankCharge.optString("bankOrderNo"));
        		}
        		chargeInfo.setMerchantPara(chargesObject.optString("MERCHANTPARA"));
        		chargeList.add(chargeInfo);
        		break;
        	case TYPE_JSONARRAY:
        		JSONArray chargesJsonArray = serviceResultObject.getJSONArray("list");
        		for(int i=0;i<chargesJsonArray.length();i++){
        			JSONObject itemObject = chargesJsonArray.getJSONObject(i);
        			ChargeInfo itemInfo = new ChargeInfo();
        			itemInfo.setTotal_fee(itemObject.optString("total_fee"));
        			
        			String begin_time = itemObject.optString("begin_time", "");
        			
        			// A new pair of formats is created for each item. Unlike the other parsers, a
        			// begin_time that fails to parse throws ParseException out of the loop and
        			// ends the parse. The items added before it stay in the returned list: a
        			// failure on the third element returns two items.
        			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			// Only an exactly empty begin_time skips reformatting; a whitespace-only value
        			// is still passed to parse.
        			if(!"".equals(begin_time)){
        				Date d = sdf1.parse(begin_time);
        				begin_time = sdf2.format(d);
        			}
        			itemInfo.setBEGIN_TIME(begin_time);
        			itemInfo.setBEGIN_TIME_STR(begin_time);
        			itemInfo.setChargeCode(itemObject.optString("out_trade_no"));
        			itemInfo.setChargeOldCode(itemObject.optString("original_trade_no"));
        			itemInfo.setChangeDownCode(itemObject.optString("trade_no"));
        			itemInfo.setTrade_no(itemObject.optString("channel_trade_no"));
        			itemInfo.setFEE_TYPE(itemObject.optString("fee_type"));
        			itemInfo.setOP_ID(itemObject.optString("operator_id"));
           		 	itemInfo.setOP_IMEI(itemObject.optString("terminal_id", ""));
           		 	itemInfo.setOP_NAME(itemObject.optString("operator_id",""));
           		 	itemInfo.setPAYMENT_TERM(itemObject.optString("channel_type"));
           		 	itemInfo.setSTATE(itemObject.optString("state"));
           		 	itemInfo.setSUBJECT(itemObject.optString("PAY_SUBJECT",""));
           		 	itemInfo.setMerchantPara(itemObject.optString("merchant_param"));
        			chargeList.add(itemInfo);
        		}
        		break;
        	case TYPE_NONE:
        	default:
        		
        		break;
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return chargeList;
	}
	
	/**
	 * Reads REFUND_RESP.RESULT.CODE with getString, so a missing CODE throws and null is returned.
	 * Only "SUCCESS" goes on to read the ali object, which must then be present. The Is_success
	 * field of the result holds the CODE string, which is always "SUCCESS" whenever an object is
	 * returned.
	 */
	public static CancelTradeAlipay getCancelTradeAlipayResponse(String json) {
		CancelTradeAlipay cancelTradeAlipay = null;
		try {
			JSONObject serviceResultObject = new JSONObject(json)
					.getJSONObject("REFUND_RESP");
			String return_code = serviceResultObject.optJSONObject("RESULT")
					.getString("CODE");
			if (!TextUtils.isEmpty(return_code)&&"SUCCESS".equals(return_code)) {
				JSONObject alipaytObject = serviceResultObject
						.getJSONObject("ali");
				String result_code = alipaytObject.optString("result_code");
				String out_trade_no = alipaytObject.optString("out_trade_no");
				String retry_flag = alipaytObject.optString("retry_flag", "");
				String trade_no = alipaytObject.optString("trade_no", "");

				CancelTradeAlipayResponse cancelTradeResponse = new CancelTradeAlipayResponse();
				cancelTradeResponse.setResult_code(result_code);
				cancelTradeResponse.setOut_trade_no(out_trade_no);
				cancelTradeResponse.setRetry_flag(retry_flag);
				cancelTradeResponse.setTrade_no(trade_no);

				cancelTradeAlipay = new CancelTradeAlipay();
				cancelTradeAlipay.setIs_success(return_code);
				cancelTradeAlipay.setCancelTradeResponse(cancelTradeResponse);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cancelTradeAlipay;
	}
	
	/**
	 * The weixin object under REFUND_RESP is fetched with getJSONObject before RESULT is checked.
	 * A reply without a weixin object therefore throws and returns null, just as a failed CODE
	 * does. A result requires both RESULT.CODE and weixin.result_code to equal "SUCCESS".
	 * Return_code is stored from RESULT.CODE, not from the weixin object.
	 */
	public static CancelTradeWeiXinResponse getCancelTradeWeiXinResponse(String json){
		CancelTradeWeiXinResponse cancelTradeWeiXinResponse = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResultObject = jsonObject.getJSONObject("REFUND_RESP");
			JSONObject weixinRespObject = serviceResultObject.getJSONObject("weixin");
			JSONObject resultObject = serviceResultObject.optJSONObject("RESULT");
			String return_code = resultObject.optString("CODE");
			if(!TextUtils.isEmpty(return_code) && "SUCCESS".equals(return_code)){
			
					String result_code = weixinRespObject.optString("result_code");
					if(!TextUtils.isEmpty(result_code) && "SUCCESS".equals(result_code)){
						String appid = weixinRespObject.optString("appid");
						String coupon_refund_fee = weixinRespObject.optString("coupon_refund_fee");
						String mch_id = weixinRespObject.optString("mch_id");
						String nonce_str = weixinRespObject.optString("nonce_str");
						String out_refund_no = weixinRespObject.optString("out_refund_no");
						String out_trade_no = weixinRespObject.optString("out_trade_no");
						String refund_channel = weixinRespObject.optString("refund_channel");
						String refund_fee = weixinRespObject.optString("refund_fee");
						String refund_id = weixinRespObject.optString("refund_id");
						String return_msg = weixinRespObject.optString("return_msg");
						String sign = weixinRespObject.optString("sign");
						String transaction_id = weixinRespObject.optString("transaction_id");
						
						cancelTradeWeiXinResponse = new CancelTradeWeiXinResponse();
						cancelTradeWeiXinResponse.setAppid(appid);
						cancelTradeWeiXinResponse.setCoupon_refund_fee(coupon_refund_fee);
						cancelTradeWeiXinResponse.setMch_id(mch_id);
						cancelTradeWeiXinResponse.setNonce_str(nonce_str);
						cancelTradeWeiXinResponse.setOut_refund_no(out_refund_no);
						cancelTradeWeiXinResponse.setOut_trade_no(out_trade_no);
						cancelTradeWeiXinResponse.setRefund_channel(refund_channel);
						cancelTradeWeiXinResponse.setRefund_fee(refund_fee);
						cancelTradeWeiXinResponse.setRefund_id(refund_id);
						cancelTradeWeiXinResponse.setResult_code(result_code);
						cancelTradeWeiXinResponse.setReturn_code(return_code);
						cancelTradeWeiXinResponse.setReturn_msg(return_msg);
						cancelTradeWeiXinResponse.setSign(sign);
						cancelTradeWeiXinResponse.setTransaction_id(transaction_id);
					}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cancelTradeWeiXinResponse;
	}
	
	/**
	 * ServiceResult.abcCharge is required, and success means abcCharge.status equals "SUCCESS", so
	 * Status holds "SUCCESS" whenever an object is returned. amount uses optDouble, which gives
	 * NaN rather than 0 when the key is missing or not numeric. The remaining fields are copied as
	 * strings, "" if absent.
	 */
	public static CancelTradeBankResponse getCancelTradeBankResponse(String json){
		CancelTradeBankResponse cancelTradeBankResponse = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject serviceResultObject = jsonObject.getJSONObject("ServiceResult");
			JSONObject bankRespObject = serviceResultObject.getJSONObject("abcCharge");
			String return_code = bankRespObject.optString("status");
			if(!TextUtils.isEmpty(return_code) && "SUCCESS".equals(return_code)){
				
					String orderNo = bankRespObject.optString("orderNo");
					Double amount = bankRespObject.optDouble("amount");
					String batchNo = bankRespObject.optString("batchNo");
					String voucherNo = bankRespObject.optString("voucherNo");
					String hostDate = bankRespObject.optString("hostDate");
					String hostTime = bankRespObject.optString("hostTime");
					String merchantRemarks = bankRespObject.optString("merchantRemarks");
					String payType = bankRespObject.optString("payType");
					String notifyType = bankRespObject.optString("notifyType");
					String iRspRef = bankRespObject.optString("iRspRef");
					String refundOrderNo = bankRespObject.optString("refundOrderNo");
					String status = bankRespObject.optString("status");
					
					cancelTradeBankResponse = new CancelTradeBankResponse();
					cancelTradeBankResponse.setAmount(amount);
					cancelTradeBankResponse.setBatchNo(batchNo);
					cancelTradeBankResponse.setHostDate(hostDate);
					cancelTradeBankResponse.setHostTime(hostTime);
					cancelTradeBankResponse.setiRspRef(iRspRef);
					cancelTradeBankResponse.setMerchantRemarks(merchantRemarks);
					cancelTradeBankResponse.setNotifyType(notifyType);
					cancelTradeBankResponse.setOrderNo(orderNo);
					cancelTradeBankResponse.setPayType(payType);
					cancelTradeBankResponse.setRefundOrderNo(refundOrderNo);
					cancelTradeBankResponse.setStatus(status);
					cancelTradeBankResponse.setVoucherNo(voucherNo);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cancelTradeBankResponse;
	}
	
		/**
		 * Uses the same ServiceResult.alipay envelope as getPrepaidAlipayResponse, but checks only
		 * is_success. The inner result_code and detail error fields are copied as they are, so a
		 * returned RefundAlipay can carry a failed result_code. Null means is_success was not "T"
		 * or a required key such as sign, sign_type or response.alipay was missing.
		 */
		public static RefundAlipay getRefundResponse(String json) {
			RefundAlipay refundAlipay = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject serviceResultObject = jsonObject
						.getJSONObject("ServiceResult");
				JSONObject alipaytObject = serviceResultObject
						.getJSONObject("alipay");
				String is_success = alipaytObject.getString("is_success");
					if ("T".equals(is_success)) {
						String sign = alipaytObject.getString("sign");
						String sign_type = alipaytObject.getString("sign_type");

						JSONObject responseObject = alipaytObject
								.getJSONObject("response");
						JSONObject alipayChildObject = responseObject
								.getJSONObject("alipay");
						String result_code = alipayChildObject
								.optString("result_code");
						String out_trade_no = alipayChildObject
								.optString("out_trade_no");
						String detail_error_code = alipayChildObject
								.optString("detail_error_code");
						String detail_error_des = alipayChildObject
								.optString("detail_error_des");

							RefundResponse response = new RefundResponse();
							response.setResult_code(result_code);
							response.setOut_trade_no(out_trade_no);
							response.setDetail_error_code(detail_error_code);
							response.setDetail_error_des(detail_error_des);

							refundAlipay = new RefundAlipay();
							refundAlipay.setSign(sign);
							refundAlipay.setSign_type(sign_type);
							refundAlipay.setRefundResponse(response);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return refundAlipay;
		}
		
		/**
		 * data may be one object or a non-empty array, and the two shapes use different key names.
		 * The object reads dtStr and CHANNEL_TYPE, while array elements read date and
		 * channel_type. Every field is read with getString, which also accepts a number and
		 * returns its text. A missing key in an array element stops the loop and returns the items
		 * parsed before it.
		 */
		public static List<StatisticalChargeInfo> getStatisticalChargeResponse(String json) {
			 List<StatisticalChargeInfo> chargesList = new ArrayList<StatisticalChargeInfo>();
			 try {
				JSONObject jsonObject = new JSONObject(json);
				switch(objectOrArray(jsonObject,"data")){
	        	case TYPE_JSONOBJECT:
	        		JSONObject chargesObject = jsonObject.getJSONObject("data");
					String amount = chargesObject.getString("amount");
					String dtStr =  chargesObject.getString("dtStr");
					String num =  chargesObject.getString("num");
					String paymentTerm = chargesObject.getString("CHANNEL_TYPE");
					 StatisticalChargeInfo charge = new StatisticalChargeInfo();
					 charge.setAmount(amount);
					 charge.setDtStr(dtStr);
					 charge.setNum(num);
					 charge.setPaymentTerm(paymentTerm);
					 chargesList.add(charge);
	        		break;
	        	case TYPE_JSONARRAY:
	        		JSONArray chargesArray = jsonObject.getJSONArray("data");
	        		// Elements are added in array order, with one StatisticalChargeInfo each. For
	        		// an array of three where the second element lacks num, only the first element
	        		// is returned.
	        		for(int i=0;i<chargesArray.length();i++){
	        			JSONObject chargeObject = chargesArray.getJSONObject(i);
	        			StatisticalChargeInfo charges = new StatisticalChargeInfo();
	        			charges.setAmount(chargeObject.getString("amount"));
	        			charges.setDtStr(chargeObject.getString("date"));
	        			charges.setNum(chargeObject.getString("num"));
	        			charges.setPaymentTerm(chargeObject.getString("channel_type"));
	        			chargesList.add(charges);
	        		}
	        		break;
	        	case TYPE_NONE:
	        	default:
	        		
	        		break;
	        	}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			return chargesList;
		}
	
}
