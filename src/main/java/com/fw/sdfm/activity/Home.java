package com.fw.sdfm.activity;

import android.os.Bundle;
import android.view.View;

import com.fw.sdfm.R;

/**
 * The hub after a device login: Main without the device list, the device being the only one.
 */
public class Home extends Main {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.hub_list).setVisibility(View.GONE);
	}
}
