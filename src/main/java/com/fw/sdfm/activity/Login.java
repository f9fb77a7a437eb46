/*
 * Drives the sign-in screen, which offers two login modes: a username account (mode 0) and a plate
 * number (mode 1). onCreate restores the saved name, password, map choice and mode from AppData,
 * and may start an automatic login. onClick checks the input and sends a "Login" request, and
 * onWebServiceReceive handles both that reply (request code 0) and the "GetDeviceList" reply
 * (request code 1). Mode 0 goes to Main only after the second request, while mode 1 goes straight
 * to Home after the first. The onWebServiceReceive handler writes the user, device, alert and
 * time-zone state to AppData for the next screens to read.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements OnClickListener,
		WebService.WebServiceListener {
	private EditText editText_UserName;
	private EditText editText_Password;
	private Spinner spinner_mapType;
	private CheckBox checkBox_Remember;
	private CheckBox checkBox_auto;
	private Button button_login;
	private Button btn_company;
	private Button btn_user;
	/**
	 * Current login mode: 0 sends a username account login and 1 sends a plate login; it is sent
	 * to the server as LoginType and saved as the login type after success.
	 */
	int LoginMode = 0;
	/**
	 * Hold what was typed in the mode that is not shown, so switching modes swaps the two boxes'
	 * contents back and forth; they stay null until the first switch fills them.
	 */
	private String companyUsername;
	private String companyPassword;
	private String plateUsername;
	private String platePassword;
	View v_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		v_bg = findViewById(R.id.v_bg);
		btn_company = (Button) findViewById(R.id.btn_company);
		btn_user = (Button) findViewById(R.id.btn_user);
		// Switching to mode 0 saves the plate-mode entries before loading the company ones, so
		// neither set is lost; the same styling is repeated in the initial-mode block below.
		btn_company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText_UserName.setHint(R.string.username);
				plateUsername = editText_UserName.getText().toString().trim();
				platePassword = editText_Password.getText().toString().trim();
				editText_UserName.setText(companyUsername);
				editText_Password.setText(companyPassword);
				v_bg.setBackgroundColor(getResources().getColor(R.color.blue));
				btn_company.setVisibility(View.GONE);
				btn_user.setVisibility(View.VISIBLE);
				LoginMode = 0;
				button_login.setText(R.string.company_login);
				button_login.setTextColor(getResources().getColor(
						R.color.black_t));
				button_login.setBackgroundResource(R.drawable.bg_btn_white_r);
				checkBox_Remember.setTextColor(getResources().getColor(
						R.color.white));
				checkBox_auto.setTextColor(getResources().getColor(
						R.color.white));
			}
		});
		// Mirror of the mode-0 switch: saves the company entries, loads the plate entries and
		// applies the white background with the blue login button.
		btn_user.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText_UserName.setHint(R.string.plate);
				companyUsername = editText_UserName.getText().toString().trim();
				companyPassword = editText_Password.getText().toString().trim();
				editText_UserName.setText(plateUsername);
				editText_Password.setText(platePassword);
				v_bg.setBackgroundColor(getResources()
						.getColor(R.color.white));
				btn_company.setVisibility(View.VISIBLE);
				btn_user.setVisibility(View.GONE);
				LoginMode = 1;
				button_login.setText(R.string.user_login);
				button_login
						.setTextColor(getResources().getColor(R.color.white));
				button_login.setBackgroundResource(R.drawable.bg_btn_blue_r);
				checkBox_Remember.setTextColor(getResources().getColor(
						R.color.black_t));
				checkBox_auto.setTextColor(getResources().getColor(
						R.color.black_t));
			}
		});

		// These lookups run after the mode-switch listeners are attached, which is only safe
		// because those listeners cannot fire until onCreate has returned.
		editText_UserName = (EditText) findViewById(R.id.editText_UserName);
		editText_Password = (EditText) findViewById(R.id.editText_Password);

		spinner_mapType = (Spinner) findViewById(R.id.spinner_mapType);
		String[] mapTypelist = { getResources().getString(R.string.googleMap),
				getResources().getString(R.string.baiduMap) };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				R.layout.spinner_item, mapTypelist);

		spinner_mapType.setAdapter(aa);
		// AppData stores the map type as 1 or 2 while spinner positions start at 0, so a stored 2
		// selects position 1 (the second entry); with no stored type, the phone language picks the
		// default.
		if (AppData.GetInstance(this).getMapType() > 0
				&& spinner_mapType.getCount() > 1) {
			spinner_mapType.setSelection(AppData.GetInstance(this).getMapType() - 1);
		} else {
			// 根据手机语言来设置地图选项
			if (getResources().getConfiguration().locale.getLanguage()
					.indexOf("zh") > -1) {
				AppData.GetInstance(this).setMapType(2);
				spinner_mapType.setSelection(1);
			} else {
				AppData.GetInstance(this).setMapType(1);
				spinner_mapType.setSelection(0);
			}
		}
		spinner_mapType
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Stores position plus one, keeping the 1-based map type that onClick
						// tests for 1 (the first entry) before it checks Play services.
						AppData.GetInstance(Login.this).setMapType(position + 1);

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		checkBox_Remember = (CheckBox) findViewById(R.id.checkBox_Remember);
		checkBox_Remember.setChecked(AppData.GetInstance(this)
				.getLoginRemember());

		checkBox_auto = (CheckBox) findViewById(R.id.checkBox_auto);
		checkBox_auto.setChecked(AppData.GetInstance(this).getAutoLogin());

		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);

		editText_UserName.setText(AppData.GetInstance(this).getUserName());
		// The password is restored only when "remember" was on, while the user name is always
		// restored.
		if (AppData.GetInstance(this).getLoginRemember()) {
			editText_Password.setText(AppData.GetInstance(this).getUserPass());
		}

		// Sets the initial mode from the saved login type without swapping box contents, since the
		// restored name and password belong to that saved mode.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			editText_UserName.setHint(R.string.username);
			v_bg.setBackgroundColor(getResources().getColor(R.color.blue));
			btn_company.setVisibility(View.GONE);
			btn_user.setVisibility(View.VISIBLE);
			LoginMode = 0;
			button_login.setText(R.string.company_login);
			button_login.setTextColor(getResources().getColor(R.color.black_t));
			button_login.setBackgroundResource(R.drawable.bg_btn_white_r);
			checkBox_Remember.setTextColor(getResources().getColor(
					R.color.white));
			checkBox_auto.setTextColor(getResources().getColor(R.color.white));
		} else {
			editText_UserName.setHint(R.string.plate);
			v_bg.setBackgroundColor(getResources().getColor(R.color.white));
			btn_company.setVisibility(View.VISIBLE);
			btn_user.setVisibility(View.GONE);
			LoginMode = 1;
			button_login.setText(R.string.user_login);
			button_login.setTextColor(getResources().getColor(R.color.white));
			button_login.setBackgroundResource(R.drawable.bg_btn_blue_r);
			checkBox_Remember.setTextColor(getResources().getColor(
					R.color.black_t));
			checkBox_auto.setTextColor(getResources().getColor(R.color.black_t));
		}

		// Auto-login runs last because onClick reads the restored text, LoginMode and the auto
		// checkbox, all of which are set above.
		if (AppData.GetInstance(this).getAutoLogin()) {
			button_login.performClick();
		}
	}

	@Override
	public void onClick(View view) {
		// Map type 1 is the first spinner entry; without Play services the login is refused before
		// any request is made.
		if (AppData.GetInstance(this).getMapType() == 1) {
			if (!isGoogleMapsInstalled()) {
				Toast.makeText(this, R.string.not_support_google_map, 3000)
						.show();
				return;
			}
		}
		// The remember choice is saved before validation, so even an attempt rejected for empty
		// fields updates it.
		AppData.GetInstance(this).setLoginRemember(
				checkBox_Remember.isChecked());

		String userName = editText_UserName.getText().toString().trim();
		String password = editText_Password.getText().toString().trim();

		// After trim() the strings cannot be null, so only the length check matters; the
		// empty-name message depends on the mode.
		if (userName == null || userName.length() == 0) {
			if (LoginMode == 0) {
				Toast.makeText(this, R.string.username_cannot_be_null, 3000)
						.show();
			} else {
				Toast.makeText(this, R.string.plate_cannot_be_null, 3000)
						.show();
			}
			return;
		}
		if (password == null || password.length() == 0) {
			Toast.makeText(this, R.string.password_cannot_be_null, 3000).show();
			return;
		}
		// Builds the device's UTC offset from zone plus daylight-saving offsets in milliseconds,
		// then in minutes: +5:30 gives 330, hour 5, min 30, sent as "5:30"; -3:30 gives -210, hour
		// -3 by truncation, min -30, and Math.abs turns it into "-3:30".
		int mins = (Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar
				.getInstance().get(Calendar.DST_OFFSET)) / (1000 * 60);
		int hour = mins / 60;
		int min = mins - hour * 60;
		// Request code 0 marks this as the login call, which tells onWebServiceReceive how to read
		// the reply.
		WebService ws_Login = new WebService(this, 0,
				(String) getResources().getText(R.string.loging), "Login");
		HashMap<String, Object> properties_Login = new HashMap<String, Object>();
		properties_Login.put("Name", userName);
		properties_Login.put("Pass", password);
		properties_Login.put("LoginType", LoginMode);
		properties_Login.put("GMT", hour + ":" + String.format("%02d", Math.abs(min)));
		// 标记用户的app版本
		properties_Login.put("LoginAPP", AppData.LoginApp);
		ws_Login.addWebServiceListener(this);
		ws_Login.SyncGet(properties_Login);
	}

	// Catch Key of Back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and asks for confirmation; the repeat-count check keeps a held key from
		// opening several dialogs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				dialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming ends the whole process through killProcess rather than only finishing this
	 * activity.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);

		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 直接结束进程
						android.os.Process.killProcess(android.os.Process
								.myPid());

					}
				});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * Both requests return here; request code 0 is the login reply and any other code is the
	 * device-list reply. A state of 0 means success, and a malformed reply or missing field ends
	 * in the get-data-error toast.
	 */
	@Override
	public void onWebServiceReceive(String methodName, int requestCode,
			String result) {
		try {
			JSONObject jo = new JSONObject(result);
			int state = jo.getInt("state");
			if (requestCode == 0) {
				if (state == 0) {
					// Credentials are saved as typed, untrimmed, and only after the server accepts
					// them.
					AppData.GetInstance(this).setUserName(
							editText_UserName.getText().toString());
					AppData.GetInstance(this).setUserPass(
							editText_Password.getText().toString());
					AppData.GetInstance(this).setLoginType(LoginMode);
					AppData.GetInstance(this).setAutoLogin(
							checkBox_auto.isChecked());
					if (LoginMode == 0) {
						try {
							JSONObject userInfo = new JSONObject(jo
									.getString("userInfo"));

							String warnStr = userInfo.getString("warnStr");
							// An empty warnStr falls back to all "1" values, and only its first
							// three dash-separated numbers are read; for example "0-1-1" turns
							// alarm alerts off and sound and vibration on.
							if (warnStr == null || warnStr.length() == 0) {
								warnStr = "1-1-1-1-1-1-1-1-1-1-1-1-1";

							}
							String[] array = warnStr.split("-");
							AppData.GetInstance(Login.this).setAlarmAlert(
									Integer.parseInt(array[0]) == 1);
							AppData.GetInstance(Login.this).setAlertSound(
									Integer.parseInt(array[1]) == 1);
							AppData.GetInstance(Login.this)
									.setAlertVibration(
											Integer.parseInt(array[2]) == 1);
							int userId = userInfo.getInt("userID");
							// A different user than last time clears the remembered device, so the
							// device-list step below cannot restore a device from another account.
							if (AppData.GetInstance(this).getUserId() != userId) {
								AppData.GetInstance(Login.this)
										.setSelectedDevice(0);
								AppData.GetInstance(Login.this)
										.setSelectedDeviceName(null);
							}
							AppData.GetInstance(Login.this).setUserId(userId);
							AppData.GetInstance(Login.this).setOUserId(userId);
							AppData.GetInstance(Login.this).setTimeZone(
									userInfo.getString("timeZone"));
							// Each optional field is written in both branches, with false, 0 or an
							// empty string when absent, so nothing left in AppData from an earlier
							// login survives.
							if (userInfo.has("fkurl")) {
								AppData.GetInstance(Login.this).setRiskUrl(
										userInfo.getString("fkurl"));
								AppData.GetInstance(Login.this).setHasRisk(
										true);
							} else {
								AppData.GetInstance(Login.this).setHasRisk(
										false);
							}
							if (userInfo.has("new201710")) {
								AppData.GetInstance(Login.this).setnew201710(
										userInfo.getInt("new201710"));
							} else {
								AppData.GetInstance(Login.this).setnew201710(0);
							}
							if (userInfo.has("new201803")) {
								AppData.GetInstance(Login.this).setnew201803(
										userInfo.getInt("new201803"));
							} else {
								AppData.GetInstance(Login.this).setnew201803(0);
							}
							if (userInfo.has("key2018")) {
								AppData.GetInstance(Login.this).setkey2018(
										userInfo.getString("key2018"));
							} else {
								AppData.GetInstance(Login.this).setkey2018("");
							}

							if (userInfo.has("isPay")) {

								AppData.GetInstance(Login.this).setIsPay(
										userInfo.getString("isPay").equals("1"));
							} else {
								AppData.GetInstance(Login.this).setIsPay(false);
							}

							// Mode 0 does not leave the screen yet: the device list is fetched
							// with request code 1, and Main is opened when that reply arrives.
							// Page 1 with a page size of 999999 asks for the whole list in one
							// page.
							WebService ws = new WebService(
									this,
									1,
									(String) getResources().getText(R.string.loading),
									"GetDeviceList", true);
							HashMap<String, Object> properties = new HashMap<String, Object>();
							properties.put("ID",
									AppData.GetInstance(Login.this).getUserId());
							properties.put("PageNo", 1);
							properties.put("PageCount", 999999);
							properties.put("TypeID", 0);
							properties.put("IsAll", true);
							properties.put("Language", getResources()
									.getConfiguration().locale.getLanguage());
							ws.addWebServiceListener(this);
							ws.SyncGet(properties);

							// The warning toast is shown while the device-list request is already
							// under way.
							if (userInfo.has("warnMsg")) {

								String msg = userInfo.getString("warnMsg");

								if (msg != null && msg.length() > 0) {
									Toast.makeText(this, msg, 3000).show();
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.getdataerror, 3000).show();
						}
					} else {
						try {
							JSONObject deviceInfo = new JSONObject(jo
									.getString("deviceInfo"));

							String warnStr = deviceInfo.getString("warnStr");
							if (warnStr == null || warnStr.length() == 0) {
								warnStr = "1-1-1-1-1-1-1-1-1-1-1-1-1";

							}
							String[] array = warnStr.split("-");
							AppData.GetInstance(Login.this).setAlarmAlert(
									Integer.parseInt(array[0]) == 1);
							AppData.GetInstance(Login.this).setAlertSound(
									Integer.parseInt(array[1]) == 1);
							AppData.GetInstance(Login.this)
									.setAlertVibration(
											Integer.parseInt(array[2]) == 1);
							// In plate mode the login reply names the single device, so it is
							// selected directly and the user id is set to 0.
							int deviceId = deviceInfo.getInt("deviceID");
							AppData.GetInstance(Login.this).setSelectedDevice(
									deviceId);
							AppData.GetInstance(Login.this)
									.setSelectedDeviceName(
											deviceInfo.getString("deviceName"));
							AppData.GetInstance(Login.this)
									.setCommand(
											deviceInfo.getString("sendCommand"));
							AppData.GetInstance(Login.this).setUserId(0);
							AppData.GetInstance(Login.this).setTimeZone(
									deviceInfo.getString("timeZone"));
							if (deviceInfo.has("fkurl")) {
								AppData.GetInstance(Login.this).setRiskUrl(
										deviceInfo.getString("fkurl"));
								AppData.GetInstance(Login.this).setHasRisk(
										true);
							} else {
								AppData.GetInstance(Login.this).setHasRisk(
										false);
							}
							if (deviceInfo.has("isXm")) {

								AppData.GetInstance(Login.this)
										.setIsXM(
												deviceInfo.getInt("isXm") == 1);

							}
							// A missing or non-integer model is caught here and stored as 0, so it
							// does not abort the login.
							try {
								AppData.GetInstance(Login.this)
										.setSelectedDeviceModel(
												deviceInfo.getInt("model"));
							} catch (Exception e) {
								AppData.GetInstance(Login.this)
										.setSelectedDeviceModel(0);
							}
							if (deviceInfo.has("new201710")) {
								AppData.GetInstance(Login.this).setnew201710(
										deviceInfo.getInt("new201710"));
							} else {
								AppData.GetInstance(Login.this).setnew201710(0);
							}
							if (deviceInfo.has("key2018")) {
								AppData.GetInstance(Login.this).setkey2018(
										deviceInfo.getString("key2018"));
							} else {
								AppData.GetInstance(Login.this).setkey2018("");
							}
							if (deviceInfo.has("isPay")) {

								AppData.GetInstance(Login.this).setIsPay(
										deviceInfo.getString("isPay").equals(
												"1"));
							} else {
								AppData.GetInstance(Login.this).setIsPay(false);
							}

							if (deviceInfo.has("warnMsg")) {

								String msg = deviceInfo.getString("warnMsg");

								if (msg != null && msg.length() > 0) {
									Toast.makeText(this, msg, 3000).show();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.getdataerror, 3000).show();
							// Returning here keeps a failed plate login on this screen; only a
							// fully parsed deviceInfo reaches Home.
							return;
						}

						Intent _intent = new Intent();
						_intent.setClass(this, Home.class);
						startActivity(_intent);
						Login.this.finish();
					}
				} else {
					if (LoginMode == 0) {
						Toast.makeText(this, R.string.username_or_password_error, 3000).show();
					} else {
						Toast.makeText(this, R.string.plate_or_password_error, 3000).show();
					}
				}
			} else {
				if (state == 0) {
					Application app = (Application) getApplication();
					// Keeps both the parsed array and the raw reply in the Application before the
					// device selection below reads from it.
					app.SetDeviceListArray(jo.getJSONArray("arr"), result);
					// Restores the previously selected device only if its id is still in the new
					// list: the selection is reset to 0 and set again on a match, for example a
					// saved id of 57 stays only when some entry has id 57.
					int currentDevice = AppData.GetInstance(Login.this)
							.getSelectedDevice();

					AppData.GetInstance(Login.this).setSelectedDevice(0);
					for (int i = 0; i < Application.GetDeviceListArray()
							.length(); i++) {
						JSONObject o = Application.GetDeviceListArray()
								.getJSONObject(i);
						if (currentDevice == o.getInt("id")) {
							AppData.GetInstance(Login.this).setSelectedDevice(
									o.getInt("id"));
							AppData.GetInstance(Login.this)
									.setSelectedDeviceName(o.getString("name"));
							AppData.GetInstance(Login.this).setCommand(
									o.getString("sendCommand"));
							if (o.has("isXm")) {
								AppData.GetInstance(Login.this).setIsXM(
										o.getInt("isXm") == 1);
							}
							break;
						}
					}
					// No match falls back to the first device; with an empty list the selection
					// stays 0 and Main is still opened.
					if (AppData.GetInstance(Login.this).getSelectedDevice() == 0) {
						if (Application.GetDeviceListArray().length() > 0) {
							JSONObject o = Application.GetDeviceListArray()
									.getJSONObject(0);
							AppData.GetInstance(Login.this).setSelectedDevice(
									o.getInt("id"));
							AppData.GetInstance(Login.this)
									.setSelectedDeviceName(o.getString("name"));
							AppData.GetInstance(Login.this).setCommand(
									o.getString("sendCommand"));
							if (o.has("isXm")) {
								AppData.GetInstance(Login.this).setIsXM(
										o.getInt("isXm") == 1);
							}
						}
					}

					Intent _intent = new Intent();
					_intent.setClass(this, Main.class);
					startActivity(_intent);

					Login.this.finish();
				} else {
					// State 2002 gets its own no-device message, and every other failure state
					// shows the generic error.
					if (state == 2002) {
						Toast.makeText(this, R.string.nodevice, 3000).show();
					} else {
						Toast.makeText(this, R.string.getdataerror, 3000).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, 3000).show();
		}
	}

	/**
	 * Returns true only when Play services reports SUCCESS for this device.
	 */
	public boolean isGoogleMapsInstalled() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}
}
