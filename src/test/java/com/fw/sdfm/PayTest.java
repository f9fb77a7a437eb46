/*
 * Walks a recharge from the hub's pay entry through Pay to WXPayEntryActivity and checks the
 * orders the Server records. open logs in by user (into Main) or by plate (into Home), builds Pay
 * from the hub's intent, and waits for the device serial. confirm presses the confirm button,
 * builds the result screen from what Pay started, and returns its result text. A device that shows
 * a lifetime expiry date is refused with a toast, and no order is made.
 */
package com.fw.sdfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fw.sdfm.activity.Home;
import com.fw.sdfm.activity.Main;
import com.fw.sdfm.activity.Pay;
import com.fw.sdfm.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Recharge from the hub through Pay, the billing stand-ins and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
	}

	/** Logs in, opens Pay from the hub and waits for the device's serial. */
	private Pay open(int mode, String name, String pass) {
		// Home is used as a Main, so plate logins reuse the same hub steps.
		Class<? extends Main> hub = mode == 0 ? Main.class : Home.class;
		Main main = Robolectric.buildActivity(hub, TestSupport.login(mode, name, pass)).setup().get();
		main.findViewById(R.id.hub_pay).performClick();
		Pay pay = Robolectric.buildActivity(Pay.class, TestSupport.started(main)).setup().get();
		shadowOf(pay).clearNextStartedActivities(); // Main's permission request
		// The serial arrives from the server after Pay starts, so fields are read only once it is
		// filled.
		TestSupport.waitFor(() -> text(pay, R.id.tv_device_num).length() > 0);
		return pay;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Confirms, opens the result screen the payment leads to and returns what it says. */
	private static String confirm(Pay pay) {
		pay.findViewById(R.id.button_confrim).performClick();
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class,
				TestSupport.started(pay)).setup().get();
		// Idling lets the result screen finish its pending work before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return text(result, R.id.tv_pay_result);
	}

	@Test
	public void weChatAndAlipayMakeAnOrderAndEndUnpaid() throws Exception {
		Pay pay = open(0, "demo", "123456");
		assertEquals("358899000000101", text(pay, R.id.tv_device_num));
		assertEquals("2030-06-30", text(pay, R.id.tv_hireexpiredate));
		String notPaid = pay.getString(R.string.wxpay_not_paid);
		View button = pay.findViewById(R.id.button_confrim);

		// WeChat is picked first: confirm stays off until the result screen's broadcast
		assertEquals(notPaid, confirm(pay));
		assertTrue(button.isEnabled());
		pay.findViewById(2).performClick(); // Alipay
		// The second confirm, now with Alipay, also ends unpaid and leaves the expiry date
		// unchanged.
		assertEquals(notPaid, confirm(pay));
		assertTrue(button.isEnabled());
		assertEquals("2030-06-30", text(pay, R.id.tv_hireexpiredate));

		JSONArray orders = server.data.getJSONArray("orders");
		// One order per confirm, each for device 101 with a fee of 60.0.
		assertEquals(2, orders.length());
		for (int i = 0; i < 2; i++) {
			assertEquals(101, orders.getJSONObject(i).getInt("device"));
			assertEquals(60.0, orders.getJSONObject(i).getDouble("fee"), 0);
		}
	}

	@Test
	public void aLifetimeDeviceIsRefused() {
		Pay pay = open(1, "A10303", "103103");
		assertEquals("2199-12-31", text(pay, R.id.tv_hireexpiredate));
		// With expiry 2199-12-31, confirm only raises the fixed toast, and the server data never
		// gains an orders array.
		pay.findViewById(R.id.button_confrim).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已续费终身,无需再进行续费", ShadowToast.getTextOfLatestToast());
		assertFalse(server.data.has("orders"));
	}
}
