package com.ixtezo.pospal.action;

import java.util.HashMap;
import java.util.Map;

/**
 * Message codes of the voucher server mapped to the text shown to the operator.
 */
public class ErrorEvent {
	public static Map<String, String> msgMap = new HashMap<String, String>();

	static {
		msgMap.put("VOUCHER_NOT_FOUND", "券码不存在");
		msgMap.put("VOUCHER_USED", "券码已使用");
		msgMap.put("VOUCHER_EXPIRED", "券码已过期");
		msgMap.put("VOUCHER_OTHER_MERCHANT", "非本商户券码");
		msgMap.put("PARAM_ERROR", "参数错误");
		msgMap.put("SYSTEM_ERROR", "系统错误，请稍后再试");
	}
}
