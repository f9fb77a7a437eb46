/*
 * Shows a tracked device's latest position in a Street View panorama and as a marker on a Google
 * map, refreshing it by polling the server. onCreate wires up the map and panorama and makes a
 * first GetData call. onResume starts a thread that posts a tick to mhandler once a second, and
 * mhandler calls GetData every countdownTime ticks. onWebServiceReceive parses the reply into
 * location_device, course and intStatus, and posts to refreshhandler only when one of them differs
 * from the last values it applied. refreshhandler then moves and turns the panorama and redraws
 * the map marker, and onPause interrupts the thread so ticks stop until the next resume.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoViewG extends FragmentActivity implements View.OnClickListener, WebService.WebServiceListener, OnStreetViewPanoramaReadyCallback {
	private StreetViewPanoramaFragment streetViewPanoramaFragment;
	private Activity mContext;
	private ImageView mMark;
	private GoogleMap mMap;
	Marker mGoogleMarker;
	StreetViewPanoramaView mSvpView;
	StreetViewPanorama mSvp;
	
	private String name;
	private int intStatus;
	
    private TextView tv_no_panorama;
    private Thread getThread = null;
    private LatLng location_device;
    private int DeviceID;
    /**
     * Any message sent here only reveals the no-panorama label; the message's contents are
     * ignored.
     */
    private Handler mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			try {
    				super.handleMessage(msg);
    				tv_no_panorama.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    		}
    };
    /**
     * Request id handed to WebService; onWebServiceReceive compares against it to recognise the
     * tracking reply.
     */
    final int _GetTracking = 0;
    private int countdownTime = 15;
    private int countdown = 15;
    // Ticked once a second; reloads the tracking data every countdownTime ticks
    private Handler mhandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			try {
    				super.handleMessage(msg);
    				// countdown is not reset on resume, so the countdown carries over a pause.
    				countdown--;
    				if (countdown <= 0) {
    					GetData();
    					countdown = countdownTime;
    				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pano_viewg);
        
        mContext = this;
        findViewById(R.id.btn_left).setOnClickListener(this);
        setUpMapIfNeeded();

    		tv_no_panorama = (TextView) findViewById(R.id.tv_no_panorama);
        streetViewPanoramaFragment =
        		(StreetViewPanoramaFragment) getFragmentManager()
        	        .findFragmentById(R.id.panorama);
		streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
		// The panorama is fetched synchronously and configured here, and mSvp is the handle
		// refreshhandler uses; the async callback registered just above has an empty body.
		mSvp = streetViewPanoramaFragment.getStreetViewPanorama();
		mSvp.setPanningGesturesEnabled(true);
		mSvp.setUserNavigationEnabled(true);
		mSvp.setZoomGesturesEnabled(true);
		mSvp.setStreetNamesEnabled(true);

        // First fetch happens at creation, before onResume starts the once-a-second timer.
        GetData();
    }
    
    /**
     * Does work only while mMap is still null, so once a map is obtained later calls return at
     * once and setUpMap runs a single time for it.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
        		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.bmapsView)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }
    
    private void setUpMap() {
    			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
    
    /**
     * The last* fields hold the values most recently handed to refreshhandler, so a poll that
     * returns the same position, course and status causes no redraw.
     */
    private String course;
    private int lastIntStatus;
    private LatLng lastLocation_device;
    private static LatLng SAN_FRAN = new LatLng(37.765927, -122.449972);
    private String lastCourse;
    
	/**
	 * Builds the GetTracking request for the device selected in AppData, asking for Google map
	 * coordinates and the device locale's language; the reply arrives in onWebServiceReceive under
	 * id _GetTracking.
	 */
	private void GetData() {
		WebService ws = new WebService(this, _GetTracking, false, "GetTracking");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		properties.put("Model", 0);
		properties.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		properties.put("MapType", "Google");
		properties.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(properties);
	}

	@Override
	public void onWebServiceReceive(String methodName, int id, String result) {
		try {
			if (id == _GetTracking) {
				JSONObject obj = new JSONObject(result);
				int state = obj.getInt("state");
				switch (state) {
				case 0:
					course = obj.getString("course");
					if (obj.getString("status").indexOf("-") >= 0) {
						intStatus = Integer.parseInt(obj.getString("status").split("-")[0]);
					} else {
						intStatus = obj.getInt("status");
					}
					location_device = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
					if (lastLocation_device != null) {
						if (lastLocation_device.latitude != location_device.latitude
								|| lastLocation_device.longitude != location_device.longitude || !course.equals(lastCourse)
								|| intStatus != lastIntStatus) {
							// The handler reads location_device, course and intStatus when it
							// runs, not when the message is posted, so it draws whatever values
							// the fields hold at that moment.
							refreshhandler.sendEmptyMessage(0);
							lastLocation_device = location_device;
							lastCourse = course;
							lastIntStatus = intStatus;
						}
					} else {
						refreshhandler.sendEmptyMessage(0);
						lastLocation_device = location_device;
						lastCourse = course;
						lastIntStatus = intStatus;
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSvp.setPosition(location_device);
			// Snap the course to the nearest 45 degree heading
			float bearing = 0;
			// course must parse as an integer. For example "100" falls in (67.5, 112.5] and gives
			// bearing 90, and "340" is above 337.5 and gives 0.
			int bear = Integer.parseInt(course);
			if (bear >= 0 && bear <= 22.5 || bear > 337.5)
				bearing = 0;
			else if (bear > 22.5 && bear <= 67.5)
				bearing = 45;
			else if (bear > 67.5 && bear <= 112.5)
				bearing = 90;
			else if (bear > 112.5 && bear <= 157.5)
				bearing = 135;
			else if (bear > 157.5 && bear <= 202.5)
				bearing = 180;
			else if (bear > 202.5 && bear <= 247.5)
				bearing = 225;
			else if (bear > 247.5 && bear <= 292.5)
				bearing = 270;
			else
				bearing = 315;

			// The camera keeps its current zoom, is levelled to tilt 0 and turns to the snapped
			// bearing over 500 ms.
			float tilt = 0;
			long duration = 500;

			StreetViewPanoramaCamera streetViewPanoramaCamera = new StreetViewPanoramaCamera.Builder()
					.zoom(mSvp.getPanoramaCamera().zoom).bearing(bearing).tilt(tilt).build();
			mSvp.animateTo(streetViewPanoramaCamera, duration);

			// Clearing first leaves a single marker on the map after each refresh. While the fragment
			// still has no map, the set-up is retried here and the map part waits for a later refresh.
			setUpMapIfNeeded();
			if (mMap == null)
				return;
			mMap.clear();
			// The marker image is chosen from the course and the status.
			Drawable icon = getResources()
					.getDrawable(CaseData.returnIconInt(Integer.parseInt(course), intStatus));
			// The inflated item layout, holding that icon and the selected device's name, is
			// rendered to a bitmap that becomes the marker icon.
			View convertView = getLayoutInflater().inflate(R.layout.map_item_g, null);
			TextView textView = (TextView) convertView.findViewById(R.id.textView_map_item);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_map_item);
			imageView.setImageDrawable(icon);
			textView.setText(AppData.GetInstance(PanoViewG.this).getSelectedDeviceName());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(location_device);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(convertView)));
			markerOptions.flat(true);
			mGoogleMarker = mMap.addMarker(markerOptions);
			// CameraPosition takes target, zoom, tilt and bearing in that order, so this gives
			// zoom 18, tilt 0 and bearing 30, animated over 1000 ms.
			mMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(location_device, 18, 0, 30)), 1000, null);		}
	};
	
	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) { 

	}
	
	/**
	 * A view never attached to a window has no size, so it is measured with UNSPECIFIED specs to
	 * take its natural size and laid out at that size before the drawing cache is built from it.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}
	@Override
	protected void onPause() {
		super.onPause();
		streetViewPanoramaFragment.onPause();

		// The interrupt makes the thread's sleep throw, and the catch then breaks the loop; ticks
		// already queued on mhandler are still handled.
		if (getThread != null)
			getThread.interrupt();
	}

	@Override
	protected void onResume() {
		super.onResume();
		streetViewPanoramaFragment.onResume();
		// This tick and the thread's first tick arrive almost together, so countdown drops from 15
		// to 13 at once and the next GetData comes about 13 seconds after resume.
		mhandler.sendEmptyMessage(0);
		// A new thread is started on each resume and stopped by the next onPause, so only one runs
		// at a time.
		getThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		getThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity in the same way as btn_left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
