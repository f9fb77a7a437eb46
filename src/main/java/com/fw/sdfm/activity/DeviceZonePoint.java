/*
 * Lets the user place a circular geofence on a Baidu map. The fence center is the map point under
 * a ring view fixed in the middle of the map, and its radius comes from a seek bar in 100-metre
 * steps. On creation it loads an existing fence from intent extras or opens a wide default view,
 * starts a location client for the user's own position, and requests the device's latest tracking
 * point through web service call id 1. The tracking reply places a device marker, and
 * location_type decides whether either position drives the camera. Saving sends the visible map
 * center and radius through call id 0, and setRadius keeps the ring's pixel size matched to
 * metres.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fw.gps.model.Location;
import com.fw.gps.model.RingView;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZonePoint extends Activity implements WebService.WebServiceListener,
		View.OnClickListener {

	/**
	 * Latest tracking point parsed from the GetTracking reply and read by refreshhandler.
	 */
	private Location location;

	/**
	 * Device position from the tracking reply; null until the first reply has been handled.
	 */
	private LatLng location_device;
	/**
	 * User's own position from the location client; null until a usable fix arrives.
	 */
	private LatLng location_person;

	private EditText editText_name;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private SeekBar seekBar_Radius;
	private TextView textView_Radius;

	/**
	 * Device marker, added to the MapView on the first tracking reply and repositioned after that.
	 */
	private ImageView mMark;
	private RingView ringView;
	private RelativeLayout relativeLayout_map;
	/**
	 * Cleared after the first usable fix, or at creation when a saved center exists, so the
	 * location listener calls showAllPoint at most once.
	 */
	boolean isFirstLoc = true;
	/**
	 * Zoom level at the last setRadius call; the map status listener compares against it to decide
	 * whether the ring needs resizing.
	 */
	private float zoom;

	/**
	 * 0 for a new fence, otherwise the "id" extra; sent as GeofenceID on save.
	 */
	private int GeofenceID;

	Drawable mark;

	/**
	 * Saved center from the intent extras; both stay 0.0 for a new fence, which onCreate treats as
	 * having no saved center.
	 */
	private double lat, lng;

	/**
	 * True between onResume and onPause; a fix arriving while it is false stops the location
	 * client instead of moving the camera.
	 */
	private boolean start;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared after the first tracking reply, or at creation for a saved center, so refreshhandler
	 * calls showAllPoint at most once.
	 */
	boolean isFirstRequest = true;

	Button button_location;
	/**
	 * Camera mode: 1 keeps the map centered on the user, 2 on the device, 0 follows neither.
	 */
	private int location_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.devicezonepoint);

		TextView textView_Title = (TextView) findViewById(R.id.textView_Title);
		editText_name = (EditText) findViewById(R.id.editText_name);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_zoomin).setOnClickListener(this);
		findViewById(R.id.button_zoomout).setOnClickListener(this);

		findViewById(R.id.btn_person).setOnClickListener(this);
		findViewById(R.id.btn_car).setOnClickListener(this);

		Intent intent = getIntent();
		GeofenceID = 0;

		// "New" defaults to true, so only an explicit false loads the saved fence extras.
		if (!intent.getBooleanExtra("New", true)) {
			// Missing or empty coordinate extras leave lat and lng at 0.0.
			if (intent.getStringExtra("lat") != null
					&& intent.getStringExtra("lat").length() > 0)
				lat = Double.parseDouble(intent.getStringExtra("lat"));
			if (intent.getStringExtra("lng") != null
					&& intent.getStringExtra("lng").length() > 0)
				lng = Double.parseDouble(intent.getStringExtra("lng"));
			GeofenceID = intent.getIntExtra("id", 0);
			editText_name.setText(intent.getStringExtra("name"));
			textView_Title.setText(this.getResources().getString(
					R.string.editelEctronic));
		} else
			
			textView_Title.setText(this
					.getResources().getString(R.string.addElectronic));

		textView_Radius = (TextView) this.findViewById(R.id.textView_radius);
		seekBar_Radius = (SeekBar) this.findViewById(R.id.seekBar_Radius);

		// Progress p stands for (p + 1) * 100 metres, so the stored radius is mapped back: "500"
		// gives 500 / 100 - 1 = 4.
		if (intent.getStringExtra("radius") != null
				&& intent.getStringExtra("radius").length() > 0)
			seekBar_Radius.setProgress((int) (Double.parseDouble(intent
					.getStringExtra("radius")) / 100 - 1));

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();

		mMapView.showScaleControl(true);

		mMapView.showZoomControls(false);

		// The ring stays centered over the map while the map moves beneath it; the point under it
		// becomes the fence center.
		ringView = new RingView(this);
		relativeLayout_map = (RelativeLayout) findViewById(R.id.relativeLayout_map);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeLayout_map.addView(ringView, params);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		// Fixes come in bd09ll coordinates and repeat every 10000 ms while the client is started.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);

		mLocClient.setLocOption(option);
		mBaiduMap.setMyLocationEnabled(true);

		// A saved center opens at zoom 16 and clears both first-time flags, so neither the first
		// fix nor the first tracking reply refits the camera away from it.
		if (lat != 0.0 && lng != 0.0) {
			isFirstLoc = false;
			isFirstRequest = false;
			LatLng p = new LatLng(lat, lng);
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(p).zoom(16.0f);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
		} else {

			// Without a saved center, the map starts at a fixed default point at zoom 5; the first
			// fix or tracking reply then fits the camera through showAllPoint.
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(new LatLng(35.915, 112.403500)).zoom(5.0f);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
		}

		findViewById(R.id.button_increase).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Steps are one unit (100 m), kept within 0 and the seek bar's max.
						if (seekBar_Radius.getProgress() < seekBar_Radius
								.getMax()) {
							seekBar_Radius.setProgress(seekBar_Radius
									.getProgress() + 1);
							setRadius();
						}
					}
				});

		findViewById(R.id.button_reduce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (seekBar_Radius.getProgress() > 0) {
							seekBar_Radius.setProgress(seekBar_Radius
									.getProgress() - 1);
							setRadius();
						}
					}
				});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// Panning leaves the ring alone; it is resized only when the zoom differs from the
				// value stored by the last setRadius.
				if (zoom != mBaiduMap.getMapStatus().zoom) {
					setRadius();
				}
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The status's target is the point under the ring.
				LatLng center = mapStatus.target;

				// In a follow mode, a pan that leaves the followed position is undone by
				// recentering on it, so the fence center stays locked there.
				if (location_type == 1) {
					if (location_person != null
							&& (center.latitude != location_person.latitude || center.longitude != location_person.longitude)) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_person);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newMapStatus(builder.build()));
					}
				} else if (location_type == 2) {
					if (location_device != null
							&& (center.latitude != location_device.latitude || center.longitude != location_device.longitude)) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_device);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newMapStatus(builder.build()));
					}
				}

			}
		});
		seekBar_Radius
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						setRadius();
					}
				});

		// Sizes the ring once the map has loaded.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				setRadius();
			}
		});

		// The reply reaches onWebServiceReceive with id 1.
		GetData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.button_zoomin:
			// After each step the button is disabled at the zoom limit and the opposite button is
			// re-enabled.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
					.getMapStatus().zoom + 1.0f));
			if (mBaiduMap.getMapStatus().zoom >= mBaiduMap.getMaxZoomLevel())
				findViewById(R.id.button_zoomin).setEnabled(false);
			findViewById(R.id.button_zoomout).setEnabled(true);
			break;

		case R.id.button_zoomout:
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
					.getMapStatus().zoom - 1.0f));
			if (mBaiduMap.getMapStatus().zoom <= mBaiduMap.getMinZoomLevel())
				findViewById(R.id.button_zoomout).setEnabled(false);
			findViewById(R.id.button_zoomin).setEnabled(true);
			break;
		case R.id.button_save:
			// The name must not be blank; the saved name is trimmed.
			if (editText_name.getText().toString().trim() == null
					|| editText_name.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.name_empty, 3000).show();
				return;
			} else {
				double lat, lng;
				double radius;
				try {
					// The midpoint of the visible bounds lies under the centered ring; any
					// exception while reading the bounds shows an error toast and cancels the
					// save.
					lat = (mBaiduMap.getMapStatus().bound.northeast.latitude + mBaiduMap
							.getMapStatus().bound.southwest.latitude) / 2;
					lng = (mBaiduMap.getMapStatus().bound.northeast.longitude + mBaiduMap
							.getMapStatus().bound.southwest.longitude) / 2;
				} catch (Exception ex) {
					Toast.makeText(this, R.string.point_error, 3000).show();
					return;
				}
				try {
					// Same mapping as setRadius: progress 0 gives 100 m, progress 4 gives 500 m.
					radius = (seekBar_Radius.getProgress() + 1) * 100;
					if (radius < 100) {
						Toast.makeText(this, R.string.radius_error_100, 3000)
								.show();
						return;
					}
				} catch (Exception ex) {
					Toast.makeText(this, R.string.radius_error, 3000).show();
					return;
				}
				WebService ws = new WebService(this, 0, true, "SaveGeofence");
				HashMap<String, Object> property = new HashMap<String, Object>();
				// Login type 0 sends the stored user id; any other type sends -1.
				if (AppData.GetInstance(this).getLoginType() == 0)
					property.put("UserID", AppData.GetInstance(this)
							.getUserId());
				else
					property.put("UserID", -1);
				property.put("DeviceID", AppData.GetInstance(this)
						.getSelectedDevice());
				property.put("GeofenceName", editText_name.getText().toString()
						.trim());
				property.put("Remark", "");
				property.put("Lat", String.valueOf(lat));
				property.put("Lng", String.valueOf(lng));
				property.put("Radius", String.valueOf(radius));
				property.put("GeofenceID", GeofenceID);
				property.put("MapType", "Baidu");
				ws.addWebServiceListener(this);
				// The reply reaches onWebServiceReceive with id 0.
				ws.SyncGet(property);
				return;
			}
		case R.id.btn_person:
			// Jumps to that position at zoom 16; the tap does nothing until the position is known.
			if (location_person != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(location_person).zoom(16);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
			break;
		case R.id.btn_car:
			if (location_device != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(location_device).zoom(16);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fits the camera to whichever of the two positions are known; both callers set one of them
	 * just before calling, so the builder always gets at least one point.
	 */
	private void showAllPoint() {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();

		if (location_person != null)
			bounds.include(location_person);
		if (location_device != null)
			bounds.include(location_device);

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds
				.build()));
	}

	/**
	 * Converts the radius from metres to pixels: Distance gives the ground width of the visible
	 * map along its north edge, and the layout width scales it. Example: 500 m on a view showing
	 * 1000 m across 1080 px gives 500 / 1000 * 1080 = 540 px, so the ring's box is 1080 px square.
	 * The margins then center that box in the map layout.
	 */
	private void setRadius() {
		zoom = mBaiduMap.getMapStatus().zoom;
		int radiusMetres = (seekBar_Radius.getProgress() + 1) * 100;
		textView_Radius.setText(this.getResources().getString(R.string.radius) + " " + radiusMetres + " m");
		// Both points share the north latitude, so this is the east-west span of the view.
		double radius = Distance(
				mBaiduMap.getMapStatus().bound.northeast.latitude,
				mBaiduMap.getMapStatus().bound.northeast.longitude,
				mBaiduMap.getMapStatus().bound.northeast.latitude,
				mBaiduMap.getMapStatus().bound.southwest.longitude);

		radius = radiusMetres / radius * relativeLayout_map.getWidth();
		ringView.radius = radius;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ringView
				.getLayoutParams();
		lp.width = (int) radius * 2;
		lp.height = (int) radius * 2;
		lp.setMargins((relativeLayout_map.getWidth() - lp.width) / 2,
				(relativeLayout_map.getHeight() - lp.height) / 2,
				(relativeLayout_map.getWidth() - lp.width) / 2,
				(relativeLayout_map.getHeight() - lp.height) / 2);

	}

	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6378137 m, from coordinates
	 * in degrees. Example: two equator points one degree of longitude apart give a = 0 and b =
	 * π/180, so d = 2R·asin(sin(b/2)) ≈ R·b ≈ 111319 m.
	 */
	public static double Distance(double lat1, double long1, double lat2,
			double long2) {
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
						* Math.cos(lat2) * sb2 * sb2));
		return d;
	}

	/**
	 * Requests the selected device's latest tracking point, passing the time zone, map type and UI
	 * language; call id 1 routes the reply to the tracking branch.
	 */
	private void GetData() {
		WebService ws = new WebService(this, 1, false, "GetTracking");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("Model", 0);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("MapType", "Baidu");
		property.put("Language", this.getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The flag and the location client follow the activity's visibility, and the MapView gets
		// the matching lifecycle call.
		start = false;
		mMapView.onPause();
		if (mLocClient != null)
			mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		start = true;
		mMapView.onResume();
		if (mLocClient != null)
			mLocClient.start();
		super.onResume();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// A save reply is parsed as an integer: a positive value means saved and closes with
		// result 1, any other value shows the failure toast and keeps the screen open.
		if (id == 0) {
			if (Integer.parseInt(result) > 0) {
				Toast.makeText(this, R.string.saveSucess, 3000).show();
				this.setResult(1);
				finish();
			} else {
				Toast.makeText(this, R.string.savefailed, 3000).show();
			}
		} else if (id == 1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				// Only state 0 refreshes location; every field is read as a string and parsed, so
				// a non-numeric value throws.
				if (state == 0) {
					location = new Location();
					location.deviceid = AppData.GetInstance(this)
							.getSelectedDevice();
					location.name = AppData.GetInstance(this)
							.getSelectedDeviceName();
					location.time = jsonObject.getString("positionTime");
					location.lng = Double.parseDouble(jsonObject
							.getString("lng"));
					location.lat = Double.parseDouble(jsonObject
							.getString("lat"));
					location.course = jsonObject.getString("course");
					location.speed = Double.parseDouble(jsonObject
							.getString("speed"));
					location.isStop = jsonObject.getInt("isStop") == 1;
					location.strStatus = "";
					// A status such as "2-text" splits into intStatus 2 and strStatus "text"; a
					// status without "-" is read as an integer.
					if (jsonObject.getString("status").indexOf("-") >= 0) {
						String[] sl = jsonObject.getString("status").split("-");
						location.intStatus = Integer.parseInt(sl[0]);
						if (sl.length > 1)
							location.strStatus = sl[1];
					} else
						location.intStatus = jsonObject.getInt("status");
				}
				// Sent whatever the state; when state is not 0 the handler works from the previous
				// location, and if there is none its catch block absorbs the error.
				refreshhandler.sendEmptyMessage(0);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs each tracking update on the main thread. It places or moves the device marker with an
	 * icon chosen from course and status; course must parse as an integer, or the update stops in
	 * the catch. Device-follow mode then recenters on the device, and mode 0 fits both points on
	 * the first reply only.
	 */
	private Handler refreshhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				location_device = new LatLng(location.lat, location.lng);
				Drawable img = getResources().getDrawable(
						CaseData.returnIconInt(
								Integer.parseInt(location.course),
								location.intStatus));
				MapViewLayoutParams.Builder layoutParamsBuilderMark = new MapViewLayoutParams.Builder();
				layoutParamsBuilderMark.position(location_device);
				layoutParamsBuilderMark.align(4, 32);
				// mapMode anchors the marker to its geographic position, so it moves with the map.
				layoutParamsBuilderMark.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);

				if (mMark == null) {
					mMark = new ImageView(DeviceZonePoint.this);
					mMark.setImageDrawable(img);
					// 将View添加至MapView中
					mMapView.addView(mMark, layoutParamsBuilderMark.build());
				} else {
					mMark.setImageDrawable(img);
					mMapView.updateViewLayout(mMark,
							layoutParamsBuilderMark.build());
				}
				if (location_type == 2) {
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(location_device);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));
				} else if (location_type == 0 && isFirstRequest) {
					showAllPoint();
				}
				isFirstRequest = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * On each ACTION_DOWN, hides the soft keyboard when an EditText has focus and the touch lands
	 * outside it, then dispatches normally. Other actions go to the window first and fall back to
	 * onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window rectangle; the strict comparisons count a touch exactly on an edge as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Receives the user's own fixes. Each usable fix becomes the my-location dot with a fixed
	 * direction of 100 and updates location_person. While started, mode 1 recenters on it and mode
	 * 0 fits both points on the first fix; while not started, the client is stopped.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Fixes at or within 1e-8 degrees of (0, 0) on both axes are treated as having no
				// position and are ignored.
				if (location.getLongitude() != 0 || location.getLatitude() != 0) {
					if (!(location.getLongitude() < 0.00000001
							&& location.getLatitude() < 0.00000001
							&& location.getLongitude() > -0.00000001 && location
							.getLatitude() > -0.00000001)) {
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(location.getRadius())
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(100).latitude(location.getLatitude())
								.longitude(location.getLongitude()).build();
						mBaiduMap.setMyLocationData(locData);
						location_person = new LatLng(location.getLatitude(),
								location.getLongitude());

						if (start) {
							if (location_type == 1) {
								MapStatus.Builder builder = new MapStatus.Builder();
								builder.target(location_person);
								mBaiduMap
										.setMapStatus(MapStatusUpdateFactory
												.newMapStatus(builder.build()));
							} else if (location_type == 0 && isFirstLoc)
								showAllPoint();
						} else {
							if (mLocClient != null)
								mLocClient.stop();
						}
						// Cleared even while not started, so a fix received then still uses up the
						// one-time fit.
						isFirstLoc = false;
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
