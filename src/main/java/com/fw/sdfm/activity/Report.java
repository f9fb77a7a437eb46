/*
 * Lets the user pick a date range and one of two tabs, then fetches a mileage or parking report
 * for a device and opens ReportView with it. Dates come back from CalendarView through
 * onActivityResult into startDate and endDate. The search button checks the date order with
 * TimeUtils.DataComparison, then calls GetReport or GetStopReport depending on TF. Both replies
 * arrive in onWebServiceReceive keyed by request id. A non-empty reports array passes the whole
 * reply text, DeviceID and TF to ReportView.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.TimeUtils;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends Activity implements OnClickListener,
		WebService.WebServiceListener {

	private TextView tv_mileage_count, tv_parking;
	private View v_mileage_count, v_parking;
	// Tab flag, false: mileage summary, true: parking summary
	private boolean TF;
	/**
	 * Kept so listeners and callbacks can use the activity as a Context.
	 */
	private Activity mContext;
	private Button btn_start, btn_end;
	/**
	 * Dates as text from TimeUtils or CalendarView; each request appends the start or end time of
	 * day.
	 */
	private String startDate, endDate;
	private int DeviceID;
	
	/**
	 * Request codes for CalendarView and ids for web requests. The two pairs reuse the values 0
	 * and 1 but are checked in separate dispatches.
	 */
	private final int SELECTSTARTDATE = 0, SELECTENDDATE = 1,
			_GetReport = 0, _GetStopReport = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		mContext=this;
		// -1 means no extra; onCreate replaces it with the selected device at its end.
		DeviceID = getIntent().getIntExtra("DeviceID", -1);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.rl_mileage_count).setOnClickListener(this);
		findViewById(R.id.rl_parking).setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_end).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);

		tv_mileage_count = (TextView) findViewById(R.id.tv_mileage_count);
		tv_parking = (TextView) findViewById(R.id.tv_parking);
		v_mileage_count = findViewById(R.id.v_mileage_count);
		v_parking = findViewById(R.id.v_parking);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_end = (Button) findViewById(R.id.btn_end);
		// Both ends default to the same TimeUtils.getBefore(-2) value, so the first search covers
		// a single day.
		btn_start.setText(TimeUtils.getBefore(-2));
		btn_end.setText(TimeUtils.getBefore(-2));
		startDate = TimeUtils.getBefore(-2);
		endDate = TimeUtils.getBefore(-2);
		
		if (DeviceID == -1) {
			DeviceID = AppData.GetInstance(Report.this).getSelectedDevice();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_mileage_count:
			tv_mileage_count.setTextColor(getResources().getColor(R.color.blue_light));
			v_mileage_count.setBackgroundColor(getResources().getColor(R.color.blue_light));
			tv_parking.setTextColor(getResources().getColor(R.color.black_t));
			v_parking.setBackgroundColor(getResources().getColor(R.color.grey_t));
			TF = false;
			break;
		case R.id.rl_parking:
			tv_mileage_count.setTextColor(getResources().getColor(R.color.black_t));
			v_mileage_count.setBackgroundColor(getResources().getColor(R.color.grey_t));
			tv_parking.setTextColor(getResources().getColor(R.color.blue_light));
			v_parking.setBackgroundColor(getResources().getColor(R.color.blue_light));
			TF = true;
			break;
		case R.id.btn_start:
			Intent i_a = new Intent(mContext, CalendarView.class);
			i_a.putExtra("limit", -2);
			startActivityForResult(i_a, SELECTSTARTDATE);
			break;
		case R.id.btn_end:
			Intent i_b = new Intent(mContext, CalendarView.class);
			i_b.putExtra("limit", -2);
			startActivityForResult(i_b, SELECTENDDATE);
			break;
		case R.id.btn_search:
			// Searches only when DataComparison accepts the pair; otherwise a toast asks for a
			// valid range.
			if (TimeUtils.DataComparison(startDate, endDate)) {
				if (TF) {
					GetStopReport();
				} else {
					GetReport();
				}
			} else {
				Toast.makeText(mContext, R.string.select_right_time, Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}
	
	private void GetReport() {
		// Id _GetReport tags the reply for onWebServiceReceive.
		WebService ws = new WebService(mContext, _GetReport, false,
				"GetReport");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", DeviceID);
		// The range covers whole days, from 00:00:00 on the start date to 23:59:59 on the end
		// date.
		property.put("StartDates", startDate + " 00:00:00");
		property.put("EndDates", endDate + " 23:59:59");
		String GMT =TimeUtils.getCurrentTimeZone();
		// Strips the GMT prefix and keeps a sign only when it is negative: a value like
		// "GMT+08:00" gives "08:00", and "GMT-05:00" gives "-05:00".
		if(GMT.contains("+")){
			GMT=GMT.replace("GMT+", "");
		}else{
			GMT=GMT.replace("GMT", "");
		}
		property.put("TimeZones",GMT);
		ws.addWebServiceListener(Report.this);
		ws.SyncGet(property);
	}
	
	private void GetStopReport() {
		// Same request shape as GetReport, but with the GetStopReport method and the
		// _GetStopReport id.
		WebService ws = new WebService(mContext, _GetStopReport, false,
				"GetStopReport");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", DeviceID);
		property.put("StartDates", startDate + " 00:00:00");
		property.put("EndDates", endDate + " 23:59:59");
		String GMT =TimeUtils.getCurrentTimeZone();
		if(GMT.contains("+")){
			GMT=GMT.replace("GMT+", "");
		}else{
			GMT=GMT.replace("GMT", "");
		}
		property.put("TimeZones",GMT);
		ws.addWebServiceListener(Report.this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (id == _GetReport) {
				int Code = jsonObject.getInt("state");
				if (Code == 0) {
					JSONArray list = jsonObject.getJSONArray("reports");
					if (list.length() > 0) {
						Intent intent = new Intent(mContext, ReportView.class);
						intent.putExtra("DeviceID", DeviceID);
						// The full reply text is passed on as the reports extra, not the parsed
						// array, with TF telling which tab produced it.
						intent.putExtra("reports", result);
						intent.putExtra("TF", TF);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_LONG)
								.show();
					}
				}else{
					Toast.makeText(mContext, R.string.getdataerror, Toast.LENGTH_LONG)
						.show();
				}
			} else if (id == _GetStopReport) {
				int Code = jsonObject.getInt("state");
				if (Code == 0) {
					JSONArray list = jsonObject.getJSONArray("reports");
					if (list.length() > 0) {
						Intent intent = new Intent(mContext, ReportView.class);
						intent.putExtra("DeviceID", DeviceID);
						intent.putExtra("reports", result);
						intent.putExtra("TF", TF);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_LONG)
								.show();
					}
				}else{
					Toast.makeText(mContext, R.string.getdataerror, Toast.LENGTH_LONG)
						.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, R.string.getdataerror, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECTSTARTDATE:
			// Only RESULT_OK updates the date, so a cancelled picker keeps the previous value; the
			// Date extra sets both the field and the button text.
			if (resultCode == RESULT_OK) {
				startDate = data.getStringExtra("Date");
				btn_start.setText(startDate);
			}
			break;
		case SELECTENDDATE:
			if (resultCode == RESULT_OK) {
				endDate = data.getStringExtra("Date");
				btn_end.setText(endDate);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes the activity directly and reports the key as handled; every other key goes
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

}
