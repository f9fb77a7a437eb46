/*
 * Lets the user pay a device's service fee through WeChat or Alipay, then reloads the device's
 * expiry. onCreate wires the amount and pay-type buttons, registers payReceiver and requests
 * device details. The confirm button sends an order request, and its reply arrives in
 * onWebServiceReceive keyed by request id: 1 for WeChat, 2 for Alipay, 3 for device details. A
 * WeChat reply becomes a PayReq sent to the WeChat app, and a broadcast with a Result extra is
 * handled by payReceiver. An Alipay reply runs PayTask on a worker thread and posts the outcome to
 * mHandler. Either success path disables confirm and calls GetDeviceInfo again, which refills
 * expireDate and SerialNumber for the next order.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;
import com.fw.sdfm.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends Activity implements
		WebService.WebServiceListener {
	/**
	 * Amount in currency units, read from the id of the selected amount button; it is 60 after
	 * onCreate because button_60 is clicked there.
	 */
	private double money;
	/**
	 * 1 for WeChat, 2 for Alipay, read from the id of the selected type button; on confirm, any
	 * value other than 1 takes the Alipay branch.
	 */
	private int payType;
	private Button button_60;
	private Button button_weixin;
	private Button button_alipay;
	private Button button_confirm;
	/**
	 * Device the order is for: the intent extra, or the app's selected device when the extra is
	 * missing.
	 */
	private int DeviceID;
	/**
	 * Expiry text from the device detail reply; its first four characters are parsed as a year and
	 * compared with 2100.
	 */
	private String expireDate;
	private TextView tv_hireexpiredate;
	private TextView tv_device_num;
	/**
	 * Device serial from the detail reply, sent as SimNum with each order; it stays null until
	 * that reply arrives.
	 */
	private String SerialNumber;

	/**
	 * Result 1 locks the confirm button, shows the confirming text and reloads device details. Any
	 * other value, including a missing extra (default 0), re-enables confirm.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fw.gps.yiwenneutral.pay")) {
				int Result = intent.getIntExtra("Result", 0);
				if (Result == 1) {
					button_confirm.setEnabled(false);
					button_confirm
							.setBackgroundResource(R.drawable.bg_btn_gray_r);
					tv_hireexpiredate
							.setText(R.string.recharge_confirming);
					GetDeviceInfo();
				} else {
					button_confirm.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Receives on the main thread the Alipay outcome posted from the worker thread. What 1 locks
	 * confirm and reloads details, and any other value enables confirm. In both cases
	 * WXPayEntryActivity is opened with the outcome as its Result extra.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				button_confirm.setEnabled(true);
			} else {
				button_confirm.setEnabled(false);
				button_confirm.setBackgroundResource(R.drawable.bg_btn_gray_r);
				tv_hireexpiredate.setText(R.string.recharge_confirming);
				GetDeviceInfo();
			}
			Intent _intent = new Intent();
			_intent.setClass(Pay.this, WXPayEntryActivity.class);
			_intent.putExtra("Result", msg.what);
			startActivity(_intent);
		}
	};

	IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay);

		DeviceID = getIntent().getIntExtra("DeviceID", -1);

		// -1 is the default for a missing extra, so the selected device is used instead.
		if (DeviceID == -1) {
			DeviceID = AppData.GetInstance(Pay.this).getSelectedDevice();
		}

		// Created in onCreate so that the confirm handler can ask whether WeChat is installed.
		wxApi = WXAPIFactory.createWXAPI(Pay.this, AppData.WXAppId);

		button_60 = (Button) findViewById(R.id.button_60);
		// These setId calls must run before any click, because the listeners read money and
		// payType back from getId().
		button_60.setId(60);
		button_weixin = (Button) findViewById(R.id.button_weixin);
		button_weixin.setId(1);
		button_alipay = (Button) findViewById(R.id.button_ailpay);
		button_alipay.setId(2);

		// The button id holds the amount to pay
		OnClickListener moneyOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets button_60 to unselected before highlighting the clicked button; with one
				// amount button they are the same view, so it ends up highlighted.
				button_60.setBackgroundResource(R.drawable.select_pay);
				button_60.setTextColor(Color.BLACK);
				Button tempButton = (Button) v;
				tempButton
						.setBackgroundResource(R.drawable.select_pay_press);
				tempButton.setTextColor(Color.WHITE);

				// The int id widens to double, so id 60 gives money 60.0.
				money = tempButton.getId();
			}
		};
		button_60.setOnClickListener(moneyOnClickListener);

		// The button id holds the pay type: 1 WeChat, 2 Alipay
		OnClickListener typeOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both type buttons are cleared first, so only the clicked one shows as pressed.
				button_weixin
						.setBackgroundResource(R.drawable.cb_square_normal);
				button_alipay
						.setBackgroundResource(R.drawable.cb_square_normal);
				Button tempButton = (Button) v;
				tempButton
						.setBackgroundResource(R.drawable.cb_square_pressed);

				payType = tempButton.getId();
			}
		};
		button_weixin.setOnClickListener(typeOnClickListener);
		button_alipay.setOnClickListener(typeOnClickListener);

		// Simulated clicks set the defaults: money 60.0 and payType 1.
		button_60.performClick();
		button_weixin.performClick();

		findViewById(R.id.btn_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		button_confirm = (Button) findViewById(R.id.button_confrim);
		button_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses payment when the expiry year is above 2100. Text shorter than four
				// characters, or with a non-numeric prefix, throws; the exception is only printed
				// and payment goes on.
				if (expireDate != null && expireDate.length() > 0) {
					try {
						int year = Integer
								.parseInt(expireDate.substring(0, 4));
						if (year > 2100) {
							Toast.makeText(Pay.this,
									"已续费终身,无需再进行续费", 3000).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (payType == 1) {
					// When WeChat is not installed, no request is sent and no message is shown.
					if (wxApi.isWXAppInstalled()) {
						// Request id 1 routes the reply to the WeChat branch of
						// onWebServiceReceive.
						WebService ws = new WebService(Pay.this,
								getString(R.string.pay_url), 1, true, "WxPay2");
						HashMap<String, Object> property = new HashMap<String, Object>();
						property.put("LoginName",
								AppData.GetInstance(Pay.this).getUserName());
						property.put("Password",
								AppData.GetInstance(Pay.this).getUserPass());
						property.put("LoginType", AppData.GetInstance(Pay.this)
								.getLoginType());
						property.put("DeviceId", DeviceID);
						property.put("ObjType", "2");
						property.put("SimNum", SerialNumber);
						// The fee goes as an integer string of the amount times 100: money 60.0
						// gives "6000". The cast truncates any remaining fraction.
						property.put("TotalFee", String.valueOf((int) (money * 100.0)));
						ws.addWebServiceListener(Pay.this);
						ws.SyncGet(property);	
					}
				} else {
					// Request id 2 routes the reply to the Alipay branch. Here the amount is a
					// plain decimal string, so 60.0 gives "60.0".
					WebService ws = new WebService(Pay.this,
							getString(R.string.pay_url), 2, true, "AliPay2");
					HashMap<String, Object> property = new HashMap<String, Object>();
					property.put("LoginName",
							AppData.GetInstance(Pay.this).getUserName());
					property.put("Password",
							AppData.GetInstance(Pay.this).getUserPass());
					property.put("LoginType", AppData.GetInstance(Pay.this)
							.getLoginType());
					property.put("DeviceId", DeviceID);
					property.put("ObjType", "2");
					property.put("SimNum", SerialNumber);
					property.put("WIDsubject", "爱车生活平台服务费");
					property.put("WIDtotal_fee", String.valueOf(money));
					ws.addWebServiceListener(Pay.this);
					ws.SyncGet(property);
				}
			}
		});

		// Listens for the broadcast handled by payReceiver; onDestroy unregisters it.
		IntentFilter filterService = new IntentFilter();
		filterService.addAction("com.fw.gps.yiwenneutral.pay");
		registerReceiver(payReceiver, filterService);

		tv_device_num = (TextView) findViewById(R.id.tv_device_num);
		tv_hireexpiredate = (TextView) findViewById(R.id.tv_hireexpiredate);

		boolean loaddeviceInfo = true;
		// Greys confirm and skips the detail request when a known expiry year is above 2100;
		// otherwise device details are loaded.
		if (expireDate != null && expireDate.length() > 0) {
			try {
				int year = Integer.parseInt(expireDate.substring(0, 4));
				if (year > 2100) {
					button_confirm
							.setBackgroundResource(R.drawable.bg_btn_gray_r);
					loaddeviceInfo = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (loaddeviceInfo) {
			GetDeviceInfo();
		}
	}

	private void GetDeviceInfo() {
		// Request id 3, whose reply fills expireDate and SerialNumber. It asks about the app's
		// selected device rather than DeviceID.
		WebService ws = new WebService(Pay.this, 3, true, "GetDeviceDetail");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID",
				AppData.GetInstance(Pay.this).getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(Pay.this).getTimeZone());
		ws.addWebServiceListener(Pay.this);
		ws.SyncGet(property);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unReceiver();
	}

	private void unReceiver() {
		try {
			// Any exception is swallowed, such as the IllegalArgumentException thrown for a
			// receiver that is not registered.
			unregisterReceiver(payReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (id == 1) {
				int state = jsonObject.getInt("Code");
				if (state == 0) {
					PayReq req = new PayReq();
					req.appId = AppData.WXAppId;
					req.partnerId = jsonObject.getString("partnerid");
					req.prepayId = jsonObject.getString("prepay_id");
					req.nonceStr = jsonObject.getString("nonce_str");
					req.timeStamp = jsonObject.getString("timestamp");
					req.packageValue = jsonObject.getString("package");
					req.sign = jsonObject.getString("sign");
					// The request is sent only if registering the app id succeeds. Confirm is then
					// disabled until a pay broadcast re-enables or relocks it.
					boolean check = wxApi.registerApp(AppData.WXAppId);
					if (check) {
						button_confirm.setEnabled(false);
						wxApi.sendReq(req);	
					}
				} else {
					Toast.makeText(Pay.this, jsonObject.getString("Message"),
							3000).show();
				}
			} else if (id == 2) {
				final int state = jsonObject.getInt("Code");
				if (state == 0) {
					final String orderInfo = jsonObject.getString("result");
					button_confirm.setEnabled(false);
					// PayTask.pay blocks, so it runs on its own thread and reports back through
					// mHandler.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(Pay.this);
							String result = alipay.pay(orderInfo, true);

							Log.i("Pay", result);
							// Takes the status from the characters after "resultStatus={" up to
							// "};memo=": for example, "resultStatus={9000};memo={}" gives "9000".
							String tradeStatus = "resultStatus={";
							int imemoStart = result.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = result.indexOf("};memo=");
							tradeStatus = result.substring(imemoStart, imemoEnd);

							// 9000 and 8000 post message 1, which locks confirm and reloads
							// details; any other status posts 0.
							if (tradeStatus.equals("9000")
									|| tradeStatus.equals("8000")) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					Toast.makeText(Pay.this, jsonObject.getString("Message"),
							3000).show();
				}
			} else if (id == 3) {
				// The detail reply carries its status in a lower-case "state" field, while order
				// replies use "Code".
				int Code = jsonObject.getInt("state");
				if (Code == 0) {
					expireDate = jsonObject.getString("hireExpireTime");
					
					SerialNumber=jsonObject.getString("sn");
					tv_device_num.setText(SerialNumber);
					
					if (expireDate != null && expireDate.length() > 0) {
						tv_hireexpiredate.setText(expireDate);
						try {
							int year = Integer.parseInt(expireDate.substring(0,
									4));
							// Only greys the button and leaves it enabled; the click handler then
							// refuses the payment with a toast.
							if (year > 2100) {
								button_confirm
										.setBackgroundResource(R.drawable.bg_btn_gray_r);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(Pay.this, R.string.getdataerror,
							3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
