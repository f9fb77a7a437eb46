/*
 * Loads the selected device's command history once, in onCreate, with a GetCommandList call keyed
 * by DeviceID. The reply callback turns each entry into a three-key row map in the shared list and
 * then notifies the SimpleAdapter. A non-zero state shows a no-result toast and leaves the list
 * empty.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commands sent to the selected device, newest first, with the time each was sent and the
 * device's answer (GetCommandList).
 */
public class SettingRecord extends Activity implements WebService.WebServiceListener {
	/**
	 * Each map holds the keys "command", "sent" and "answer"; the adapter reads them by those
	 * names.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingrecord);

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// The key array and the view-id array pair up by index, so key i fills view i; reorder
		// both or neither.
		adapter = new SimpleAdapter(this, list, R.layout.settingrecord_item,
				new String[] { "command", "sent", "answer" }, new int[] {
						R.id.textView_command, R.id.textView_sent,
						R.id.textView_answer });
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);

		WebService ws = new WebService(this, 0, true, "GetCommandList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		// The reply arrives in onWebServiceReceive, which appends to list; with one request per
		// screen, no row appears twice.
		ws.SyncGet(property);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any state other than 0 counts as no result.
			if (jsonObject.getInt("state") != 0) {
				Toast.makeText(this, R.string.no_result, 3000).show();
				return;
			}
			JSONArray arr = jsonObject.getJSONArray("arr");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Map<String, String> item = new HashMap<String, String>();
				// Type and parameter are joined by one space; type "X" with parameter "1" gives "X
				// 1".
				item.put("command", o.getString("commandType") + " " + o.getString("paramter"));
				item.put("sent", getString(R.string.command_sent_at, o.getString("sendTime")));
				// Only the value 1 counts as answered; any other value shows the waiting text and
				// leaves responseTime and response unread.
				if (o.getInt("isResponse") == 1) {
					item.put("answer", getString(R.string.command_answer,
							o.getString("responseTime"), o.getString("response")));
				} else {
					item.put("answer", getString(R.string.command_waiting));
				}
				list.add(item);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
