/*
 * Shows a device's recorded track on a Baidu map and replays it point by point. onCreate wires the
 * controls, then parses the JSON history string held in AppData and clears it. ShowHistory fills
 * list, draws the polyline and markers and sizes the play seek bar to the point count. The seek
 * bar's progress is the shared cursor into list: every change runs moveToPoint, which recentres
 * the map and moves the heading icon and info popup. Playback runs on a background thread that
 * only posts messages; mhandler advances the cursor on the UI thread and unchecks the play box at
 * the end, which stops the thread.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.sdfm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryView extends Activity {
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;

	/**
	 * Parsed track points in time order; an index into this list is the same as the seek bar
	 * progress and a marker title.
	 */
	private List<Location> list;

	/**
	 * Start and end markers and the polyline are kept so a redraw can remove the old ones first.
	 */
	Marker startMarker;
	Marker endMarker;
	Overlay polylineOverlay;
	/**
	 * Heading icon and info popup views are created on the first moveToPoint call and only
	 * repositioned afterwards.
	 */
	private ImageView mMark;
	private View mPopupW;
	Drawable drawable;

	private TextView pop_textView;
	private SeekBar seekBar_play;
	private SeekBar seekBar_speed;
	private CheckBox checkBox_play;
	private ImageButton button_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		list = new LinkedList<Location>();
		setContentView(R.layout.devicehistoryview);
		button_back = (ImageButton) findViewById(R.id.mylocation_button_back);
		button_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		MapStatus.Builder builder = new MapStatus.Builder();
		// Provisional wide view; loading the history later zooms to the first point at level 16.
		builder.target(new LatLng(35.915, 112.4035)).zoom(5);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		// 点击标记时跳到该标记对应的轨迹点
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener(){  
            @Override  
            public boolean onMarkerClick(Marker marker){   
            	// Marker titles hold list indexes (set in addPoints), so this moves the cursor to
            	// that point; setProgress then fires onProgressChanged.
            	seekBar_play.setProgress(Integer.parseInt(marker.getTitle()));
                return false;  
            }  
        });

		checkBox_play = (CheckBox) findViewById(R.id.checkBox_play);
		checkBox_play
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// A check at the end rewinds to 0 so playback restarts; the bar is
						// disabled during play so only mhandler moves it.
						if (checkBox_play.isChecked()) {
							if (seekBar_play.getProgress() >= seekBar_play
									.getMax())
								seekBar_play.setProgress(0);
							seekBar_play.setEnabled(false);
							play();
						} else {
							seekBar_play.setEnabled(true);
							stop();
						}
					}
				});

		seekBar_play = (SeekBar) findViewById(R.id.seekBar_play);
		seekBar_speed = (SeekBar) findViewById(R.id.seekBar_Speed);
		seekBar_play
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Fires for user drags and for programmatic setProgress calls alike, so
						// every cursor move goes through moveToPoint.
						moveToPoint(progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});
		findViewById(R.id.button_zoomin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button steps one zoom level and re-enables the other, disabling itself once
				// the map's limit is reached.
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.zoomTo(mBaiduMap.getMapStatus().zoom + 1));
				if (mBaiduMap.getMapStatus().zoom >= mBaiduMap
						.getMaxZoomLevel())
					findViewById(R.id.button_zoomin).setEnabled(false);
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});
		findViewById(R.id.button_zoomout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.zoomTo(mBaiduMap.getMapStatus().zoom - 1));
				if (mBaiduMap.getMapStatus().zoom <= mBaiduMap
						.getMinZoomLevel())
					findViewById(R.id.button_zoomout).setEnabled(false);
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});
		// 切换地图样式
		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {// 切换地图普通视图和卫星视图
						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked())
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
						else
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					}
				});

		// The history string is consumed once and the shared slot is cleared afterwards.
		ShowHistory(AppData.GetInstance(this).History);
		AppData.GetInstance(this).History = null;
	}

	/**
	 * The running playback thread, or null when stopped.
	 */
	private Thread playThread = null;
	/**
	 * Set just after loading so the next moveToPoint zooms to 16 once; later moves keep the user's
	 * zoom.
	 */
	boolean isRequest = false;
	private boolean isShowPop;

	/**
	 * Loops until interrupted, posting one step per interval; the delay is 2^((100 - speed) / 100
	 * * 5) * 20 ms, so speed 100 gives 20 ms, 50 about 113 ms and 0 640 ms. If the next point is a
	 * stop it waits 1500 ms instead.
	 */
	private void play() {
		playThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long sleepTime;
					while (true) {
						if (list.size() > seekBar_play.getProgress() + 1
								&& list.get(seekBar_play.getProgress() + 1).isStop)
							sleepTime = 1500;
						else
							sleepTime = (long) (Math
									.pow(2, ((100.00 - seekBar_speed
											.getProgress()) / 100.00) * 5.00) * 20);
						mhandler.sendEmptyMessage(0);
						// An interrupt from stop or onPause surfaces here as InterruptedException
						// and ends the loop.
						Thread.sleep(sleepTime);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		playThread.start();
	}

	/**
	 * The thread exits at its next sleep, not at once.
	 */
	private void stop() {
		if (playThread != null)
			playThread.interrupt();
		playThread = null;
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A message still queued after stopping does nothing because the box is unchecked;
				// at the last point unchecking the box runs its listener, which stops the thread
				// and re-enables the bar.
				if (checkBox_play.isChecked()) {
					if (seekBar_play.getProgress() < seekBar_play.getMax())
						seekBar_play.setProgress(seekBar_play.getProgress() + 1);
					else
						checkBox_play.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 处理历史轨迹数据
	 * 
	 * @param result
	 */
	private void ShowHistory(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			list.clear();
			// Points are read only for state 0; any other state leaves list empty, so the activity
			// shows no_result and closes.
			int state = jsonObject.getInt("state");
			if (state == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				int arrayLength = jsonArray.length();
				for (int i = 0; i < arrayLength; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Location l = new Location();
					// Every point is labelled with the currently selected device, not a value from
					// the JSON.
					l.deviceid = AppData.GetInstance(this).getSelectedDevice();
					l.name = AppData.GetInstance(this).getSelectedDeviceName();
					l.time = jsonObject.getString("pt");
					l.lng = Double.parseDouble(jsonObject.getString("lng"));
					l.lat = Double.parseDouble(jsonObject.getString("lat"));
					l.course = jsonObject.getString("c");
					l.speed = Double.parseDouble(jsonObject.getString("s"));
					l.isStop = (jsonObject.getInt("stop") == 1);
					l.isGPS = jsonObject.getInt("g");
					l.StopTime = jsonObject.getString("stm");
					// intStatus 2 for stops and 1 otherwise selects the icon variant in
					// CaseData.returnIconInt.
					if (l.isStop)
						l.intStatus = 2;
					else
						l.intStatus = 1;
					list.add(l);
				}
			}
			if (list.size() == 0) {
				Toast.makeText(this, R.string.no_result, 3000).show();
				finish();
			} else {
				drawLine();
				addPoints();
				// Must be set before the first moveToPoint so that move zooms in.
				isRequest = true;
				seekBar_play.setProgress(0);
				seekBar_play.setMax(list.size() - 1);
				// A bar already at 0 reports no setProgress(0), and setMax reports it only when the
				// maximum is not already 100 (101 points), so the first point is shown here.
				moveToPoint(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, 3000).show();
			finish();
		}
	}

	/**
	 * 画线
	 */
	public void drawLine() {

		if (polylineOverlay != null)
			polylineOverlay.remove();

		// A single point gets no line.
		if (list.size() >= 2) {
			// 折线顶点, 跳过连续重复的点
			List<LatLng> pts = new ArrayList<LatLng>();

			for (int i = 0; i < list.size(); i++) {
				LatLng p = new LatLng(list.get(i).lat, list.get(i).lng);
				// Consecutive duplicates are skipped, so A, A, B gives A, B; if every point is
				// identical only one vertex remains and no line is drawn.
				if (pts.size() <= 0
						|| (!(pts.get(pts.size() - 1).latitude == p.latitude && pts
								.get(pts.size() - 1).longitude == p.longitude)))
					pts.add(p);
			}
			if (pts.size() >= 2) {
				OverlayOptions polylineOptions = new PolylineOptions()
						.points(pts).color(Color.rgb(0, 255, 51)).width(5);
				polylineOverlay = mBaiduMap.addOverlay(polylineOptions);
			}
		}
	}

	private void addPoints() {
		// A single point gets no markers either.
		if (list.size() >= 2) {
			for (int i = 0; i < list.size(); i++) {
				MarkerOptions markerOptions;
				// The stop test comes first, so a stop at the first or last index gets a stop
				// marker instead of a start or end marker.
				if (list.get(i).isStop) {
					markerOptions = new MarkerOptions()
							.position(
									new LatLng(list.get(i).lat, list.get(i).lng))
							.flat(true).perspective(true)
							.title(String.valueOf(i))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.midd_point));
					mBaiduMap.addOverlay(markerOptions);
				} else if (i == 0) {
					LatLng sp = new LatLng(list.get(0).lat, list.get(0).lng);
					markerOptions = new MarkerOptions()
							.position(sp)
							.flat(true)
							.perspective(true)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.start_point));
					if (startMarker != null)
						startMarker.remove();
					startMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
					// The title carries the list index that the marker click handler parses.
					startMarker.setTitle(String.valueOf(0));
				} else if (i == list.size() - 1) {
					LatLng ep = new LatLng(list.get(list.size() - 1).lat,
							list.get(list.size() - 1).lng);
					markerOptions = new MarkerOptions()
							.position(ep)
							.flat(true)
							.perspective(true)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.end_point));
					if (endMarker != null)
						endMarker.remove();
					endMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
					endMarker.setTitle(String.valueOf(list.size() - 1));
				}
			}
		}
	}

	/**
	 * 取时间差(毫秒), 解析失败返回0.
	 * 
	 * @param time_a
	 *            结束时间
	 * @param time_b
	 *            开始时间
	 */
	public static long Differ(String time_a, String time_b) {
		// Returns time_a minus time_b in milliseconds, e.g. 10:00:00 and 09:58:30 on the same day
		// give 90000; either string failing to parse gives 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		long time = 0;
		try {
			Date d1 = sdf.parse(time_a);
			Date d2 = sdf.parse(time_b);
			time = d1.getTime() - d2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time = 0;
		}
		return time;
	}

	@Override
	protected void onDestroy() {
		mMapView.clearAnimation();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unchecking runs the play listener, which calls stop; the direct interrupt follows as
		// well.
		checkBox_play.setChecked(false);
		if (playThread != null)
			playThread.interrupt();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	private void moveToPoint(int index) {
		// Out-of-range indexes are ignored, so an empty list or a stray progress value changes
		// nothing.
		if (list.size() > 0 && index >= 0 && index < list.size()) {
			LatLng p = new LatLng(list.get(index).lat, list.get(index).lng);
			if (isRequest) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(p).zoom(16);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
				isRequest = false;
			} else {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(p);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
			// The course string must parse as an integer; it picks the icon rotation together with
			// intStatus.
			Drawable image = getResources().getDrawable(
					CaseData.returnIconInt(
							Integer.parseInt(list.get(index).course),
							list.get(index).intStatus));
			MapViewLayoutParams.Builder layoutParamsBuilderMark = new MapViewLayoutParams.Builder();
			layoutParamsBuilderMark.position(p);
			layoutParamsBuilderMark.align(MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL,
					MapViewLayoutParams.ALIGN_CENTER_VERTICAL);
			layoutParamsBuilderMark
					.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			if (mMark == null) {
				mMark = new ImageView(this);
				mMark.setImageDrawable(image);
				mMapView.addView(mMark, layoutParamsBuilderMark.build());
			} else {
				mMark.setImageDrawable(image);
				mMapView.updateViewLayout(mMark,
						layoutParamsBuilderMark.build());
			}
			String strLocation = "";
			// Values with no case, such as 3, leave the location label empty.
			switch (list.get(index).isGPS) {
			case 0:
				strLocation = "LBS";
				break;
			case 1:
				strLocation = getResources().getString(R.string.GPS);
				break;
			case 2:
				strLocation = "WIFI";
				break;
			case 4:
				strLocation = "北斗";
				break;
			case 5:
				strLocation = "GLONASS";
				break;
			}
			String viewText = list.get(index).name + " " + strLocation + "\n"
					+ list.get(index).time;
			if (list.get(index).isStop) {
				// StopTime is in minutes: 1565 gives day 1, hour (1565 - 1440) / 60 = 2, minute
				// 125 - 120 = 5; hours are shown whenever days are, so 1440 reads as 1 day 0 hours
				// 0 minutes.
				int day = Integer.parseInt(list.get(index).StopTime) / (60 * 24);
				int hour = (Integer.parseInt(list.get(index).StopTime) - day
						* 24 * 60)
						/ 60;
				int minute = Integer.parseInt(list.get(index).StopTime) - day
						* 24 * 60 - hour * 60;
				viewText += "\n"
						+ getResources().getString(R.string.parkingTime) + ":"
						+ (day > 0 ? day + getResources().getString(R.string.day) : "")
						+ ((hour > 0 || day > 0) ? hour + getResources().getString(R.string.hour) : "")
						+ minute + getResources().getString(R.string.minute);
			} else {
				viewText += "\n" + getResources().getString(R.string.speed) + ":"
						+ list.get(index).speed + "Km/h" + "  "
						+ getResources().getString(R.string.course) + ":"
						+ getResources().getString(CaseData.returnCourse(Integer.parseInt(list.get(index).course)));
			}
			MapViewLayoutParams.Builder layoutParamsBuilderPop = new MapViewLayoutParams.Builder();
			layoutParamsBuilderPop.position(p);

			// At the start, end and stop points a map marker already marks the spot, so the
			// heading icon is hidden and the popup sits 30 dp up to clear the marker; elsewhere it
			// sits 10 dp above the icon.
			if (index == 0 || index == list.size() - 1
					|| list.get(index).isStop) {
				mMark.setVisibility(View.GONE);
				layoutParamsBuilderPop.yOffset(-dip2px(30));
			} else {
				mMark.setVisibility(View.VISIBLE);
				layoutParamsBuilderPop.yOffset(-dip2px(10));
			}
			layoutParamsBuilderPop.align(MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL,
					MapViewLayoutParams.ALIGN_BOTTOM);
			layoutParamsBuilderPop.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			if (mPopupW == null) {
				mPopupW = getLayoutInflater().inflate(R.layout.pop_view, null);

				pop_textView = (TextView) mPopupW.findViewById(R.id.textcache);
				pop_textView.setText(viewText);
				mMapView.addView(mPopupW, layoutParamsBuilderPop.build());
			} else {
				pop_textView.setText(viewText);
				mMapView.updateViewLayout(mPopupW,
						layoutParamsBuilderPop.build());
			}
		}
	}

	public int dip2px(float dipValue) {
		float scale = this.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest, e.g. density 1.5 and 10 dp give 15.5,
		// which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}

	public int px2dip(float pxValue) {
		float scale = this.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding, e.g. density 2.0 and 61 px give 31.
		return (int) (pxValue / scale + 0.5f);
	}
}
