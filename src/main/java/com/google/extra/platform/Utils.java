/*
 * Returns the project id and the device id as strings. Each is empty instead of null when there's
 * no current activity or no value.
 */
package com.google.extra.platform;

import android.app.Activity;
import android.provider.Settings;

import com.google.dmservice.Util;
import com.libVigame.VigameLoader;

public class Utils {
	/** meta-data com.vigame.sdk.prjid,没有时为 "" */
	public static String get_prjid() {
		Activity activity = VigameLoader.mActivity;
		String prjid = activity == null ? null : Util.getMateDate(activity, "com.vigame.sdk.prjid");
		return prjid == null ? "" : prjid;
	}

	/** 设备的 ANDROID_ID */
	public static String get_imei() {
		Activity activity = VigameLoader.mActivity;
		// Reads ANDROID_ID from the secure settings, not a hardware identifier.
		String id = activity == null ? null
				: Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
