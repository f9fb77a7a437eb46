package com.fw.gps.util;

import com.fw.sdfm.R;

/** Marker icons and compass names of a device's heading and status. */
public class CaseData {
	private static final int[] ARROWS = { R.drawable.marker_n, R.drawable.marker_ne,
			R.drawable.marker_e, R.drawable.marker_se, R.drawable.marker_s,
			R.drawable.marker_sw, R.drawable.marker_w, R.drawable.marker_nw };
	private static final int[] COURSES = { R.string.compass_n, R.string.compass_ne,
			R.string.compass_e, R.string.compass_se, R.string.compass_s,
			R.string.compass_sw, R.string.compass_w, R.string.compass_nw };

	/** 0 north .. 7 northwest: each 45 degree sector is centred on its heading (22 is north, 23 northeast). */
	private static int sector(int course) {
		return ((course % 360 + 360) % 360 + 22) / 45 % 8;
	}

	/** The marker drawable: a heading arrow while moving (1); a dot for stationary (2), offline (3), arrears (4) and not enabled. */
	public static int returnIconInt(int course, int status) {
		switch (status) {
		case 1:
			return ARROWS[sector(course)];
		case 2:
			return R.drawable.marker_stop;
		case 3:
			return R.drawable.marker_offline;
		case 4:
			return R.drawable.marker_arrears;
		default:
			return R.drawable.marker_disabled;
		}
	}

	/** The string id of the compass point nearest the heading. */
	public static int returnCourse(int course) {
		return COURSES[sector(course)];
	}
}
