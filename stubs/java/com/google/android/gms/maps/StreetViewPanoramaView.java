/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.StreetViewPanoramaView: a frame showing a panorama. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the SDK view, this lacks lifecycle methods and getStreetViewPanoramaAsync, and panoramas
 * show as text.
 */
public class StreetViewPanoramaView extends FrameLayout {
	public StreetViewPanoramaView(Context context) {
		this(context, null);
	}

	public StreetViewPanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(120, 160, 200));
	}

	void show(StreetViewPanorama panorama) {
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		panorama.view = text;
		panorama.show();
	}
}
