/*
 * Stand-in for the Meizu game SDK's plugin set-up (com.meizu.gamesdk, a billing service not served here):
 * records what it is given.
 */
package com.meizu.gamesdk.offline.core;

import android.content.Context;

public class MzPluginConfig {
	public static Context baseContext;
	public static boolean created;

	public static void attachBaseContext(Context context) {
		baseContext = context;
	}

	public static void onCreate() {
		created = true;
	}
}
