/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.StreetViewPanoramaFragment: a framework fragment holding a StreetViewPanorama. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StreetViewPanoramaFragment extends Fragment {
	private final StreetViewPanorama panorama = new StreetViewPanorama();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StreetViewPanoramaView view = new StreetViewPanoramaView(inflater.getContext());
		view.show(panorama);
		return view;
	}

	/** Hands the panorama to the callback on the main thread. */
	public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onStreetViewPanoramaReady(panorama);
			}
		});
	}

	public final StreetViewPanorama getStreetViewPanorama() {
		return panorama;
	}
}
