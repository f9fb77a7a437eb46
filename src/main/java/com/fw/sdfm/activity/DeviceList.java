/*
 * Lists the current user's devices from the array cached by Application, split into all, online
 * and offline tabs, and lets a row tap choose the selected device. loadData asks GetDeviceList for
 * the whole list. onWebServiceReceive stores the array in Application and posts to refreshHandler,
 * which rebuilds the visible rows with setViewType for the current tab. setViewType also counts
 * online and offline devices into the radio-button labels, and when no array is cached it calls
 * loadData instead. onResume reloads when AppData's user id differs from the last one seen;
 * otherwise it only rebuilds from the cache.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;
import com.fw.sdfm.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends Activity implements View.OnClickListener, WebService.WebServiceListener {
	private RadioGroup rg;

	private RadioButton rbtn_all;

	private RadioButton rbtn_online;

	private RadioButton rbtn_offline;

	private ImageButton button_right;

	ImageButton btn_refresh;

	/**
	 * The rows shown now: items taken from Application's device array and filtered by viewType.
	 * setViewType rebuilds it, and both the adapter and the row-click handler read it.
	 */
	private List<JSONObject> list;

	/**
	 * Counted over the whole cached array whatever tab is chosen; all is only updated when an
	 * array exists.
	 */
	int all, online, offline;

	private ListView listView;

	private MyListAdapter myListAdapter;

	/**
	 * User id of the last list requested. It starts at 0, so the first onResume loads unless
	 * AppData's user id is also 0.
	 */
	private int userId;

	/**
	 * 0 is all, 1 online, 2 offline. It is kept so that a refresh rebuilds the same tab the user
	 * is on.
	 */
	private int viewType = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelist);
		rg = (RadioGroup) findViewById(R.id.rg);
		rbtn_all = (RadioButton) findViewById(R.id.rbtn_all);
		rbtn_online = (RadioButton) findViewById(R.id.rbtn_online);
		rbtn_offline = (RadioButton) findViewById(R.id.rbtn_offline);
		button_right = (ImageButton) findViewById(R.id.button_right);
		btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
		// A value of 1 turns the right button into search, enables the left button and shows a
		// separate refresh button. Otherwise the right button refreshes and the left button is
		// hidden.
		if (AppData.GetInstance(this).getnew201710() == 1) {
			button_right.setImageResource(R.drawable.search);
			button_right.setContentDescription(getString(R.string.lbl_search));
			button_right.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					startActivity(new Intent(DeviceList.this, SearchDevice.class));
				}
			});
			findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(DeviceList.this, UserList.class));
				}

			});
			btn_refresh.setVisibility(View.VISIBLE);
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passes true for loading, where the cache-miss path in setViewType passes
					// false.
					loadData(true);
				}
			});
		} else {
			button_right.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					loadData(true);
				}
			});
			findViewById(R.id.btn_left).setVisibility(View.GONE);
		}

		list = new LinkedList<JSONObject>();
		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// A transparent cache color hint keeps the list background transparent while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					// The adapter highlights the row whose id equals the selected device, so
					// notifying after select moves the highlight to the tapped row.
					select(DeviceList.this, list, position);
					myListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		});
		// Builds the first view. With no cached array this triggers loadData, and the reply fills
		// the list later.
		setViewType(0);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 根据选中项的ID更新当前状态

				switch (checkedId) {
				case R.id.rbtn_all:
					setViewType(0);
					break;
				case R.id.rbtn_online:
					setViewType(1);
					break;
				case R.id.rbtn_offline:
					setViewType(2);
					break;
				default:
					break;
				}
			}
		});
	}// end onCreat

	public void onClick(View arg0) {
	}

	/**
	 * Selects the device at position of list as a row tap does (SearchDevice does the same).
	 */
	static void select(Context context, List<JSONObject> list, int position) throws JSONException {
		// The AppData writes happen one by one, so a missing key throws after the earlier fields
		// are stored and before the broadcast is sent.
		AppData.GetInstance(context).setSelectedDevice(list.get(position).getInt("id"));
		AppData.GetInstance(context).setSelectedDeviceName(list.get(position).getString("name"));
		AppData.GetInstance(context).setCommand(list.get(position).getString("sendCommand"));
		// isXm is optional. When it is absent, AppData keeps its previous IsXM value.
		if (list.get(position).has("isXm")) {
			AppData.GetInstance(context).setIsXM(list.get(position).getInt("isXm") == 1);
		}
		Intent intent = new Intent();
		// Announces the new selection, with its id as deviceId, to receivers registered for this
		// action.
		intent.setAction("com.fw.gps.device");
		intent.putExtra("deviceId", list.get(position).getInt("id"));
		context.sendBroadcast(intent);
	}

	/**
	 * Rebuilds list for the given tab from the cached array. The status is either a plain integer
	 * or text like "2-abc", where the number before the first dash decides. Codes 1 and 2 count as
	 * online and everything else as offline, so "2-abc" is online and "3" or "0" is offline.
	 */
	private void setViewType(int viewType) {
		list.clear();
		online = 0;
		offline = 0;
		this.viewType = viewType;

		try {
			if (Application.GetDeviceListArray() != null) {
				all = Application.GetDeviceListArray().length();
				for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
					JSONObject item = Application.GetDeviceListArray().getJSONObject(i);
					int iStatus = 0;
					if (item.getString("status").indexOf("-") >= 0)
						iStatus = Integer.parseInt(item.getString("status").split("-")[0]);
					else
						iStatus = item.getInt("status");
					// The online test must match the one in the adapter's getView, or the tab
					// counts and the row colours would disagree.
					if (iStatus == 1 || iStatus == 2)
						online++;
					else
						offline++;
					switch (viewType) {
					case 0:
						list.add(item);
						break;
					case 1:
						if (iStatus == 1 || iStatus == 2)
							list.add(item);
						break;
					case 2:
						if (iStatus != 1 && iStatus != 2)
							list.add(item);
						break;
					default:
						break;
					}

				}
				// The labels are only rewritten when a cached array exists. A JSON error partway
				// through the loop leaves them, and list, partly updated.
				rbtn_all.setText(getString(R.string.all) + "(" + String.valueOf(all) + ")");
				rbtn_online.setText(getString(R.string.online) + "(" + String.valueOf(online) + ")");
				rbtn_offline.setText(getString(R.string.offline) + "(" + String.valueOf(offline) + ")");
			} else {
				// The reply reaches setViewType again through refreshHandler, which rebuilds with
				// the stored viewType.
				loadData(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Notifies even on a cache miss or an error, so the cleared list shows as empty rather
		// than stale.
		myListAdapter.notifyDataSetChanged();
	}

	private void loadData(boolean loading) {
		WebService ws = new WebService(DeviceList.this, 1, loading, "GetDeviceList", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("ID", AppData.GetInstance(this).getUserId());
		property.put("PageNo", 1);
		// Asks for page 1 with a page size of 999999, fetching the whole list in one reply.
		property.put("PageCount", 999999);
		property.put("TypeID", 0);
		property.put("IsAll", true);
		// Sends only the language code of the current locale, for example "en".
		property.put("Language", getResources().getConfiguration().locale.getLanguage());

		ws.addWebServiceListener(DeviceList.this);
		ws.SyncGet(property);
	}

	/**
	 * Only the first back press opens the exit dialog. Back, repeated presses included, is taken
	 * here; other keys reach the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent sIntent = new Intent();
				sIntent.setClass(DeviceList.this, Alert.class);
				// The Alert service is stopped before the process is killed; once killProcess
				// runs, nothing after it gets the chance to run.
				stopService(sIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 定义android消息中心，使用消息与线程交互。
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Rebuilds using the stored viewType, so the tab the user is on stays selected
				// after a reload.
				setViewType(viewType);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the device, so code needing the device reads
		 * list directly, as the click handler does.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl = null;
			// Reuses a recycled row when one is given. Every field is set below on both paths, so
			// no text or colour from a previous row carries over.
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.devicelist_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}

			try {
				// Rows for the selected device get an orange background and all others white; both
				// are set, so a reused row never keeps a stale highlight.
				if (list.get(position).getInt("id") == AppData.GetInstance(DeviceList.this).getSelectedDevice()) {
					_rl.setBackgroundColor(Color.rgb(255, 117, 0));
				} else {
					_rl.setBackgroundColor(Color.WHITE);
				}
				TextView textView_name = (TextView) _rl.findViewById(R.id.devicelist_item_textView_name);
				textView_name.setText(list.get(position).getString("name"));
				TextView textView_status1 = (TextView) _rl.findViewById(R.id.devicelist_item_textView_status1);
				TextView textView_status2 = (TextView) _rl.findViewById(R.id.devicelist_item_textView_status2);
				int iStatus = 0;
				String sStatus = "";
				// For "1-abc", iStatus becomes 1 and the second label gets "abc". For "1-", split
				// drops the empty trailing part, so the length is 1 and the second label stays
				// empty. A plain "3" is read as an integer with no suffix.
				if (list.get(position).getString("status").indexOf("-") >= 0) {
					String[] sl = list.get(position).getString("status").split("-");
					iStatus = Integer.parseInt(sl[0]);
					if (sl.length > 1)
						sStatus = sl[1];
				}
				else
				{
					iStatus = list.get(position).getInt("status");
				}
				// The suffix is written to the second label before sStatus is reused for the first
				// label's text.
				textView_status2.setText(sStatus);
				switch (iStatus) {
				case 0:
					sStatus = getResources().getString(R.string.notenabled);
					break;
				case 1:
					sStatus = getResources().getString(R.string.movement);
					break;
				case 2:
					sStatus = getResources().getString(R.string.stationary);
					break;
				case 3:
					sStatus = getResources().getString(R.string.offline);
					break;
				case 4:
					sStatus = getResources().getString(R.string.arrears);
					break;
				// An unknown code keeps sStatus as the suffix, so "7-abc" shows "abc" in both
				// labels, and a plain "7" leaves the first label empty.
				default:
					break;
				}
				textView_status1.setText(sStatus);
				if (iStatus == 1 || iStatus == 2) {
					textView_name.setTextColor(Color.GREEN);
					textView_status1.setTextColor(Color.GREEN);
					textView_status2.setTextColor(Color.GREEN);
				} else {
					textView_name.setTextColor(Color.GRAY);
					textView_status1.setTextColor(Color.GRAY);
					textView_status2.setTextColor(Color.GRAY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return _rl;
		}
	}// end adapter

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");

			// State 0 caches both the parsed arr and the raw result string in Application; any
			// other state leaves the previous cache untouched.
			if (state == 0) {
				Application app = (Application) this.getApplication();
				app.SetDeviceListArray(jsonObject.getJSONArray("arr"),result);
				refreshHandler.sendEmptyMessage(0);
			} else {
				Toast.makeText(DeviceList.this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	protected void onResume() {
		super.onResume();
		// A changed user id forces a fresh request, so another user's cached list is not shown.
		// The same id only rebuilds from the cache.
		if (userId != AppData.GetInstance(DeviceList.this).getUserId()) {
			userId = AppData.GetInstance(DeviceList.this).getUserId();
			loadData(false);
		} else {
			refreshHandler.sendEmptyMessage(0);
		}

	}

}
