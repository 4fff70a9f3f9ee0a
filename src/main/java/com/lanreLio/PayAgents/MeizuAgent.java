/*
 * Connects the game's pay flow to the Meizu offline game SDK. init reads the app id and key from
 * manifest meta-data, starts the SDK and registers a second-pay callback with PayManager, which
 * re-enters pay with a copy of the order marked as attempt 2. It then loads the fee table from
 * PAYFILE and reports init finished only if that load succeeds. pay looks up the fee item, builds
 * a signed order bundle and maps the SDK's result codes to the values onPayFinish receives.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.dmservice.Util;
import com.google.extra.platform.Utils;
import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.meizu.gamesdk.offline.core.MzPluginConfig;
import com.meizu.gamesdk.utils.MD5Utils;

public class MeizuAgent extends BasePayAgent {
	private static final String TAG = "MeizuAgent";
	public static final String PAYFILE = "feedata_meizu.xml";
	public static final int PAYTYPE = 109;
	public static final int PAYATTR = 3;

	/** 初始化 */
	public boolean init(final Activity activity) {
		// SDK setup runs only when both id and key are non-empty. Otherwise it is skipped, but the
		// fee table still loads, so init can return true without the SDK being started.
		String appId = getMateDate(activity, "wb_meizu_app_id");
		String appKey = getMateDate(activity, "wb_meizu_app_key");
		if (appId != null && appKey != null && appId.length() > 0 && appKey.length() > 0) {
			MzPluginConfig.attachBaseContext(activity.getApplication());
			MzPluginConfig.onCreate();
			MzGameCenterPlatform.init(activity.getApplication(), appId, appKey);
			MzGameCenterPlatform.onActivityCreate(activity);
			// The listener body is empty, so any result reported from this confirmation query is
			// dropped.
			MzGameCenterPlatform.orderQueryConfirm(activity, new MzPayListener() {
				@Override
				public void onPayResult(int code, Bundle runData, String msg) {
				}
			});

			PayManager.getInstance().setSecondPay(2);
			PayManager.getInstance().setPaySecondCallback(new PayManager.PaySecondCallback() {
				@Override
				public void onPay(PayParams payParams) {
					// Only context, id, price and description are copied; pay sets the code again
					// from the fee table.
					PayParams payParams2 = new PayParams();
					payParams2.setContext(payParams.getContext());
					payParams2.setPayId(payParams.getPayId());
					payParams2.setPayPrice(payParams.getPayPrice());
					payParams2.setPayDesc(payParams.getPayDesc());
					payParams2.setPayTimes(2);
					payParams2.setPayAgent(MeizuAgent.this);

					pay(activity, payParams2);
				}
			});
		}
		if (initFeeInfo(activity)) {
			onInitFinish();
			return true;
		} else
			return false;
	}

	public static String getMateDate(Context context, String name) {
		return Util.getMateDate(context, name);
	}

	/**
	 * The price is in hundredths: 600 becomes 6.0 and the amount string "6.0". It returns null for
	 * a price of zero or less, an empty description or a missing secret, and pay passes that null
	 * to singlePay unchanged.
	 */
	private Bundle generatePayInfo(Activity context, PayParams payParams) {
		double base = 0;
		String desc = null;
		try {
			base = (double) payParams.getPayPrice() / 100;
		} catch (Exception e) {
		}
		try {
			desc = payParams.getPayDesc();
		} catch (Exception e) {
		}
		if (base <= 0 || TextUtils.isEmpty(desc))
			return null;
		String secret = getMateDate(context, "wb_meizu_app_secret");
		if (TextUtils.isEmpty(secret)) {
			Log.i("MzGameSDK", "secret 不能为空");
			return null;
		}
		String orderAppid = mFeeInfo.getAppId();
		String cpInfo = Utils.get_prjid() + "_" + Utils.get_imei();
		String amount = String.valueOf(base);
		String orderId = "" + System.currentTimeMillis();

		long createTime = System.currentTimeMillis();
		// The fields are signed in a fixed order as key=value pairs joined by "&", followed by ":"
		// and the secret, then hashed with MD5Utils.sign. The bundle below must carry the same id,
		// time, amount and subject, or the signature will not match.
		String paramsStr = "app_id=" + orderAppid + "&" + "cp_order_id=" + orderId + "&" + "create_time=" + createTime
				+ "&" + "pay_type=" + "0" + "&" + "product_body=" + "" + "&" + "product_id=" + "001" + "&"
				+ "product_subject=" + desc + "&" + "total_price=" + amount + "&" + "user_info=" + cpInfo;
		paramsStr += ":" + secret;
		String sign = MD5Utils.sign(paramsStr);
		Bundle info = new Bundle();
		info.putString("orderAppid", orderAppid);
		info.putString("cpInfo", cpInfo);
		info.putString("amount", amount);
		info.putString("orderId", orderId);
		info.putString("productBody", "");
		info.putString("productId", "001");
		info.putString("productSubject", desc);
		info.putInt("payType", 0);
		info.putString("sign", sign);
		info.putString("signType", "md5");
		info.putBoolean("dis_sms", true);
		info.putLong("createTime", createTime);
		info.putInt("payChannel", 0);
		return info;
	}

	/** 支付接口 */
	public void pay(final Activity activity, final PayParams payParams) {
		if (!isInited()) {
			payParams.setPayResult(-2);
			onPayFinish(payParams);
			return;
		}
		FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice());
		if (feeItem != null) {
			String code = feeItem.getCode();
			String desc = feeItem.getDesc();
			payParams.setPayCode(code);
			payParams.setPayDesc(desc);

			if (desc != null) {
				MzGameCenterPlatform.singlePay(activity, generatePayInfo(activity, payParams), new MzPayListener() {
					@Override
					public void onPayResult(int code, Bundle runData, String msg) {
						if (runData != null) {
							runData.getString("orderId");
						}
						// Code 0 gives result 0 and code 2 gives result 2. Codes 5, 6 and any
						// other code give result 1. Code -1 calls no onPayFinish at all.
						switch (code) {
						case 0: {
							// 支付成功
							payParams.setReason("支付成功");
							payParams.setPayResult(0);
							onPayFinish(payParams);
						}
							break;
						case -1: {
							// 不处理
						}
							break;
						case 2: {
							// 取消支付
							payParams.setPayResult(2);
							payParams.setReason("支付取消");
							onPayFinish(payParams);
						}
							break;
						case 6: {
							// 重复支付
							payParams.setReason("重复支付");
							payParams.setPayResult(1);
							onPayFinish(payParams);
						}
							break;
						case 5: {
							payParams.setReason("支付验证失败");
							payParams.setPayResult(1);
							onPayFinish(payParams);
						}
							break;
						default:{
							payParams.setReason("支付失败");
							payParams.setPayResult(1);
							onPayFinish(payParams);
						}
							break;
						}
						Log.i("MzGameSDK", msg + code);
					}
				});
				return;
			}
		}
		payParams.setPayResult(-3);
		onPayFinish(payParams);
	}

	@Override
	public String getFeeInfoFileName() {
		return PAYFILE;
	}

	@Override
	public int getPayAttribute() {
		return PAYATTR;
	}

	@Override
	public int getPayType() {
		return PAYTYPE;
	}
}
