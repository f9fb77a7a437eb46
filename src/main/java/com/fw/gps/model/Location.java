package com.fw.gps.model;

/** One position of a device, as the tracking, history and geofence screens read it. */
public class Location {
	public int deviceid;
	public String name;
	/** Position time, yyyy-MM-dd HH:mm:ss. */
	public String time;
	public double lat;
	public double lng;
	/** Heading in whole degrees, 0 north, clockwise. */
	public String course;
	/** Km/h. */
	public double speed;
	public boolean isStop;
	/** Source: 0 LBS, 1 GPS, 2 WIFI, 4 BeiDou, 5 GLONASS. */
	public int isGPS;
	/** Parking time in minutes. */
	public String StopTime;
	/** 0 not enabled, 1 moving, 2 stationary, 3 offline, 4 arrears. */
	public int intStatus;
	public String strStatus;
}
