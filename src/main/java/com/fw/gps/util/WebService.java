/*
 * Runs one web-service method per call. call shows an optional loading dialog, then a new thread
 * posts the properties and extracts the reply text. The main thread closes the dialog and either
 * toasts a failure or hands the text to each listener. The id and method given at construction are
 * passed back with every reply, so one listener can tell several calls apart. The listener list is
 * read only when the reply arrives.
 */
package com.fw.gps.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.sdfm.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls one method of the platform's web service (ASMX): POST {url}/{method} with the
 * properties form-encoded; the reply is &lt;string&gt;...&lt;/string&gt; and the listeners get the
 * text inside. When the service can't be reached the user is told and no listener is called.
 */
public class WebService {
	/**
	 * Receives the method name and caller id from the constructor, with the reply text already
	 * unwrapped and unescaped.
	 */
	public interface WebServiceListener {
		void onWebServiceReceive(String method, int id, String result);
	}

	private Context context;
	private int id;
	private String method;
	private String url;
	private String loadingText;
	/** A call that may take long (a whole device list): waits longer for the reply. */
	private boolean longCall;
	/**
	 * Set only by showLoading; it stays null when no dialog was shown, and dismissLoading checks
	 * for that.
	 */
	private Dialog loadingDialog;
	private List<WebServiceListener> listeners = new ArrayList<WebServiceListener>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public WebService(Context context, int id, boolean loading, String method) {
		this(context, null, id, loading ? context.getString(R.string.loading) : null, method,
				false);
	}

	public WebService(Context context, int id, String loadingText, String method) {
		this(context, null, id, loadingText, method, false);
	}

	public WebService(Context context, int id, String loadingText, String method,
			boolean longCall) {
		this(context, null, id, loadingText, method, longCall);
	}

	public WebService(Context context, int id, boolean loading, String method,
			boolean longCall) {
		this(context, null, id, loading ? context.getString(R.string.loading) : null, method,
				longCall);
	}

	public WebService(Context context, String url, int id, boolean loading, String method) {
		this(context, url, id, loading ? context.getString(R.string.loading) : null, method,
				false);
	}

	/**
	 * Every public constructor ends here: a null url falls back to the service_url resource, and a
	 * null loadingText means no dialog is shown.
	 */
	private WebService(Context context, String url, int id, String loadingText,
			String method, boolean longCall) {
		this.context = context;
		this.url = url != null ? url : context.getString(R.string.service_url);
		this.id = id;
		this.loadingText = loadingText;
		this.method = method;
		this.longCall = longCall;
	}

	public void addWebServiceListener(WebServiceListener listener) {
		listeners.add(listener);
	}

	/** Calls the service off the main thread; the listeners get the reply on the main thread. */
	public void SyncGet(HashMap<String, Object> properties) {
		call(properties, false);
	}

	/**
	 * Calls the service off the main thread; the listeners get the reply on that thread, which
	 * has a Looper, so that they can show a toast there.
	 */
	public void SyncGetReturnByThread(HashMap<String, Object> properties) {
		call(properties, true);
	}

	/**
	 * With onThread the main thread still closes the dialog and shows the failure toast; only a
	 * successful reply is delivered on the worker thread instead of the main one.
	 */
	private void call(final HashMap<String, Object> properties, final boolean onThread) {
		showLoading();
		new Thread() {
			public void run() {
				final String result = post(properties);
				mainHandler.post(new Runnable() {
					public void run() {
						dismissLoading();
						if (result == null) {
							Toast.makeText(context, R.string.service_unreachable,
									Toast.LENGTH_LONG).show();
						} else if (!onThread) {
							deliver(result);
						}
					}
				});
				if (result != null && onThread) {
					// Gives the worker a Looper so a listener can create a Toast there; each call
					// starts a new thread, so prepare runs at most once per thread.
					Looper.prepare();
					deliver(result);
				}
			}
		}.start();
	}

	private void deliver(String result) {
		for (WebServiceListener listener : listeners) {
			listener.onWebServiceReceive(method, id, result);
		}
	}

	/** The text inside the reply's string element, or null when no reply came. */
	private String post(HashMap<String, Object> properties) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Keys and values are URL-encoded as UTF-8. Values go through String.valueOf, so an
			// Integer 5 is sent as "5" and a null value as the text "null".
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url + "/" + method).openConnection();
			conn.setConnectTimeout(15000);
			// A longCall waits up to 120 s for the reply, others 30 s; connecting gives up after
			// 15 s. A timeout ends in the catch, giving null.
			conn.setReadTimeout(longCall ? 120000 : 30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A status other than 200 counts the same as no reply: null, which makes the user see
			// service_unreachable.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			String xml = buf.toString("UTF-8");
			int start = xml.indexOf("<string");
			int end = xml.lastIndexOf("</string>");
			if (start < 0 || end < 0) {
				return null;
			}
			// indexOf('>') after "<string" skips the element's attributes: from <string
			// xmlns="...">{"state":0}</string> the text taken is {"state":0}.
			return unescape(xml.substring(xml.indexOf('>', start) + 1, end));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String unescape(String s) {
		// &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;",
		// not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private void showLoading() {
		// The dialog needs a live Activity window; with any other context or a finishing Activity
		// the call goes ahead without one.
		if (loadingText == null || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return;
		}
		View v = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progressdialog));
		((TextView) v.findViewById(R.id.tipTextView)).setText(loadingText);
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				// A failing dismiss is only logged, so the runnable still goes on to toast or
				// deliver the reply.
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
