/*
 * Helpers for the host game: they read application meta-data through VigameUtils and open an app's
 * store page from the activity held in VigameLoader.mActivity.
 */
package com.google.dmservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvirix.appunion.sdk.VigameUtils;
import com.libVigame.VigameLoader;

import java.util.HashMap;

public class Util {
	/** 宿主应用 manifest 中 application 的 meta-data,数字也以字符串返回;没有时为 null */
	public static String getMateDate(Context context, String name) {
		return VigameUtils.getMetaData(context, name);
	}

	/** 在 map 的 "marketPackage" 应用商店中打开 "packageName" 应用的页面,打不开时返回 false */
	public static boolean jumpToAppStore(HashMap<?, ?> map) {
		Activity activity = VigameLoader.mActivity;
		Object app = map.get("packageName");
		Object market = map.get("marketPackage");
		// Returns false without trying when there's no current activity or no package name.
		if (activity == null || app == null || app.toString().length() == 0)
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app));
		// With a market package the intent goes only to that store app; without one, the system
		// picks a handler for the market: link.
		if (market != null && market.toString().length() > 0)
			intent.setPackage(market.toString());
		// NEW_TASK lets the store page open in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
