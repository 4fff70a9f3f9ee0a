/*
 * Base class for payment channels. Subclasses supply init, pay and the fee file name; initFeeInfo
 * loads that asset into mFeeInfo, and onPayFinish hands results on to PayManager. isInited stays
 * false until a subclass calls onInitFinish.
 */
package com.lanreLio;

import android.app.Activity;

import java.io.InputStream;

/** 支付渠道的基类,计费点由 assets 中的计费文件读入 */
public abstract class BasePayAgent {
	protected FeeInfo mFeeInfo;
	private boolean mInited = false;

	public abstract boolean init(Activity activity);

	public abstract void pay(Activity activity, PayParams payParams);

	public abstract String getFeeInfoFileName();

	public abstract int getPayAttribute();

	public abstract int getPayType();

	/** 读取计费文件,不存在或无法解析时返回 false */
	public boolean initFeeInfo(Activity activity) {
		// try-with-resources closes the asset stream even when parsing throws, and a missing file
		// or bad XML leaves mFeeInfo unchanged.
		try (InputStream in = activity.getAssets().open(getFeeInfoFileName())) {
			mFeeInfo = FeeInfo.parse(in);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void onInitFinish() {
		mInited = true;
	}

	public boolean isInited() {
		return mInited;
	}

	public void onPayFinish(PayParams payParams) {
		PayManager.getInstance().onPayFinish(payParams);
	}
}
