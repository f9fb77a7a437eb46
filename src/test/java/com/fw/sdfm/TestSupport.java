package com.fw.sdfm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fw.sdfm.activity.Login;

import java.net.BindException;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Server;

/** What the tests share: the server stand-in, waiting on the main looper, logging in. */
public class TestSupport {
	/**
	 * Starts the server stand-in (once) on the port of service_url, resets its data. While
	 * another test run holds the port, waits for it (up to 3 min).
	 */
	public static Server server() throws Exception {
		int port = new URL(RuntimeEnvironment.getApplication().getString(
				R.string.service_url)).getPort();
		for (int i = 0;; i++) {
			try {
				Server s = Server.start(port);
				s.reset();
				return s;
			} catch (BindException e) {
				if (i == 180) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens Login as a user does: picks the Baidu map, the mode (0 user, 1 plate), types name
	 * and password, clicks the views of ids clicks (the check boxes) and button_login. Returns
	 * the screen; its replies may still be on the way.
	 */
	public static Login typeLogin(int mode, String name, String pass, int... clicks) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Spinner mapType = (Spinner) login.findViewById(R.id.spinner_mapType);
		mapType.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		View modeButton = login.findViewById(mode == 0 ? R.id.btn_company : R.id.btn_user);
		if (modeButton.getVisibility() == View.VISIBLE) {
			modeButton.performClick();
		}
		((EditText) login.findViewById(R.id.editText_UserName)).setText(name);
		((EditText) login.findViewById(R.id.editText_Password)).setText(pass);
		for (int id : clicks) {
			login.findViewById(id).performClick();
		}
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Logs in (see typeLogin) and returns the Intent of the next screen, Main or Home. */
	public static Intent login(int mode, String name, String pass, int... clicks) {
		final Login login = typeLogin(mode, name, pass, clicks);
		return started(login);
	}

	/** Waits for the activity a screen starts and returns its Intent. */
	public static Intent started(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for a dialog other than before (the hub's geofences) and returns its list. */
	public static ListView listShown(AlertDialog before) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}
}
