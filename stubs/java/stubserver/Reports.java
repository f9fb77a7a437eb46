/*
 * Stand-in for the platform service's report methods: mileage per day and parking stretches
 * worked out from the stored points of the range (s.data "points", see Tracking for their
 * form and its parking rule). Times are the user's local time, as the points keep them.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server's methods of this area (see Server). */
public class Reports {

	/**
	 * Mileage of DeviceID from StartDates to EndDates ("yyyy-MM-dd HH:mm:ss"): state 0 and
	 * reports, one row a day that has points: date and mileage (km, the distance between its
	 * points in turn).
	 */
	public static String GetReport(Server s, Map<String, String> p) throws Exception {
		JSONArray pts = range(s, p);
		JSONArray reports = new JSONArray();
		JSONObject row = null;
		double metres = 0;
		for (int i = 0; i < pts.length(); i++) {
			JSONObject pt = pts.getJSONObject(i);
			String date = pt.getString("pt").substring(0, 10);
			if (row == null || !row.getString("date").equals(date)) {
				row = new JSONObject().put("date", date);
				reports.put(row);
				metres = 0;
			} else {
				JSONObject before = pts.getJSONObject(i - 1);
				metres += Tracking.distance(before.getDouble("lat"), before.getDouble("lng"),
						pt.getDouble("lat"), pt.getDouble("lng"));
			}
			row.put("mileage", Math.round(metres / 10) / 100.0);
		}
		return new JSONObject().put("state", 0).put("reports", reports).toString();
	}

	/**
	 * Parking of DeviceID from StartDates to EndDates: state 0 and reports, one row a parking
	 * stretch in the range: start, end (the next moving point, or the range's last point) and
	 * length in minutes.
	 */
	public static String GetStopReport(Server s, Map<String, String> p) throws Exception {
		JSONArray pts = range(s, p);
		JSONArray reports = new JSONArray();
		JSONObject stop = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (int i = 0; i < pts.length(); i++) {
			JSONObject pt = pts.getJSONObject(i);
			if (stop == null && pt.getDouble("s") == 0) {
				stop = new JSONObject().put("start", pt.getString("pt"));
				reports.put(stop);
			}
			if (stop != null) {
				stop.put("end", pt.getString("pt"));
				stop.put("length", (format.parse(stop.getString("end")).getTime()
						- format.parse(stop.getString("start")).getTime()) / 60000);
				if (pt.getDouble("s") > 0) {
					stop = null;
				}
			}
		}
		return new JSONObject().put("state", 0).put("reports", reports).toString();
	}

	/** The stored points of DeviceID from StartDates to EndDates, oldest first. */
	private static JSONArray range(Server s, Map<String, String> p) throws Exception {
		JSONArray pts = s.data.getJSONObject("points").optJSONArray(p.get("DeviceID"));
		JSONArray range = new JSONArray();
		for (int i = 0; pts != null && i < pts.length(); i++) {
			String time = pts.getJSONObject(i).getString("pt");
			if (time.compareTo(p.get("StartDates")) >= 0 && time.compareTo(p.get("EndDates")) <= 0) {
				range.put(pts.getJSONObject(i));
			}
		}
		return range;
	}
}
