/*
 * The single payment coordinator. On first use, init reads a JSON array of class names from
 * pay_config.json and builds each agent by reflection. It then inits every agent and then
 * OrderManager. pay uses the first agent and records the order with OrderManager before handing it
 * off. onPayFinish removes that record, may offer a repeat payment through PaySecondCallback, and
 * otherwise forwards the result to the game's callback.
 */
package com.lanreLio;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.libVigame.VigameLoader;

import org.json.JSONArray;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** 支付入口:按 assets/pay_config.json 创建支付渠道(第一个为默认),游戏经此支付并收到结果 */
public class PayManager {
	private static final String TAG = "PayManager";
	private static final String CONFIG = "pay_config.json";
	private static final PayManager INSTANCE = new PayManager();

	/** 支付失败后再付一次 */
	public interface PaySecondCallback {
		void onPay(PayParams payParams);
	}

	/** 游戏设置的支付结果回调 */
	public interface PayResultCallback {
		void onPayFinish(PayParams payParams);

		/** 之前未确认的订单后来查到已支付 */
		void onGotInventoryFinish(PayParams payParams);
	}

	private final List<BasePayAgent> mAgents = new ArrayList<BasePayAgent>();
	private Activity mActivity = null;
	private PayResultCallback mCallback = null;
	private PaySecondCallback mSecondCallback = null;
	/**
	 * The maximum number of payment attempts for an order; with the default 1, onPayFinish never
	 * offers a second payment, since payTimes is 1.
	 */
	private int mSecondPay = 1;
	/**
	 * Only its last decimal digit goes into a trade id, cycling through 0..9.
	 */
	private int mSeq = 0;

	public static PayManager getInstance() {
		return INSTANCE;
	}

	private PayManager() {
	}

	public void init(Activity activity) {
		mActivity = activity;
		// Agents are built only while the list is empty; later calls reuse them but still run
		// every agent's init with the new activity.
		if (mAgents.isEmpty()) {
			try (InputStream in = activity.getAssets().open(CONFIG)) {
				// Using \A as the delimiter makes next() return the whole stream as one token.
				JSONArray names = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				for (int i = 0; i < names.length(); i++) {
					// Each class needs a no-argument constructor and must extend BasePayAgent. A
					// failure ends the loop there and keeps the agents built before it.
					mAgents.add((BasePayAgent) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance());
				}
			} catch (Exception e) {
				// Config errors are only logged; with no agents, pay answers with result -2.
				Log.e(TAG, CONFIG + ": " + e);
			}
		}
		for (BasePayAgent agent : mAgents) {
			agent.init(activity);
		}
		OrderManager.getInstance().init(activity);
	}

	public void onResume() {
		// Does nothing until init has set the activity.
		if (mActivity != null)
			OrderManager.getInstance().onResume();
	}

	public void onPause() {
		OrderManager.getInstance().onPause();
	}

	public void setPayResultCallback(PayResultCallback callback) {
		mCallback = callback;
	}

	/** 一个订单最多支付的次数 */
	public void setSecondPay(int times) {
		mSecondPay = times;
	}

	public void setPaySecondCallback(PaySecondCallback callback) {
		mSecondCallback = callback;
	}

	/** 用默认渠道、经当前 Activity(VigameLoader.mActivity)支付 payParams 的计费点(payId, payPrice 分) */
	public void pay(PayParams payParams) {
		Activity activity = VigameLoader.mActivity;
		// Without a current activity or any agent, the payment ends at once with result -2,
		// reported through onPayFinish.
		if (activity == null || mAgents.isEmpty()) {
			payParams.setPayResult(-2);
			onPayFinish(payParams);
			return;
		}
		BasePayAgent agent = mAgents.get(0);
		payParams.setPayAgent(agent);
		payParams.setPayType(agent.getPayType());
		payParams.setPayTimes(1);
		// A context the caller already set is kept.
		if (payParams.getContext() == null)
			payParams.setContext(activity);
		// 订单号前8位为日期 yyyyMMdd,OrderManager 据此清理过期订单
		payParams.setTradeId(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + agent.getPayType()
				+ System.currentTimeMillis() + (mSeq++ % 10));
		// The order is saved before agent.pay, keyed by the trade id built above. That id is 8
		// date digits, then the pay type, then the current millis, then one digit of mSeq.
		OrderManager.getInstance().saveData(payParams);
		agent.pay(activity, payParams);
	}

	void onPayFinish(PayParams payParams) {
		// Orders without a trade id, such as the early -2 failure, have no stored record to
		// remove.
		if (payParams.getTradeId() != null)
			OrderManager.getInstance().removeData(payParams.getTradeId());
		// A positive result with attempts left goes to PaySecondCallback instead of the game
		// callback. For example, after setSecondPay(2), payTimes 1 is below 2, so the game
		// callback isn't called for this result.
		if (payParams.getPayResult() > 0 && payParams.getPayTimes() < mSecondPay && mSecondCallback != null) {
			mSecondCallback.onPay(payParams);
			return;
		}
		if (mCallback != null)
			mCallback.onPayFinish(payParams);
	}

	public void onGotInventoryFinish(final PayParams payParams) {
		// Posted to the main looper, so the game's callback runs on the UI thread whichever thread
		// calls this; mCallback is read when the post runs, not at call time.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null)
					mCallback.onGotInventoryFinish(payParams);
			}
		});
	}
}
