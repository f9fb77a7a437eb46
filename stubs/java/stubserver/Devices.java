/*
 * Stand-in for the platform service's device and user methods (GetUserList, GetDeviceDetail,
 * UpdateDevice, UpdateDevice2, UpdateUserPass, UpdateDevicePass): answers from the users and
 * devices of stubs/data/server.json and from what was sent. Not the real platform.
 */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's methods of this area (see Server); they change s.data in memory. */
public class Devices {

	/** The account UserID and its sub-accounts (users whose "parent" leads to it), the account first. */
	public static String GetUserList(Server s, Map<String, String> p) throws JSONException {
		JSONArray users = s.data.getJSONArray("users");
		JSONObject user = Server.find(users, "id", p.get("UserID"));
		if (user == null) {
			return new JSONObject().put("state", 2002).toString();
		}
		JSONArray arr = new JSONArray();
		arr.put(new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name")));
		// Each user taken adds its own children in turn, so sub-accounts of sub-accounts come too.
		for (int i = 0; i < arr.length(); i++) {
			int parent = arr.getJSONObject(i).getInt("id");
			for (int j = 0; j < users.length(); j++) {
				JSONObject u = users.getJSONObject(j);
				if (u.optInt("parent") == parent) {
					arr.put(new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name")));
				}
			}
		}
		return new JSONObject().put("state", 0).put("arr", arr).toString();
	}

	/** The details DeviceInfo and Pay show, state 0; 2002 for a device that is not there. */
	public static String GetDeviceDetail(Server s, Map<String, String> p) throws JSONException {
		JSONObject d = s.device(p.get("DeviceID"));
		if (d == null) {
			return new JSONObject().put("state", 2002).toString();
		}
		JSONObject reply = new JSONObject().put("state", 0);
		for (String key : new String[] { "name", "sn", "hireExpireTime", "carNum", "type", "phone",
				"userName", "cellPhone", "desc" }) {
			reply.put(key, d.optString(key));
		}
		return reply.toString();
	}

	/** Saves the fields DeviceInfo sends: 2005 when saved, 2003 when another device has CarNum. */
	public static String UpdateDevice(Server s, Map<String, String> p) throws JSONException {
		return save(s, p, false);
	}

	/** UpdateDevice that keeps the description (Desc) as well. */
	public static String UpdateDevice2(Server s, Map<String, String> p) throws JSONException {
		return save(s, p, true);
	}

	private static String save(Server s, Map<String, String> p, boolean desc) throws JSONException {
		JSONArray devices = s.data.getJSONArray("devices");
		JSONObject d = s.device(p.get("DeviceID"));
		if (d == null) {
			return new JSONObject().put("state", 2002).toString();
		}
		String carNum = p.getOrDefault("CarNum", "");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject other = devices.getJSONObject(i);
			if (other != d && carNum.length() > 0 && carNum.equals(other.optString("carNum"))) {
				return new JSONObject().put("state", 2003).toString();
			}
		}
		d.put("name", p.getOrDefault("DeviceName", ""));
		d.put("carNum", carNum);
		d.put("phone", p.getOrDefault("PhoneNumbe", ""));
		d.put("userName", p.getOrDefault("CarUserName", ""));
		d.put("cellPhone", p.getOrDefault("CellPhone", ""));
		if (desc) {
			d.put("desc", p.getOrDefault("Desc", ""));
		}
		return new JSONObject().put("state", 2005).toString();
	}

	/** 1 when OldPass is the user's password, which then becomes NewPass; 0 otherwise. */
	public static String UpdateUserPass(Server s, Map<String, String> p) throws JSONException {
		return changePass(Server.find(s.data.getJSONArray("users"), "id", p.get("UserID")), p);
	}

	/** 1 when OldPass is the device's password, which then becomes NewPass; 0 otherwise. */
	public static String UpdateDevicePass(Server s, Map<String, String> p) throws JSONException {
		return changePass(s.device(p.get("DeviceID")), p);
	}

	private static String changePass(JSONObject o, Map<String, String> p) throws JSONException {
		if (o == null || !o.optString("pass").equals(p.get("OldPass"))) {
			return "0";
		}
		o.put("pass", p.get("NewPass"));
		return "1";
	}

	/** The entry of arr whose "id" is the number id, or null. */
}
