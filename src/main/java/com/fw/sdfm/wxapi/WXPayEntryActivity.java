/*
 * Shows paid or not paid from the "Result" int extra, where a missing extra reads as 0, and at
 * creation broadcasts that same value under a fixed action so a registered receiver can react; the
 * left button only closes the screen.
 */
package com.fw.sdfm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.sdfm.R;

public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxpay_result);
		// 1: paid, anything else: not paid
		int Result = getIntent().getIntExtra("Result", 0);
		((TextView) findViewById(R.id.tv_pay_result))
				.setText(Result == 1 ? R.string.wxpay_paid : R.string.wxpay_not_paid);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Sent during onCreate, before the user has tapped anything.
		Intent intent = new Intent("com.fw.gps.yiwenneutral.pay");
		intent.putExtra("Result", Result);
		sendBroadcast(intent);
	}
}
