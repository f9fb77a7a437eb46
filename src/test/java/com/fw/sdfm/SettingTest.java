/*
 * Drives the Setting screen under Robolectric against the stubserver.Server that TestSupport
 * starts. It checks which commands each device model lists, what each command dialog writes into
 * the server's commandRecords, which toast each reply gives, and the SettingRecord and Audio
 * screens reached from Setting. Each test logs in through open(), taps a list item by its label
 * with tap(), edits the dialog's views found by views(), then confirms with send(), which runs the
 * main looper until a new toast appears. The server's data JSON is shared with the app: tests read
 * the newest command record from it and change devices in it to get other replies.
 */
package com.fw.sdfm;

import static com.fw.sdfm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.sdfm.activity.Audio;
import com.fw.sdfm.activity.Setting;
import com.fw.sdfm.activity.SettingRecord;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Server;

/** Device commands: Setting, SettingRecord and Audio against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The server whose data the app reads and writes; tests edit its JSON directly to change a
	 * device or drop records.
	 */
	private Server s;

	@Before
	public void setUp() throws Exception {
		// Resets the server data before every test, so records and device edits from an earlier
		// test do not leak in.
		s = TestSupport.server();
	}

	@Test
	public void aCommandIsAnsweredAndItsDialogShowsTheNewValue() {
		Setting a = open("A10202", "102102");
		AlertDialog d = tap(a, R.string.set_master_number);
		assertEquals("13900000102", fields(d).get(0).getText().toString());
		fields(d).get(0).setText("13911112222");
		send(d, R.string.commandsendsuccess);
		// The waiting dialog is closed by the time send returns, so every dialog ever shown is
		// scanned for a tipTextView that showed commandsendwaitresponse.
		boolean waited = false;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			TextView tip = (TextView) shown.findViewById(R.id.tipTextView);
			waited |= tip != null && tip.getText().toString().equals(str(R.string.commandsendwaitresponse));
		}
		assertTrue(waited);
		// Reopening the dialog shows the value just sent, so the settings reloaded after success
		// carry the new number.
		assertEquals("13911112222", fields(tap(a, R.string.set_master_number)).get(0).getText().toString());
	}

	@Test
	public void aCommandTheServiceForgetsEndsTheWaitWithNoResult() throws Exception {
		Setting a = open("A10202", "102102");
		AlertDialog d = tap(a, R.string.set_master_number);
		fields(d).get(0).setText("13911112222");
		int n = ShadowToast.shownToastCount();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the service forgets the command before it is asked for the answer: GetResponse says 2002
		// one task at a time, so that the reply with the command's id is not yet handled
		while (s.data.getJSONArray("commandRecords").length() == 0) {
			// An idle looper means the request is still on another thread, so the loop sleeps
			// instead of spinning.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		s.data.put("commandRecords", new JSONArray());
		// With the record gone the answer can't be found, and the screen reports no_result rather
		// than a reply.
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals(str(R.string.no_result), ShadowToast.getTextOfLatestToast());
		// The waiting dialog must close as well, not only the toast appear.
		waitFor(SettingTest::loaded);
	}

	@Test
	public void eachModelListsItsOwnCommands() {
		assertEquals(strs(R.string.oiloff, R.string.oilon, R.string.work_pattern, R.string.centernumber,
				R.string.devicerestart, R.string.devicesleep, R.string.deviceinfo, R.string.change_password),
				labels(open("A10101", "101101")));
		// long_audio is listed twice for this model; tap() uses indexOf, so it always reaches the
		// first entry.
		assertEquals(strs(R.string.work_pattern, R.string.work_model_custom, R.string.alarmVibration, R.string.fall_off_alarm,
				R.string.alarm_type, R.string.device_reboot, R.string.set_master_number,
				R.string.voice_monitoring, R.string.long_audio, R.string.offline_activation,
				R.string.penetrate, R.string.long_audio, R.string.deviceinfo, R.string.change_password),
				labels(open("A10202", "102102")));
		assertEquals(strs(R.string.upload_interval, R.string.return_to_wake_up, R.string.deviceinfo,
				R.string.change_password), labels(open("A10303", "103103")));
	}

	@Test
	public void theDialogsBuildTheParameters() throws Exception {
		Setting a = open("B20101", "201201");
		AlertDialog d = tap(a, R.string.whitelist);
		// Clearing the second number still sends its slot: the parameter becomes the first number
		// followed by four empty slots, as asserted below.
		fields(d).get(1).setText("");
		send(d, R.string.commandsendsuccess);
		assertEquals("WHITELIST1 13900000201,,,,", lastSent());
		d = tap(a, R.string.languageAndTimeZone);
		// Spinner position 1 and the field value 8 are joined with a comma into the LZ parameter.
		views(d, Spinner.class).get(0).setSelection(1);
		fields(d).get(0).setText("8");
		send(d, R.string.commandsendsuccess);
		assertEquals("LZ 1,8", lastSent());
		d = tap(a, R.string.work_pattern);
		views(d, Spinner.class).get(0).setSelection(2);
		send(d, R.string.commandsendsuccess);
		assertEquals("UPLOAD 3600", lastSent());
		// Reopening the work pattern dialog after success keeps position 2, so the reloaded
		// settings hold the sent interval.
		assertEquals(2, views(tap(a, R.string.work_pattern), Spinner.class).get(0).getSelectedItemPosition());
		d = tap(open("B20202", "202202"), R.string.center_number);
		fields(d).get(0).setText("13955556666");
		// A centre number answers with commandsave, not commandsendsuccess, so send does not wait
		// for a reload here.
		send(d, R.string.commandsave);
		assertEquals("CENTER 13955556666", lastSent());
		d = tap(open("A10202", "102102"), R.string.work_model_custom);
		// The custom work mode field is prefilled from the device's stored settings.
		assertEquals("600", fields(d).get(0).getText().toString());
		fields(d).get(0).setText("120");
		send(d, R.string.commandsendsuccess);
		assertEquals("WKMD1 120", lastSent());
		// a model 160 device's stored commands go past its own three entries
		s.data.getJSONArray("devices").getJSONObject(3).put("model", 160);
		send(tap(open("B20101", "201201"), R.string.oiloff), R.string.commandsendsuccess);
		// lastSent always adds the space, so an empty paramter shows as a trailing blank.
		assertEquals("DY ", lastSent());
	}

	@Test
	public void theReplyCodesGiveTheirMessages() throws Exception {
		Setting a = open("A10101", "101101");
		AlertDialog d = tap(a, R.string.centernumber);
		// An empty centre number is answered with command_send_failed, before any device state
		// matters.
		fields(d).get(0).setText("");
		send(d, R.string.command_send_failed);
		send(tap(a, R.string.devicerestart), R.string.commandsending);
		// Device 0 is the one logged in as A10101; keeping the reference lets the next steps flip
		// it back online.
		JSONObject device = s.data.getJSONArray("devices").getJSONObject(0).put("online", false);
		d = tap(a, R.string.centernumber);
		fields(d).get(0).setText("13922223333");
		// While offline the centre number is still saved, but devicerestart, which needs the
		// device, gives device_offline.
		send(d, R.string.commandsave);
		send(tap(a, R.string.devicerestart), R.string.device_offline);
		// Model 69 does not accept devicerestart, so the reply is command_invalid.
		device.put("online", true).put("model", 69);
		send(tap(a, R.string.devicerestart), R.string.command_invalid);
		// Removing the device from the server data makes the same command answer device_notexist.
		s.data.getJSONArray("devices").remove(0);
		send(tap(a, R.string.devicerestart), R.string.device_notexist);
	}

	@Test
	public void badInputIsRefused() throws Exception {
		AlertDialog d = tap(open("A10303", "103103"), R.string.upload_interval);
		// The three values 5, 60 and 30 together are refused with parameter_error.
		fields(d).get(0).setText("5");
		fields(d).get(1).setText("60");
		fields(d).get(2).setText("30");
		send(d, R.string.parameter_error);
		d = tap(open("B20101", "201201"), R.string.languageAndTimeZone);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the empty dialog shows another dialog, still showing, instead of a toast.
		assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		s.data.getJSONArray("devices").getJSONObject(3).put("model", 162);
		d = tap(open("B20101", "201201"), R.string.regular_boot_mode);
		// Idling after the selection lets the dialog react to the spinner before the field is
		// filled.
		views(d, Spinner.class).get(0).setSelection(1);
		idle();
		fields(d).get(0).setText("8");
		send(d, R.string.regular_boot_mode_error);
		// None of the refused inputs in this test produced a command record.
		assertEquals(0, s.data.getJSONArray("commandRecords").length());
	}

	@Test
	public void offlineActivationSendsTheSms() {
		AlertDialog d = tap(open("A10202", "102102"), R.string.offline_activation);
		fields(d).get(0).setText("13800000102");
		send(d, R.string.commandsendsuccess);
		// The SMS goes to the number typed in the dialog and carries the text LMT,0#.
		assertEquals("13800000102", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("LMT,0#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void theRecordsShowWhatWasSent() {
		Setting a = open("A10101", "101101");
		send(tap(a, R.string.devicerestart), R.string.commandsending);
		a.findViewById(R.id.button_list).performClick();
		// SettingRecord is built from the Intent that the record button started.
		SettingRecord r = Robolectric.buildActivity(SettingRecord.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) r.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("CQ ", text(row, R.id.textView_command));
		// The sent time is shown as yyyy-MM-dd HH:mm:ss somewhere in the text.
		assertTrue(text(row, R.id.textView_sent).matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
		assertTrue(text(row, R.id.textView_answer).contains("CQ OK"));
	}

	@Test
	public void aRecordingIsAskedForListedAndPlayed() throws Exception {
		Setting a = open("A10202", "102102");
		// This long_audio tap starts the Audio screen instead of showing a dialog.
		tap(a, R.string.long_audio);
		Audio au = Robolectric.buildActivity(Audio.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) au.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		au.findViewById(R.id.button_record).performClick();
		// The record button adds a second recording to the one listed at first.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Every data source reports a 10 s length, so the player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		list.performItemClick(null, 0, 0);
		waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
		// Item 0 plays /recordings/2.wav, resolved against service_url, so the new recording is
		// listed first.
		String url = new URL(new URL(str(R.string.service_url)), "/recordings/2.wav").toString();
		assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
	}

	/** Logs in by plate and opens Setting for that device, its settings loaded. */
	private static Setting open(String plate, String pass) {
		// Mode 1 logs in by plate; the Intent login returns is not used, and Setting is built with
		// none.
		TestSupport.login(1, plate, pass);
		Setting a = Robolectric.buildActivity(Setting.class).setup().get();
		waitFor(SettingTest::loaded);
		return a;
	}

	private static boolean loaded() {
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog, or a latest dialog that is hidden, counts as loaded, so a screen that never
		// shows a dialog passes at once.
		return d == null || !d.isShowing();
	}

	/** Confirms the dialog and waits for the toast res (and for a success, the settings). */
	private static void send(AlertDialog d, int res) {
		// The count is taken before the click, so a new toast is detected even when its text
		// equals the last one.
		int n = ShadowToast.shownToastCount();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals(str(res), ShadowToast.getTextOfLatestToast());
		// Only a success reloads the settings behind a dialog, so only then is there more to wait
		// for.
		if (res == R.string.commandsendsuccess) {
			waitFor(SettingTest::loaded);
		}
	}

	/** Taps the item labelled res; returns the dialog shown last. */
	private static AlertDialog tap(Setting a, int res) {
		// indexOf returns the first matching label, or -1 when the label is absent.
		int position = labels(a).indexOf(str(res));
		((ListView) a.findViewById(R.id.listView)).performItemClick(null, position, position);
		// Idling lets the click's dialog be created before the latest one is read.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> labels(Setting a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter, so the labels can be read without the list being
			// laid out.
			labels.add(text(list.getAdapter().getView(i, null, list), R.id.textView_name));
		}
		return labels;
	}

	private String lastSent() throws Exception {
		JSONArray records = s.data.getJSONArray("commandRecords");
		// With no records the index is -1 and getJSONObject throws, which fails the test.
		JSONObject r = records.getJSONObject(records.length() - 1);
		return r.getString("commandType") + " " + r.getString("paramter");
	}

	private static List<EditText> fields(AlertDialog d) {
		return views(d, EditText.class);
	}

	private static <T> List<T> views(AlertDialog d, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Breadth-first from the dialog's view: top-level views come before nested ones, which
		// sets the order fields(d).get(i) relies on.
		List<View> todo = new ArrayList<View>(Arrays.asList(shadowOf(d).getView()));
		while (!todo.isEmpty()) {
			View v = todo.remove(0);
			if (type.isInstance(v)) {
				found.add(type.cast(v));
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				todo.add(((ViewGroup) v).getChildAt(i));
			}
		}
		return found;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> strs(int... res) {
		List<String> out = new ArrayList<String>();
		for (int r : res) {
			out.add(str(r));
		}
		return out;
	}

	private static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
