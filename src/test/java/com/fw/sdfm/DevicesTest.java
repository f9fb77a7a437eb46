/*
 * Robolectric tests drive the device list, search, sub-account switch, device details and password
 * screens against the stub server from TestSupport, whose data the tests change mid-test and read
 * back. Helpers render DeviceList rows into short strings, compare the filter tab counts, and read
 * the last device broadcast. Replies from the stub arrive asynchronously, so tests poll with
 * waitFor; screens started by taps are picked up with next, which also checks their class.
 */
package com.fw.sdfm;

import static com.fw.sdfm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.sdfm.activity.DeviceInfo;
import com.fw.sdfm.activity.DeviceList;
import com.fw.sdfm.activity.Password;
import com.fw.sdfm.activity.SearchDevice;
import com.fw.sdfm.activity.Setting;
import com.fw.sdfm.activity.UserList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Jobs 5-7: device list, search and sub-accounts; device details; changing the password. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * DeviceList paints the selected device's row with this background; highlighted compares
	 * against it.
	 */
	private static final int ORANGE = Color.rgb(255, 117, 0);

	private static AppData app() {
		// The AppData singleton of the test application, so values that the activities store can
		// be read back.
		return AppData.GetInstance(RuntimeEnvironment.getApplication());
	}

	/** Builds and sets up the activity that a started last, which must be of class c. */
	private static <T extends Activity> ActivityController<T> next(Activity a, Class<T> c) {
		// Takes the next intent from the shadow's queue of started activities, then builds the
		// screen from it with create, start and resume.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Opens Setting for the selected device and taps its row fromEnd rows from the end. */
	private static <T extends Activity> T fromSetting(int fromEnd, Class<T> c) {
		Setting st = Robolectric.buildActivity(Setting.class).setup().get();
		ListView lv = (ListView) st.findViewById(R.id.listView);
		// With n rows, fromEnd 2 taps position n-2; the tests rely on DeviceInfo being second from
		// last and Password being last.
		lv.performItemClick(null, lv.getAdapter().getCount() - fromEnd, 0);
		return next(st, c).get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static boolean toast(int id) {
		// Only the latest toast counts, so an earlier toast with the same text does not satisfy a
		// later check.
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** Row i of DeviceList as "name|status1|status2|G" (green) or "|-" (grey). */
	private static String row(Activity a, int i) {
		// A null convertView makes the adapter build a fresh row, the same way the list view
		// would.
		View r = list(a).getAdapter().getView(i, null, list(a));
		TextView s1 = (TextView) r.findViewById(R.id.devicelist_item_textView_status1);
		int colour = s1.getCurrentTextColor();
		// The name and the first status must share a colour, or the test fails here.
		assertEquals(colour, ((TextView) r.findViewById(R.id.devicelist_item_textView_name)).getCurrentTextColor());
		return ((TextView) r.findViewById(R.id.devicelist_item_textView_name)).getText() + "|" + s1.getText() + "|"
				+ ((TextView) r.findViewById(R.id.devicelist_item_textView_status2)).getText()
				+ (colour == Color.GREEN ? "|G" : colour == Color.GRAY ? "|-" : "|?");
	}

	private static boolean highlighted(Activity a, int i) {
		// Assumes the row background is a ColorDrawable; a row in any other colour returns false.
		return ((ColorDrawable) list(a).getAdapter().getView(i, null, list(a)).getBackground()).getColor() == ORANGE;
	}

	private static boolean counts(Activity a, int all, int on, int off) {
		// Each tab reads as its label followed by the count in parentheses, for example the all
		// tab with "(3)".
		return text(a, R.id.rbtn_all).equals(a.getString(R.string.all) + "(" + all + ")")
				&& text(a, R.id.rbtn_online).equals(a.getString(R.string.online) + "(" + on + ")")
				&& text(a, R.id.rbtn_offline).equals(a.getString(R.string.offline) + "(" + off + ")");
	}

	private static int lastBroadcastDevice() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast the application sent; it must carry the device action.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.fw.gps.device", last.getAction());
		return last.getIntExtra("deviceId", 0);
	}

	private static JSONObject device(Server s, int index) throws Exception {
		// An index into the stub's devices array; changes made here show up in the server's next
		// reply.
		return s.data.getJSONArray("devices").getJSONObject(index);
	}

	@Test
	public void deviceListShowsFiltersSelectsAndRefreshes() throws Exception {
		Server s = TestSupport.server();
		TestSupport.login(0, "demo", "123456");
		// Device 2 is set online before the first load, so all three count as online.
		device(s, 2).put("online", true);
		DeviceList a = Robolectric.buildActivity(DeviceList.class).setup().get();
		waitFor(() -> counts(a, 3, 3, 0));
		String stationary = a.getString(R.string.stationary);
		assertEquals("Bike 103|" + stationary + "||G", row(a, 2));
		device(s, 2).put("online", false);
		// For this login the right button reloads the list, which picks up device 2 going offline.
		a.findViewById(R.id.button_right).performClick();
		waitFor(() -> counts(a, 3, 2, 1));
		assertEquals("Van 101|" + stationary + "||G", row(a, 0));
		// An offline row shows hours in its second status, such as "5h", and is drawn in grey.
		assertTrue(row(a, 2).matches("Bike 103\\|" + a.getString(R.string.offline) + "\\|\\d+h\\|-"));
		a.findViewById(R.id.rbtn_offline).performClick();
		assertEquals(1, list(a).getCount());
		assertTrue(row(a, 0).startsWith("Bike 103|"));
		a.findViewById(R.id.rbtn_online).performClick();
		assertEquals(2, list(a).getCount());
		// In the online filter, row 1 is Truck 102, so selection has to map the filtered position
		// to that device, id 102.
		list(a).performItemClick(null, 1, 1);
		assertEquals(102, app().getSelectedDevice());
		assertEquals("Truck 102", app().getSelectedDeviceName());
		assertEquals(102, lastBroadcastDevice());
		assertTrue(highlighted(a, 1));
		assertFalse(highlighted(a, 0));
	}

	@Test
	public void searchSelectsAndSubAccountShowsItsDevices() throws Exception {
		TestSupport.server();
		TestSupport.login(0, "fleet", "888888");
		ActivityController<DeviceList> c = Robolectric.buildActivity(DeviceList.class).setup();
		DeviceList a = c.get();
		assertEquals(a.getString(R.string.lbl_search), a.findViewById(R.id.button_right).getContentDescription());
		a.findViewById(R.id.button_right).performClick();
		// Moves DeviceList to the background while SearchDevice is open, so the later restart and
		// resume run its reload.
		c.pause().stop();
		SearchDevice sd = next(a, SearchDevice.class).get();
		type(sd, R.id.editText_searchdevice_name, "taxi");
		sd.findViewById(R.id.button_searchdevice).performClick();
		ListView found = (ListView) sd.findViewById(R.id.listView_searchdevice);
		// "taxi" matches only "Taxi 202" among fleet's devices.
		assertEquals(1, found.getCount());
		assertEquals("Taxi 202", found.getAdapter().getItem(0));
		found.performItemClick(null, 0, 0);
		assertTrue(sd.isFinishing());
		assertEquals(202, app().getSelectedDevice());
		assertEquals(202, lastBroadcastDevice());
		c.restart().resume();
		// After resume the list shows fleet's two devices, with Taxi 202 in row 1 highlighted.
		waitFor(() -> list(a).getCount() == 2 && highlighted(a, 1));

		a.findViewById(R.id.btn_left).performClick();
		c.pause().stop();
		UserList ul = next(a, UserList.class).get();
		ListView users = (ListView) ul.findViewById(R.id.listView_userlist);
		waitFor(() -> users.getCount() == 2);
		assertEquals("fleet", users.getAdapter().getItem(0));
		// fleet's own row comes first and is checked, because UserId still equals the login.
		assertEquals(0, users.getCheckedItemPosition());
		users.performItemClick(null, 1, 1);
		// Row 1 is the sub-account with id 3.
		assertEquals(3, app().getUserId());
		assertTrue(ul.isFinishing());
		c.restart().resume();
		// The reload shows user 3's single device, Van 301, which is online.
		waitFor(() -> list(a).getCount() == 1);
		assertTrue(row(a, 0).startsWith("Van 301|"));
		assertTrue(counts(a, 1, 1, 0));
	}

	@Test
	public void statusCodesOneAndTwoAreOnlineAndNTextShowsTheText() throws Exception {
		// Integers and "code-text" strings, in turn: 1 is movement, "2-abc" is stationary showing
		// "abc", "3-2h" is offline showing "2h", 0 is not enabled, 4 is arrears.
		Object[] status = { 1, "2-abc", "3-2h", 0, 4 };
		JSONArray arr = new JSONArray();
		for (int i = 0; i < status.length; i++) {
			arr.put(new JSONObject().put("id", i + 1).put("name", "D" + i).put("status", status[i]));
		}
		((Application) RuntimeEnvironment.getApplication()).SetDeviceListArray(arr, arr.toString());
		DeviceList a = Robolectric.buildActivity(DeviceList.class).setup().get();
		// Checked without waitFor, so DeviceList must read the cached array during setup.
		assertTrue(counts(a, 5, 2, 3));
		assertEquals("D0|" + a.getString(R.string.movement) + "||G", row(a, 0));
		assertEquals("D1|" + a.getString(R.string.stationary) + "|abc|G", row(a, 1));
		assertEquals("D2|" + a.getString(R.string.offline) + "|2h|-", row(a, 2));
		assertEquals("D3|" + a.getString(R.string.notenabled) + "||-", row(a, 3));
		assertEquals("D4|" + a.getString(R.string.arrears) + "||-", row(a, 4));
	}

	@Test
	public void deviceInfoLoadsAndSavesWithDescription() throws Exception {
		Server s = TestSupport.server();
		TestSupport.login(0, "fleet", "888888");
		// fleet's selected device is Bus 201, which is index 3 of the stub's devices.
		DeviceInfo d = fromSetting(2, DeviceInfo.class);
		waitFor(() -> text(d, R.id.textView_devicename).equals("Bus 201"));
		assertEquals("358899000000201|2030-03-31|B20101|GT159|13800000201|Zhao Qiang|13900000201|school run",
				text(d, R.id.textView_devicesn) + "|" + text(d, R.id.textView_deviceexpreid) + "|"
						+ text(d, R.id.textView_devicecarno) + "|" + text(d, R.id.textView_devicemodel) + "|"
						+ text(d, R.id.textView_devicephone) + "|" + text(d, R.id.textView_devicecontact) + "|"
						+ text(d, R.id.textView_devicecontactphone) + "|" + text(d, R.id.textView_desc));
		// Visible for fleet and gone for demo (see the next test).
		assertEquals(View.VISIBLE, d.findViewById(R.id.relativeLayout_i).getVisibility());
		// The first tap on save switches to edit mode; the second tap submits.
		d.findViewById(R.id.button_save).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.editText_desc).getVisibility());
		type(d, R.id.editText_devicename, "Bus 201 B");
		type(d, R.id.editText_desc, "late run");
		d.findViewById(R.id.button_save).performClick();
		waitFor(() -> text(d, R.id.textView_devicename).equals("Bus 201 B"));
		assertTrue(toast(R.string.saveSucess));
		assertEquals("late run", text(d, R.id.textView_desc));
		assertEquals(View.VISIBLE, d.findViewById(R.id.textView_desc).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.editText_devicename).getVisibility());
		// The server received the new name and description, and the car number is left unchanged.
		assertEquals("Bus 201 B|late run|B20101", device(s, 3).getString("name") + "|"
				+ device(s, 3).getString("desc") + "|" + device(s, 3).getString("carNum"));
	}

	@Test
	public void anotherDevicesCarNumberGives2003AndStaysInEditMode() throws Exception {
		Server s = TestSupport.server();
		TestSupport.login(0, "demo", "123456");
		DeviceInfo d = fromSetting(2, DeviceInfo.class);
		waitFor(() -> text(d, R.id.textView_devicecarno).equals("A10101"));
		assertEquals(View.GONE, d.findViewById(R.id.relativeLayout_i).getVisibility());
		d.findViewById(R.id.button_save).performClick();
		// This plate already belongs to another device, so the server refuses the change.
		type(d, R.id.editText_devicecarno, "A10202");
		d.findViewById(R.id.button_save).performClick();
		waitFor(() -> toast(R.string.carno_exists));
		// Edit mode stays open, and the old plate remains both on screen and on the server.
		assertEquals(View.VISIBLE, d.findViewById(R.id.editText_devicecarno).getVisibility());
		assertEquals("A10101", text(d, R.id.textView_devicecarno));
		assertEquals("A10101", device(s, 0).getString("carNum"));
		// A plate no other device uses is saved.
		type(d, R.id.editText_devicecarno, "A10199");
		d.findViewById(R.id.button_save).performClick();
		waitFor(() -> text(d, R.id.textView_devicecarno).equals("A10199"));
		assertEquals("A10199", device(s, 0).getString("carNum"));
	}

	/**
	 * Opens Password from Setting's last row, fills the old, new and confirm fields, waits for the
	 * screen to close, and checks the stored password.
	 */
	private static void changePassword(String old, String pass) {
		Password p = fromSetting(1, Password.class);
		type(p, R.id.editText_password, old);
		type(p, R.id.editText_newpassword, pass);
		type(p, R.id.editText_newpassword2, pass);
		p.findViewById(R.id.button_save).performClick();
		waitFor(p::isFinishing);
		assertTrue(toast(R.string.change_password_success));
		assertEquals(pass, app().getUserPass());
	}

	@Test
	public void newPasswordIsTheOneTheNextLoginNeedsForUserAndDevice() throws Exception {
		TestSupport.server();
		TestSupport.login(0, "demo", "123456");
		changePassword("123456", "abc123");
		// The old password now fails, while the new one reaches Main.
		TestSupport.typeLogin(0, "demo", "123456");
		waitFor(() -> toast(R.string.username_or_password_error));
		assertTrue(TestSupport.login(0, "demo", "abc123").getComponent().getClassName().endsWith(".Main"));

		// Mode 1 logs in as a device by plate, and its hub is Home.
		TestSupport.login(1, "A10101", "101101");
		changePassword("101101", "xyz789");
		TestSupport.typeLogin(1, "A10101", "101101");
		waitFor(() -> toast(R.string.plate_or_password_error));
		assertTrue(TestSupport.login(1, "A10101", "xyz789").getComponent().getClassName().endsWith(".Home"));
	}

	@Test
	public void passwordChecksRunInOrderAndAWrongOldPasswordFails() throws Exception {
		Server s = TestSupport.server();
		TestSupport.login(0, "demo", "123456");
		Password p = fromSetting(1, Password.class);
		// Each row trips exactly one check, in order: empty old, empty new, bad length even with
		// the spaces around it, and a mismatched confirm.
		String[][] input = { { "", "", "" }, { "x", "", "" }, { "x", " abc12 ", "" }, { "x", "abc123", "abc124" } };
		int[] toasts = { R.string.old_password_cannot_be_empty, R.string.new_password_cannot_be_empty,
				R.string.new_password_length_error, R.string.confirm_password_error };
		for (int i = 0; i < toasts.length; i++) {
			type(p, R.id.editText_password, input[i][0]);
			type(p, R.id.editText_newpassword, input[i][1]);
			type(p, R.id.editText_newpassword2, input[i][2]);
			p.findViewById(R.id.button_save).performClick();
			assertTrue(toast(toasts[i]));
		}
		// The new-password field still holds "abc123" from the last loop row; the confirm now
		// matches it and the old password is wrong.
		type(p, R.id.editText_password, "654321");
		type(p, R.id.editText_newpassword2, "abc123");
		p.findViewById(R.id.button_save).performClick();
		waitFor(() -> toast(R.string.change_password_fail));
		assertFalse(p.isFinishing());
		// After the failure, the server and AppData both keep the old password, and the screen
		// stays open.
		assertEquals("123456", s.data.getJSONArray("users").getJSONObject(0).getString("pass"));
		assertEquals("123456", app().getUserPass());
	}
}
