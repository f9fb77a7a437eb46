/*
 * Drives Login against the Server that TestSupport provides, and checks which screen each login
 * type opens and what AppData holds afterwards: user id and name, the chosen device and its model,
 * the command string, and the alert flags. Other tests cover the back-key exit dialog, wrong or
 * empty credentials, an account with no devices, and remembered credentials with auto-login on the
 * next start. setUp takes the server and application context before each test, and the helpers
 * read AppData and the latest toast through that context.
 */
package com.fw.sdfm;

import static com.fw.sdfm.TestSupport.login;
import static com.fw.sdfm.TestSupport.started;
import static com.fw.sdfm.TestSupport.typeLogin;
import static com.fw.sdfm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.sdfm.activity.Home;
import com.fw.sdfm.activity.Login;
import com.fw.sdfm.activity.Main;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Jobs 2, 3 and 4: logging in as a user or by plate, and leaving from Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Kept so a test can edit the server's data before logging in, as
	 * anAccountWithoutDevicesIsTold does.
	 */
	private Server server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Looked up on every call rather than cached in a field, so each assertion sees the state that
	 * the latest login left.
	 */
	private AppData data() {
		return AppData.GetInstance(app);
	}

	/**
	 * Toasts that follow a server reply appear later, so the comparison goes through waitFor; text
	 * is a string resource id.
	 */
	private void waitForToast(int text) {
		waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userLoginLoadsDevicesAndOpensMain() {
		// Mode 0 logs in by user name; mode 1, used below, logs in by plate.
		Intent next = login(0, "demo", "123456");
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals(1, data().getUserId());
		assertEquals("demo", data().getUserName());
		assertEquals(3, Application.GetDeviceListArray().length());
		assertEquals(101, data().getSelectedDevice());
		assertEquals("Van 101", data().getSelectedDeviceName());
		assertEquals("1-1-0-0", data().getCommand());
	}

	@Test
	public void plateLoginStoresTheDeviceAndOpensHome() {
		Intent next = login(1, "A10202", "102102");
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertEquals(1, data().getLoginType());
		assertEquals(0, data().getUserId());
		assertEquals(102, data().getSelectedDevice());
		assertEquals("Truck 102", data().getSelectedDeviceName());
		assertEquals(182, data().getSelectedDeviceModel());
		assertEquals("0-0-0-0", data().getCommand());
		assertTrue(data().isXM());
		assertEquals("China Standard Time", data().getTimeZone());
	}

	@Test
	public void backAsksBeforeLeaving() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The first back press only raises the confirm dialog; its negative button must leave the
		// activity running and the process alive.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sure_to_exit),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(login.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The second press raises a new dialog, which is fetched again because the first was
		// dismissed; its positive button kills the process.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void warnStrSetsTheAlertFlags() {
		login(0, "fleet", "888888");
		assertTrue(data().getAlarmAlert());
		assertFalse(data().getAlertSound());
		assertTrue(data().getAlertVibration());
		// An empty warnStr turns every alert on.
		login(0, "fleet-east", "333333");
		assertTrue(data().getAlarmAlert() && data().getAlertSound()
				&& data().getAlertVibration());
	}

	@Test
	public void theRememberedDeviceOfTheSameUserIsChosen() {
		login(0, "demo", "123456");
		// Choosing 103 between two logins of the same account makes it the remembered device, so
		// the second login keeps it and resolves its name.
		data().setSelectedDevice(103);
		login(0, "demo", "123456");
		assertEquals(103, data().getSelectedDevice());
		assertEquals("Bike 103", data().getSelectedDeviceName());
		// Another account does not keep it.
		login(0, "fleet", "888888");
		assertEquals(201, data().getSelectedDevice());
	}

	@Test
	public void anAccountWithoutDevicesIsTold() throws Exception {
		JSONArray devices = server.data.getJSONArray("devices");
		// Every device is reassigned to user 1, demo's id, so fleet has none; the login must toast
		// nodevice and start nothing.
		for (int i = 0; i < devices.length(); i++) {
			devices.getJSONObject(i).put("user", 1);
		}
		Login login = typeLogin(0, "fleet", "888888");
		waitForToast(R.string.nodevice);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		Login login = typeLogin(0, "demo", "654321");
		waitForToast(R.string.username_or_password_error);
		// Plate login has its own error text, separate from the user-name error.
		typeLogin(1, "A10202", "101101");
		waitForToast(R.string.plate_or_password_error);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyNameOrPasswordIsNotSent() {
		// These toasts are read at once, without waitFor, so an empty field is refused
		// synchronously on the click.
		typeLogin(0, "", "123456");
		assertEquals(app.getString(R.string.username_cannot_be_null),
				ShadowToast.getTextOfLatestToast());
		typeLogin(1, "", "102102");
		assertEquals(app.getString(R.string.plate_cannot_be_null),
				ShadowToast.getTextOfLatestToast());
		typeLogin(0, "demo", "");
		assertEquals(app.getString(R.string.password_cannot_be_null),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberAndAutoLoginHoldOnTheNextStart() {
		// Both checkboxes are ticked before logging in. A Login built afterwards must refill the
		// password, keep auto ticked, and start Main by itself.
		login(0, "demo", "123456", R.id.checkBox_Remember, R.id.checkBox_auto);
		Login next = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("123456",
				((EditText) next.findViewById(R.id.editText_Password)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.checkBox_auto)).isChecked());
		assertEquals(Main.class.getName(), started(next).getComponent().getClassName());
	}
}
