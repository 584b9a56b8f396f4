/*
 * Wraps the app's server calls behind the AppAction interface: login, logout and password reset,
 * notices, card payments and orders, trade queries and statistics, cancels, refunds, and voucher
 * checks. Most methods fill a model object (Order, Query, Cancel, Refund) and serialize it with
 * Gson. For the gateway calls they then sign the body with the user's key and a timestamp, queue
 * the request through HttpUtil.getInstance(context), and report the outcome to the
 * ActionCallbackListener. The only state shared across calls is the Context, which is used for the
 * HttpUtil singleton and for localized error strings. sendSmsCode, register and listNotice only
 * check their arguments and start no request.
 */
package com.ixtezo.pospal.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.Cancel;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.Notice;
import com.ixtezo.pospal.model.Order;
import com.ixtezo.pospal.model.Query;
import com.ixtezo.pospal.model.Refund;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.model.VerifyOrder;
import com.ixtezo.pospal.util.CommonUtil;
import com.ixtezo.pospal.util.DateUtils;
import com.ixtezo.pospal.util.HttpUtil;
import com.ixtezo.pospal.util.JsonHelper;
import com.ixtezo.pospal.util.JsonObjectPostRequest;
import com.ixtezo.pospal.util.KJsonObjectRequest;
import com.ixtezo.pospal.util.KStringRequest;
import com.ixtezo.pospal.util.StringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActionImpl implements AppAction{
	/**
	 * Passed as the second argument to HttpUtil.startRequest by every request this class builds.
	 */
	private static final int LOGIN_OS = 1;
	private static final int PAGE_SIZE = 20;
	/**
	 * Kept for the object's lifetime. It supplies the HttpUtil singleton and the text of the
	 * service_is_busy_tips, logout_error_tips and status_is_error resources used in failure
	 * callbacks.
	 */
	private Context context;
	public AppActionImpl(Context context) {
		super();
		this.context = context;
	}
	@Override
	public void sendSmsCode(String phoneNum,
			ActionCallbackListener<Void> listener) {
		if(TextUtils.isEmpty(phoneNum) && listener != null){
			listener.onFailure("PARAM_NULL", "手机号为空");
		} else {
			// matches() must cover the whole string, so only an 11-digit number starting with 1
			// passes. A 10-digit number, a 12-digit number or one starting with 2 gets
			// PARAM_ILLEGAL.
			Pattern p = Pattern.compile("1\\d{10}");
			Matcher m = p.matcher(phoneNum);
			if(!m.matches() && listener != null){
				listener.onFailure("PARAM_ILLEGAL", "手机号不正确");
			}
		}
	}

	@Override
	public void register(String phoneNum, String code, String password,
			ActionCallbackListener<Void> listener) {
		if(TextUtils.isEmpty(phoneNum) && listener != null){
			listener.onFailure("PARAM_NULL", "手机号为空");
		} else if(TextUtils.isEmpty(code)){
			// The listener null test sits inside this branch, so an empty code always ends the
			// checks here, even with no listener.
			if(listener != null){
				listener.onFailure("PARAM_NULL", "验证码为空");
			}
		} else if(TextUtils.isEmpty(password) && listener != null){
			listener.onFailure("PARAM_NULL", "密码为空");
		} else {
			Pattern p = Pattern.compile("1\\d{10}");
			Matcher m = p.matcher(phoneNum);
			if(!m.matches() && listener != null){
				listener.onFailure("PARAM_ILLEGAL", "手机号不正确");
			}
		}
		
	}
	
	@Override
	public void notice(final ActionCallbackListener<List<Notice>> listener) {
		String url = "https://www.pay-portal.example/sosoOpen/coupon";
		KJsonObjectRequest noticeReq = new KJsonObjectRequest(url, new HashMap<String,String>(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ixtezo", response.toString());
				// optString turns a JSON boolean true into the text "true", so the flag may come
				// back either as a boolean or as a string.
				if("true".equals(response.optString("success"))){
					List<Notice> list = new ArrayList<Notice>();
					JSONArray array = response.optJSONArray("list");
					// The null check on the array is part of the loop condition, so a reply
					// without "list" still succeeds, with an empty list.
					for (int i = 0; array != null && i < array.length(); i++) {
						Notice notice = new Notice();
						// Each element is cast straight to JSONObject; a non-object element would
						// throw a ClassCastException inside the response listener.
						JSONObject o = (JSONObject) array.opt(i);
						notice.setId(o.optString("id"));
						notice.setTitle(o.optString("broadcast"));
						notice.setHref(o.optString("couponUrl"));
						list.add(notice);
					}
					if (listener != null) {
						listener.onSuccess(list);
					}
				} else {
					if (listener != null) {
						// On failure the server's "enmsg" field becomes the message; it is the
						// empty string when the field is absent.
						listener.onFailure("ACTION_FAILED", response.optString("enmsg"));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(listener != null){
					// Any transport failure, such as a timeout, no connection or an HTTP error
					// status, gets the same localized busy message under SERVER_ERROR.
					listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
				}
			}
		});
		HttpUtil.getInstance(context).startRequest(noticeReq, LOGIN_OS, "resetReq");
	}

	@Override
	public void login(Map<String,String> paramsList, final ActionCallbackListener<User> listener) {
  
		String url = "https://www.pay-portal.example/sosoOpen/login?_type=ajax";
		JsonObjectPostRequest loginReq = new JsonObjectPostRequest(url, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("ixtezo", response.toString());
						try {
							JSONObject user = response.optJSONObject("user");
						  // Both conditions must hold: the success flag alone is not enough, and a
						  // "user" object must also be present before JsonHelper parses the reply.
						  if("true".equals(response.optString("success")) && user != null){
								User u = JsonHelper.parseLoginServiceResponse(response);
								if(listener != null){
									listener.onSuccess(u);
								} 
							} else {
									if(listener != null){
										listener.onFailure("ACTION_FAILED", response.optString("enmsg"));
									}
							}											
						} catch (Exception e) {
							if(listener != null){
								listener.onFailure("ACTION_ERROR", e.getMessage());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(listener != null){
							listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
						}
					}
				},paramsList);
		// In Volley's DefaultRetryPolicy the arguments are the timeout in milliseconds, the retry
		// count and the backoff multiplier. Here that means one 100-second attempt, and a login
		// POST that times out is not sent again.
		loginReq.setRetryPolicy(new DefaultRetryPolicy(
				100000, 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		HttpUtil.getInstance(context).startRequest(loginReq, LOGIN_OS, "loginReq");
	}
	@Override
	public void logout(String busiId, String loginName, final ActionCallbackListener<Void> listener) {
		// busiId and loginName are joined into the query string exactly as given.
		String url = "https://www.pay-portal.example/sosoOpen/logout?busiId=" +busiId+"&loginName="+loginName;
		KStringRequest logoutReq = new KStringRequest(
				Request.Method.GET, url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("ixtezo", response);
						try {
							// A reply that is not a JSON object throws JSONException, which is
							// reported with the logout-specific error text instead of the generic
							// busy text.
							JSONObject json = new JSONObject(response);
							if("true".equals(json.optString("success"))){
								if(listener != null){
									listener.onSuccess(null);
								}
							} else {
								if(listener != null){
									listener.onFailure("ACTION_FAILED", json.optString("enmsg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(listener != null){
								listener.onFailure("SERVER_ERROR", context.getText(R.string.logout_error_tips).toString());
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(listener != null){
							listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
						}
					}
				});
		
		HttpUtil.getInstance(context).startRequest(logoutReq, LOGIN_OS ,"logoutReq");
	}

	@Override
	public void reset(String loginName, String password, String newPassword,
			final ActionCallbackListener<Void> listener) {
		// The form keys are username, password and newPassword. The callback carries no data, so
		// success is signalled by onSuccess(null).
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", loginName);
		params.put("newPassword", newPassword);
		params.put("password", password);
		
	  String url = "https://www.pay-portal.example/sosoOpen/reset";
		JsonObjectPostRequest resetReq = new JsonObjectPostRequest(url, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("ixtezo", response.toString());
						if("true".equals(response.optString("success"))){
							if(listener != null){
								listener.onSuccess(null);
							} 
						} else {
							if(listener != null){
								listener.onFailure("ACTION_FAILED", response.optString("enmsg"));
							}
						}					
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(listener != null){
							listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
						}
					}
				},params);
		HttpUtil.getInstance(context).startRequest(resetReq, LOGIN_OS, "resetReq");
	}

	@Override
	public void listNotice(final int currentPage, final ActionCallbackListener<List<Notice>> listener) {
		// Only a negative page is rejected, so page 0 passes this check.
		if(currentPage < 0 ){
			if(listener != null){
				listener.onFailure("PARAM_ILLEGAL", "当前页数小于零");
			}	
		} 			
	}

	@Override
	public void sendPaidRequest(User user, String total_fee, String key,String note, final String orderNo,final ActionCallbackListener<ChargeInfo> listener) {
		
		String operator_id = user.getLoginName();
		String busi_id = user.getCode();
		// total_fee must be a decimal string. This line is outside the try below, so a
		// NumberFormatException from a bad amount reaches the caller instead of the listener.
		BigDecimal fee = new BigDecimal(total_fee).multiply(CommonConstant.UNIT);
		Order order = new Order();
		// intValue() drops any fractional part left after scaling by CommonConstant.UNIT; a scaled
		// value of 1234.5 would be sent as "1234".
		order.setTotal_fee(String.valueOf(fee.intValue()));
		order.setBusi_id(busi_id);
		order.setChannel_type("0");
		order.setTerminal_id(user.getImei());
		String defaultCurrency = user.getDefaultCurrency();
		// The user's default currency is used when it is non-null and non-empty; otherwise the fee
		// type falls back to CommonConstant.FEE_TYPE_HKD.
		if(defaultCurrency != null && !"".equals(defaultCurrency)){
			order.setFee_type(defaultCurrency);
		} else {
			order.setFee_type(CommonConstant.FEE_TYPE_HKD);
		}
		order.setAuth_code(key);
		order.setOperator_id(operator_id);
		order.setPay_subject(CommonConstant.PAY_SUBJECT);
		Date date = new Date();
		// Without a caller-supplied order number, one is made from the current epoch milliseconds
		// followed by a random 0–999. The random part is not zero-padded, so 7 adds one digit and
		// 523 adds three, and the total length varies.
		if(TextUtils.isEmpty(orderNo)){
			String chargeCode = String.valueOf(date.getTime());
			String randomString = String.valueOf((int)(Math.random()*1000));
			order.setOut_trade_no(chargeCode + randomString);
		} else {
			order.setOut_trade_no(orderNo);
		}
		
		order.setMerchant_param(note);
		try {
			Gson gson = new Gson();
			
	    // The body is Gson JSON despite the variable name; this unstripped string is what gets
	    // sent.
	    String xmlString=gson.toJson(order);
			String reqXml = xmlString;
	    // The string that is signed has every whitespace character removed, including any inside
	    // values such as the note.
	    reqXml=reqXml.replaceAll("\\s", "");
	    long timestamp = System.currentTimeMillis();
	    // The signed text is the millisecond timestamp, then the user's key, then the stripped
	    // JSON. The MD5 result has ":" and the same timestamp appended, so a hash H made at time T
	    // is sent as "H:T".
	    String signStr = timestamp + user.getKey() + reqXml;
	    String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
		  String url = "https://intl.pay-portal.example/gateway/pay/order?sign=" + sign;
			KStringRequest prepaidReq = new KStringRequest(
					Request.Method.POST, url,
					"xml",xmlString, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("ixtezo", response);
							try {
								JSONObject json = new JSONObject(response);
								// getJSONObject throws when "result" is missing, and that lands in
								// the catch below as ACTION_ERROR; "data" is optional.
								JSONObject result = json.getJSONObject("result");
								JSONObject data = json.optJSONObject("data");
								// result.return_code reports the gateway-level outcome; the order
								// itself counts as paid only when data.return_code is also
								// SUCCESS.
								if (("SUCCESS").equals(result.optString("return_code"))) {
									if(data != null && ("SUCCESS").equals(data.optString("return_code"))){
										ChargeInfo chargeInfo = JsonHelper.getOrderResultResponse(response);
										// The STATE of "1" is set here on the client, after
										// parsing, and does not come from the reply.
										chargeInfo.setSTATE("1");
										if(listener != null){
											listener.onSuccess(chargeInfo);
										}
									} else {
										if(listener != null){
											// A failure message is taken from "data" when that
											// object exists and from "result" otherwise.
											listener.onFailure("ACTION_FAILED", (data != null ? data : result).optString("return_msg"));
										}
									}					
								} else {
									if(listener != null){
										listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
									}
								}
							} catch (JSONException e){
								e.printStackTrace();
								if(listener != null){
									listener.onFailure("ACTION_ERROR", e.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(listener != null){
								listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
							}
						}
					});
			HttpUtil.getInstance(context).startRequest(prepaidReq, LOGIN_OS, "prepaidReq");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void sendPrepaidRequest(User user,String total_fee, String paymentTerm,String note,final ActionCallbackListener<JSONObject> listener) {
		String operator_id = user.getLoginName();
		String busi_id = user.getCode();
		String imei = user.getImei();
		Order order = new Order();
		order.setTotal_fee(total_fee);
		order.setBusi_id(busi_id);
		order.setChannel_type(paymentTerm);
		order.setTerminal_id(imei);
		order.setOperator_id(operator_id);
		// The order number uses the same epoch-milliseconds-plus-unpadded-random scheme as
		// sendPaidRequest.
		String chargeCode = String.valueOf(System.currentTimeMillis());
		String randomString = String.valueOf((int)(Math.random()*1000));
		order.setOut_trade_no(chargeCode + randomString);
		order.setMerchant_param(note);
		try {
			Gson gson = new Gson();
		  String xmlString=gson.toJson(order);
			String reqXml = xmlString;
		  reqXml=reqXml.replaceAll("\\s", "");
		  long timestamp = System.currentTimeMillis();
		  String signStr = timestamp + user.getKey() + reqXml;
		  String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
		  Log.d("ixtezo", sign);
			// This order goes to the openGateway endpoint with _type=json, not to the pay gateway
			// the other signed calls use.
			String url = "https://www.pay-portal.example/openGateway/openService/order?_type=json&sign=" + sign;
			KJsonObjectRequest  prepaidReq = new KJsonObjectRequest(Request.Method.POST, url, xmlString, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("ixtezo", response.toString());
					// The reply is read as ORDER_RESP.RESULT; if either level is missing, the
					// generic busy text is reported as ACTION_FAILED.
					JSONObject orderResp = response.optJSONObject("ORDER_RESP");
					JSONObject result = orderResp != null ? orderResp.optJSONObject("RESULT") : null;
					if(result != null){
						if(("SUCCESS").equals(result.optString("CODE"))){
							if(listener != null){
								// On success the whole ORDER_RESP object is passed on, so the
								// caller reads the order fields from it directly.
								listener.onSuccess(orderResp);
							}
						} else {
							if(listener != null){
								listener.onFailure("ACTION_FAILED", result.optString("INFO"));
							}
						}
					} else if(listener != null){
						listener.onFailure("ACTION_FAILED", context.getText(R.string.service_is_busy_tips).toString());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(listener!=null){
						listener.onFailure("ACTION_ERROR", context.getText(R.string.service_is_busy_tips).toString());
					}
				}
			});
			HttpUtil.getInstance(context).startRequest(prepaidReq, LOGIN_OS, "prepaidReq");
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions raised while building or signing the request are reported as
			// SERVER_ERROR, with the exception's message.
			if(listener != null){
				listener.onFailure("SERVER_ERROR", e.getMessage());
			}
		}
	}
	@Override
	public void sendQueryTradesRequest(User user,String beginDate, String endDate,Integer state, final int pageNum, int pageSize,String oredr_id,String paymentTerm,final ActionCallbackListener<List<ChargeInfo>> listener) {
		try {
			Query query = new Query();
			query.setBusi_id(user.getCode());
			SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// A date string that does not parse throws ParseException, which the outer catch
			// reports as SERVER_ERROR.
			query.setBeginDate(sdfDateFormat.parse(beginDate));
			query.setEndDate(sdfDateFormat.parse(endDate));
			query.setPageNum(pageNum);
			query.setPageSize(pageSize);
			query.setOperator_id(user.getLoginName());
			// A null state leaves the Query's state unset, so no state value is given to the
			// serializer.
			if(null != state){
				query.setState(state);
			}
			query.setChannel_type(paymentTerm);
			// The order filter is applied only for a non-null, non-empty id.
			if(oredr_id!=null && !"".equals(oredr_id)) {
				query.setTrade_no(oredr_id);
			}

			// Each parsed day is midnight, so it serializes as that day's digits followed by
			// 000000 under this pattern.
			Gson gson = new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create();
			String xmlString = gson.toJson(query);
			String reqXml = xmlString;
			reqXml = reqXml.replaceAll("\\s", "");
			long timestamp = System.currentTimeMillis();
			String signStr = timestamp + user.getKey() + reqXml;
			String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
			String url = "https://intl.pay-portal.example/gateway/pay/queryTrades?sign=" + sign;
			KStringRequest queryReq = new KStringRequest(
					Request.Method.POST, url,
					"json", xmlString, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("ixtezo", "QueryTrades:" + response);
					try {
						JSONObject json = new JSONObject(response);
						JSONObject result = json.getJSONObject("result");
						JSONObject data = json.optJSONObject("data");
						// Only result.return_code is checked here; unlike the payment calls, a
						// missing or failed "data" object does not cause a failure.
						if (("SUCCESS").equals(result.optString("return_code"))) {
							List<ChargeInfo> newUpdateList = JsonHelper.getQueryTradesResponse(response);
							if (listener != null) {
								listener.onSuccess(newUpdateList);
							}
						} else {
							if(listener != null){
									listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
						if(listener != null){
								listener.onFailure("ACTION_ERROR", e.getMessage());
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(listener != null){
							listener.onFailure("ACTION_ERROR", context.getText(R.string.service_is_busy_tips).toString());
					}
				}
			});
			HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure("SERVER_ERROR", e.getMessage());
			}
		}
	}
	
	@Override
	public void sendCancelTradeRequest(User user,
			String out_trade_no, String opType,  final ActionCallbackListener<String> listener) {
		String operator_id = user.getLoginName();
		String busi_id = user.getCode();
		Cancel c = new Cancel();
		c.setBusi_id(busi_id);
		c.setOut_trade_no(out_trade_no);
		c.setOperator_id(operator_id);
		c.setTerminal_id(user.getImei());
		try {
			Gson gson = new Gson();
			
		  String xmlString=gson.toJson(c);
			String reqXml = xmlString;
		  reqXml=reqXml.replaceAll("\\s", "");
		  long timestamp = System.currentTimeMillis();
		  Log.d("ixtezo", reqXml);
		  String signStr = timestamp + user.getKey() + reqXml;
		  String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
		  String url = "https://intl.pay-portal.example/gateway/pay/cancel?sign=" + sign;
			KStringRequest cancelReq = new KStringRequest(
					Request.Method.POST, url,
					"xml",xmlString, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("ixtezo", response);
							try {
								JSONObject json = new JSONObject(response);
								JSONObject result = json.getJSONObject("result");
								JSONObject data = json.optJSONObject("data");
								// The same two-level check applies as for payment: the gateway
								// result first, then the business result in "data".
								if(("SUCCESS").equals(result.optString("return_code"))){
									if(data != null && ("SUCCESS").equals(data.optString("return_code"))){
										if(listener != null) {
											listener.onSuccess(null);
										}
									} else {
										if(listener != null) {
											listener.onFailure("ACTION_FAILED", (data != null ? data : result).optString("return_msg"));
										}
									}					
								} else {
									if(listener != null) {
										listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
									}
								}
							} catch (JSONException e){
								e.printStackTrace();
								if(listener != null){
									listener.onFailure("ACTION_ERROR", e.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(listener != null){
								listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
							}
						}
					});
			HttpUtil.getInstance(context).startRequest(cancelReq, LOGIN_OS, "cancelReq");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendRefundRequest(User user,String operator_id, final String out_trade_no,String amt,String payment,String feeType,
														final ActionCallbackListener<String> listener) {
		String busi_id = user.getCode();
		Refund refund = new Refund();
		refund.setBusi_id(busi_id);
		refund.setTrade_no(out_trade_no);
		refund.setRefund_fee(amt);
		refund.setOperator_id(user.getLoginName());
		Date date = new Date();
		// The refund number uses the same timestamp-plus-unpadded-random scheme as new order
		// numbers.
		String chargeCode = String.valueOf(date.getTime());
		String randomString = String.valueOf((int)(Math.random()*1000));
		refund.setOut_refund_no(chargeCode + randomString);
		refund.setRefund_subject(CommonConstant.REFUND_SUBJECT);
		refund.setFee_type(feeType);
		refund.setTerminal_id(user.getImei());
		try {
			Gson gson = new Gson();
		  String xmlString=gson.toJson(refund);
			String reqXml = xmlString;
		  reqXml=reqXml.replaceAll("\\s", "");
		  long timestamp = System.currentTimeMillis();
		  String signStr = timestamp + user.getKey() + reqXml;
		  String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
			String url = "https://intl.pay-portal.example/gateway/pay/refund?sign=" + sign;
			KStringRequest refundReq = new KStringRequest(
					Request.Method.POST, url,
					"json",xmlString, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("ixtezo", response);
							try {
								JSONObject json = new JSONObject(response);
								JSONObject result = json.getJSONObject("result");
								JSONObject data = json.optJSONObject("data");
								if (("SUCCESS").equals(result.optString("return_code"))) {
									// A refund succeeds only when both result and data report
									// SUCCESS; the listener then receives null.
									if(data != null && ("SUCCESS").equals(data.optString("return_code"))){
										if(listener != null){
											listener.onSuccess(null);
										}
									} else {
										if(listener != null){
											listener.onFailure("ACTION_FAILED", (data != null ? data : result).optString("return_msg"));
										}
									}					
								} else {
									if(listener != null){
										listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
									}
								}
							} catch (JSONException e){
								e.printStackTrace();
								if(listener != null){
									listener.onFailure("ACTION_ERROR", e.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(listener != null){
								listener.onFailure("ACTION_ERROR", context.getText(R.string.service_is_busy_tips).toString());
							}
						}
					});
			HttpUtil.getInstance(context).startRequest(refundReq, LOGIN_OS, "refundReq");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void sendGetAccountRequest(User user,String param,
			final ActionCallbackListener<String> listener) {
		String url = "https://www.pay-portal.example/sosoOpen/auth?_type=ajax";
		Log.d("ixtezo", "auth url:" + url);
		KStringRequest authReq = new KStringRequest(
				Request.Method.POST,url, param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("ixtezo", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ("true".equals(jsonObject.optString("success"))){
								if(listener != null){
									listener.onSuccess(null);
								}					
							} else {
								if(listener != null){
									listener.onFailure("ACTION_FAILED", jsonObject.optString("enmsg"));
								}
							}
						} catch (JSONException e){
							e.printStackTrace();
							if(listener != null){
								// A reply that is not JSON is reported as ACTION_FAILED here,
								// whereas the other string-reply parsers use ACTION_ERROR.
								listener.onFailure("ACTION_FAILED", e.getMessage());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(listener != null){
							listener.onFailure("SERVER_ERROR", context.getText(R.string.service_is_busy_tips).toString());
						}
					}
				});
		HttpUtil.getInstance(context).startRequest(authReq, LOGIN_OS, "authReq");
	}

	@Override
	public void sendRradeStatisticsRequest(User user,int state,String beginDate, String endDate, final ActionCallbackListener<List<StatisticalChargeInfo>> listener) {
		try {
			Query query = new Query();
			query.setBusi_id(user.getCode());
			SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			query.setBeginDate(sdfDateFormat.parse(beginDate));
			query.setEndDate(sdfDateFormat.parse(endDate));
			query.setOperator_id(user.getLoginName());
			query.setState(state);

			Gson gson = new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create();
			String xmlString = gson.toJson(query);
			String reqXml = xmlString;
			reqXml = reqXml.replaceAll("\\s", "");
			long timestamp = System.currentTimeMillis();
			String signStr = timestamp + user.getKey() + reqXml;
			String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
			String url = "https://intl.pay-portal.example/gateway/pay/tradeStatistics?sign=" + sign;

			KStringRequest queryReq = new KStringRequest(Request.Method.POST, url, "json", xmlString, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("ixtezo", "tradeStatistics:" + response);
							try {
								JSONObject json = new JSONObject(response);
								JSONObject result = json.getJSONObject("result");
								JSONObject data = json.optJSONObject("data");
								if (("SUCCESS").equals(result.optString("return_code"))) {
										List<StatisticalChargeInfo> statisticalList = JsonHelper.getStatisticalChargeResponse(response);
										if (listener != null) {
												listener.onSuccess(statisticalList);
										}

								} else {
									if(listener != null){
										listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
									}
								}
							} catch (JSONException e){
								e.printStackTrace();
								if(listener != null){
									listener.onFailure("ACTION_ERROR", e.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(listener != null){
								listener.onFailure("ACTION_ERROR", context.getText(R.string.service_is_busy_tips).toString());
							}
						}
					});
			HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure("SERVER_ERROR", e.getMessage());
			}
		}
	}

	@Override
	public void sendQueryTradesRequest(User user,
																		 String beginDate, String endDate ,Integer state, Integer pageNum, Integer pageSize, String oredr_id, final ActionCallbackListener<List<StatisticalChargeInfo>> listener) {
		try {
			Query query = new Query();
			query.setBusi_id(user.getCode());
			query.setOperator_id(user.getLoginName());
			SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			query.setBeginDate(sdfDateFormat.parse(beginDate));
			query.setEndDate(sdfDateFormat.parse(endDate));
			query.setPageNum(pageNum);
			query.setPageSize(pageSize);
			if(null != state){
				query.setState(state);
			}
			// StringUtils.isNotBlank decides whether to filter, whereas the other overload only
			// checks for null or empty.
			if (StringUtils.isNotBlank(oredr_id)){
				query.setTrade_no(oredr_id);
			}

			Gson gson = new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create();
			String xmlString = gson.toJson(query);
			String reqXml = xmlString;
			reqXml = reqXml.replaceAll("\\s", "");
			long timestamp = System.currentTimeMillis();
			String signStr = timestamp + user.getKey() + reqXml;
			String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
			String url = "https://intl.pay-portal.example/gateway/pay/tradeStatistics?sign=" + sign;
			KStringRequest queryReq = new KStringRequest(
					Request.Method.POST, url,
					"json", xmlString, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("ixtezo", "tradeStatistics:" + response);
					try {
						JSONObject json = new JSONObject(response);
						JSONObject result = json.getJSONObject("result");
						JSONObject data = json.optJSONObject("data");
						if (("SUCCESS").equals(result.optString("return_code"))) {
							List<StatisticalChargeInfo> statisticalList = JsonHelper.getStatisticalChargeResponse(response);
							if (listener != null) {
								listener.onSuccess(statisticalList);
							}

						} else {
							if(listener != null){
								listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
						if(listener != null){
							listener.onFailure("ACTION_ERROR", e.getMessage());
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(listener != null){
						listener.onFailure("ACTION_ERROR", context.getText(R.string.service_is_busy_tips).toString());
					}
				}
			});
			HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure("SERVER_ERROR", e.getMessage());
			}
		}
	}

	@Override
	public void sendPrepaidResultRequest(User user,final String out_trade_no , int serType,final ActionCallbackListener<ChargeInfo> listener) {
		Query query = new Query();
		query.setBusi_id(user.getCode());
		query.setTrade_no(out_trade_no);
		try {
			Gson gson = new Gson();
		  String xmlString=gson.toJson(query);
			String reqXml = xmlString;
		  reqXml=reqXml.replaceAll("\\s", "");
		  long timestamp = System.currentTimeMillis();
		  String signStr = timestamp + user.getKey() + reqXml;
		  String sign = CommonUtil.md5Encrypt(signStr) + ":" + timestamp;
			String url = "https://intl.pay-portal.example/gateway/pay/query?sign=" + sign;
			KStringRequest queryReq = new KStringRequest(
					Request.Method.POST, url,
					"json",xmlString, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("ixtezo", response);
							try {
								JSONObject json = new JSONObject(response);
								JSONObject result = json.getJSONObject("result");
								JSONObject data = json.optJSONObject("data");
								if(("SUCCESS").equals(result.optString("return_code"))){
									if(data != null && ("SUCCESS").equals(data.optString("return_code"))){
										ChargeInfo chargeInfo = JsonHelper.getPrepaidResultResponse(response);
										// Both codes may be SUCCESS while JsonHelper still returns
										// null; that case is reported with the localized
										// status_is_error text.
										if (chargeInfo != null) {
													if (listener != null) {
														listener.onSuccess(chargeInfo);
													}
										} else {
											if(listener != null){
												listener.onFailure("ACTION_FAILED", context.getText(R.string.status_is_error).toString());
											}
										}
									} else {
										if(listener != null){
											listener.onFailure("ACTION_FAILED", (data != null ? data : result).optString("return_msg"));
										}
									}
								} else {
									if(listener != null){
										listener.onFailure("ACTION_FAILED", result.optString("return_msg"));
									}
								}
							} catch (JSONException e){
								e.printStackTrace();
								if(listener != null){
									listener.onFailure("ACTION_ERROR", e.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(listener != null){
								listener.onFailure("ACTION_ERROR", context.getText(R.string.service_is_busy_tips).toString());
							}
						}
					});
			HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendVerfiyRequest(User user, String verifyCode, String deviceCode,String immedyConfirm, final ActionCallbackListener<VerifyOrder> listener) {
		try {

			if ("1".equals(immedyConfirm)) {//直接消费
				// The code is trimmed before use; a null verifyCode throws here, and the outer
				// catch reports it as SERVER_ERROR.
				String url = "http://www.tour-portal.example/tour/openapi/getVerify?verifyCode=" + verifyCode.trim()
						+ "&busiCode=" + user.getCode();
				Log.d("sosotour", "check verify url:" + url);
				KStringRequest verifyReq = new KStringRequest(
						Request.Method.GET, url, "json", "", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("sosotour", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject meta = jsonObject.getJSONObject("meta");
							// A missing "meta.success" reads as false, which sends the reply to
							// the failure branch.
							if (meta.optBoolean("success")) {
								JSONObject goodsInfo = jsonObject.getJSONObject("data");
								VerifyOrder order = new VerifyOrder();
								order.setGoodsName(goodsInfo.optString("goodsName"));
								order.setAmount(goodsInfo.optString("amount"));
								order.setGoodsCount(goodsInfo.optString("goodsCount"));
								order.setGoodsSpec(goodsInfo.optString("goodsSpec"));
								order.setRemarks(goodsInfo.optString("remarks"));
								order.setTradeCode(goodsInfo.optString("tradeCode"));
								order.setOrderDate(goodsInfo.optString("orderDate"));
								order.setOrderValidity(goodsInfo.optString("orderValidity"));
								order.setOrderValidity(goodsInfo.optString("orderValidity"));
								order.setVerifyCode(goodsInfo.optString("verifyCode"));
								if (listener != null) {
									listener.onSuccess(order);
								}
							} else {
								if (listener != null) {
									// The text shown comes from ErrorEvent.msgMap, looked up by
									// the server's trimmed "message".
									listener.onFailure("ACTION_FAILED", ErrorEvent.msgMap.get(meta.optString("message").trim()));
								}
							}
						} catch (JSONException e) {
							if (listener != null) {
								listener.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
						}
					}
				});
				HttpUtil.getInstance(context).startRequest(verifyReq, LOGIN_OS, "verifyReq");

			} else {//验证核销凭证
				String url = "http://www.tour-portal.example/tour/openapi/check?verifyCode=" + verifyCode.trim()
						+ "&operId=" + user.getId() + "&busiCode=" + user.getCode();
				Log.d("sosotour", "check verify url:" + url);
				KStringRequest verifyReq = new KStringRequest(
						Request.Method.GET, url, "json", "", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("sosotour", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject meta = jsonObject.getJSONObject("meta");
							if (meta.optBoolean("success")) {
								JSONObject goodsInfo = jsonObject.getJSONObject("data");
								VerifyOrder order = new VerifyOrder();
								// The double price goes through new BigDecimal(double), so it
								// carries its binary error until the final rounding. For example,
								// 19.9 × 3 comes out as 59.6999… and is rounded HALF_UP to 2
								// places, giving "59.70".
								BigDecimal amount = (new BigDecimal(goodsInfo.optDouble("goodsPrice")))
										.multiply(new BigDecimal(goodsInfo.optInt("goodsCount"))).setScale(2, BigDecimal.ROUND_HALF_UP);
								order.setAmount(amount.toString());
								order.setGoodsCount(goodsInfo.optString("goodsCount"));
								order.setGoodsName(goodsInfo.optString("goodsName"));
								order.setVerifyCode(goodsInfo.optString("verifyCode"));
								// The verify date comes from the device clock when the reply
								// arrives, not from the server.
								order.setVerifyDate(DateUtils.getDateString());
								order.setTradeCode(goodsInfo.optString("orderNo"));
								if (listener != null) {
									listener.onSuccess(order);
								}
							} else {
								if (listener != null) {
									listener.onFailure("ACTION_FAILED", ErrorEvent.msgMap.get(meta.optString("message").trim()));
								}
							}
						} catch (JSONException e) {
							if (listener != null) {
								listener.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
						}
					}
				});
				HttpUtil.getInstance(context).startRequest(verifyReq, LOGIN_OS, "verifyReq");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure("SERVER_ERROR", "异常：" + e.getMessage());
			}
		}
	}
	@Override
	public void queryVerfiyRequest(User user,String verifyCode,String beginVerDate, String endVerDate, final String verifySerial,
																 final int pageNo, int pageSize,final ActionCallbackListener<List<VerifyOrder>> listener) {
		try {
			// pageNo, pageSize and both times are appended as given; the verifyCode filter is
			// added only when it is not blank.
			String url = "http://www.tour-portal.example/tour/openapi/pageVoucher?pageNo=" + pageNo
					+ "&pageSize=" + pageSize + "&busiCode=" + user.getCode()
					+ "&beginTime=" + beginVerDate
					+ "&endTime=" + endVerDate;
			if (StringUtils.isNotBlank(verifyCode)) {
				url += "&verifyCode="+verifyCode;
			}
			Log.d("sosotour", "query verify url:" + url);
			KStringRequest verifyReq = new KStringRequest(
					Request.Method.GET, url,
					"json","",new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("sosotour", response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject meta = jsonObject.getJSONObject("meta");
						if (meta.optBoolean("success")) {
							JSONObject page = jsonObject.optJSONObject("page");
							// A reply without "page" or "page.list" still succeeds, with an empty
							// list.
							JSONArray results = page != null ? page.optJSONArray("list") : null;
							List<VerifyOrder> list = new ArrayList<VerifyOrder>();
							if (results != null) {
								for (int i = 0; i < results.length(); i++) {
									JSONObject o = results.optJSONObject(i);
									VerifyOrder order = new VerifyOrder();
									order.setVerifyDate(o.optString("verifyDate"));
									order.setVerifyCode(o.optString("verifyCode"));
									order.setGoodsName(o.optString("goodsName"));
									order.setGoodsCount(o.optString("goodsCount"));
									// Each row's amount is price × count rounded HALF_UP to 2
									// places, the same way as in the check branch of
									// sendVerfiyRequest.
									BigDecimal amount = (new BigDecimal(o.optDouble("goodsPrice")))
											.multiply(new BigDecimal(o.optInt("goodsCount"))).setScale(2, BigDecimal.ROUND_HALF_UP);
									order.setAmount(amount.toString());
									// The row's "orderNo" is stored as the verify serial.
									order.setVerifySerial(o.optString("orderNo"));
									list.add(order);
								}
							}
							if (listener != null) {
								listener.onSuccess(list);
							}
						} else {
							if (listener != null) {
								listener.onFailure("ACTION_FAILED", ErrorEvent.msgMap.get(meta.optString("message").trim()));
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						listener.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
					}
				}
			});
			HttpUtil.getInstance(context).startRequest(verifyReq, LOGIN_OS, "verifyReq");
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure("SERVER_ERROR", "异常：" + e.getMessage());
			}
		}
	}

}
