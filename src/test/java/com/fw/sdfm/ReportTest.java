/*
 * Runs the Report screen from the hub after demo's login. search picks a tab, sets the start and
 * end dates through two CalendarView round trips, and presses search. rows builds ReportView from
 * Report's intent and joins each adapter row's three text views. Mileage and parking rows are
 * checked against values from device 101's stored points. A reversed or empty range must raise a
 * toast and start nothing. The last test pins TimeUtils' date offset, date ordering and time-zone
 * format.
 */
package com.fw.sdfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.util.TimeUtils;
import com.fw.sdfm.activity.CalendarView;
import com.fw.sdfm.activity.Main;
import com.fw.sdfm.activity.Report;
import com.fw.sdfm.activity.ReportView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Mileage and parking reports from the hub, over device 101's stored points. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	private static Report open() {
		Main main = Robolectric.buildActivity(Main.class,
				TestSupport.login(0, "demo", "123456")).setup().get();
		main.findViewById(R.id.hub_report).performClick();
		Report report = Robolectric.buildActivity(Report.class, TestSupport.started(main))
				.setup().get();
		shadowOf(report).clearNextStartedActivities(); // Main's permission request
		return report;
	}

	/** Picks the tab, the dates with CalendarView (yyyy, mm, dd each) and searches. */
	private static void search(Report report, int tab, int... dates) {
		report.findViewById(tab).performClick();
		// Pass 0 sets the start from dates[0..2] and pass 1 sets the end from dates[3..5]. Each
		// pass opens the calendar Report started, confirms it, and hands the result back.
		for (int i = 0; i < 2; i++) {
			report.findViewById(i == 0 ? R.id.btn_start : R.id.btn_end).performClick();
			Intent pick = shadowOf(report).getNextStartedActivity();
			// DatePicker months are zero-based, hence the minus one on the month below.
			CalendarView calendar = Robolectric.buildActivity(CalendarView.class, pick).setup().get();
			((DatePicker) calendar.findViewById(R.id.calendar_datePicker))
					.updateDate(dates[i * 3], dates[i * 3 + 1] - 1, dates[i * 3 + 2]);
			calendar.findViewById(R.id.calendar_confirm).performClick();
			shadowOf(report).receiveResult(pick, Activity.RESULT_OK,
					shadowOf(calendar).getResultIntent());
		}
		report.findViewById(R.id.btn_search).performClick();
	}

	/** The rows ReportView shows, each one's texts joined by "|". */
	private static List<String> rows(Report report) {
		ReportView view = Robolectric.buildActivity(ReportView.class,
				TestSupport.started(report)).setup().get();
		ListView list = (ListView) view.findViewById(R.id.lv_report);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view inflates every row, so rows off screen are read as
			// well.
			View row = list.getAdapter().getView(i, null, list);
			String text = "";
			// Each cell ends with "|", so an empty third column leaves a trailing "||".
			for (int id : new int[] { R.id.tv_a, R.id.tv_b, R.id.tv_c }) {
				text += ((TextView) row.findViewById(id)).getText() + "|";
			}
			rows.add(text);
		}
		return rows;
	}

	@Test
	public void mileageAndParkingRowsComeFromTheStoredPoints() {
		Report report = open();
		search(report, R.id.rl_mileage_count, 2026, 12, 14, 2026, 12, 15);
		assertEquals(Arrays.asList("2026-12-15|29.83 km||"), rows(report));
		search(report, R.id.rl_parking, 2026, 12, 14, 2026, 12, 15);
		// Minutes per stop: 06:10 to 08:05 is 115, 08:45 to 17:30 is 525, and 18:14 to 22:14 is
		// 240.
		assertEquals(Arrays.asList("2026-12-15 06:10:00|2026-12-15 08:05:00|115 min|",
				"2026-12-15 08:45:00|2026-12-15 17:30:00|525 min|",
				"2026-12-15 18:14:00|2026-12-15 22:14:00|240 min|"), rows(report));
	}

	@Test
	public void anEndBeforeTheStartOrARangeWithoutPointsShowsNoRows() {
		Report report = open();
		search(report, R.id.rl_mileage_count, 2026, 12, 15, 2026, 12, 14);
		assertEquals(report.getString(R.string.select_right_time),
				ShadowToast.getTextOfLatestToast());
		search(report, R.id.rl_parking, 2026, 12, 1, 2026, 12, 13);
		// A range without points is answered by the server later, so the no_result toast is
		// awaited.
		TestSupport.waitFor(() -> report.getString(R.string.no_result).equals(
				ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(report).getNextStartedActivity());
	}

	@Test
	public void timeUtilsRules() {
		assertEquals(LocalDate.now().minusDays(2).toString(), TimeUtils.getBefore(-2));
		// True when the first date is not after the second, so equal dates pass.
		assertTrue(TimeUtils.DataComparison("2026-12-14", "2026-12-14"));
		assertTrue(TimeUtils.DataComparison("2025-12-31", "2026-01-01"));
		assertFalse(TimeUtils.DataComparison("2026-01-01", "2025-12-31"));
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped to check the GMT±hh:mm output, including a half-hour offset,
		// and finally restores it for later tests.
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			assertEquals("GMT+08:00", TimeUtils.getCurrentTimeZone());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
			assertEquals("GMT-03:30", TimeUtils.getCurrentTimeZone());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
