/*
 * Covers the map screens reached from the Main hub after demo's login: DeviceTracking for the live
 * position, PanoViewG for street view, DeviceHistoryView for playback and DeviceZonePoint for
 * geofences. hub logs in and overrides the selected device in AppData. click presses a view and
 * builds the activity it started. open records each controller so that tearDown can pause, stop
 * and destroy it. The assertions read the Baidu MapView's status and children, text views, and the
 * records the Server keeps. fix feeds GPS locations through the shadowed LocationManager after
 * setUp has granted both location permissions.
 */
package com.fw.sdfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.fw.gps.model.RingView;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.sdfm.activity.DeviceHistoryView;
import com.fw.sdfm.activity.DeviceTracking;
import com.fw.sdfm.activity.DeviceZonePoint;
import com.fw.sdfm.activity.Main;
import com.fw.sdfm.activity.PanoViewG;
import com.google.android.gms.maps.StreetViewPanoramaFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Jobs 8-11: live tracking, street view, track playback and the geofence, opened from the hub. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	private Server server;
	/**
	 * Every controller built through open, so that tearDown can take each one down after the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			// Running pause, stop and destroy in this order gives each screen its full shutdown
			// callbacks before the next test.
			c.pause().stop().destroy();
		}
	}

	/** The hub of demo's account with a device picked as the device list does. */
	private Main hub(int device, String name) {
		Intent main = TestSupport.login(0, "demo", "123456");
		// Set after login because login picks its own device (101 for demo). Overwriting it here
		// mimics a choice made in the device list.
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(device);
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDeviceName(name);
		Main hub = open(Main.class, main);
		// Clears the intents the hub started during setup, so the next started(hub) returns the
		// one produced by the test's own click.
		shadowOf(hub).clearNextStartedActivities();
		return hub;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target class first makes a wrong navigation fail here rather than later as
		// a cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private <T extends Activity> T click(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return open(type, TestSupport.started(from));
	}

	/** Picks the geofence named name (null: a new one) from the hub's list and opens it. */
	private DeviceZonePoint geofence(Main hub, String name) {
		// The dialog already showing is passed to listShown, so the newly shown list can be told
		// apart from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		hub.findViewById(R.id.hub_geofence).performClick();
		ListView list = TestSupport.listShown(before);
		int at = 0;
		// When name is null the loop is skipped and position 0 is clicked, which is the
		// new-geofence entry; a saved fence such as Gate comes after it.
		while (name != null && !list.getItemAtPosition(at).toString().equals(name)) {
			at++;
		}
		list.performItemClick(null, at, at);
		return open(DeviceZonePoint.class, TestSupport.started(hub));
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing view reads as "", so waitFor conditions can poll views that do not exist yet.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	private static MapStatus status(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapsView)).getMap().getMapStatus();
	}

	private static String parked(Activity a, String time) {
		// Expands compact units into localized text: for 4h50m, d, h and m are each replaced by
		// the day, hour and minute strings, giving parkingTime:4<hour>50<minute>.
		return a.getString(R.string.parkingTime) + ":" + time.replace("d", a.getString(R.string.day))
				.replace("h", a.getString(R.string.hour)).replace("m", a.getString(R.string.minute));
	}

	@Test
	public void trackingShowsTheDeviceFollowsItAndRefreshes() throws Exception {
		final DeviceTracking a = click(hub(101, "Van 101"), R.id.hub_tracking, DeviceTracking.class);
		// The address text arrives later than the rest, so the test waits for " of " before
		// comparing the whole line.
		TestSupport.waitFor(() -> text(a, R.id.textView_address).contains(" of "));
		assertEquals("Van 101:144 m northwest of Lake Park", text(a, R.id.textView_address));
		assertEquals("Van 101 " + a.getString(R.string.GPS) + " " + a.getString(R.string.stationary)
				+ " \n2026-12-16 23:10:00\n" + a.getString(R.string.speed) + ":0.0Km/h  "
				+ a.getString(R.string.course) + ":" + a.getString(R.string.compass_ne) + "\n"
				+ parked(a, "4h50m"), text(a, R.id.textcache));
		ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapsView);
		ImageView mark = (ImageView) map.getChildAt(0);
		// The map's first child is the device marker, and a stationary device gets marker_stop
		// instead of a heading icon.
		assertEquals(R.drawable.marker_stop, shadowOf(mark.getDrawable()).getCreatedFromResId());
		// following the car: centred on it at zoom 16
		assertTrue(((CheckBox) a.findViewById(R.id.cb_car)).isChecked());
		assertEquals(22.56308, status(a).target.latitude, 0);
		assertEquals(114.09322, status(a).target.longitude, 0);
		assertEquals(16, status(a).zoom, 0);
		// the countdown ticks each second from 15 to 1, then fetches and starts again
		int n = Integer.parseInt(text(a, R.id.textView_timeout).replaceAll("\\D", ""));
		// n is the remaining count, read from the timeout text with every non-digit dropped. The
		// next tick must show n-1, or 15 when n was 1, because the fetch restarts the count.
		assertTrue(n >= 1 && n <= 15);
		TestSupport.waitFor(() -> text(a, R.id.textView_timeout).equals(a.getString(
				R.string.refresh_timeout).replace("#n", String.valueOf(n == 1 ? 15 : n - 1))));

		a.findViewById(R.id.button_refresh).performClick();
		// The refresh button makes the server record one CR command for device 101 in
		// commandRecords.
		final JSONArray sent = server.data.getJSONArray("commandRecords");
		TestSupport.waitFor(() -> sent.length() == 1);
		assertEquals("CR", sent.getJSONObject(0).getString("commandType"));
		assertEquals(101, sent.getJSONObject(0).getInt("device"));

		a.findViewById(R.id.btn_nav).performClick();
		// Navigation hands off an ACTION_VIEW intent whose geo: URI carries the device's latitude
		// and longitude.
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertEquals("geo:22.56308,114.09322", nav.getDataString());
		assertEquals(PanoViewG.class.getName(), click(a, R.id.btn_panoview, PanoViewG.class)
				.getClass().getName());
	}

	@Test
	public void phoneFixGivesDistanceTextFollowMeAndShowBoth() throws Exception {
		final DeviceTracking a = click(hub(101, "Van 101"), R.id.hub_tracking, DeviceTracking.class);
		TestSupport.waitFor(() -> a.findViewById(R.id.textcache) != null);
		final View distance = a.findViewById(R.id.linearLayout_distance);
		assertEquals(View.GONE, distance.getVisibility());
		// 0.005 and 0.05 degrees north are 555.97 m and 5559.7 m: whole metres, then whole km
		fix(22.56808, 114.09322);
		// 555.97 m shows as 555m, so the metres are truncated, not rounded.
		assertEquals(a.getString(R.string.distance_between_you_and_car) + " 555m",
				text(a, R.id.textView_distance));
		a.findViewById(R.id.cb_person).performClick();
		// Ticking cb_person recentres the map on the phone at zoom 16 and clears cb_car.
		TestSupport.waitFor(() -> status(a).target.latitude == 22.56808);
		assertFalse(((CheckBox) a.findViewById(R.id.cb_car)).isChecked());
		assertEquals(16, status(a).zoom, 0);
		a.findViewById(R.id.btn_dp).performClick();
		MapStatus both = status(a);
		// btn_dp frames both points: the centre is the midpoint latitude, the bounds enclose both,
		// and cb_person is cleared.
		assertEquals((22.56308 + 22.56808) / 2, both.target.latitude, 1e-9);
		assertTrue(both.bound.northeast.latitude > 22.56808 && both.bound.southwest.latitude < 22.56308);
		assertFalse(((CheckBox) a.findViewById(R.id.cb_person)).isChecked());

		fix(22.61308, 114.09322);
		// 5559.7 m shows as 5km, so whole kilometres are truncated too.
		assertEquals(a.getString(R.string.distance_between_you_and_car) + " 5km",
				text(a, R.id.textView_distance));
		// beyond 3000 km the distance is hidden
		fix(-10, 114.09322);
		// Latitude -10 is 32.56 degrees, about 3,620 km, south of the device, which is past the
		// 3000 km limit.
		assertEquals(View.GONE, distance.getVisibility());
	}

	/** A fix of the phone's GPS, past the 10 s the screens ask between fixes. */
	private static void fix(double lat, double lng) {
		// Idling for 11 s before every fix keeps consecutive calls within one test from falling
		// inside the interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE)).simulateLocation(l);
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void parkingTimeSplitsIntoDaysHoursAndMinutes() {
		final DeviceTracking a = click(hub(103, "Bike 103"), R.id.hub_tracking, DeviceTracking.class);
		TestSupport.waitFor(() -> a.findViewById(R.id.textcache) != null);
		// parked from 2026-12-14 10:00 to its last report 2026-12-15 12:05: 1565 minutes
		assertTrue(text(a, R.id.textcache).startsWith("Bike 103 " + a.getString(R.string.GPS) + " "
				+ a.getString(R.string.offline)));
		// 1565 minutes = 1440 (one day) + 120 (two hours) + 5, hence 1d2h5m.
		assertTrue(text(a, R.id.textcache).endsWith(parked(a, "1d2h5m")));
	}

	@Test
	public void streetViewTurnsToTheDeviceAndTheMapShowsOneMarker() {
		DeviceTracking t = click(hub(102, "Truck 102"), R.id.hub_tracking, DeviceTracking.class);
		PanoViewG p = click(t, R.id.btn_panoview, PanoViewG.class);
		final StreetViewPanoramaFragment pano = (StreetViewPanoramaFragment) p.getFragmentManager()
				.findFragmentById(R.id.panorama);
		// the truck's last course 302 snaps to 315
		TestSupport.waitFor(() -> pano.getStreetViewPanorama().getPanoramaCamera().bearing == 315);
		// The panorama view's first child shows the position to five decimals, followed by the
		// snapped bearing.
		assertEquals("22.62300, 113.84865  315°",
				((TextView) ((ViewGroup) pano.getView()).getChildAt(0)).getText().toString());
		ViewGroup map = (ViewGroup) p.getSupportFragmentManager().findFragmentById(R.id.bmapsView)
				.getView();
		assertEquals(1, map.getChildCount());
	}

	@Test
	public void headingSnapsTo45Degrees() {
		// Each row is a course, its compass string and its marker. The pairs 22/23, 112/113 and
		// 337/338 show that the sectors are 45 degrees wide and centred on each direction, so
		// north covers 338 through 22.
		int[][] cases = { { 0, R.string.compass_n, R.drawable.marker_n },
				{ 22, R.string.compass_n, R.drawable.marker_n },
				{ 23, R.string.compass_ne, R.drawable.marker_ne },
				{ 112, R.string.compass_e, R.drawable.marker_e },
				{ 113, R.string.compass_se, R.drawable.marker_se },
				{ 337, R.string.compass_nw, R.drawable.marker_nw },
				{ 338, R.string.compass_n, R.drawable.marker_n } };
		for (int[] c : cases) {
			assertEquals(c[1], CaseData.returnCourse(c[0]));
			assertEquals(c[2], CaseData.returnIconInt(c[0], 1));
		}
		// A second argument of 3 gives the offline marker for any course; 1 gives the heading
		// icons.
		assertEquals(R.drawable.marker_offline, CaseData.returnIconInt(90, 3));
	}

	@Test
	public void playbackDrawsStopsStepsSeeksAndJumpsOnAMarkerTap() {
		final DeviceHistoryView h = history("2026-12-15");
		final SeekBar bar = (SeekBar) h.findViewById(R.id.seekBar_play);
		// 24 points: three parking stretches (at 0, 11 and 23) and two drives
		assertEquals(23, bar.getMax());
		ViewGroup map = (ViewGroup) h.findViewById(R.id.bmapsView);
		List<String> titles = new ArrayList<String>();
		// Only children with a content description are counted, and the stop markers carry their
		// point index there.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getContentDescription() != null) {
				titles.add(map.getChildAt(i).getContentDescription().toString());
			}
		}
		assertEquals("[0, 11, 23]", titles.toString());

		// Setting progress centres the camera on that point at zoom 16 and fills the info text
		// with its time and speed.
		bar.setProgress(4);
		assertEquals(22.54333, status(h).target.latitude, 0);
		assertEquals(16, status(h).zoom, 0);
		assertTrue(text(h, R.id.textcache).startsWith("Van 101 " + h.getString(R.string.GPS) + "\n2026-12-15 08:17:00\n"
				+ h.getString(R.string.speed) + ":20.0Km/h"));

		// Tapping the second stop marker jumps the bar to index 11 and shows that point's parking
		// time in place of the speed.
		map.getChildAt(1).performClick();
		assertEquals(11, bar.getProgress());
		assertEquals("Van 101 " + h.getString(R.string.GPS) + "\n2026-12-15 08:45:00\n" + parked(h, "8h45m"), text(h, R.id.textcache));

		((SeekBar) h.findViewById(R.id.seekBar_Speed)).setProgress(100);
		final CheckBox play = (CheckBox) h.findViewById(R.id.checkBox_play);
		// At speed 100, play runs to the last point. The bar is disabled while playing and enabled
		// again once the checkbox unticks itself.
		play.performClick();
		assertFalse(bar.isEnabled());
		TestSupport.waitFor(() -> !play.isChecked());
		assertEquals(23, bar.getProgress());
		assertTrue(bar.isEnabled());
		assertEquals("Van 101 " + h.getString(R.string.GPS) + "\n2026-12-15 18:14:00\n" + parked(h, "13h36m"), text(h, R.id.textcache));
	}

	@Test
	public void aDayOfAHundredAndOnePointsOpensOnItsFirst() throws Exception {
		// 101 points give the bar its default maximum, 100, so it reports no change of its own
		JSONArray pts = server.data.getJSONObject("points").getJSONArray("101");
		for (int i = 0; i < 101; i++) {
			// Points are one minute apart from 08:00, with hour 8 + i/60 and minute i%60, so point
			// 100 is 09:40; the latitude rises by 0.001 per point.
			pts.put(new JSONObject().put("pt", String.format("2026-12-17 %02d:%02d:00", 8 + i / 60, i % 60))
					.put("lat", 22.5 + i / 1000.0).put("lng", 114.0).put("c", 0).put("s", 30).put("g", 1));
		}
		DeviceHistoryView h = history("2026-12-17");
		assertEquals(100, ((SeekBar) h.findViewById(R.id.seekBar_play)).getMax());
		// Even without a progress change, the camera and text must land on point 0: latitude 22.5
		// at 08:00.
		assertEquals(22.5, status(h).target.latitude, 0);
		assertEquals(16, status(h).zoom, 0);
		assertTrue(text(h, R.id.textcache).startsWith("Van 101 " + h.getString(R.string.GPS) + "\n2026-12-17 08:00:00\n"));
	}

	/** Van 101's track of date, picked from the hub's playback entry. */
	private DeviceHistoryView history(String date) {
		Main m = hub(101, "Van 101");
		m.findViewById(R.id.hub_history).performClick();
		// The hub first starts a date picker, and its result carries the day in the Date extra;
		// only then does the hub start playback.
		Intent pick = TestSupport.started(m);
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Date", date));
		return open(DeviceHistoryView.class, TestSupport.started(m));
	}

	private static RingView ring(Activity a) {
		ViewGroup map = (ViewGroup) a.findViewById(R.id.relativeLayout_map);
		return (RingView) map.getChildAt(map.getChildCount() - 1);
	}

	/** The radius text, and the ring on screen after the next frame: a whole circle of it. */
	private static void ringShows(DeviceZonePoint z, int metres) {
		// Idling runs the pending layout pass, so the ring's width and height reflect the new
		// radius.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(z.getString(R.string.radius) + " " + metres + " m", text(z, R.id.textView_radius));
		RingView r = ring(z);
		// The drawn radius must match the metres converted at zoom 16 scale at the device's
		// latitude, within 1%.
		assertEquals(metres / metresPerPixel(z, 22.56308), r.radius, r.radius / 100);
		assertEquals((int) r.radius * 2, r.getWidth());
		assertEquals((int) r.radius * 2, r.getHeight());
	}

	/** Metres a pixel of the map spans at zoom 16 where the latitude is lat (Web Mercator). */
	private static double metresPerPixel(Activity a, double lat) {
		// Earth's equatorial circumference times cos(lat), divided by 2^16 tiles of 256 px scaled
		// by density. At density 1 and latitude 22.56308 this is 40075016.686 × 0.9235 / 16777216
		// ≈ 2.21 m per pixel, so 100 m is about 45 px.
		return 40075016.686 * Math.cos(Math.toRadians(lat))
				/ (256 * a.getResources().getDisplayMetrics().density * 65536);
	}

	@Test
	public void geofenceRingFollowsTheBarAndSavesTheCentre() throws Exception {
		final DeviceZonePoint z = geofence(hub(101, "Van 101"), null);
		TestSupport.waitFor(() -> ((ViewGroup) z.findViewById(R.id.bmapsView)).getChildCount() == 1);
		// btn_car moves the centre onto the device, which is why the saved centre equals Van 101's
		// position.
		z.findViewById(R.id.btn_car).performClick();
		TestSupport.waitFor(() -> status(z).zoom == 16 && ring(z).radius > 0
				&& ring(z).getWidth() == (int) ring(z).radius * 2);
		// progress 0 is 100 m, drawn at the map's scale; each change shows at once, map unmoved
		ringShows(z, 100);
		((SeekBar) z.findViewById(R.id.seekBar_Radius)).setProgress(2);
		// Progress p means (p+1)×100 m. Increase and reduce step the bar by one: 300, 400, 300,
		// 200.
		ringShows(z, 300);
		z.findViewById(R.id.button_increase).performClick();
		ringShows(z, 400);
		z.findViewById(R.id.button_reduce).performClick();
		z.findViewById(R.id.button_reduce).performClick();
		ringShows(z, 200);

		z.findViewById(R.id.button_save).performClick();
		// An empty name only raises a toast and leaves the screen open.
		assertEquals(z.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());
		((EditText) z.findViewById(R.id.editText_name)).setText(" Home ");
		z.findViewById(R.id.button_save).performClick();
		TestSupport.waitFor(() -> z.isFinishing());
		// Result code 1 is what makes the hub show the geofence list again, as the next test
		// checks.
		assertEquals(1, shadowOf(z).getResultCode());
		JSONObject fence = server.data.getJSONArray("geofences").getJSONObject(0);
		// The whole record is stored: id, owner user 1, device 101, the trimmed name, an empty
		// remark, the device's position and a 200 m radius.
		assertEquals("{\"id\":1,\"user\":1,\"device\":101,\"name\":\"Home\",\"remark\":\"\",\"lat\":22.56308,"
				+ "\"lng\":114.09322,\"radius\":200}", fence.toString());
	}

	@Test
	public void aSavedGeofenceIsPickedFromTheHubAndChanged() throws Exception {
		Main hub = hub(101, "Van 101");
		final DeviceZonePoint z = geofence(hub, null);
		TestSupport.waitFor(() -> ((ViewGroup) z.findViewById(R.id.bmapsView)).getChildCount() == 1);
		((EditText) z.findViewById(R.id.editText_name)).setText("Gate");
		((SeekBar) z.findViewById(R.id.seekBar_Radius)).setProgress(3);
		z.findViewById(R.id.button_save).performClick();
		TestSupport.waitFor(() -> z.isFinishing());
		// Kept by reference, so the later asserts read this same record; together with a count of
		// one, that shows the edit updated it instead of adding another.
		JSONObject gate = server.data.getJSONArray("geofences").getJSONObject(0);

		final DeviceZonePoint e = geofence(hub, "Gate");
		// A saved fence opens with the edit title, and its name, radius step and centre already
		// loaded.
		assertEquals(e.getString(R.string.editelEctronic), text(e, R.id.textView_Title));
		assertEquals("Gate", text(e, R.id.editText_name));
		assertEquals(3, ((SeekBar) e.findViewById(R.id.seekBar_Radius)).getProgress());
		assertEquals(gate.getDouble("lat"), status(e).target.latitude, 0);
		assertEquals(gate.getDouble("lng"), status(e).target.longitude, 0);
		e.findViewById(R.id.button_increase).performClick();
		e.findViewById(R.id.button_increase).performClick();
		e.findViewById(R.id.button_save).performClick();
		TestSupport.waitFor(() -> e.isFinishing());
		assertEquals(1, server.data.getJSONArray("geofences").length());
		assertEquals("Gate", gate.getString("name"));
		// Progress 3 plus two increases is 5, and (5+1)×100 gives 600 m.
		assertEquals(600, gate.getInt("radius"));
		// saved (result 1): the hub shows the list again
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The hub receives the edit screen's own intent and result code; with 1 it reopens the
		// list, which holds the new-fence entry followed by Gate.
		shadowOf(hub).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), null);
		ListView list = TestSupport.listShown(before);
		assertEquals(2, list.getCount());
		assertEquals("Gate", list.getItemAtPosition(1).toString());
	}
}
