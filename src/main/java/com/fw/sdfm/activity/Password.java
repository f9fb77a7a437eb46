/*
 * Changes the logged-in account's password. The three fields are validated on the device and the
 * change is sent to the server as a user or a device password according to the login type. When
 * the reply is 1, the new password is stored in AppData and the screen closes; any other reply
 * shows a failure message.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.HashMap;

public class Password extends Activity implements WebService.WebServiceListener {
	private EditText editText_password;
	private EditText editText_newpassword;
	private EditText editText_newpassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);

		editText_password = (EditText) findViewById(R.id.editText_password);
		editText_newpassword = (EditText) findViewById(R.id.editText_newpassword);
		editText_newpassword2 = (EditText) findViewById(R.id.editText_newpassword2);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failing one is reported. All values are
				// trimmed, so "abc12" (5 characters) fails the length rule, and spaces at either
				// end are never sent to the server.
				if (editText_password.getText().toString().trim().length() == 0) {
					Toast.makeText(Password.this, R.string.old_password_cannot_be_empty, 3000).show();
				} else if (editText_newpassword.getText().toString().trim().length() == 0) {
					Toast.makeText(Password.this, R.string.new_password_cannot_be_empty, 3000).show();
				} else if (editText_newpassword.getText().toString().trim().length() < 6) {
					Toast.makeText(Password.this, R.string.new_password_length_error, 3000).show();
				} else if (!editText_newpassword2.getText().toString().trim().equals(editText_newpassword.getText().toString().trim())) {
					Toast.makeText(Password.this, R.string.confirm_password_error, 3000).show();
				} else {
					// Login type 0 is a user account, otherwise a device login
					if (AppData.GetInstance(Password.this).getLoginType() == 0) {
						// Both requests use id 0, and onWebServiceReceive handles either reply the
						// same way.
						WebService ws = new WebService(Password.this, 0, true, "UpdateUserPass");
						HashMap<String, Object> properties = new HashMap<String, Object>();
						properties.put("UserID", AppData.GetInstance(Password.this).getUserId());
						properties.put("OldPass", editText_password.getText().toString().trim());
						properties.put("NewPass", editText_newpassword.getText().toString().trim());
						ws.addWebServiceListener(Password.this);
						ws.SyncGet(properties);
					} else {
						WebService ws = new WebService(Password.this, 0, true, "UpdateDevicePass");
						HashMap<String, Object> properties = new HashMap<String, Object>();
						properties.put("DeviceID", AppData.GetInstance(Password.this).getSelectedDevice());
						properties.put("OldPass", editText_password.getText().toString().trim());
						properties.put("NewPass", editText_newpassword.getText().toString().trim());
						ws.addWebServiceListener(Password.this);
						ws.SyncGet(properties);
					}
				}
			}
		});
	}
	
	@Override
	public void onWebServiceReceive(String methodName, int id, String result) {
		// The reply is read as an integer, and only 1 counts as success.
		if (Integer.parseInt(result) == 1) {
			// The stored password is read from the field again when the reply arrives, trimmed in
			// the same way as the value that was sent.
			AppData.GetInstance(this).setUserPass(editText_newpassword.getText().toString().trim());
			Toast.makeText(this, R.string.change_password_success, 3000).show();
			finish();
		} else {
			Toast.makeText(this, R.string.change_password_fail, 3000).show();
		}
	}
}
