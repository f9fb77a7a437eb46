package com.fw.gps.util;

import org.json.JSONArray;

/**
 * The application: keeps the device list of the account logged in for the screens.
 */
public class Application extends android.app.Application {
	private static Application instance;
	private JSONArray deviceListArray;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** Keeps the devices (arr) of the GetDeviceList reply; nothing reads the whole result. */
	public void SetDeviceListArray(JSONArray arr, String result) {
		deviceListArray = arr;
	}

	/** The devices last loaded, or null before any load. */
	public static JSONArray GetDeviceListArray() {
		return instance == null ? null : instance.deviceListArray;
	}
}
