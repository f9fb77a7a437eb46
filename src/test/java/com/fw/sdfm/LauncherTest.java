/*
 * Checks under Robolectric that the package's launch intent resolves to Login, and that a Login
 * built from that intent shows its core controls: a login-mode button, a map-type spinner with two
 * entries, the remember and auto-login checkboxes, and a visible login button.
 */
package com.fw.sdfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fw.sdfm.activity.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity of the manifest opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherOpensLogin() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fw.sdfm");
		// If the package has no launcher entry, the launch intent is null and this line throws, so
		// the test fails here.
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(Login.class, launch).setup().get();
		// Either mode button being visible is enough, so the test passes whichever login mode the
		// screen starts in.
		assertTrue(login.findViewById(R.id.btn_user).getVisibility() == View.VISIBLE
				|| login.findViewById(R.id.btn_company).getVisibility() == View.VISIBLE);
		Spinner mapType = (Spinner) login.findViewById(R.id.spinner_mapType);
		assertEquals(2, mapType.getCount());
		assertEquals(login.getString(R.string.googleMap), mapType.getItemAtPosition(0));
		assertEquals(login.getString(R.string.baiduMap), mapType.getItemAtPosition(1));
		assertTrue(login.findViewById(R.id.checkBox_Remember) instanceof CheckBox);
		assertTrue(login.findViewById(R.id.checkBox_auto) instanceof CheckBox);
		assertTrue(login.findViewById(R.id.button_login).isShown());
	}
}
