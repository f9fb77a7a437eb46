package com.fw.sdfm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;

import com.fw.sdfm.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day and returns it as extra "Date" (yyyy-MM-dd) with RESULT_OK. Extra "limit" is the
 * last day that can be picked, in days from today (Report: -2, the day before yesterday, as its
 * default dates); the picker starts on that day.
 */
public class CalendarView extends Activity implements OnClickListener {
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendarview);
		datePicker = (DatePicker) findViewById(R.id.calendar_datePicker);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, getIntent().getIntExtra("limit", 0));
		datePicker.setMaxDate(calendar.getTimeInMillis());
		datePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		findViewById(R.id.calendar_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("Date", String.format(Locale.US, "%04d-%02d-%02d",
				datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth()));
		setResult(RESULT_OK, intent);
		finish();
	}
}
