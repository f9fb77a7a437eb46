/*
 * Shows the details of the device selected in AppData and lets the user edit and save them.
 * onCreate hides the edit fields and requests GetDeviceDetail with request id 0.
 * onWebServiceReceive fills both the read-only TextViews and the EditTexts from that reply. The
 * save button toggles on isEdit: the first tap swaps the TextViews for EditTexts, and the next tap
 * sends the edited values with request id 1. A save reply with state 2005 copies the edits back
 * into the TextViews and returns to view mode; any other state leaves edit mode on so the user can
 * retry.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of every WebService it creates, so one callback handles both
 * the detail load and the save; the id passed to the WebService constructor tells them apart.
 */
public class DeviceInfo extends Activity implements WebService.WebServiceListener
{

	/**
	 * False while the read-only TextViews are shown, true once the first save-button tap has
	 * switched to the EditTexts. It decides whether the next tap switches mode or sends an update,
	 * and only a state 2005 reply sets it back to false.
	 */
	private boolean isEdit;

	/**
	 * Kept as a field because the reply handler switches its icon back to the edit image after a
	 * successful save.
	 */
	private ImageButton button_save;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo);
		button_save = (ImageButton) findViewById(R.id.button_save);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceInfo.this.finish();
			}
		});
		// When getnew201710() is 1, the description row is shown and saves go to UpdateDevice2
		// with a Desc value. Any other value hides the row and saves go to UpdateDevice without
		// Desc. The check in the save handler must agree with this one.
		if (AppData.GetInstance(this).getnew201710() == 1)
		{
			findViewById(R.id.relativeLayout_i).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.relativeLayout_i).setVisibility(View.GONE);
		}
		button_save.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The first tap only switches to edit mode and sends nothing; the values are sent
				// on the tap after it.
				if (!isEdit)
				{
					((TextView) findViewById(R.id.textView_devicecarno)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.textView_devicename)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.textView_devicephone)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.textView_devicecontact)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.textView_devicecontactphone)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.textView_desc)).setVisibility(View.GONE);
					((EditText) findViewById(R.id.editText_devicecarno)).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.editText_devicename)).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.editText_devicephone)).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.editText_devicecontact)).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.editText_devicecontactphone)).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.editText_desc)).setVisibility(View.VISIBLE);
					isEdit = true;
					button_save.setImageResource(R.drawable.save);
				}
				else
				{
					WebService ws;
					if (AppData.GetInstance(DeviceInfo.this).getnew201710() == 1)
					{
						// Request id 1 routes the reply past the detail branch in
						// onWebServiceReceive to the save-state checks.
						ws = new WebService(DeviceInfo.this, 1, (String) getResources().getText(R.string.loading), "UpdateDevice2");
					}
					else
					{
						ws = new WebService(DeviceInfo.this, 1, (String) getResources().getText(R.string.loading), "UpdateDevice");
					}
					HashMap<String, Object> property = new HashMap<String, Object>();
					// Uses the same selected-device id as the GetDeviceDetail request, so the
					// update targets the device whose details were loaded.
					property.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
					// Values are trimmed before sending, so a field holding only spaces is sent as
					// an empty string.
					property.put("DeviceName", ((EditText) findViewById(R.id.editText_devicename)).getText().toString().trim());
					property.put("CarNum", ((EditText) findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					property.put("PhoneNumbe", ((EditText) findViewById(R.id.editText_devicephone)).getText().toString().trim());
					property.put("CarUserName", ((EditText) findViewById(R.id.editText_devicecontact)).getText().toString().trim());
			        property.put("CellPhone", ((EditText) findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
			        if (AppData.GetInstance(DeviceInfo.this).getnew201710() == 1)
			        {
			            // Only the UpdateDevice2 request carries Desc, so the description shown in
			            // the hidden row is never sent to UpdateDevice.
			            property.put("Desc", ((EditText) findViewById(R.id.editText_desc)).getText().toString().trim());
			        }
					ws.addWebServiceListener(DeviceInfo.this);
					ws.SyncGet(property);
				}
			}

		});
		((EditText) findViewById(R.id.editText_devicecarno)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicename)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicephone)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicecontact)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicecontactphone)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_desc)).setVisibility(View.GONE);
		
		// The edit fields were just hidden, so the screen opens in view mode, matching isEdit
		// being false. Request id 0 sends the reply to the detail branch.
		WebService ws = new WebService(DeviceInfo.this, 0, (String)getResources().getText(R.string.loading), "GetDeviceDetail");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
		// TimeZones is sent only with the detail request; the save requests do not include it.
		property.put("TimeZones", AppData.GetInstance(DeviceInfo.this).getTimeZone());
		ws.addWebServiceListener(DeviceInfo.this);
		ws.SyncGet(property);
	}
	/**
	 * Parses result as JSON and reads state before anything else. A reply that is not JSON, or
	 * that has no state, only prints a stack trace and leaves the screen as it was.
	 */
	public void onWebServiceReceive(String method, int id, String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			// The detail branch returns early, so the save states below never apply to a load
			// reply.
			if (id == 0){
				// Each getString throws if its key is missing, which stops the fill at that field;
				// views set before it keep their new values, and later ones keep their old text.
				if (state == 0)
				{
					((TextView) findViewById(R.id.textView_devicename)).setText(jsonObject.getString("name"));
					((TextView) findViewById(R.id.textView_devicesn)).setText(jsonObject.getString("sn"));
					((TextView) findViewById(R.id.textView_deviceexpreid)).setText(jsonObject.getString("hireExpireTime"));
					((TextView) findViewById(R.id.textView_devicecarno)).setText(jsonObject.getString("carNum"));
					((TextView) findViewById(R.id.textView_devicemodel)).setText(jsonObject.getString("type"));
					((TextView) findViewById(R.id.textView_devicephone)).setText(jsonObject.getString("phone"));
					((TextView) findViewById(R.id.textView_devicecontact)).setText(jsonObject.getString("userName"));
					((TextView) findViewById(R.id.textView_devicecontactphone)).setText(jsonObject.getString("cellPhone"));
					((EditText) findViewById(R.id.editText_devicename)).setText(jsonObject.getString("name"));
					((EditText) findViewById(R.id.editText_devicecarno)).setText(jsonObject.getString("carNum"));
					((EditText) findViewById(R.id.editText_devicephone)).setText(jsonObject.getString("phone"));
					((EditText) findViewById(R.id.editText_devicecontact)).setText(jsonObject.getString("userName"));
					((EditText) findViewById(R.id.editText_devicecontactphone)).setText(jsonObject.getString("cellPhone"));
					// desc is optional. When it is absent, both description views keep whatever
					// text they already had.
					if (jsonObject.has("desc"))
					{
						((TextView) findViewById(R.id.textView_desc)).setText(jsonObject.getString("desc"));
						((EditText) findViewById(R.id.editText_desc)).setText(jsonObject.getString("desc"));
					}
				} else {
					Toast.makeText(DeviceInfo.this, R.string.getdataerror, 3000).show();
				}
				return;
			}
			// A save reply of 2003 shows the carno_exists message and keeps edit mode, so the user
			// can change the car number and tap save again.
			if (state == 2003 )
			{
				Toast.makeText(DeviceInfo.this, R.string.carno_exists, 3000).show();
			}
			else if (state == 2005)
			{
				((TextView) findViewById(R.id.textView_devicecarno)).setText(((EditText) findViewById(R.id.editText_devicecarno)).getText().toString().trim());
				((TextView) findViewById(R.id.textView_devicename)).setText(((EditText) findViewById(R.id.editText_devicename)).getText().toString().trim());
				((TextView) findViewById(R.id.textView_devicephone)).setText(((EditText) findViewById(R.id.editText_devicephone)).getText().toString().trim());
				((TextView) findViewById(R.id.textView_devicecontact)).setText(((EditText) findViewById(R.id.editText_devicecontact)).getText().toString().trim());
				((TextView) findViewById(R.id.textView_devicecontactphone)).setText(((EditText) findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
				((TextView) findViewById(R.id.textView_desc)).setText(((EditText) findViewById(R.id.editText_desc)).getText().toString().trim());
				((TextView) findViewById(R.id.textView_devicecarno)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView_devicename)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView_devicephone)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView_devicecontact)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView_devicecontactphone)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView_desc)).setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.editText_devicecarno)).setVisibility(View.GONE);
				((EditText) findViewById(R.id.editText_devicename)).setVisibility(View.GONE);
				((EditText) findViewById(R.id.editText_devicephone)).setVisibility(View.GONE);
				((EditText) findViewById(R.id.editText_devicecontact)).setVisibility(View.GONE);
				((EditText) findViewById(R.id.editText_devicecontactphone)).setVisibility(View.GONE);
				((EditText) findViewById(R.id.editText_desc)).setVisibility(View.GONE);
				// On success the trimmed edits are copied into the TextViews, so the screen shows
				// the saved values without reloading them from the server.
				Toast.makeText(DeviceInfo.this, R.string.saveSucess, 3000).show();
				button_save.setImageResource(R.drawable.edit);
				// Returning isEdit to false makes the next tap switch back into edit mode instead
				// of sending.
				isEdit = false;
			}
			else
			{
				// Every other save state, including 0, counts as a failed save. For example, a
				// reply with state 0 shows savefailed and leaves the EditTexts open.
				Toast.makeText(DeviceInfo.this, R.string.savefailed, 3000).show();
			}
		} catch (JSONException e) {
			// The exception is only logged, so the user gets no toast and the mode is unchanged.
			e.printStackTrace();
		}
	}
}
