/* Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The stand-in reports fixes as Android's LocationManager gives them, in any coordinate type. */
	public void setCoorType(String type) {
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
