/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.SupportMapFragment: a support fragment holding a GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.makeView(inflater.getContext());
	}

	/** The map, ready at once in the stand-in. */
	public final GoogleMap getMap() {
		return map;
	}
}
