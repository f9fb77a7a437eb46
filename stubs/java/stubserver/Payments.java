/*
 * Stand-in for the platform's pay service: WxPay2 and AliPay2 make an order for the device and
 * the amount sent and keep it in s.data "orders". It holds no merchant key and takes no money:
 * orders are never paid. Not the real service.
 */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in server's methods of this area (see Server). */
public class Payments {

	/** Amount in TotalFee (fen); replies with the fields of a WeChat payment request. */
	public static String WxPay2(Server s, Map<String, String> p) throws JSONException {
		JSONObject order = order(s, p, "WxPay2", Integer.parseInt(p.get("TotalFee")) / 100.0);
		if (order == null) {
			return refused();
		}
		JSONObject reply = new JSONObject();
		reply.put("Code", 0);
		reply.put("partnerid", "stand-in");
		reply.put("prepay_id", "wx" + order.getInt("id"));
		reply.put("nonce_str", Long.toHexString(System.nanoTime()));
		reply.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		reply.put("package", "Sign=WXPay");
		reply.put("sign", ""); // no key to sign with
		return reply.toString();
	}

	/** Amount in WIDtotal_fee (yuan); replies with the order string Alipay is handed. */
	public static String AliPay2(Server s, Map<String, String> p) throws JSONException {
		JSONObject order = order(s, p, "AliPay2", Double.parseDouble(p.get("WIDtotal_fee")));
		if (order == null) {
			return refused();
		}
		JSONObject reply = new JSONObject();
		reply.put("Code", 0);
		reply.put("result", "out_trade_no=\"ali" + order.getInt("id") + "\"&subject=\""
				+ p.get("WIDsubject") + "\"&total_fee=\"" + order.getDouble("fee") + "\"");
		return reply.toString();
	}

	/** Adds an unpaid order for DeviceId, or gives null when no such device is stored. */
	private static JSONObject order(Server s, Map<String, String> p, String type, double fee)
			throws JSONException {
		JSONObject device = s.device(p.get("DeviceId"));
		if (device == null) {
			return null;
		}
		if (!s.data.has("orders")) {
			s.data.put("orders", new JSONArray());
		}
		JSONArray orders = s.data.getJSONArray("orders");
		JSONObject order = new JSONObject();
		order.put("id", orders.length() + 1);
		order.put("device", device.getInt("id"));
		order.put("type", type);
		order.put("fee", fee);
		orders.put(order);
		return order;
	}

	private static String refused() throws JSONException {
		return new JSONObject().put("Code", 1).put("Message", "No such device").toString();
	}
}
