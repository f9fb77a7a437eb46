/*
 * Robolectric tests of the hub that login opens, run against a stub server that is rebuilt before
 * each test. They check that each hub entry opens its screen, that picking a device updates the
 * hub, that the device login's Home hides the list entry, that the Alert service turns unseen stub
 * alarms into notifications, and that playback of an empty day closes. The hub helper consumes the
 * permission request that an alarm-on login starts, so each click's next started activity is the
 * one under test.
 */
package com.fw.sdfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.sdfm.activity.CalendarView;
import com.fw.sdfm.activity.DeviceHistoryView;
import com.fw.sdfm.activity.DeviceList;
import com.fw.sdfm.activity.DeviceTracking;
import com.fw.sdfm.activity.DeviceZonePoint;
import com.fw.sdfm.activity.Home;
import com.fw.sdfm.activity.Main;
import com.fw.sdfm.activity.Pay;
import com.fw.sdfm.activity.Report;
import com.fw.sdfm.activity.Setting;
import com.fw.sdfm.service.Alert;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Jobs 15 and 16: the hub after login, and the alarm alerts it starts. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
	/**
	 * Pairs by index with the screens array in the first test.
	 */
	private static final int[] ENTRIES = { R.id.hub_list, R.id.hub_tracking, R.id.hub_history,
			R.id.hub_geofence, R.id.hub_report, R.id.hub_setting, R.id.hub_pay };

	/**
	 * Kept so a test can add alarms to the stub data while it runs.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
	}

	/** Logs in and opens the hub that Login starts: Main for mode 0, Home for mode 1. */
	private Main hub(int mode, String name, String pass) {
		Intent intent = TestSupport.login(mode, name, pass);
		// Home is assignable to Class<? extends Main>, so both hubs are handled as Main.
		Class<? extends Main> hub = mode == 0 ? Main.class : Home.class;
		assertEquals(hub.getName(), intent.getComponent().getClassName());
		Main main = Robolectric.buildActivity(hub, intent).setup().get();
		// with the alarm alert on it asks for the notification permission first
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static Intent click(Activity a, int id) {
		// performClick returns true only when a click listener ran.
		assertTrue(a.findViewById(id).performClick());
		return shadowOf(a).getNextStartedActivity();
	}

	private static String shown(Activity hub) {
		return ((TextView) hub.findViewById(R.id.hub_name)).getText().toString();
	}

	@Test
	public void mainOpensEveryScreenForTheSelectedDevice() {
		Main main = hub(0, "demo", "123456");
		assertEquals(101, AppData.GetInstance(main).getSelectedDevice());
		assertEquals("Van 101", shown(main));
		Class<?>[] screens = { DeviceList.class, DeviceTracking.class, CalendarView.class,
				DeviceZonePoint.class, Report.class, Setting.class, Pay.class };
		for (int i = 0; i < ENTRIES.length; i++) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Intent opened = click(main, ENTRIES[i]);
			if (ENTRIES[i] == R.id.hub_geofence) {
				// with none saved, the list offers only a new one
				ListView list = TestSupport.listShown(before);
				assertEquals(1, list.getCount());
				list.performItemClick(null, 0, 0);
				opened = shadowOf(main).getNextStartedActivity();
				assertTrue(opened.getBooleanExtra("New", false));
			}
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
		// The demo login's hub also started the Alert service.
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
	}

	@Test
	public void pickingAnotherDeviceInTheListChangesMain() {
		Main main = hub(0, "demo", "123456");
		DeviceList list = Robolectric.buildActivity(DeviceList.class,
				click(main, R.id.hub_list)).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView);
		TestSupport.waitFor(() -> listView.getAdapter().getCount() == 3);
		// Passes a real row view, and the row's position and id, to the click.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
		// Runs the work the selection posted to the main looper before the hub name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("Van 101", shown(main));
		assertEquals(AppData.GetInstance(main).getSelectedDeviceName(), shown(main));
		// DeviceList brings the existing Main to the front instead of starting a new one.
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void homeHasEveryEntryButTheList() {
		Main home = hub(1, "A10101", "101101");
		assertEquals("Van 101", shown(home));
		for (int id : ENTRIES) {
			assertEquals(id == R.id.hub_list ? View.GONE : View.VISIBLE,
					home.findViewById(id).getVisibility());
		}
		assertEquals(DeviceTracking.class.getName(),
				click(home, R.id.hub_tracking).getComponent().getClassName());
	}

	@Test
	public void alarmsNotShownYetBecomeNotificationsAsTheSettingsSay() throws Exception {
		// fleet's warnStr 1-0-1: alarm alert on, no sound, vibration; alarms 2 and 4 are its
		Main main = hub(0, "fleet", "888888");
		assertEquals(Manifest.permission.POST_NOTIFICATIONS,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand posts the first poll at once; its replies arrive later, hence the waitFor.
		Robolectric.buildService(Alert.class, start).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(manager).size() == 2);
		// Notifications are posted under the alarm id, so alarm 2 is notification 2.
		Notification n = shadowOf(manager).getNotification(2);
		assertEquals("Bus 201", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Overspeed"));
		// The channel follows fleet's settings: no sound, vibration on.
		assertNull(manager.getNotificationChannel(n.getChannelId()).getSound());
		assertTrue(manager.getNotificationChannel(n.getChannelId()).shouldVibrate());

		// Only this new alarm has an id above the highest already shown, 4, so the next poll
		// brings just it.
		server.data.getJSONArray("alarms").put(new JSONObject(
				"{\"id\":9,\"device\":202,\"alarm\":\"SOS\",\"time\":\"2024-05-07 07:00:00\"}"));
		// Advancing 30 seconds lets the delayed poll run once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		TestSupport.waitFor(() -> shadowOf(manager).size() == 3);
		assertEquals("Taxi 202", shadowOf(manager).getNotification(9).extras
				.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void playbackOfADayWithoutPointsSaysNoResultAndCloses() {
		Main main = hub(0, "demo", "123456");
		Intent pick = click(main, R.id.hub_history);
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class, pick).setup().get();
		DatePicker picker = (DatePicker) calendar.findViewById(R.id.calendar_datePicker);
		// The picker opens on today.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		// A day the stub holds no track points for.
		picker.updateDate(2001, 0, 1);
		calendar.findViewById(R.id.calendar_confirm).performClick();
		assertTrue(calendar.isFinishing());
		// Hands CalendarView's result back to Main, which then starts playback.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		Intent history = TestSupport.started(main);
		assertEquals(DeviceHistoryView.class.getName(), history.getComponent().getClassName());
		Activity view = Robolectric.buildActivity(DeviceHistoryView.class, history).setup().get();
		assertEquals(main.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertTrue(view.isFinishing());
	}
}
