/*
 * Shows a tracked device and the phone's own position together on a Baidu map. onResume starts a
 * thread that ticks mhandler once a second. When the countdown runs out, GetData requests tracking
 * data; onWebServiceReceive parses the reply into the shared location field and posts to
 * refreshhandler. refreshhandler redraws the device marker and popup, moves the camera, asks for
 * the address, and updates the connecting line and distance. The Baidu location listener sets
 * location_person and also redraws the line and distance. location_type, set by the two check
 * boxes, decides where the camera follows, and onPause stops both the thread and the location
 * client.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTracking extends Activity implements WebService.WebServiceListener,View.OnClickListener{
	/**
	 * Taken from the selected device in onCreate and read again in each onResume, so a device
	 * change made elsewhere is picked up on return.
	 */
	private int deviceId=0;
	private MapView mMapView = null; 
	/**
	 * Device model found in onCreate; it is only sent with the "CR" command in sendCommand.
	 */
	int model;
	private CheckBox cb_person,cb_car;
	/**
	 * countdownTime is the reset value; countdown is what each tick decrements and what the
	 * timeout label shows.
	 */
	private int countdownTime = 15,countdown = 15;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Set on create and on manual refresh; the next refreshhandler run uses it to zoom or fit the
	 * view once, then clears it.
	 */
	boolean isRequest = false;
	/**
	 * Stays true until the first usable phone fix arrives while the activity is started.
	 */
	boolean isFirstLoc = false;// 是否首次定位
	private BaiduMap mBaiduMap;
	private Thread getThread = null;
	private TextView popupText = null;// 泡泡view
	private View mPopupW = null;
	/**
	 * Last tracking reply, written by onWebServiceReceive and read by refreshhandler on the main
	 * thread.
	 */
	private Location location;
	private LatLng location_device;
	private LatLng location_person;
	/**
	 * 0 when neither box is checked, 1 while following the phone (cb_person), 2 while following
	 * the device (cb_car).
	 */
	private int location_type = 0;
	private TextView textView_timeout,textview_address;
	/**
	 * Holds the delayed second showAllPoint call; it is cancelled before a new one is made, so at
	 * most one stays pending.
	 */
	Timer timerShowAll;
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Each tick comes from getThread once per second. When the countdown reaches 0 it
				// fetches tracking data and restarts from countdownTime, so a refresh happens about
				// every 15 seconds.
				countdown--;
				if(countdown<=0)
				{
					GetData();
					countdown = countdownTime;
				}
				textView_timeout.setText(DeviceTracking.this.getResources().getString(R.string.refresh_timeout).replace("#n", String.valueOf(countdown)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * True between onResume and onPause; the location listener stops the client when it sees
	 * false.
	 */
	private boolean start;
	/**
	 * Passed to the tracking WebService, then cleared after the first request; a manual refresh
	 * sets it again.
	 */
	private boolean firstLoad = true;
	/**
	 * While true, GetAddress first shows the "loading" text; it is cleared after each address
	 * request.
	 */
	private boolean getAddressFirstLoad = true;
	/**
	 * Runs after every tracking reply. When the reply's state was not 0, location keeps its
	 * previous value and that position is drawn again.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// An address lookup is issued on every refresh, before any view work, so the
				// address label follows each new position.
				GetAddress(location.lat, location.lng);
				location_device = new LatLng( location.lat,  location.lng);
				// The icon depends on the heading (course parsed as an int) and the status code.
				Drawable image = getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(location.course),location.intStatus));
				//定义layout参数
				MapViewLayoutParams.Builder builder_mark = new MapViewLayoutParams.Builder();
				builder_mark.position(location_device);//指定弹窗位置
				// The marker is centred on the point, while the popup below is bottom-aligned 10dp
				// higher, so the popup sits above the marker.
				builder_mark.align(MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL, MapViewLayoutParams.ALIGN_CENTER_VERTICAL);
				builder_mark.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);//设置为地理坐标系下布局
				//显示视图 
				if(mMark==null)
				{
					mMark = new ImageView(DeviceTracking.this);
					mMark.setImageDrawable(image);
					mMapView.addView(mMark, builder_mark.build());
				}
				else
				{
					//更新弹窗视图
					mMark.setImageDrawable(image);
					mMapView.updateViewLayout(mMark, builder_mark.build());
				}
				String statusText = "";
				// The status code picks a label, followed by the text after the hyphen in the
				// status; codes outside 0 to 4 leave the label empty.
				switch (location.intStatus) {
				case 0:
					statusText = DeviceTracking.this.getResources().getString(R.string.notenabled)+" "+location.strStatus;
					break;
				case 1:
					statusText = DeviceTracking.this.getResources().getString(R.string.movement)+" "+location.strStatus;
					break;
				case 2:
					statusText = DeviceTracking.this.getResources().getString(R.string.stationary)+" "+location.strStatus;
					break;
				case 3:
					statusText = DeviceTracking.this.getResources().getString(R.string.offline)+" "+location.strStatus;
					break;
				case 4:
					statusText = DeviceTracking.this.getResources().getString(R.string.arrears)+" "+location.strStatus;
					break;
				default:
					break;
				}
				
				String strlocation = "";
				// Fix-source label; code 3 and any other unlisted code give an empty string.
				switch (location.isGPS) {
				case 0:strlocation="LBS";break;
				case 1:strlocation=DeviceTracking.this.getResources().getString(R.string.GPS);break;
				case 2:strlocation="WIFI";break;
				case 4:strlocation="北斗";break;
				case 5:strlocation="GLONASS";break;
				default:break;
				}
				String infoString=location.name+ " "+strlocation+" "+statusText + "\n"
						+ location.time + "\n"
						+ DeviceTracking.this.getResources().getString(R.string.speed) + ":"
						+ location.speed + "Km/h  "
						+ DeviceTracking.this.getResources().getString(R.string.course) + ":"
						+ DeviceTracking.this.getResources().getString(CaseData.returnCourse(Integer.parseInt(location.course)));
				// StopTime is in minutes. For 1565: day = 1565/1440 = 1, h = (1565-1440)/60 = 2,
				// minute = 125-120 = 5. Hours are shown when h or day is nonzero, and minutes are
				// always shown.
				if (location.isStop && location.StopTime != null
						&& location.StopTime.length() > 0) {
					int day = 0;
					int h = 0;
					int minute = 0;
					day = Integer.parseInt(location.StopTime)
							/ (60 * 24);
					h = (Integer.parseInt(location.StopTime) - day * 60 * 24)
							/ 60;
					minute = Integer.parseInt(location.StopTime) - day * 60
							* 24 - h * 60;
					infoString += "\n"
							+ DeviceTracking.this.getResources().getString(R.string.parkingTime) + ":"
							+ (day > 0 ? day
									+ DeviceTracking.this.getResources().getString(R.string.day) : "")
							+ ((h > 0 || day > 0) ? h
									+ DeviceTracking.this.getResources().getString(R.string.hour) : "")
							+ minute + DeviceTracking.this.getResources().getString(R.string.minute);
				}
				//定义layout参数
				MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
				builder.position(location_device);//指定弹窗位置
				// Lifts the popup 10dp above the point, converted with dip2px for the screen
				// density.
				builder.yOffset(-dip2px(10));
				builder.align(MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL, MapViewLayoutParams.ALIGN_BOTTOM);
				builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);//设置为地理坐标系下布局
				//显示视图 
				if(mPopupW==null)
				{
					//加载视图
					mPopupW = DeviceTracking.this.getLayoutInflater().inflate(R.layout.pop_view, null);
					popupText = (TextView) mPopupW.findViewById(R.id.textcache);
					popupText.setText(infoString);
					mMapView.addView(mPopupW, builder.build());
				}
				else
				{
					//更新弹窗视图
					popupText.setText(infoString);
					mMapView.updateViewLayout(mPopupW, builder.build());
				}
				// In car mode the camera recentres on every refresh but zooms only on a requested
				// load. With neither box checked, the view is fitted to both points only on a
				// requested load.
				if(location_type==2)
				{
					MapStatus.Builder statusBuilder = new MapStatus.Builder();
					statusBuilder.target(location_device);
					if(isRequest)
					{
						statusBuilder.zoom(16);
					}
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
				}
				else if(location_type==0&&isRequest)
				{
					showAllPoint();
					// Cancels any pending delayed fit so only the latest one runs.
					if(timerShowAll!=null)
					{
						timerShowAll.cancel();
						timerShowAll.purge();
					}
					timerShowAll = new Timer();
					// The TimerTask runs on the Timer's thread, so the map call goes through
					// runOnUiThread; the second fit runs 500 ms after the first.
					timerShowAll.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									showAllPoint();
								}
							});
						}
					}, 500);//先缩放再等待
				}
				// Clearing this makes later periodic refreshes keep the user's zoom.
				isRequest = false;
				drawLine();
				setDistance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private ImageView mMark;

	/**
	 * Sends the "CR" command; it is posted from the refresh button.
	 */
	private Handler commandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				sendCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isRequest = true;
		isFirstLoc = true;
		setContentView(R.layout.devicetracking);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_refresh).setOnClickListener(this);
		findViewById(R.id.btn_nav).setOnClickListener(this);
		findViewById(R.id.btn_panoview).setOnClickListener(this);
		findViewById(R.id.btn_dp).setOnClickListener(this);
		findViewById(R.id.cb_person).setOnClickListener(this);
		findViewById(R.id.cb_car).setOnClickListener(this);
		cb_person = (CheckBox) findViewById(R.id.cb_person);
		cb_car = (CheckBox) findViewById(R.id.cb_car);
		// For login type 0, the device list is searched for the selected id to read its model. If
		// no entry matches, model stays 0.
		if(AppData.GetInstance(this).getLoginType()==0)
		{
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				JSONObject tDevice;
				try {
					tDevice = Application.GetDeviceListArray().getJSONObject(i);
					if(AppData.GetInstance(this).getSelectedDevice()==tDevice.getInt("id"))
					{
						model=tDevice.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			model=AppData.GetInstance(this).getSelectedDeviceModel();
		}
		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName()+":"+this.getResources().getString(R.string.loading));
		textView_timeout = (TextView) findViewById(R.id.textView_timeout);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		MapStatus.Builder builder = new MapStatus.Builder();
		// A fixed starting camera at zoom 5 until real positions arrive.
		builder.target(new LatLng(35.915, 112.4035)).zoom(5);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		deviceId = AppData.GetInstance(this).getSelectedDevice();
		mLocClient = new LocationClient(getApplicationContext()); 
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The client reports a phone fix about every 10 seconds.
		option.setScanSpan(10 * 1000);
		mLocClient.setLocOption(option);
		mBaiduMap.setMyLocationEnabled(true);
		// 地图状态改变相关监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChange(MapStatus arg0) {}
			// While following the person (1) or the car (2), any pan that ends with the view off
			// the tracked point snaps back to it. The centre is the status's target, which a snap
			// sets to the tracked point exactly.
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				LatLng center = mapStatus.target;
				if(location_type ==1)
				{
					if(location_person!=null&&(center.latitude!=location_person.latitude||center.longitude!=location_person.longitude))
					{
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_person);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}
				else if(location_type ==2){
					if(location_device!=null&&(center.latitude!=location_device.latitude||center.longitude!=location_device.longitude))
					{
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_device);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}
			}
			public void onMapStatusChangeStart(MapStatus arg0) {}
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {}
		});
		// Each press zooms one level; the button disables itself at the map's maximum and always
		// re-enables zoom-out.
		findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1));
				if (mBaiduMap.getMapStatus().zoom >= mBaiduMap.getMaxZoomLevel()) {
					findViewById(R.id.button_zoomin).setEnabled(false);
				}
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});
		// Mirror of zoom-in: disables itself at the minimum level and re-enables zoom-in.
		findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1));
				if (mBaiduMap.getMapStatus().zoom <= mBaiduMap.getMinZoomLevel()) {
					findViewById(R.id.button_zoomout).setEnabled(false);
				}
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});
		// Both points are still null here, so this hides the distance panel.
		setDistance();
		((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked()) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		// Map type 1 hides the navigation button.
		if(AppData.GetInstance(this).getMapType()==1)
		{
			findViewById(R.id.btn_nav).setVisibility(View.GONE);
		}
		// performClick toggles the box and runs onClick, so location_type is set from the box's
		// resulting checked state.
		findViewById(R.id.cb_car).performClick();
	}

	/**
	 * Returns whether the GPS provider is enabled, showing a toast when it is not.
	 */
	private boolean checkGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			Toast.makeText(this,R.string.checkGPS_PS, Toast.LENGTH_LONG).show();
			return false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_refresh:
			// A manual refresh restores first-load behaviour: the tracking request gets firstLoad,
			// the view re-zooms, and the address shows "loading" again. It also sends the "CR"
			// command through commandHandler.
			firstLoad =true;
			isRequest = true;
			getAddressFirstLoad = true;
			// With countdown at 1, the tick posted next decrements it to 0 and fetches at once
			// instead of waiting out the 15 seconds.
			countdown =1;
			mhandler.sendEmptyMessage(0);
			commandHandler.sendEmptyMessage(0);
			break;
		// Checking car mode unchecks person mode and centres on the device at zoom 16 if its
		// position is known; unchecking returns to mode 0.
		case R.id.cb_car:
			if(cb_car.isChecked())
			{
				cb_person.setChecked(false);
				if(location_device !=null)
				{
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(location_device).zoom(16);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				}
				location_type = 2;
			}
			else
			{
				location_type = 0;
			}
			break;
		// Same as the car case, but for the phone's position and mode 1.
		case R.id.cb_person:
			if(cb_person.isChecked())
			{
				cb_car.setChecked(false);
				if(location_person !=null)
				{
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(location_person).zoom(16);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				}
				location_type = 1;
			}
			else
			{
				location_type = 0;
			}
			break;
		// Clears both follow modes and fits both known points into view.
		case R.id.btn_dp:
			cb_car.setChecked(false);
			cb_person.setChecked(false);
			location_type = 0;
			showAllPoint();
			break;
		case R.id.btn_nav:
			if(location_device!=null)
			{
				try {
				// A geo: URI with "lat,lng" is opened by any installed app that handles
				// ACTION_VIEW for it; if none does, startActivity throws
				// ActivityNotFoundException.
				Uri mUri = Uri.parse("geo:" + location_device.latitude + "," + location_device.longitude);
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(mIntent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(this, "要实现人车导航，请先安装导航APP", 3000).show();
				}
			}
			break;
		case R.id.btn_panoview:
			startActivity(new Intent(this, PanoViewG.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Reports whether a directory for the package exists under /data/data.
	 */
	private boolean isInstallByread(String packageName) {   
        return new File("/data/data/" + packageName).exists();   
    } 
	private void setDistance()
	{
		// Distance is shown only when both points exist and the phone's coordinates are neither 0
		// nor -1.
		if(location_device !=null && location_person!=null &&location_person.latitude!=0 && location_person.longitude!=0 && location_person.latitude != -1 && location_person.longitude != -1 )
		{
			findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
			double d = DistanceUtil.getDistance(location_device, location_person);
			// Metres below 1000, otherwise whole kilometres truncated: 2500 m shows "2km". Beyond
			// 3,000,000 m the panel is hidden.
			if(d<=3000000)
			{
				if(d<1000)
				{
					((TextView)findViewById(R.id.textView_distance)).setText(this.getResources().getString(R.string.distance_between_you_and_car)+" "+(int)d+"m");
				}
				else
				{
					((TextView)findViewById(R.id.textView_distance)).setText(this.getResources().getString(R.string.distance_between_you_and_car)+" "+(int)(d/1000)+"km");
				}
			}
			else
			{
				findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
			}
		}
		else
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		
	}
	Overlay polylineOverlay;
	/**
	 * Removes the previous overlay first, so at most one line joins the device and the phone;
	 * nothing is drawn until both are known.
	 */
	public void drawLine() {
		if(location_device !=null && location_person!=null)
		{
			// 清除原有的覆盖物
			if(polylineOverlay!=null)
				polylineOverlay.remove();
			// 添加新的覆盖物
			List<LatLng> pts = new ArrayList<LatLng>();
			pts.add(location_device);
			pts.add(location_person);
			OverlayOptions polylineOptions = new PolylineOptions().points(pts)
					.color(Color.rgb(0, 255, 51)).width(5);
			polylineOverlay = mBaiduMap.addOverlay(polylineOptions);
		}
	}
	/**
	 * Fits both points when both are known; otherwise centres on whichever is known at zoom 16,
	 * and does nothing when neither is known.
	 */
	private void showAllPoint()
	{
		if(location_person!=null&&location_device !=null)
		{
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(location_person).include(location_device);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
		else if(location_device !=null)
		{
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(location_device).zoom(16);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
		else if(location_person !=null)
		{
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(location_person).zoom(16);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}
	// 获取设备数据
	private void GetData() {

		// Listener id 0 routes the reply to the tracking branch of onWebServiceReceive.
		WebService tWebService = new WebService(this, 0, firstLoad,
				"GetTracking");

		HashMap<String, Object> tKV = new HashMap<String, Object>();
		tKV.put("DeviceID", deviceId);
		// Model is always sent as 0 here, not the model field.
		tKV.put("Model", 0);
		tKV.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		tKV.put("MapType", "Baidu");
		tKV.put("Language", getResources().getConfiguration().locale.getLanguage());
		tWebService.addWebServiceListener(this);
		tWebService.SyncGet(tKV);
		firstLoad = false;
	}
	// 获取地址
	private void GetAddress(double lat, double lng) {
		if(getAddressFirstLoad)
			textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName()+":"+this.getResources().getString(R.string.loading));
		// Listener id 1 matches neither 0 nor 101, so the reply lands in the address branch of
		// onWebServiceReceive.
		WebService tWebService = new WebService(this, 1, false,"GetAddressByLatlng");
		HashMap<String, Object> tKV = new HashMap<String, Object>();
		tKV.put("Lat", String.valueOf(lat));
		tKV.put("Lng", String.valueOf(lng));
		tKV.put("MapType", "Baidu");
		tKV.put("Language", getResources().getConfiguration().locale.getLanguage());
		tWebService.addWebServiceListener(this);
		tWebService.SyncGet(tKV);
		getAddressFirstLoad = false;
	}

	@Override
	protected void onDestroy() {
		// Clears view animations before the map view is destroyed, ahead of super.onDestroy.
		mMapView.clearAnimation();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Clearing start makes the location listener stop the client on its next callback;
		// interrupting the thread breaks its sleep and ends the tick loop.
		start = false;
		if (getThread != null) {
			getThread.interrupt();
		}
		mMapView.onPause();
		if (mLocClient != null)
			mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A new tick thread is made on every resume. countdown set to 1 plus an immediate message
		// makes the first fetch happen at once.
		start = true;
		deviceId = AppData.GetInstance(this).getSelectedDevice();
		countdown =1;
		mhandler.sendEmptyMessage(0);
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		mMapView.onResume();
		if (mLocClient != null)
			mLocClient.start();
		super.onResume();
	}
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if (id == 0) {
			JSONObject tJsonObject;
			try {
				tJsonObject = new JSONObject(result);
				int state = tJsonObject.getInt("state");
				// Only state 0 builds a new Location; refreshhandler is posted either way.
				if (state == 0) {
					location = new Location();
					location.deviceid = AppData.GetInstance(this).getSelectedDevice();
					location.name = AppData.GetInstance(this).getSelectedDeviceName();
					location.time = tJsonObject.getString("positionTime");
					location.lng = Double.parseDouble(tJsonObject.getString("lng"));
					location.lat = Double.parseDouble(tJsonObject.getString("lat"));
					location.course = tJsonObject.getString("course");
					location.speed = Double.parseDouble(tJsonObject.getString("speed"));
					location.isStop = tJsonObject.getInt("isStop") == 1;
					// "stm" may be absent, in which case StopTime stays unset and the parking time
					// is not shown.
					try {
						location.StopTime = tJsonObject.getString("stm");
					} catch (Exception ex) {
					}
					location.isGPS = tJsonObject.getInt("isGPS");
					location.strStatus = "";
					// A status like "2-text" gives intStatus 2 and strStatus "text"; without a
					// hyphen, the whole field is read as the int code.
					if (tJsonObject.getString("status").indexOf("-") >= 0) {
						String[] sl = tJsonObject.getString("status").split("-");
						location.intStatus = Integer.parseInt(sl[0]);
						if (sl.length > 1)
							location.strStatus = sl[1];
					} else {
						location.intStatus = tJsonObject.getInt("status");
					}
				}
				refreshhandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 101) {
			// Command failure codes map to toasts; "-4" is matched but shows nothing.
			if (result.equals("-1")) {
				Toast.makeText(this,R.string.device_notexist,3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this,R.string.device_offline,3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this,R.string.command_send_failed,3000).show();
			} else if (result.equals("-4")) {
			}
		} else {
			// An empty address result leaves the previous label in place.
			if (result.length() > 0)
				textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName()+":"+result);
		}
	}
	/**
	 * Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density 1.5
	 * gives 15.5, then 15.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reverse of dip2px with the same rounding: 30 px at density 2.0 gives 15.5, then 15.
	 */
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * 发送指令
	 */
	private void sendCommand() {
		// Listener id 101 sends the reply to the command-result branch.
		WebService tWebService = new WebService(this, 101, false,"SendCommandByAPP");
		HashMap<String, Object> tKV = new HashMap<String, Object>();
		tKV.put("SN", "");
		tKV.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		tKV.put("CommandType", "CR");
		tKV.put("Model", String.valueOf(model));
		tKV.put("Paramter", "");

		tWebService.addWebServiceListener(this);
		tWebService.SyncGet(tKV);
	}
	/**
	 * Receives phone fixes from the Baidu client at the configured 10-second span.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Fixes at or within 1e-8 of (0,0) in both coordinates are skipped, so they never set
			// location_person.
			if(location.getLongitude()==0&&location.getLatitude()==0){}
			else if(((location.getLongitude()>-0.00000001&&location.getLongitude()<0.00000001)&&(location.getLatitude()>-0.00000001&&location.getLatitude()<0.00000001))){}
			else
			{
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				location_person = new LatLng(location.getLatitude(),location.getLongitude());
				if (start) {
					// The first usable fix in mode 0 fits both points, then fits again 500 ms
					// later, in the same way as refreshhandler.
					if(location_type ==0 && isFirstLoc)
					{
						showAllPoint();
						if(timerShowAll!=null)
						{
							timerShowAll.cancel();
							timerShowAll.purge();
						}
						timerShowAll = new Timer();
						timerShowAll.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										showAllPoint();
									}
								});
							}
						}, 500);//先缩放再等待
					}
					else if(location_type ==1)
					{
						MapStatus.Builder statusBuilder = new MapStatus.Builder();
						statusBuilder.target(location_person);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
					}
					// Cleared after the first usable fix while started, whatever the mode, so
					// later fixes only follow in mode 1.
					isFirstLoc = false;
					drawLine();
					setDistance();
				} else {
					// A fix delivered after onPause stops the client.
					if (mLocClient != null)
						mLocClient.stop();
				}
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
}
