/*
 * Lists the selected device's recordings and plays them. onCreate wires the back, record and list
 * taps, then loads the list. Both service calls report to onWebServiceReceive, which tells them
 * apart by id: 0 is the list, 1 the record command. A command the service accepts reloads the
 * list. A tapped row's url, resolved against the service address, feeds a single MediaPlayer that
 * is released when another recording starts and when the screen is destroyed.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The selected device's long recordings: asks the device to record (command RECORD), lists its
 * recordings (GetRecordings) and plays the one tapped from the address the service gives.
 */
public class Audio extends Activity implements WebService.WebServiceListener {
	/** The message of each error reply of SendCommandByAPP, from -1 on. */
	private static final int[] COMMAND_ERRORS = { R.string.device_notexist,
			R.string.device_offline, R.string.command_send_failed,
			R.string.command_invalid, R.string.commandsave };

	/**
	 * Rows of time, seconds and url. The adapter and the tap handler both use this same list, so
	 * it is changed in place and the adapter told afterwards.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio);

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.button_record).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						record();
					}
				});
		// Only time and seconds are shown; url stays in the row map for play.
		adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[] { "time", "seconds" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(list.get(position).get("url"));
			}
		});
		loadData();
	}

	private void loadData() {
		WebService ws = new WebService(this, 0, true, "GetRecordings");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	private void record() {
		// id 1 routes the reply to the command branch of onWebServiceReceive.
		WebService ws = new WebService(this, 1, true, "SendCommandByAPP");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("CommandType", "RECORD");
		property.put("Model", 0);
		property.put("Paramter", "");
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	/** Plays the recording at url once it is prepared; the one playing before stops. */
	private void play(String url) {
		if (mediaPlayer != null) {
			// Releasing first stops any recording still playing and frees its player before the
			// new one takes the field.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			// prepareAsync keeps the main thread free while the stream buffers; the prepared
			// listener starts playback.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Toast.makeText(this, R.string.getdataerror, 3000).show();
		}
	}

	public void onWebServiceReceive(String method, int id, String result) {
		if (id == 1) {
			// A negative reply is an error code; any other is the command's id, and the list is
			// loaded again so the recording shows once the device has made it.
			int code = Integer.parseInt(result);
			if (code < 0) {
				// The code's magnitude picks the message: -1 gives index 0 (device_notexist), -5
				// gives index 4 (commandsave).
				Toast.makeText(this, COMMAND_ERRORS[-code - 1], 3000).show();
			} else {
				Toast.makeText(this, R.string.commandsending, 3000).show();
				loadData();
			}
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Cleared before the state check, so a reply with a state other than 0 leaves the list
			// empty.
			list.clear();
			if (jsonObject.getInt("state") == 0) {
				JSONArray arr = jsonObject.getJSONArray("arr");
				URL service = new URL(getString(R.string.service_url));
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("time", o.getString("time"));
					item.put("seconds", getString(R.string.audio_seconds, o.getInt("seconds")));
					// new URL(service, ...) resolves a relative path against the service_url
					// address; an absolute url in the reply is kept as it is.
					item.put("url", new URL(service, o.getString("url")).toString());
					list.add(item);
				}
			} else {
				Toast.makeText(this, R.string.no_result, 3000).show();
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
