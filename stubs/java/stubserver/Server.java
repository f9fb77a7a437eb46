/*
 * Stand-in for the tracking platform's web service and its pay service: a plain local server,
 * not the real platform. It listens on this machine only and answers each ASMX method
 * (POST {url}/{method}, form-encoded) from the data files in stubs/data and from what it was
 * sent, as <string>...</string> with the JSON text inside.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	/** The classes whose public static methods (Server, Map) answer the service's methods. */
	static final Class<?>[] AREAS = { Accounts.class, Devices.class, Tracking.class,
			Commands.class, Reports.class, Payments.class, Alarms.class };

	private static Server running;

	private final HttpServer http;
	private final File dataDir;
	/** The top-level keys of every stubs/data/*.json file, changed by the methods that save. */
	public JSONObject data;

	private Server(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.createContext("/recordings/", ex -> Commands.recording(this, ex));
		http.start();
	}

	/** Starts the server once for this process; later calls return the one running. */
	public static synchronized Server start(int port) throws IOException {
		if (running == null) {
			running = new Server(port, new File("stubs/data"));
		}
		return running;
	}

	/** Puts the data back as the files hold it. */
	public synchronized void reset() {
		data = new JSONObject();
		try {
			for (String name : dataDir.list()) {
				if (name.endsWith(".json")) {
					JSONObject part = new JSONObject(read(name));
					for (java.util.Iterator<String> keys = part.keys(); keys.hasNext();) {
						String key = keys.next();
						data.put(key, part.get(key));
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(dataDir, name).toPath()),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first item of list whose key reads as value, or null. */
	static JSONObject find(JSONArray list, String key, Object value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (String.valueOf(o.get(key)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** The stored device of that id, or null. */
	JSONObject device(Object id) throws JSONException {
		return find(data.getJSONArray("devices"), "id", id);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = form(ex.getRequestBody());
		int code = 200;
		String reply;
		try {
			reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
					+ escape(call(name, params)) + "</string>";
		} catch (NoSuchMethodException e) {
			code = 404;
			reply = "no method " + name;
		} catch (Exception e) {
			code = 500;
			reply = String.valueOf(e.getCause() != null ? e.getCause() : e);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	String call(String name, Map<String, String> params) throws Exception {
		for (Class<?> area : AREAS) {
			Method m;
			try {
				m = area.getMethod(name, Server.class, Map.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			synchronized (this) {
				try {
					return String.valueOf(m.invoke(null, this, params));
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		start(port);
		System.out.println("Server stand-in listening on http://localhost:" + port + "/");
	}
}
