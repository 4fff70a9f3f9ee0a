/*
 * Holds one payment's inputs and outcome and turns them into a string map and back, so a payment
 * can be stored or passed as plain strings. PayParams2HashMap writes the five int fields as
 * decimal text, and writes the four text fields only when they are non-null. The map constructor
 * reads them back, turning a missing or unparsable number into 0 and leaving an absent text as
 * null. The context and pay agent stay on the object and are not put in the map.
 */
package com.lanreLio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** 一次支付的参数与结果,价格单位为分 */
public class PayParams {
	private Context context;
	private BasePayAgent payAgent;
	private int payId;
	private int payPrice;
	private String payDesc;
	private String payCode;
	private int payTimes;
	private int payResult;
	private String reason;
	private String tradeId;
	private int payType;

	public PayParams() {
	}

	/** 由 PayParams2HashMap 保存的数据恢复 */
	public PayParams(HashMap<String, String> map) {
		// Keys match those PayParams2HashMap writes; e.g. a map with payPrice "600" and no
		// payTimes gives payPrice 600 and payTimes 0.
		payId = toInt(map.get("payId"));
		payPrice = toInt(map.get("payPrice"));
		payDesc = map.get("payDesc");
		payCode = map.get("payCode");
		payTimes = toInt(map.get("payTimes"));
		payResult = toInt(map.get("payResult"));
		reason = map.get("reason");
		tradeId = map.get("tradeId");
		payType = toInt(map.get("payType"));
	}

	public static Map<String, String> PayParams2HashMap(PayParams params) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("payId", String.valueOf(params.payId));
		map.put("payPrice", String.valueOf(params.payPrice));
		map.put("payTimes", String.valueOf(params.payTimes));
		map.put("payResult", String.valueOf(params.payResult));
		map.put("payType", String.valueOf(params.payType));
		putText(map, "payDesc", params.payDesc);
		putText(map, "payCode", params.payCode);
		putText(map, "reason", params.reason);
		putText(map, "tradeId", params.tradeId);
		return map;
	}

	/**
	 * Skipping null keeps null values out of the map, and on restore map.get then yields null
	 * again for that field.
	 */
	private static void putText(HashMap<String, String> map, String key, String value) {
		if (value != null)
			map.put(key, value);
	}

	/**
	 * Integer.parseInt throws on null as well as on text such as "12a" or a number past int range;
	 * each of these becomes 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPayAgent(BasePayAgent payAgent) {
		this.payAgent = payAgent;
	}

	public int getPayId() {
		return payId;
	}

	public void setPayId(int payId) {
		this.payId = payId;
	}

	public int getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(int payPrice) {
		this.payPrice = payPrice;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public int getPayTimes() {
		return payTimes;
	}

	public void setPayTimes(int payTimes) {
		this.payTimes = payTimes;
	}

	public int getPayResult() {
		return payResult;
	}

	public void setPayResult(int payResult) {
		this.payResult = payResult;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
