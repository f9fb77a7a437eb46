package com.fw.sdfm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;
import com.fw.sdfm.service.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub after a user login: shows the selected device and opens every screen for it. The
 * device list selects another device and broadcasts com.fw.gps.device.
 */
public class Main extends Activity implements View.OnClickListener,
		WebService.WebServiceListener {
	private TextView textView_name;

	private final int SELECTDATE = 0, _GetDevicesHistory = 0, EDITGEOFENCE = 1,
			_GetGeofence = 1;

	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			textView_name.setText(AppData.GetInstance(Main.this)
					.getSelectedDeviceName());
			// The list stays open after a tap and its back key leaves the app, so the hub
			// comes back in front of it to show the device picked.
			Intent _intent = new Intent(Main.this, Main.this.getClass());
			_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(_intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		textView_name = (TextView) findViewById(R.id.hub_name);
		textView_name.setText(AppData.GetInstance(this).getSelectedDeviceName());
		int[] entries = { R.id.hub_list, R.id.hub_tracking, R.id.hub_history,
				R.id.hub_geofence, R.id.hub_report, R.id.hub_setting, R.id.hub_pay };
		for (int entry : entries) {
			findViewById(entry).setOnClickListener(this);
		}

		IntentFilter filter = new IntentFilter("com.fw.gps.device");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deviceReceiver, filter);
		}

		if (AppData.GetInstance(this).getAlarmAlert()) {
			if (Build.VERSION.SDK_INT >= 33) {
				requestPermissions(
						new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
			}
			startService(new Intent(this, Alert.class));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(deviceReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.hub_list:
			// One list: the one behind the hub is brought back rather than opened again.
			intent.setClass(this, DeviceList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			break;
		case R.id.hub_tracking:
			intent.setClass(this, DeviceTracking.class);
			break;
		case R.id.hub_history:
			// Any day up to today; the track of the day picked is fetched in onActivityResult.
			intent.setClass(this, CalendarView.class);
			intent.putExtra("limit", 0);
			startActivityForResult(intent, SELECTDATE);
			return;
		case R.id.hub_geofence:
			// The device's saved geofences are listed first (showGeofences).
			WebService ws = new WebService(this, _GetGeofence, true, "GetGeofence");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
			ws.addWebServiceListener(this);
			ws.SyncGet(property);
			return;
		case R.id.hub_report:
			intent.setClass(this, Report.class);
			break;
		case R.id.hub_setting:
			intent.setClass(this, Setting.class);
			break;
		case R.id.hub_pay:
			intent.setClass(this, Pay.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECTDATE && resultCode == RESULT_OK) {
			String date = data.getStringExtra("Date");
			WebService ws = new WebService(this, _GetDevicesHistory,
					(String) getResources().getText(R.string.loading),
					"GetDevicesHistory");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
			property.put("Start", date + " 00:00:00");
			property.put("End", date + " 23:59:59");
			property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
			ws.addWebServiceListener(this);
			ws.SyncGet(property);
		} else if (requestCode == EDITGEOFENCE && resultCode == 1) {
			onClick(findViewById(R.id.hub_geofence));
		}
	}

	/**
	 * Offers a new geofence, then each saved one by name (GetGeofence's reply: state 0 and arr of
	 * {id, name, lat, lng, radius}; 2002 for none). A saved one opens in DeviceZonePoint for
	 * editing, and once it is saved (result 1) the list is shown again.
	 */
	private void showGeofences(String result) {
		final List<JSONObject> fences = new ArrayList<JSONObject>();
		List<String> names = new ArrayList<String>();
		names.add(getString(R.string.addElectronic));
		try {
			JSONArray arr = new JSONObject(result).optJSONArray("arr");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				fences.add(arr.getJSONObject(i));
				names.add(arr.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(this).setTitle(R.string.lbl_geofences)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Main.this, DeviceZonePoint.class);
						if (which == 0) {
							intent.putExtra("New", true);
							startActivity(intent);
							return;
						}
						JSONObject fence = fences.get(which - 1);
						intent.putExtra("New", false);
						intent.putExtra("id", fence.optInt("id"));
						intent.putExtra("name", fence.optString("name"));
						intent.putExtra("lat", fence.optString("lat"));
						intent.putExtra("lng", fence.optString("lng"));
						intent.putExtra("radius", fence.optString("radius"));
						startActivityForResult(intent, EDITGEOFENCE);
					}
				}).show();
	}

	/**
	 * The geofences go to showGeofences. The track goes to DeviceHistoryView as it is: a day
	 * without points makes it say no_result and close.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if (id == _GetGeofence) {
			showGeofences(result);
			return;
		}
		AppData.GetInstance(this).History = result;
		startActivity(new Intent(this, DeviceHistoryView.class));
	}
}
