/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an icon at a point that can be tapped. */
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	final LatLng position;
	private String title;
	final BitmapDescriptor icon;
	/** The marker's picture on the map view; its content description is the title. */
	ImageView view;

	Marker(LatLng position, String title, BitmapDescriptor icon) {
		this.position = position;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (view != null) {
			view.setContentDescription(title);
		}
	}

	ImageView makeView(MapView mapView) {
		view = new ImageView(mapView.getContext());
		view.setImageResource(icon.resId);
		view.setContentDescription(title);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(Marker.this);
			}
		});
		return view;
	}
}
