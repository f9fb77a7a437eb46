/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), billing code that can't be had
 * here. It holds no merchant key and reaches no payment service: every payment answers
 * resultStatus 6001 (cancelled by the user), so nothing passes as paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
