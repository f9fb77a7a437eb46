/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), billing code that
 * can't be had here. It plays the SDK and the WeChat app together, holds no merchant key and
 * pays nothing: sendReq answers as WeChat does after a payment, by opening the app's
 * <package>.wxapi.WXPayEntryActivity, always with Result 0 (not paid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra("Result", 0);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
