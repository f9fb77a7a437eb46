/*
 * Stand-in for the platform's command service and for the trackers that take the commands: the
 * methods of this area (see Server) over s.data's "commandRecords", "deviceSettings",
 * "modelCommands" and "recordings" (stubs/data/commands.json) and "devices" (server.json).
 * A command waits until the stand-in device takes it: an online device takes its waiting
 * commands whenever the service is asked about it (GetResponse, GetDeviceSetInfo,
 * GetCommandList, GetRecordings). Taking one sets the setting that modelCommands names for it
 * (a list of names takes the parameter's comma-separated parts), and RECORD makes a recording.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commands {
	/** The length of the recording the stand-in device makes when asked (RECORD), in seconds. */
	static final int RECORD_SECONDS = 10;

	/**
	 * Records the command and returns its id; -1 no such device, -2 device offline (for a command
	 * that changes no setting), -3 a setting without a value, -4 a command the device's model
	 * does not take, -5 saved for an offline device, which takes it when it is next online.
	 */
	public static String SendCommandByAPP(Server s, Map<String, String> p) throws JSONException {
		JSONObject d = s.device(p.get("DeviceID"));
		if (d == null) {
			return "-1";
		}
		String type = p.getOrDefault("CommandType", "");
		String param = p.getOrDefault("Paramter", "");
		String key = setting(s, d, type);
		boolean online = d.optBoolean("online");
		if (!online && (key == null || key.length() == 0)) {
			return "-2";
		}
		if (key == null) {
			return "-4";
		}
		if (key.length() > 0 && param.length() == 0) {
			return "-3";
		}
		JSONArray records = s.data.getJSONArray("commandRecords");
		int id = records.length() + 1;
		records.put(new JSONObject().put("id", id).put("device", d.getInt("id"))
				.put("commandType", type).put("paramter", param).put("sendTime", now())
				.put("isResponse", 0));
		return online ? String.valueOf(id) : "-5";
	}

	/** isResponse 1 once the device has taken command CommandID; 2002 for no such command. */
	public static String GetResponse(Server s, Map<String, String> p) throws JSONException {
		JSONArray records = s.data.getJSONArray("commandRecords");
		int id = Integer.parseInt(p.get("CommandID"));
		if (id < 1 || id > records.length()) {
			return new JSONObject().put("state", 2002).toString();
		}
		JSONObject r = records.getJSONObject(id - 1);
		asked(s, r.getString("device"));
		return new JSONObject().put("state", 0).put("isResponse", r.getInt("isResponse")).toString();
	}

	/** The device's settings, state 0; 2002 for no such device. */
	public static String GetDeviceSetInfo(Server s, Map<String, String> p) throws JSONException {
		JSONObject d = asked(s, p.get("DeviceID"));
		if (d == null) {
			return new JSONObject().put("state", 2002).toString();
		}
		JSONObject reply = new JSONObject(settings(s, d).toString());
		return reply.put("state", 0).toString();
	}

	/** The commands sent to the device, newest first, with their answers; 2002 for none. */
	public static String GetCommandList(Server s, Map<String, String> p) throws JSONException {
		JSONObject d = asked(s, p.get("DeviceID"));
		JSONArray records = s.data.getJSONArray("commandRecords");
		JSONArray arr = new JSONArray();
		for (int i = records.length() - 1; d != null && i >= 0; i--) {
			if (records.getJSONObject(i).getInt("device") == d.getInt("id")) {
				arr.put(records.getJSONObject(i));
			}
		}
		return list(arr);
	}

	/** The device's recordings, newest first, each with the path it is served at; 2002 for none. */
	public static String GetRecordings(Server s, Map<String, String> p) throws JSONException {
		JSONObject d = asked(s, p.get("DeviceID"));
		JSONArray recordings = s.data.getJSONArray("recordings");
		JSONArray arr = new JSONArray();
		for (int i = recordings.length() - 1; d != null && i >= 0; i--) {
			JSONObject r = recordings.getJSONObject(i);
			if (r.getInt("device") == d.getInt("id")) {
				arr.put(new JSONObject(r.toString()).put("url", "/recordings/" + r.getInt("id") + ".wav"));
			}
		}
		return list(arr);
	}

	/**
	 * Serves GET /recordings/{id}.wav: the recording as a WAV file (8 kHz, 8 bit, mono, a tone
	 * as long as the recording); 404 for none. Server sends this path here.
	 */
	public static void recording(Server s, HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
		int seconds = 0;
		synchronized (s) {
			JSONArray recordings = s.data.optJSONArray("recordings");
			for (int i = 0; recordings != null && i < recordings.length(); i++) {
				JSONObject r = recordings.optJSONObject(i);
				if (name.equals(r.optInt("id") + ".wav")) {
					seconds = r.optInt("seconds");
				}
			}
		}
		if (seconds == 0) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int samples = 8000 * seconds;
		ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
		for (int i = 0; i < samples; i++) {
			wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		ex.getResponseHeaders().set("Content-Type", "audio/wav");
		ex.sendResponseHeaders(200, wav.capacity());
		try (OutputStream out = ex.getResponseBody()) {
			out.write(wav.array());
		}
	}

	/** An online device takes its waiting commands, in the order they were sent. */
	private static void take(Server s, JSONObject d) throws JSONException {
		if (d == null || !d.optBoolean("online")) {
			return;
		}
		JSONArray records = s.data.getJSONArray("commandRecords");
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (r.getInt("device") != d.getInt("id") || r.getInt("isResponse") == 1) {
				continue;
			}
			String type = r.getString("commandType");
			String param = r.getString("paramter");
			String key = setting(s, d, type);
			if (key != null && key.length() > 0) {
				String[] keys = key.split(",");
				String[] values = param.split(",", -1);
				for (int k = 0; k < keys.length; k++) {
					settings(s, d).put(keys[k], keys.length == 1 ? param : k < values.length ? values[k] : "");
				}
			}
			if (type.equals("RECORD")) {
				JSONArray recordings = s.data.getJSONArray("recordings");
				recordings.put(new JSONObject().put("id", recordings.length() + 1)
						.put("device", d.getInt("id")).put("time", now()).put("seconds", RECORD_SECONDS));
			}
			r.put("isResponse", 1).put("responseTime", now())
					.put("response", type + (param.length() > 0 ? "," + param : "") + " OK");
		}
	}

	/**
	 * The setting a command of this type changes on the device ("" none), or null when the
	 * device's model does not take it.
	 */
	private static String setting(Server s, JSONObject d, String type) throws JSONException {
		JSONObject models = s.data.getJSONObject("modelCommands");
		JSONObject own = models.optJSONObject(String.valueOf(d.optInt("model")));
		if (own != null && own.has(type)) {
			return own.getString(type);
		}
		return models.getJSONObject("*").optString(type, null);
	}

	/** The device's settings (made empty when it has none yet). */
	private static JSONObject settings(Server s, JSONObject d) throws JSONException {
		JSONObject all = s.data.getJSONObject("deviceSettings");
		String id = String.valueOf(d.getInt("id"));
		if (!all.has(id)) {
			all.put(id, new JSONObject());
		}
		return all.getJSONObject(id);
	}

	private static String list(JSONArray arr) throws JSONException {
		if (arr.length() == 0) {
			return new JSONObject().put("state", 2002).toString();
		}
		return new JSONObject().put("state", 0).put("arr", arr).toString();
	}

	/** The device id (null for none), which takes its waiting commands when it is online. */
	private static JSONObject asked(Server s, String id) throws JSONException {
		JSONObject d = s.device(id);
		take(s, d);
		return d;
	}


	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
