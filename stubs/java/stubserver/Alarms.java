package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's methods of this area (see Server): the alarms of alarms.json. */
public class Alarms {
	/**
	 * The alarms after LastID, oldest first, of the devices of user ID (LoginType 0) or of
	 * device ID (LoginType 1): {"state":0,"arr":[{id, deviceID, deviceName, alarm, time}]}.
	 */
	public static String GetAlarms(Server s, Map<String, String> p) throws JSONException {
		int id = Integer.parseInt(p.get("ID"));
		boolean user = "0".equals(p.get("LoginType"));
		int lastId = Integer.parseInt(p.get("LastID"));
		JSONArray devices = s.data.getJSONArray("devices");
		JSONArray alarms = s.data.getJSONArray("alarms");
		JSONArray arr = new JSONArray();
		for (int i = 0; i < alarms.length(); i++) {
			JSONObject alarm = alarms.getJSONObject(i);
			for (int j = 0; j < devices.length(); j++) {
				JSONObject device = devices.getJSONObject(j);
				if (alarm.getInt("id") > lastId && device.getInt("id") == alarm.getInt("device")
						&& (user ? device.getInt("user") : device.getInt("id")) == id) {
					arr.put(new JSONObject().put("id", alarm.getInt("id"))
							.put("deviceID", device.getInt("id"))
							.put("deviceName", device.getString("name"))
							.put("alarm", alarm.getString("alarm"))
							.put("time", alarm.getString("time")));
				}
			}
		}
		return new JSONObject().put("state", 0).put("arr", arr).toString();
	}
}
