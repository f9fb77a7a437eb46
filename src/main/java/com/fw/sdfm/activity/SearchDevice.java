/*
 * Filters the device array cached in Application by the trimmed, lower-cased query, keeping two
 * parallel lists: the matching device objects and their names, which back the list view. The list
 * starts empty and fills only when the search button is tapped. A row tap hands the filtered list
 * and the tapped position to DeviceList.select and then finishes; back finishes without selecting
 * anything.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.sdfm.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the devices of the loaded list whose name holds the typed text, and selects the one
 * tapped as DeviceList's row tap does, then returns to the list.
 */
public class SearchDevice extends Activity {
	/**
	 * Read only when search runs, so changing the text alone does not change the results.
	 */
	private EditText editText_name;

	/**
	 * Index i here is the device whose name sits at index i of names; the row position relies on
	 * this pairing.
	 */
	private List<JSONObject> list;

	private List<String> names;

	private ArrayAdapter<String> adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchdevice);
		editText_name = (EditText) findViewById(R.id.editText_searchdevice_name);
		list = new LinkedList<JSONObject>();
		names = new LinkedList<String>();
		// Wraps names itself, so clearing or adding to names and then notifying the adapter
		// redraws the rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		ListView listView = (ListView) findViewById(R.id.listView_searchdevice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					// The position indexes the filtered list, not the full array. On a JSON error
					// the screen stays open.
					DeviceList.select(SearchDevice.this, list, position);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.button_searchdevice).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Keeps the devices whose name holds the text, case aside; an empty text keeps them all.
	 */
	private void search() {
		// For example, "  TAXI " becomes "taxi", which is found inside "taxi 202" and so matches
		// "Taxi 202".
		String text = editText_name.getText().toString().trim().toLowerCase();
		// Both lists are cleared before each search, so results never pile up over repeated taps.
		list.clear();
		names.clear();
		try {
			JSONArray arr = Application.GetDeviceListArray();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				// A device without a "name" throws and ends the loop; devices matched before it
				// stay in the results.
				if (item.getString("name").toLowerCase().indexOf(text) >= 0) {
					list.add(item);
					names.add(item.getString("name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON error, so a partial result is still drawn.
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			Toast.makeText(this, R.string.no_result, 3000).show();
		}
	}
}
