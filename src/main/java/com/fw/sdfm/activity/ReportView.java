/*
 * Shows one report passed in the intent. Extra "reports" holds JSON whose "reports" array gives
 * the rows, and extra TF picks the layout. Parking rows show start, end and length in minutes;
 * mileage rows show date and distance in km.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fw.sdfm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportview);
		// false: mileage per day, true: parking (stops)
		boolean TF = getIntent().getBooleanExtra("TF", false);

		((TextView) findViewById(R.id.tv_title)).setText(TF ? R.string.rv_parking : R.string.rv_mileage);
		((TextView) findViewById(R.id.tv_head_a)).setText(TF ? R.string.rv_start : R.string.rv_date);
		((TextView) findViewById(R.id.tv_head_b)).setText(TF ? R.string.rv_end : R.string.rv_distance);
		// Only parking uses the third column; mileage rows have no "c" key and show no third
		// value.
		if (TF) {
			((TextView) findViewById(R.id.tv_head_c)).setText(R.string.rv_length);
		}
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A JSONException ends the loop at the faulty item; the rows built before it are still
		// shown.
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray list = new JSONObject(getIntent().getStringExtra("reports")).getJSONArray("reports");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				if (TF) {
					row.put("a", item.getString("start"));
					row.put("b", item.getString("end"));
					// length is read as an integer of minutes for rv_minutes, while mileage stays
					// a string, so the reply's own number format is shown.
					row.put("c", getString(R.string.rv_minutes, item.getInt("length")));
				} else {
					row.put("a", item.getString("date"));
					row.put("b", getString(R.string.rv_km, item.getString("mileage")));
				}
				rows.add(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.lv_report)).setAdapter(new SimpleAdapter(this, rows,
				R.layout.reportview_item, new String[] { "a", "b", "c" },
				new int[] { R.id.tv_a, R.id.tv_b, R.id.tv_c }));
	}
}
