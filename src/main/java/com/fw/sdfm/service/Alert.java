package com.fw.sdfm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by the hub when the login's alarm alert is on: asks the service every INTERVAL for
 * the alarms it has not shown yet (of the user's devices, or of the device logged in) and
 * posts a notification for each, with sound and vibration as AppData says. DeviceList's exit
 * stops it.
 */
public class Alert extends Service implements WebService.WebServiceListener {
	private static final int INTERVAL = 30000;

	private Handler handler = new Handler();

	/** The highest alarm id shown; the service is asked for the alarms after it. */
	private int lastId = 0;

	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			WebService ws = new WebService(Alert.this, 0, false, "GetAlarms");
			HashMap<String, Object> property = new HashMap<String, Object>();
			if (AppData.GetInstance(Alert.this).getLoginType() == 0) {
				property.put("ID", AppData.GetInstance(Alert.this).getUserId());
			} else {
				property.put("ID", AppData.GetInstance(Alert.this).getSelectedDevice());
			}
			property.put("LoginType", AppData.GetInstance(Alert.this).getLoginType());
			property.put("LastID", lastId);
			ws.addWebServiceListener(Alert.this);
			ws.SyncGet(property);
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("state") == 0) {
				JSONArray arr = jsonObject.getJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject alarm = arr.getJSONObject(i);
					// A late reply may repeat what the next one already brought.
					if (alarm.getInt("id") > lastId) {
						lastId = alarm.getInt("id");
						showAlarm(alarm);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showAlarm(JSONObject alarm) throws JSONException {
		boolean sound = AppData.GetInstance(this).getAlertSound();
		boolean vibration = AppData.GetInstance(this).getAlertVibration();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// A channel's sound and vibration can't change once made: one channel for each pair.
			String channelId = "alarm" + (sound ? 1 : 0) + (vibration ? 1 : 0);
			NotificationChannel channel = new NotificationChannel(channelId,
					getString(R.string.hub_alarms), NotificationManager.IMPORTANCE_HIGH);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibration);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, channelId);
		} else {
			builder = new Notification.Builder(this);
			builder.setPriority(Notification.PRIORITY_HIGH);
		}
		builder.setDefaults((sound ? Notification.DEFAULT_SOUND : 0)
				| (vibration ? Notification.DEFAULT_VIBRATE : 0));
		builder.setSmallIcon(android.R.drawable.stat_notify_error);
		builder.setContentTitle(alarm.getString("deviceName"));
		builder.setContentText(alarm.getString("alarm") + " " + alarm.getString("time"));
		builder.setAutoCancel(true);
		manager.notify(alarm.getInt("id"), builder.build());
	}
}
