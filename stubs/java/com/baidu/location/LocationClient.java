/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: hands on to Android's
 * LocationManager (network, and GPS when the option opens it) and reports each fix, and the last
 * known one on start, to its listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final LocationListener relay = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			BDLocation fix = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Without the location permission or a provider, no fix is reported. */
	public void start() {
		Location last = null;
		for (String provider : option.openGps ? new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER } : new String[] { LocationManager.NETWORK_PROVIDER }) {
			try {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, relay, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
			}
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(fix);
				}
			});
		}
	}

	public void stop() {
		manager.removeUpdates(relay);
	}
}
