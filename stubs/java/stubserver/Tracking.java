/*
 * Stand-in for the platform service's tracking methods: a device's latest position, its track,
 * the address of a point, saving and listing geofences, over s.data's "points" (each device's
 * stored positions by id, oldest first: pt "yyyy-MM-dd HH:mm:ss", lat, lng, c course, s speed
 * km/h, g source), "places" and "geofences" (stubs/data/points.json). A device is parked while its
 * points have speed 0; a parking stretch lasts from its first point until the next moving one
 * (or its last point when none follows). Times are kept as the user's local time.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's methods of this area (see Server). */
public class Tracking {
	private static final String[] COMPASS = { "north", "northeast", "east", "southeast", "south",
			"southwest", "west", "northwest" };

	/**
	 * The latest stored point of DeviceID: state 0 with positionTime, lat, lng, course, speed,
	 * isStop, stm (minutes parked so far), isGPS and status (1 moving, 2 stationary, 3 offline,
	 * 4 service expired); state 2002 when the device has no points.
	 */
	public static String GetTracking(Server s, Map<String, String> p) throws Exception {
		JSONArray pts = points(s, p.get("DeviceID"));
		JSONObject device = s.device(p.get("DeviceID"));
		if (pts.length() == 0 || device == null) {
			return new JSONObject().put("state", 2002).toString();
		}
		int last = pts.length() - 1;
		JSONObject pt = pts.getJSONObject(last);
		int status = Accounts.status(s, device);
		if (status == 2 && pt.getDouble("s") > 0) {
			status = 1;
		}
		boolean stop = pt.getDouble("s") == 0;
		return new JSONObject().put("state", 0).put("positionTime", pt.getString("pt"))
				.put("lat", pt.get("lat")).put("lng", pt.get("lng")).put("course", pt.get("c"))
				.put("speed", pt.get("s")).put("isStop", stop ? 1 : 0)
				.put("stm", String.valueOf(stop ? stopMinutes(pts, last, false) : 0))
				.put("isGPS", pt.getInt("g")).put("status", String.valueOf(status)).toString();
	}

	/**
	 * The track of DeviceID from Start to End ("yyyy-MM-dd HH:mm:ss"): state 0 and devices, each
	 * parking stretch made one point with stop 1 and stm its minutes; state 2002 when none.
	 */
	public static String GetDevicesHistory(Server s, Map<String, String> p) throws Exception {
		JSONArray track = history(s, p.get("DeviceID"), p.get("Start"), p.get("End"));
		if (track.length() == 0) {
			return new JSONObject().put("state", 2002).toString();
		}
		return new JSONObject().put("state", 0).put("devices", track).toString();
	}

	/** The points of device from start to end as GetDevicesHistory gives them (pt, lng, lat, c, s, stop, g, stm). */
	static JSONArray history(Server s, String device, String start, String end) throws Exception {
		JSONArray pts = points(s, device);
		JSONArray track = new JSONArray();
		for (int i = 0; i < pts.length(); i++) {
			JSONObject pt = pts.getJSONObject(i);
			boolean stop = pt.getDouble("s") == 0;
			if (pt.getString("pt").compareTo(start) < 0 || pt.getString("pt").compareTo(end) > 0
					|| (stop && i > 0 && pts.getJSONObject(i - 1).getDouble("s") == 0
							&& track.length() > 0)) {
				continue;
			}
			track.put(new JSONObject().put("pt", pt.getString("pt")).put("lng", pt.get("lng"))
					.put("lat", pt.get("lat")).put("c", pt.get("c")).put("s", pt.get("s"))
					.put("stop", stop ? 1 : 0).put("g", pt.getInt("g"))
					.put("stm", String.valueOf(stop ? stopMinutes(pts, i, true) : 0)));
		}
		return track;
	}

	/**
	 * Minutes of the parking stretch holding point i: from its first point to the next moving
	 * point (whole, for history) or to point i (so far, for the latest position).
	 */
	private static long stopMinutes(JSONArray pts, int i, boolean whole) throws Exception {
		int first = i, end = i;
		while (first > 0 && pts.getJSONObject(first - 1).getDouble("s") == 0) {
			first--;
		}
		while (whole && end < pts.length() - 1 && pts.getJSONObject(end).getDouble("s") == 0) {
			end++;
		}
		return (time(pts.getJSONObject(end)) - time(pts.getJSONObject(first))) / 60000;
	}

	private static long time(JSONObject pt) throws JSONException, ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(pt.getString("pt"))
				.getTime();
	}

	/** The address of Lat, Lng: the nearest named place, with how far and which way from it when over 50 m. */
	public static String GetAddressByLatlng(Server s, Map<String, String> p) throws JSONException {
		double lat = Double.parseDouble(p.get("Lat")), lng = Double.parseDouble(p.get("Lng"));
		JSONArray places = s.data.getJSONArray("places");
		JSONObject near = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = distance(place.getDouble("lat"), place.getDouble("lng"), lat, lng);
			if (d < best) {
				best = d;
				near = place;
			}
		}
		if (near == null) {
			return "";
		}
		if (best <= 50) {
			return near.getString("name");
		}
		double north = lat - near.getDouble("lat");
		double east = (lng - near.getDouble("lng")) * Math.cos(Math.toRadians(lat));
		int way = (int) Math.round((Math.toDegrees(Math.atan2(east, north)) + 360) / 45) % 8;
		return Math.round(best) + " m " + COMPASS[way] + " of " + near.getString("name");
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double s1 = Math.sin(Math.toRadians(lat2 - lat1) / 2);
		double s2 = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(s1 * s1 + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * s2 * s2));
	}

	/**
	 * Saves a round geofence (GeofenceName, Lat, Lng, Radius in metres, Remark) of DeviceID:
	 * GeofenceID 0 adds one, another id changes that one. The reply is the geofence's id, or 0
	 * when the device or the geofence to change is not there.
	 */
	public static String SaveGeofence(Server s, Map<String, String> p) throws JSONException {
		if (s.device(p.get("DeviceID")) == null) {
			return "0";
		}
		JSONArray fences = s.data.getJSONArray("geofences");
		int id = Integer.parseInt(p.get("GeofenceID"));
		JSONObject fence = null;
		int next = 1;
		for (int i = 0; i < fences.length(); i++) {
			JSONObject f = fences.getJSONObject(i);
			next = Math.max(next, f.getInt("id") + 1);
			if (f.getInt("id") == id) {
				fence = f;
			}
		}
		if (id != 0 && fence == null) {
			return "0";
		}
		if (fence == null) {
			fence = new JSONObject().put("id", next);
			fences.put(fence);
		}
		fence.put("user", Integer.parseInt(p.get("UserID")))
				.put("device", Integer.parseInt(p.get("DeviceID")))
				.put("name", p.get("GeofenceName")).put("remark", p.get("Remark"))
				.put("lat", Double.parseDouble(p.get("Lat")))
				.put("lng", Double.parseDouble(p.get("Lng")))
				.put("radius", Double.parseDouble(p.get("Radius")));
		return String.valueOf(fence.getInt("id"));
	}

	/**
	 * The geofences SaveGeofence stored for DeviceID: state 0 and arr, each {id, name, lat, lng,
	 * radius} with lat, lng and radius (metres) as text; state 2002 when there are none.
	 */
	public static String GetGeofence(Server s, Map<String, String> p) throws JSONException {
		JSONArray fences = s.data.getJSONArray("geofences");
		JSONArray arr = new JSONArray();
		for (int i = 0; i < fences.length(); i++) {
			JSONObject f = fences.getJSONObject(i);
			if (String.valueOf(f.getInt("device")).equals(p.get("DeviceID"))) {
				arr.put(new JSONObject().put("id", f.getInt("id")).put("name", f.getString("name"))
						.put("lat", f.getString("lat")).put("lng", f.getString("lng"))
						.put("radius", f.getString("radius")));
			}
		}
		if (arr.length() == 0) {
			return new JSONObject().put("state", 2002).toString();
		}
		return new JSONObject().put("state", 0).put("arr", arr).toString();
	}

	private static JSONArray points(Server s, String device) throws JSONException {
		JSONArray pts = s.data.getJSONObject("points").optJSONArray(String.valueOf(device));
		return pts == null ? new JSONArray() : pts;
	}

}
