/*
 * Keeps a list of pending payment orders as a JSON array under key "data" in the "pay_params"
 * SharedPreferences, and checks them against a remote order-query endpoint. saveData appends an
 * order, and checkOrderids walks the stored list and starts one background query per entry whose
 * payType is "10" or "11". resultOrderid then either hands a successful order to PayManager and
 * deletes it, or deletes a failed order whose id date is at least a day old. The needCheck flag
 * gates scans: saving an order or a failed query sets it, and starting a scan or removing an entry
 * clears it. init must run first, because every storage method dereferences the stored Activity.
 */
package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.dmservice.Base64;
import com.google.dmservice.Util;
import com.libVigame.base.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderManager {
	private Activity mActivity = null;
	/**
	 * Read and written from the main thread and from query threads; true means a scan is due.
	 */
	boolean needCheck = true;

	// 单例,由静态内部类持有实例,无需加锁
	public static OrderManager getInstance() {
		return Holder.INSTANCE;
	}

	private static class Holder {
		private static final OrderManager INSTANCE = new OrderManager();
	}

	OrderManager() {
	}

	/**
	 * Also runs the first scan at once, so any order left from an earlier session is queried at
	 * startup.
	 */
	void init(Activity activity) {
		mActivity = activity;
		checkOrderids();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			if (!needCheck)
				return;
			checkOrderids();
		}
	};

	/**
	 * Removing before posting keeps at most one scan pending, so several quick resumes still
	 * produce a single scan 1500 ms after the last one.
	 */
	protected void onResume() {
		if (!needCheck)
			return;

		handler.removeCallbacks(checkRunnable);
		handler.postDelayed(checkRunnable, 1500);
	}

	protected void onPause() {
		handler.removeCallbacks(checkRunnable);
	}

	/**
	 * Stores each value in its string form; a key whose getString fails is skipped and the rest
	 * are still copied.
	 */
	private HashMap<String, String> toHashMap(JSONObject object) {
		HashMap<String, String> data = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				data.put(key, object.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Reads, rewrites and stores the whole array, and is synchronized with removeData so two
	 * writers on this instance cannot drop each other's entry. An empty or unparseable stored
	 * string starts a new array, which replaces the old content.
	 */
	synchronized void saveData(PayParams payParams) {
		needCheck = true;

		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("pay_params",
				Context.MODE_PRIVATE);
		String jsonString = sharedPreferences.getString("data", "");

		JSONObject jsonObject = new JSONObject(PayParams.PayParams2HashMap(payParams));

		JSONArray jsonArray = null;
		if (jsonString.length() > 0) {
			try {
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}

		jsonArray.put(jsonObject);
		sharedPreferences.edit().putString("data", jsonArray.toString()).apply();
	}

	/**
	 * Returns the first entry whose tradeId matches case-insensitively, or null for an empty id,
	 * an empty store or a parse error. An entry without tradeId makes getString throw, which ends
	 * the search with null.
	 */
	PayParams getParams(String tradeId) {
		if (tradeId.length() > 0) {
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("pay_params",
					Context.MODE_PRIVATE);
			String jsonString = sharedPreferences.getString("data", "");
			if (jsonString.length() > 0) {
				try {
					JSONArray jsonArray = new JSONArray(jsonString);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject != null) {
								if (jsonObject.getString("tradeId").equalsIgnoreCase(tradeId)) {
									return new PayParams(toHashMap(jsonObject));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Removes at most the first exact, case-sensitive match. needCheck is cleared even when
	 * nothing matches.
	 */
	synchronized void removeData(String tradeId) {
		needCheck = false;
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("pay_params", Context.MODE_PRIVATE);
		String jsonString = sharedPreferences.getString("data", "");
		if (jsonString.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != null) {
							if (jsonObject.has("tradeId")) {
								if (jsonObject.getString("tradeId").equals(tradeId)) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										jsonArray.remove(i);
									} else {
										// API 19 以下没有 JSONArray.remove,只清空 tradeId
										jsonObject.put("tradeId", "");
									}
									sharedPreferences.edit().putString("data", jsonArray.toString()).apply();
									break;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * needCheck is cleared before any query starts, so a resume during the scan does not start a
	 * second one; a failed query sets it back. Each entry has its own try block, so one malformed
	 * entry does not stop the others.
	 */
	protected void checkOrderids() {
		if (!needCheck)
			return;
		needCheck = false;

		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("pay_params",
				Context.MODE_PRIVATE);
		String jsonString = sharedPreferences.getString("data", "");
		if (jsonString.length() > 0) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != null) {
							if (jsonObject.has("tradeId") && jsonObject.has("payType")
									&& (jsonObject.getString("payType").equalsIgnoreCase("11")
									|| jsonObject.getString("payType").equalsIgnoreCase("10"))) {
								checkOrderid(jsonObject.getString("tradeId"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * The network call runs on a new thread. The query is the JSON {"orderId": id} passed through
	 * Base64.encode and appended after "value=". The server comes from the "com.vigame.sdk.server"
	 * meta-data, or the built-in host when that is empty.
	 */
	void checkOrderid(final String orderid) {
		if (orderid.length() > 0) {
			new Thread() {
				public void run() {
					String server = Util.getMateDate(mActivity, "com.vigame.sdk.server");
					String url = (server == null || server.length() == 0 ? "https://cfg.payhost.example" : server) + "/pay/queryOrder/v1" + "?value=";
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("orderId", orderid);
						byte[] data = jsonObject.toString().getBytes();
						url = url + Base64.encode(data);
						String responseString = HttpUtil.get(url);
						if (responseString.length() > 0) {
							jsonObject = new JSONObject(responseString);
							// A res other than "1", or a missing data field, leaves the order
							// stored and needCheck unchanged. data holds a nested JSON string, and
							// any orderstatus other than SUCCESS reports result 1.
							if (jsonObject.has("res") && jsonObject.getString("res").equalsIgnoreCase("1")) {
								if (jsonObject.has("data")) {
									jsonObject = new JSONObject(jsonObject.getString("data"));
									if (jsonObject.has("orderstatus")
											&& jsonObject.getString("orderstatus").equalsIgnoreCase("SUCCESS")) {
										resultOrderid(orderid, 0);
									} else {
										resultOrderid(orderid, 1);
									}
								}
							}
						} else {
							// 查询失败(网络错误或空响应),下次 onResume 再查
							needCheck = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						needCheck = true;
					}
				}
			}.start();
		}
	}

	/**
	 * Runs on the query thread. On success the stored params are marked 0, delivered through
	 * PayManager and only then removed.
	 */
	void resultOrderid(String orderid, int result) {
		if (result == 0) {
			PayParams payParams = getParams(orderid);
			if (payParams != null) {
				payParams.setPayResult(0);
				PayManager.getInstance().onGotInventoryFinish(payParams);
				removeData(orderid);
			}
		} else {
			// 只保留当天的订单,订单号前8位为日期 yyyyMMdd
			String orderDate = orderid.substring(0, 8);
			try {
				int olddays = Integer.parseInt(orderDate);
				int now = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
				if (now - olddays >= 1) {
					removeData(orderid);
				}
			} catch (Exception e) {
			}
		}
	}
}
