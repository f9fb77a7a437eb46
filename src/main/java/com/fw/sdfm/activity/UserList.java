/*
 * Fetches the users of the login account once, in onCreate, with GetUserList keyed by OUserId. The
 * reply fills parallel lists of user objects and names behind a single-choice list, then checks
 * the row whose id equals AppData's current UserId. A tap writes that row's id to UserId and
 * finishes; back finishes and leaves UserId as it was.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the logged-in account (OUserId) and its sub-accounts. A tap makes that user AppData's
 * UserId and returns, so DeviceList loads that user's devices on resume.
 */
public class UserList extends Activity implements WebService.WebServiceListener {
	/**
	 * Kept as a field so the reply callback can mark the checked row.
	 */
	private ListView listView;

	private List<JSONObject> list;

	private List<String> names;

	private ArrayAdapter<String> adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlist);
		list = new LinkedList<JSONObject>();
		names = new LinkedList<String>();
		// The single-choice layout draws the choice marks that setItemChecked sets.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names);
		listView = (ListView) findViewById(R.id.listView_userlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					// The position indexes list, which names mirror one for one.
					AppData.GetInstance(UserList.this).setUserId(list.get(position).getInt("id"));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebService ws = new WebService(UserList.this, 0, true, "GetUserList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// The query uses OUserId, not UserId, so after switching to a sub-account the login
		// account's full set is still listed.
		property.put("UserID", AppData.GetInstance(this).getOUserId());
		ws.addWebServiceListener(UserList.this);
		ws.SyncGet(property);
	}

	/**
	 * State 0 brings "arr" of {id, name}; the user shown now (UserId) is checked.
	 */
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("state") == 0) {
				JSONArray arr = jsonObject.getJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					list.add(arr.getJSONObject(i));
					names.add(arr.getJSONObject(i).getString("name"));
				}
				// The rows are loaded into the adapter first, and only then is the current user's
				// row checked.
				adapter.notifyDataSetChanged();
				// When no id matches UserId, no row is checked.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getInt("id") == AppData.GetInstance(this).getUserId()) {
						listView.setItemChecked(i, true);
					}
				}
			} else {
				// On any non-zero state the list stays empty and only the error toast shows.
				Toast.makeText(UserList.this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
