/*
 * Stand-in for the platform service's account methods (Login, GetDeviceList): answers from the
 * users and devices of stubs/data/server.json and from what was sent. Not the real platform.
 */
package stubserver;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's methods of this area (see Server). */
public class Accounts {
	/** The user's settings that Login stores, passed on as the data holds them. */
	private static final String[] USER_KEYS = { "warnStr", "timeZone", "new201710",
			"new201803", "key2018", "isPay", "fkurl", "warnMsg" };

	/**
	 * LoginType 0: a user by Name; 1: a device by its plate (carNum). state 0 with userInfo or
	 * deviceInfo; state 1 when no such account or the password is wrong.
	 */
	public static String Login(Server s, Map<String, String> p) throws JSONException {
		String name = p.get("Name");
		String pass = p.get("Pass");
		JSONObject reply = new JSONObject();
		if ("1".equals(p.get("LoginType"))) {
			JSONObject device = Server.find(s.data.getJSONArray("devices"), "carNum", name);
			if (device == null || !device.getString("pass").equals(pass)) {
				return reply.put("state", 1).toString();
			}
			JSONObject user = Server.find(s.data.getJSONArray("users"), "id", device.get("user"));
			JSONObject info = settings(user);
			info.put("deviceID", device.getInt("id"));
			info.put("deviceName", device.getString("name"));
			info.put("sendCommand", device.getString("sendCommand"));
			info.put("isXm", device.getInt("isXm"));
			info.put("model", device.getInt("model"));
			return reply.put("state", 0).put("deviceInfo", info).toString();
		}
		JSONObject user = Server.find(s.data.getJSONArray("users"), "name", name);
		if (user == null || !user.getString("pass").equals(pass)) {
			return reply.put("state", 1).toString();
		}
		JSONObject info = settings(user);
		info.put("userID", user.getInt("id"));
		return reply.put("state", 0).put("userInfo", info).toString();
	}

	/**
	 * The devices of user ID, page PageNo of PageCount rows: id, name, status ("1" moving,
	 * "2" stopped, "3" offline, "4" service expired), sendCommand, isXm, model, sn. state 2002
	 * when the page holds none.
	 */
	public static String GetDeviceList(Server s, Map<String, String> p) throws JSONException {
		int userId = Integer.parseInt(p.get("ID"));
		int pageNo = Integer.parseInt(p.get("PageNo"));
		int pageCount = Integer.parseInt(p.get("PageCount"));
		JSONArray devices = s.data.getJSONArray("devices");
		JSONArray arr = new JSONArray();
		int n = 0;
		for (int i = 0; i < devices.length(); i++) {
			JSONObject d = devices.getJSONObject(i);
			if (d.getInt("user") != userId || n++ < (pageNo - 1) * pageCount
					|| arr.length() >= pageCount) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("id", d.getInt("id"));
			item.put("name", d.getString("name"));
			int status = status(s, d);
			JSONArray pts = s.data.getJSONObject("points").optJSONArray(d.getString("id"));
			// An offline device's status tells how long it has been silent: "3-26h".
			item.put("status", status == 3 && pts != null && pts.length() > 0 ? "3-"
					+ Duration.between(LocalDateTime.parse(pts.getJSONObject(pts.length() - 1)
							.getString("pt").replace(' ', 'T')), LocalDateTime.now()).toHours() + "h"
					: String.valueOf(status));
			item.put("sendCommand", d.getString("sendCommand"));
			item.put("isXm", d.getInt("isXm"));
			item.put("model", d.getInt("model"));
			item.put("sn", d.getString("sn"));
			arr.put(item);
		}
		JSONObject reply = new JSONObject();
		if (arr.length() == 0) {
			return reply.put("state", 2002).toString();
		}
		return reply.put("state", 0).put("arr", arr).toString();
	}

	/** 4 past its service time, 3 offline, 1 when its last stored point moves, else 2. */
	static int status(Server s, JSONObject d) throws JSONException {
		if (LocalDate.parse(d.getString("hireExpireTime")).isBefore(LocalDate.now())) {
			return 4;
		}
		if (!d.getBoolean("online")) {
			return 3;
		}
		JSONObject points = s.data.optJSONObject("points");
		JSONArray pts = points == null ? null : points.optJSONArray(d.getString("id"));
		if (pts != null && pts.length() > 0
				&& pts.getJSONObject(pts.length() - 1).getDouble("s") > 0) {
			return 1;
		}
		return 2;
	}

	private static JSONObject settings(JSONObject user) throws JSONException {
		JSONObject info = new JSONObject();
		for (String key : USER_KEYS) {
			if (user.has(key)) {
				info.put(key, user.get(key));
			}
		}
		return info;
	}

}
