/*
 * Wraps one SharedPreferences file, "AppData", in typed getters and setters for the logged-in
 * account, the selected device, the map and the alarm settings. GetInstance gives every caller the
 * same object while the application context stays the same, so a value one screen writes is read
 * by the next at once. Each setter commits before returning. History is a plain field kept only in
 * memory, never written to the file.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of the app and of the account logged in, kept in SharedPreferences.
 */
public class AppData {
	/** Sent to the service at login as LoginAPP: the app that logs in. */
	public static final String LoginApp = "sdfm";
	/** The app id registered for WeChat pay. */
	public static final String WXAppId = "wx0000000000000000";

	/**
	 * Shared instance, replaced only when a caller's application context differs from the one it
	 * was built on.
	 */
	private static AppData instance;
	private Context app;
	private SharedPreferences sp;

	/** The track of the day the hub fetched, read once by DeviceHistoryView. */
	public String History;

	/**
	 * Only the application context reaches here (GetInstance converts it), so the singleton holds
	 * no Activity.
	 */
	private AppData(Context app) {
		this.app = app;
		sp = app.getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	/** The one instance of the running application. */
	public static synchronized AppData GetInstance(Context context) {
		Context app = context.getApplicationContext();
		// Comparing application contexts means every Activity and Service of the same application
		// shares one instance; a different application context gets a fresh one over the same
		// file.
		if (instance == null || instance.app != app) {
			instance = new AppData(app);
		}
		return instance;
	}

	/**
	 * 0 until a device has been selected.
	 */
	public int getSelectedDevice() {
		return sp.getInt("SelectedDevice", 0);
	}

	public void setSelectedDevice(int value) {
		// commit() finishes the write before returning, as in every setter here, so a getter
		// called right after sees the new value.
		sp.edit().putInt("SelectedDevice", value).commit();
	}

	public String getSelectedDeviceName() {
		return sp.getString("SelectedDeviceName", null);
	}

	public void setSelectedDeviceName(String value) {
		sp.edit().putString("SelectedDeviceName", value).commit();
	}

	public int getSelectedDeviceModel() {
		return sp.getInt("SelectedDeviceModel", 0);
	}

	public void setSelectedDeviceModel(int value) {
		sp.edit().putInt("SelectedDeviceModel", value).commit();
	}

	public int getUserId() {
		return sp.getInt("UserId", 0);
	}

	public void setUserId(int value) {
		sp.edit().putInt("UserId", value).commit();
	}

	public int getOUserId() {
		return sp.getInt("OUserId", 0);
	}

	public void setOUserId(int value) {
		sp.edit().putInt("OUserId", value).commit();
	}

	public String getUserName() {
		return sp.getString("UserName", null);
	}

	public void setUserName(String value) {
		sp.edit().putString("UserName", value).commit();
	}

	public String getUserPass() {
		return sp.getString("UserPass", null);
	}

	public void setUserPass(String value) {
		sp.edit().putString("UserPass", value).commit();
	}

	public int getLoginType() {
		return sp.getInt("LoginType", 0);
	}

	public void setLoginType(int value) {
		sp.edit().putInt("LoginType", value).commit();
	}

	public boolean getLoginRemember() {
		return sp.getBoolean("LoginRemember", false);
	}

	public void setLoginRemember(boolean value) {
		sp.edit().putBoolean("LoginRemember", value).commit();
	}

	public boolean getAutoLogin() {
		return sp.getBoolean("AutoLogin", false);
	}

	public void setAutoLogin(boolean value) {
		sp.edit().putBoolean("AutoLogin", value).commit();
	}

	public int getMapType() {
		return sp.getInt("MapType", 0);
	}

	public void setMapType(int value) {
		sp.edit().putInt("MapType", value).commit();
	}

	public String getTimeZone() {
		return sp.getString("TimeZone", null);
	}

	public void setTimeZone(String value) {
		sp.edit().putString("TimeZone", value).commit();
	}

	/**
	 * Unlike the other string getters, this one returns an empty string rather than null when
	 * nothing is stored.
	 */
	public String getCommand() {
		return sp.getString("Command", "");
	}

	public void setCommand(String value) {
		sp.edit().putString("Command", value).commit();
	}

	public boolean isXM() {
		return sp.getBoolean("IsXM", false);
	}

	public void setIsXM(boolean value) {
		sp.edit().putBoolean("IsXM", value).commit();
	}

	public int getnew201710() {
		return sp.getInt("new201710", 0);
	}

	public void setnew201710(int value) {
		sp.edit().putInt("new201710", value).commit();
	}

	public void setnew201803(int value) {
		sp.edit().putInt("new201803", value).commit();
	}

	public void setkey2018(String value) {
		sp.edit().putString("key2018", value).commit();
	}

	public void setIsPay(boolean value) {
		sp.edit().putBoolean("IsPay", value).commit();
	}

	public void setHasRisk(boolean value) {
		sp.edit().putBoolean("HasRisk", value).commit();
	}

	public void setRiskUrl(String value) {
		sp.edit().putString("RiskUrl", value).commit();
	}

	/**
	 * The three alert toggles default to true, so alarms, sound and vibration stay on until the
	 * user turns them off.
	 */
	public boolean getAlarmAlert() {
		return sp.getBoolean("AlarmAlert", true);
	}

	public void setAlarmAlert(boolean value) {
		sp.edit().putBoolean("AlarmAlert", value).commit();
	}

	public boolean getAlertSound() {
		return sp.getBoolean("AlertSound", true);
	}

	public void setAlertSound(boolean value) {
		sp.edit().putBoolean("AlertSound", value).commit();
	}

	public boolean getAlertVibration() {
		return sp.getBoolean("AlertVibration", true);
	}

	public void setAlertVibration(boolean value) {
		sp.edit().putBoolean("AlertVibration", value).commit();
	}

	public String getMonitorPhone() {
		return sp.getString("MonitorPhone", null);
	}

	public void setMonitorPhone(String value) {
		sp.edit().putString("MonitorPhone", value).commit();
	}

	public String getPhoneNumber() {
		return sp.getString("PhoneNumber", null);
	}

	public void setPhoneNumber(String value) {
		sp.edit().putString("PhoneNumber", value).commit();
	}
}
