/*
 * Stand-in for the Meizu game SDK's platform (com.meizu.gamesdk, a billing service not served here).
 * It records what it is given. singlePay answers UNPAID (a failure code) unless a test's own call to
 * setNextPayResult set the next answers; it answers at once, on the caller's thread.
 */
package com.meizu.gamesdk.offline.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzPayListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MzGameCenterPlatform {
	public static final int UNPAID = 1;
	public static Context application;
	public static String appId;
	public static String appKey;
	public static Activity activity;
	public static MzPayListener orderQueryListener;
	public static final List<Bundle> payInfos = new ArrayList<>();
	private static final LinkedList<Integer> nextResults = new LinkedList<>();

	public static void init(Context context, String id, String key) {
		application = context;
		appId = id;
		appKey = key;
	}

	public static void onActivityCreate(Activity created) {
		activity = created;
	}

	public static void orderQueryConfirm(Activity created, MzPayListener listener) {
		activity = created;
		orderQueryListener = listener;
	}

	public static void singlePay(Activity from, Bundle payInfo, MzPayListener listener) {
		activity = from;
		payInfos.add(payInfo);
		Integer code = nextResults.poll();
		listener.onPayResult(code == null ? UNPAID : code, payInfo, code == null ? "unpaid" : "set by test");
	}

	/** For tests: the answers of the next singlePay calls, in order. */
	public static void setNextPayResult(int... codes) {
		for (int code : codes)
			nextResults.add(code);
	}

	/** For tests: forgets what was recorded and any answers not used. */
	public static void reset() {
		application = null;
		appId = null;
		appKey = null;
		activity = null;
		orderQueryListener = null;
		payInfos.clear();
		nextResults.clear();
	}
}
