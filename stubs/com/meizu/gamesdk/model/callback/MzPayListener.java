/*
 * Stand-in for the Meizu game SDK's pay listener (com.meizu.gamesdk, a billing service not served here):
 * only the member MeizuAgent calls.
 */
package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

public interface MzPayListener {
	void onPayResult(int code, Bundle runData, String msg);
}
