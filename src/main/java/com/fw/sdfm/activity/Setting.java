/*
 * Lists the remote commands that suit the selected tracking device, sends the chosen one to a web
 * service and tracks whether the device answers. onCreate finds the device model and fills list
 * with row labels for that model. loadData fetches the current settings; the reply comes to
 * onWebServiceReceive with id 0 and fills the shared fields that later dialogs use to preselect or
 * prefill their controls. Tapping a row calls showAlertDialog, which matches the label text and
 * builds a dialog whose confirm button calls sendCommand. A reply with id 1 commits the pending
 * bak value, shows a waiting dialog, starts a 30 second timer and polls GetResponse through
 * getResponseHandler until responseHandler reports success or timeout; a reply with id 10 only
 * shows a toast.
 */
package com.fw.sdfm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.sdfm.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener on every WebService it creates: loadData, sendCommand and
 * getResponseHandler all add this activity. So every reply lands in onWebServiceReceive, and the
 * request id tells the replies apart.
 */
public class Setting extends Activity implements WebService.WebServiceListener {
	/**
	 * Maps each row label's displayed text to its icon. getView unboxes the lookup, so every label
	 * added to list needs an entry here.
	 */
	private Map<String, Integer> iconMap;
	private MyListAdapter myListAdapter;
	private ListView listView;
	/**
	 * Row labels in display order. showAlertDialog branches on the text at the tapped position,
	 * not on the index.
	 */
	private List<String> list;
	/**
	 * Device values from the last GetDeviceSetInfo reply. They stay 0 until a reply carries them
	 * and serve to preselect dialog controls; YSJPOWER also prefills the boot mode field.
	 */
	private int LA, MC, ZD, YSJSLEEP, YSJPOWER;
	/**
	 * bmd holds the comma-separated whitelist, centerPhone the center number, and sos1 to sos3 the
	 * SOS numbers, all as loaded from the server or committed after an accepted command.
	 */
	private String bmd, centerPhone, sos1, sos2, sos3;
	/**
	 * UR prefills the number dialog for model 182.
	 */
	private String UR,JT;
	/**
	 * uploadTime starts at 60. It is compared with 60, 600 and 3600 for the generic work pattern
	 * dialog, but models 180 and 181 treat it as a spinner index. WKMD is the work pattern index
	 * used by model 182.
	 */
	private int uploadTime = 60, bakuploadTime = 60, WKMD;
	/**
	 * Text of the custom upload interval, shown as the starting value in the custom work model
	 * dialog.
	 */
	private String WKMD1;
	/**
	 * Current on or off states used to preselect the MOVEALM, REMOVE and SENALM spinners; 0
	 * selects close and 1 selects open.
	 */
	int movealm, remove, senalm;
	/**
	 * Type of the last command sent. On an id 1 reply, onWebServiceReceive reads it to decide
	 * which bak value becomes current.
	 */
	private String command;
	/**
	 * Server id of the pending command. It is parsed from the id 1 reply and sent with every
	 * GetResponse poll.
	 */
	private int commandId;
	/**
	 * Number of GetResponse polls made for the pending command. It is reset to 1 for each tracked
	 * command, and polling stops once it reaches 3.
	 */
	private int getResponseTimes;
	/**
	 * Values entered in a dialog that wait for the server to accept the command. Only
	 * bakcenterPhone, bakuploadTime and bakbmd are copied back, for CENTER, UPLOAD and WHITELIST1
	 * respectively.
	 */
	private int bakLA, bakMC, bakZD, bakYSJSLEEP, bakYSJPOWER;
	private String bakJT,bakUR,bakcenterPhone, bakbmd, baksos1,baksos2,baksos3;
	private String bakWKMD1;
	private int bakWKMD;

	/**
	 * Device model code. It stays 0 when no device entry matches, and then none of the model
	 * branches adds rows.
	 */
	private int model = 0;

	// Calendar pickers.
	private Calendar mDate ;
	
	/**
	 * Scratch value shared by the time picker listeners. It is parsed from the tapped field, then
	 * set to the picked hour and minute before being formatted back into the field.
	 */
	private Calendar calendar = Calendar.getInstance();  
	/**
	 * Both formats read and write 24-hour times such as 07:30. sdf serves the power-saving dialog
	 * and sdftime the wake-up dialog.
	 */
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");

	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes before setContentView, because the window no longer accepts feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		// Login type 0 finds the model by scanning the shared device list for the entry whose id
		// matches the selected device. Any other login type reads the model that AppData stored
		// for the selected device.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			// A JSON error on one entry is printed and the scan moves on to the next entry. If
			// nothing matches, model stays 0.
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject item = Application.GetDeviceListArray()
							.getJSONObject(i);
					if (AppData.GetInstance(this).getSelectedDevice() == item
							.getInt("id")) {
						model = item.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Model kept in AppData, used when the device list is not the source.
			model = AppData.GetInstance(this).getSelectedDeviceModel();
		}

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Opens the record screen for sent settings; this needs no device data and works before
		// the load finishes.
		findViewById(R.id.button_list).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent _intent = new Intent();
						_intent.setClass(Setting.this, SettingRecord.class);
						startActivity(_intent);
					}
				});
		list = new LinkedList<String>();
		// The command flags are a dash-separated string whose first four fields enable oil off,
		// oil on, set fence and remove fence. For example, 1-0-1-0 adds the oil off and set fence
		// rows. With fewer than four fields no flag rows are added, and model 69 skips these rows
		// entirely.
		if (AppData.GetInstance(this).getCommand().length() > 0
				&& model != 69) {
			String[] command = AppData.GetInstance(this).getCommand()
					.split("-");
			if (command.length >= 4) {
				if (Integer.parseInt(command[0]) == 1) {
					list.add(getResources().getString(R.string.oiloff));
				}
				if (Integer.parseInt(command[1]) == 1) {
					list.add(getResources().getString(R.string.oilon));
				}
				if (Integer.parseInt(command[2]) == 1) {
					list.add(getResources().getString(R.string.setfence));
				}
				if (Integer.parseInt(command[3]) == 1) {
					list.add(getResources().getString(R.string.removefence));
				}
			}
		}

		// Each model adds its own rows in display order. A label may appear for several models,
		// and showAlertDialog looks at model again where the same label needs different commands.
		if (model == 159) {
			list.add(getResources().getString(R.string.work_pattern));
		    list.add(getResources().getString(R.string.center_number));
			list.add(getResources().getString(R.string.whitelist));
			list.add(getResources().getString(R.string.voice_monitoring));
			list.add(getResources().getString(R.string.languageAndTimeZone));
			list.add(getResources().getString(R.string.removeAlert));
			list.add(getResources().getString(R.string.alarmVibration));
			list.add(getResources().getString(R.string.alarmDisplacement));
			list.add(getResources().getString(R.string.shutdown));
		}else if (model == 350) {
			list.add(getResources().getString(R.string.work_pattern));
		    list.add(getResources().getString(R.string.center_number));
			list.add(getResources().getString(R.string.sos_number));
			list.add(getResources().getString(R.string.voice_monitoring));
			list.add(getResources().getString(R.string.languageAndTimeZone));
			// Model 350 reuses icons from other rows for its three switches and query row; see
			// addIcon.
			list.add(getResources().getString(R.string.query_set));
			list.add(getResources().getString(R.string.auto_answer_switch));
			list.add(getResources().getString(R.string.sos_sms_alert_switch));
			list.add(getResources().getString(R.string.low_power_sms_alert_switch));
		} else if (model == 69) {
			list.add(getResources().getString(R.string.startup));
			list.add(getResources().getString(R.string.turnedoff));
		} else if (model == 180 || model == 181) {
			list.add(getResources().getString(R.string.work_pattern));
			list.add(getResources().getString(R.string.centernumber));
			list.add(getResources().getString(R.string.devicerestart));
			list.add(getResources().getString(R.string.devicesleep));
		} else if (model == 390 || model == 332) {
			// Models 390 and 332 share two rows, but both dialogs split on model to choose the
			// fields and commands.
			list.add(getResources().getString(R.string.upload_interval));
			list.add(getResources().getString(R.string.return_to_wake_up));
		} else if (model == 182) {
			list.add(getResources().getString(R.string.work_pattern));
			list.add(getResources().getString(R.string.work_model_custom));
			list.add(getResources().getString(R.string.alarmVibration));
			list.add(getResources().getString(R.string.fall_off_alarm));
			list.add(getResources().getString(R.string.alarm_type));
			list.add(getResources().getString(R.string.device_reboot));
			list.add(getResources().getString(R.string.set_master_number));
			list.add(getResources().getString(R.string.voice_monitoring));
			list.add(getResources().getString(R.string.long_audio));
			list.add(getResources().getString(R.string.offline_activation));
		} else if (model == 183) {
			list.add(getResources().getString(R.string.work_pattern));
			list.add(getResources().getString(R.string.centernumber));
			list.add(getResources().getString(R.string.sos_number));
			list.add(getResources().getString(R.string.voice_monitoring));
		}else if (model == 162) {
			list.add(getResources().getString(R.string.center_number2));
			list.add(getResources().getString(R.string.work_pattern));
			list.add(getResources().getString(R.string.regular_boot_mode));
			list.add(getResources().getString(R.string.monitor_on));
			list.add(getResources().getString(R.string.monitor_off));
		}
		else if (model == 160) {
			list.add(getResources().getString(R.string.tracking_mode));
			list.add(getResources().getString(R.string.power_saving));
			list.add(getResources().getString(R.string.remove_alarm));
		}
		// The isXM flag adds the passthrough and long audio rows for any model, after the model
		// rows.
		if (AppData.GetInstance(this).isXM()){
			list.add(getResources().getString(R.string.penetrate));
			list.add(getResources().getString(R.string.long_audio));
		}
		
		// These two rows are added last for every model, so list never has fewer than two entries.
		list.add(getResources().getString(R.string.deviceinfo));
		list.add(getResources().getString(R.string.change_password));

		// The icon map has to exist before the adapter draws its first row.
		addIcon();

		listView = (ListView) findViewById(R.id.listView);

		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		// A click passes only the position; the dialog is chosen from the label stored at that
		// position.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAlertDialog(position);
			}

		});

		// The list always ends with the two fixed rows, so a size above two means the device has
		// its own settings to load. Otherwise no settings request is made.
		if (list.size() > 2)
			loadData();
	}

	/**
	 * Keys are the localized label texts, so an icon follows a label whichever model added it.
	 * Several labels reuse one drawable, for example sos_number and whitelist.
	 */
	private void addIcon() {
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.center_number),
				R.drawable.center_number_icon);
		iconMap.put(getResources().getString(R.string.family_number),
				R.drawable.family_number_icon);
		iconMap.put(getResources().getString(R.string.work_pattern),
				R.drawable.work_pattern_icon);
		iconMap.put(getResources().getString(R.string.shutdown),
				R.drawable.shutdown_icon);
		iconMap.put(getResources().getString(R.string.deviceinfo),
				R.drawable.deviceinfo_icon);
		iconMap.put(getResources().getString(R.string.change_password),
				R.drawable.change_password_icon);
		iconMap.put(getResources().getString(R.string.whitelist),
				R.drawable.whitelist_icon);
		iconMap.put(getResources().getString(R.string.removeAlert),
				R.drawable.removealert_icon);
		iconMap.put(getResources().getString(R.string.languageAndTimeZone),
				R.drawable.languageandtimezone_icon);
		iconMap.put(getResources().getString(R.string.voice_monitoring),
				R.drawable.monitor_number_icon);
		iconMap.put(getResources().getString(R.string.oiloff),
				R.drawable.oiloff_icon);
		iconMap.put(getResources().getString(R.string.oilon),
				R.drawable.oilon_icon);
		iconMap.put(getResources().getString(R.string.setfence),
				R.drawable.setfence_icon);
		iconMap.put(getResources().getString(R.string.removefence),
				R.drawable.removefence_icon);
		iconMap.put(getResources().getString(R.string.alarmVibration),
				R.drawable.alarmvibration_icon);
		iconMap.put(getResources().getString(R.string.alarmDisplacement),
				R.drawable.alarmdisplacement_icon);
		iconMap.put(getResources().getString(R.string.startup),
				R.drawable.startup);
		iconMap.put(getResources().getString(R.string.turnedoff),
				R.drawable.turnedoff);
		iconMap.put(getResources().getString(R.string.centernumber),
				R.drawable.centernumber_icon);
		iconMap.put(getResources().getString(R.string.devicerestart),
				R.drawable.boot_time_icon);
		iconMap.put(getResources().getString(R.string.devicesleep),
				R.drawable.remote_dormancy_icon);
		iconMap.put(getResources().getString(R.string.sos_number),
				R.drawable.whitelist_icon);
		iconMap.put(getResources().getString(R.string.query_set),
				R.drawable.centernumber_icon);
		iconMap.put(getResources().getString(R.string.auto_answer_switch),
				R.drawable.removefence_icon);
		iconMap.put(getResources().getString(R.string.sos_sms_alert_switch),
				R.drawable.setfence_icon);
		iconMap.put(getResources().getString(R.string.low_power_sms_alert_switch),
				R.drawable.oiloff_icon);
		iconMap.put(getResources().getString(R.string.upload_interval),
				R.drawable.work_pattern_icon);
		iconMap.put(getResources().getString(R.string.return_to_wake_up),
				R.drawable.removefence_icon);
		iconMap.put(getResources().getString(R.string.work_model_custom),
				R.drawable.work_model_custom_icon);
        iconMap.put(getResources().getString(R.string.alarm_type),
				R.drawable.work_model_custom_icon);
		iconMap.put(getResources().getString(R.string.fall_off_alarm),
				R.drawable.fall_off_alarm_icon);
		iconMap.put(getResources().getString(R.string.device_reboot),
				R.drawable.boot_time_icon);
		iconMap.put(getResources().getString(R.string.set_master_number),
				R.drawable.centernumber_icon);
		iconMap.put(getResources().getString(R.string.long_audio),
				R.drawable.long_audio);
		iconMap.put(getResources().getString(R.string.offline_activation),
				R.drawable.offline_activation_icon);
		iconMap.put(getResources().getString(R.string.center_number2),
				R.drawable.center_number_icon);
		iconMap.put(getResources().getString(R.string.regular_boot_mode),
				R.drawable.shutdown_icon);
		iconMap.put(getResources().getString(R.string.monitor_on),
				R.drawable.startup);
		iconMap.put(getResources().getString(R.string.monitor_off),
				R.drawable.turnedoff);
		iconMap.put(getResources().getString(R.string.power_saving),
				R.drawable.power_saving_icon);
		iconMap.put(getResources().getString(R.string.remove_alarm),
				R.drawable.remove_alarm_icon);
		iconMap.put(getResources().getString(R.string.tracking_mode),
				R.drawable.tracking_model_icon);
		iconMap.put(getResources().getString(R.string.penetrate),
				R.drawable.ic_touchuan);
	}

	/**
	 * Requests GetDeviceSetInfo with id 0 for the selected device; the reply fills the setting
	 * fields in onWebServiceReceive. responseHandler calls this again after an answered command,
	 * so later dialogs show fresh values.
	 */
	private void loadData() {
		WebService ws = new WebService(this, 0,
				(String) getResources().getText(R.string.loading),
				"GetDeviceSetInfo");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	
	/**
	 * Used only by languageAndTimeZone, which rebuilds them on every call. The other dialogs
	 * declare local views with the same names, and those locals hide these fields.
	 */
	private Spinner spinner1;
	private EditText input1,input2;
	private AlertDialog.Builder  builder;
	private LinearLayout inearLayout;
	
	/**
	 * Picks the action by comparing the tapped label with each string resource in turn, so the
	 * first matching branch wins; model splits some labels further. Most branches build a dialog
	 * in code. Its confirm button calls sendCommand with id 1 for tracked commands, or with id 10
	 * for commands that get only a sending toast.
	 */
	private void showAlertDialog(final int position) {
		if (list.get(position).equals(
				getResources().getString(R.string.deviceinfo))) {
			Intent intentD = new Intent();
			intentD.setClass(this, DeviceInfo.class);
			startActivity(intentD);
		} else if (list.get(position).equals(
				getResources().getString(R.string.change_password))) {
			Intent intentP = new Intent();
			intentP.setClass(this, Password.class);
			startActivity(intentP);
		}else if(model == 160 && (list.get(position).equals(getResources().getString(R.string.power_saving))
				|| list.get(position).equals(getResources().getString(R.string.remove_alarm))
				|| list.get(position).equals(getResources().getString(R.string.tracking_mode)))) {
			// Sends the wake time and the interval in hours as HH:mm,hours under KKSSD700 with id
			// 10. For example, 08:30 and 24 give 08:30,24.
			if(list.get(position).equals(getResources().getString(R.string.power_saving))) {
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(40, 20, 40, 20);

				TextView textView_c = new TextView(this);
				textView_c.setText(R.string.power_save_PS);
				inearLayout.addView(textView_c);
				
				
				
				// Opens a 24-hour picker that starts from the field's current time. An empty or
				// unparsable field starts the picker at midnight, and the picked time is written
				// back in HH:mm.
				View.OnClickListener ocl = new View.OnClickListener() {
					public void onClick(View V) {
						final EditText  et = (EditText) V;
						try {
							calendar.setTime(sdf.parse(et.getText().toString()));
						} catch (ParseException e1) {
							e1.printStackTrace();
							// A fallback Date set to 00:00:00 today gives the picker a defined
							// start when the field is empty.
							Date time= new Date();
							time.setHours(0);
							time.setMinutes(0);
							time.setSeconds(0);
							calendar.setTime(time);
						}
						TimePickerDialog dialog = new	TimePickerDialog(Setting.this,new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,  int hourOfDay, int minute) {
								calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								calendar.set(Calendar.MINUTE, minute);
								et.setText(sdf.format(calendar.getTime()));
							}
						},  calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

						// The picker's negative button clears the field, so the user can leave the
						// wake time empty.
						dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.clean), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								et.setText("");
							}
						});
						dialog.setTitle(R.string.time_select);
						dialog.show();
					}
				};
				
				TextView textView_a = new TextView(this);
				textView_a.setText(R.string.wake_time);
				inearLayout.addView(textView_a);
				final EditText input_a = new EditText(this);
				// The field takes no keyboard input, so its text only ever comes from the picker:
				// HH:mm or empty.
				input_a.setCursorVisible(false);
				input_a.setFocusable(false);
				input_a.setFocusableInTouchMode(false);
				input_a.setOnClickListener(ocl);
				input_a.setHint(R.string.wake_time);
				inearLayout.addView(input_a);
				TextView textView_b = new TextView(this);
				textView_b.setText(R.string.wake_up_interval);

				inearLayout.addView(textView_b);
				final EditText input_b = new EditText(this);
				input_b.setHint("1~360"+getResources().getString(R.string.hour));
				input_b.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input_b);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							String parameter = input_a.getText().toString();
							// An empty wake time sends nothing. An interval outside 1 to 360, or
							// one that is not a number, also sends nothing; the exception is
							// printed and the dialog closes with no message.
							if(!TextUtils.isEmpty(parameter)){
								int hours = Integer.valueOf(input_b.getText().toString());
								if(hours>=1&&hours<=360){
									parameter = input_a.getText().toString()+","+input_b.getText().toString();
								    if (!TextUtils.isEmpty(parameter)) {
										sendCommand("KKSSD700", parameter, 10);
									}
								}
							}	
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
				
			
				builder.create();
				builder.show();
			}else if(list.get(position).equals(getResources().getString(R.string.remove_alarm))){
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(40, 20, 40, 20);

				TextView textView_a = new TextView(this);
				textView_a.setText(R.string.remove_alarm_PS);
				inearLayout.addView(textView_a);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand("KKSCANCEL700", "", 1);
					}
				});
				builder.create();
				builder.show();
			}
			else if(list.get(position).equals(getResources().getString(R.string.tracking_mode))){//Monitoring mode
				
				// The upload interval must be 10 to 1800 and the keep time 5 to 43200. Both go out
				// as interval,keep under KKSZZ700 with id 10, for example 30,600; any other input
				// sends nothing.
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(40, 20, 40, 20);
				
				TextView textView_c = new TextView(this);
				textView_c.setText(R.string.power_save_PS);
				inearLayout.addView(textView_c);

				TextView textView_a = new TextView(this);
				textView_a.setText(R.string.upload_interval);
				inearLayout.addView(textView_a);
				
				final EditText input_a = new EditText(this);
				input_a.setHint(R.string.upload_interval_ps);
				input_a.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input_a);
				
				TextView textView_b = new TextView(this);
				textView_b.setText(R.string.keep_time);
				inearLayout.addView(textView_b);
				final EditText input_b = new EditText(this);
				input_b.setHint(getResources().getString(R.string.keep_time_ps));
				input_b.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input_b);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							int interval = Integer.valueOf(input_a.getText().toString());
							if(interval>=10&&interval<=1800){
								int keepTime = Integer.valueOf(input_b.getText().toString());
								if(keepTime>=5&&keepTime<=43200){
									String parameter = input_a.getText().toString()+","+input_b.getText().toString();
								    if (!TextUtils.isEmpty(parameter)) {
										sendCommand("KKSZZ700", parameter, 10);
									}
								}
							}	
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});

				builder.create();
				builder.show();
				
			}
		} else if (list.get(position).equals(
				getResources().getString(R.string.return_to_wake_up))) {
			
			// Builds four read-only time fields, two per row, that feed one comma list of wake
			// times.
			final LinearLayout  inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setBackgroundColor(Color.WHITE);
			
			View.OnClickListener ocl = new View.OnClickListener() {
				public void onClick(View V) {
					final EditText  et = (EditText) V;
					try {
						calendar.setTime(sdftime.parse(et.getText().toString()));
					} catch (ParseException e1) {
						e1.printStackTrace();
						Date time= new Date();
						time.setHours(0);
						time.setMinutes(0);
						time.setSeconds(0);
						calendar.setTime(time);
					}
					TimePickerDialog dialog = new	TimePickerDialog(Setting.this,new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker,  int hourOfDay, int minute) {
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							et.setText(sdftime.format(calendar.getTime()));
						}
					},  calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

					dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.clean), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							et.setText("");
						}
					});
		
					dialog.setTitle(R.string.time_select);
					dialog.show();
				}
			};
			//第一行
			LayoutParams lp = new LayoutParams(  
					LayoutParams.MATCH_PARENT, dip2px(40), 1.0f);  
			lp.setMargins(0, 5, 0, 0);  
			LinearLayout line11 = new LinearLayout(this);
			inearLayout.addView(line11,lp); 
 
			TextView textView_111 = new TextView(this);
			textView_111.setText(R.string.first_group);
			final TextView textView_112 = new TextView(this);
			textView_112.setText(R.string.second_group);
			final EditText input111 = new EditText(this);
			input111.setCursorVisible(false);
			input111.setFocusable(false);
			input111.setFocusableInTouchMode(false);
			input111.setOnClickListener(ocl);
			final EditText input112 = new EditText(this);
			input112.setCursorVisible(false);
			input112.setFocusable(false);
			input112.setFocusableInTouchMode(false);
			input112.setOnClickListener(ocl);   
			LayoutParams lptext =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f);
			lptext.setMargins(20, 0, 0, 0);  
			// Each time field is 80 by 40 dip, converted with dip2px; on a density 2.0 screen that
			// is 160 by 80 pixels.
			LayoutParams lp1=new LayoutParams(dip2px(80),dip2px(40), 1.0f);
			lp1.setMargins(0, 0, 0, 0);
			line11.addView(textView_111,lptext);
			line11.addView(input111,lp1);
			line11.addView(textView_112,lptext);
			line11.addView(input112,lp1);
			
			//第二行
			LayoutParams lp2 = new LayoutParams(  
					LayoutParams.MATCH_PARENT, dip2px(40), 1.0f);  
			lp2.setMargins(0, 5, 0, 0);  
			LinearLayout line12 = new LinearLayout(this);
			inearLayout.addView(line12,lp2);  
			TextView textView_121 = new TextView(this);
			textView_121.setText(R.string.third_group);		
			final TextView textView_122 = new TextView(this);
			textView_122.setText(R.string.fourth_group)	;
			
			final EditText input121 = new EditText(this);
			input121.setCursorVisible(false);
			input121.setFocusable(false);
			input121.setFocusableInTouchMode(false);
			input121.setOnClickListener(ocl);
			
			final EditText input122 = new EditText(this);
			input122.setCursorVisible(false);
			input122.setFocusable(false);
			input122.setFocusableInTouchMode(false);
			input122.setOnClickListener(ocl);
			LayoutParams lp3=new LayoutParams(dip2px(80),dip2px(40), 1.0f);
			lp3.setMargins(0, 0, 0, 0);
			LayoutParams lptext2 =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f);
			lptext2.setMargins(20, 0, 0, 0);  
			line12.addView(textView_121,lptext2);
			line12.addView(input121,lp3);
			line12.addView(textView_122,lptext2);
			line12.addView(input122,lp3);


	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Any exception from the reflection is printed, and dismiss still
								// runs afterwards.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
						field.set(dialog, true);
				
					
						// Non-empty times are joined with commas, the trailing comma is dropped,
						// and -0 is appended. With 08:00 and 20:00 filled the parameter is
						// 08:00,20:00-0; with none filled it is just -0.
						String wakeTimes="";
						if(input111.getText().toString().trim().length()>0){
							wakeTimes +=(input111.getText().toString().trim()+",");
						}
						if(input112.getText().toString().trim().length()>0){
							wakeTimes +=(input112.getText().toString().trim()+",");
						}
						if(input121.getText().toString().trim().length()>0){
							wakeTimes +=(input121.getText().toString().trim()+",");
						}
						if(input122.getText().toString().trim().length()>0){
							wakeTimes +=(input122.getText().toString().trim()+",");
						}
						if(wakeTimes.length()>0){
							wakeTimes = wakeTimes.substring(0, wakeTimes.length()-1);
						}
						// Only models 332 and 390 add this row. 332 sends BSJUPLOAD and 390 sends
						// 808CLOCK, both with id 1.
						if(model == 332) {
							sendCommand("BSJUPLOAD", wakeTimes+"-0",1);
						}else if (model == 390) {
							sendCommand("808CLOCK", wakeTimes+"-0", 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.create();
			builder.show();

		} else if (list.get(position).equals(
				getResources().getString(R.string.upload_interval))) {
			// Model 390 takes three intervals: heartbeat, LBS and GPS.
			if (model == 390) {
				LayoutParams lp = new LayoutParams(  
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);  
				lp.setMargins(5, 5, 0, 0);  
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);

				TextView textView1 = new TextView(this);
				textView1.setText(R.string.upload_interval_heart_beats);
				inearLayout.addView(textView1,lp);

				final EditText input1 = new EditText(this);
				input1.setFocusable(true);
				input1.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input1);

				TextView textView2 = new TextView(this);
				textView2.setText(R.string.upload_interval_LBS390);
				inearLayout.addView(textView2,lp);
				
				
				final EditText input2 = new EditText(this);
				input2.setFocusable(true);
				input2.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input2);
				
				TextView textView3 = new TextView(this);
				textView3.setText(R.string.upload_interval_GPS390);
				inearLayout.addView(textView3,lp);
				final EditText input3 = new EditText(this);
				input3.setFocusable(true);
				input3.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input3);


				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
							field.set(dialog, true);
							// The heartbeat must be at least 10 and the LBS and GPS intervals at
							// least 5. An empty field passes the check as failed before parseInt
							// runs, because || stops at the first true test.
							if (input1.getText().toString().length() == 0
									|| Integer.parseInt(input1.getText()
											.toString()) < 10
											|| input2.getText().toString()
											.length() == 0
											|| Integer.parseInt(input2.getText()
													.toString()) < 5
													|| input3.getText().toString()
													.length() == 0
													|| Integer.parseInt(input3.getText()
															.toString()) < 5) {
								Toast.makeText(
										Setting.this,
										R.string.parameter_error,
										3000).show();
								// mShowing为false时对话框保持打开
								field.set(dialog, false);
							} else {
								// The parameter order is LBS, GPS, heartbeat, separated by dashes.
								// A heartbeat of 60, LBS of 30 and GPS of 10 give 30-10-60.
								sendCommand("808UPLOAD", input2.getText()
										.toString()
										+ "-"
										+ input3.getText().toString()
										+ "-"
										+ input1.getText().toString(),1);
							}

						} catch (Exception e) {
							// A number too long for int throws inside the check after mShowing was
							// set true. The exception is printed and the dialog closes without a
							// toast.
							e.printStackTrace();
						}
					}
				});

				builder.create();
				builder.show();
			}else if(model == 332){
				LayoutParams lp = new LayoutParams(  
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);  
				lp.setMargins(5, 5, 0, 0);  
				
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);

				
				TextView textView2 = new TextView(this);
				textView2.setText(R.string.upload_interval_LBS332);
				inearLayout.addView(textView2,lp);
								
				final EditText input2 = new EditText(this);
				input2.setFocusable(true);
				input2.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input2);
				
				TextView textView3 = new TextView(this);
				textView3.setText(R.string.upload_interval_GPS332);
				inearLayout.addView(textView3,lp);
				final EditText input3 = new EditText(this);
				input3.setFocusable(true);
				input3.setInputType(InputType.TYPE_CLASS_NUMBER);
				inearLayout.addView(input3);


				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
							field.set(dialog, true);
							if(
									input2.getText().toString()
									.length() == 0
									|| Integer.parseInt(input2.getText()
											.toString()) < 6
											|| input3.getText().toString()
											.length() == 0
											|| Integer.parseInt(input3.getText()
													.toString()) < 6) {
								Toast.makeText(
										Setting.this,
										R.string.parameter_error,
										3000).show();
								// mShowing为false时对话框保持打开
								field.set(dialog, false);
							} else {
								sendCommand("LS800", 
										input2.getText().toString()
										+ "-"
										+ input3.getText().toString()
										,1);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				builder.create();
				builder.show();
			}
		} else if (list.get(position).equals(
				getResources().getString(R.string.oiloff))
				|| list.get(position).equals(
						getResources().getString(R.string.startup))) {
			// Oil off and startup share the DY command; both dialogs only ask for confirmation.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												sendCommand("DY", "", 1);
											}});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.oilon))
				|| list.get(position).equals(
						getResources().getString(R.string.turnedoff))) {
			// Oil on and turned off share the HFY command.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("HFY", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.setfence))) {
			// Set fence sends SF with no parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("SF", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.removefence))) {
			// Remove fence sends CF with no parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("CF", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(
				getResources().getString(R.string.monitor_on))) {
			// Sends YSJLISTENON with no parameter; the matching off row sends YSJLISTENOFF.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("YSJLISTENON", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(
				getResources().getString(R.string.monitor_off))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("YSJLISTENOFF", "", 1);
								}
							});
			builder.create();
			builder.show();
		}
		else if (list.get(position).equals(
				getResources().getString(R.string.auto_answer_switch))) {
			// The spinner index is the parameter, 0 for close and 1 for open, sent under GSMANT.
			// The spinner starts on close because no loaded value preselects it.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
	
			String[]  items = {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> aa=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item ,items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			inearLayout.addView(spinner1);
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendCommand("GSMANT", spinner1.getSelectedItemPosition()+"", 1);
				}
			});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(
				getResources().getString(R.string.sos_sms_alert_switch))) {
			// Same close or open index, sent under SOSSMS.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
	
			String[]  items = {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> aa=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item ,items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			inearLayout.addView(spinner1);
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendCommand("SOSSMS", spinner1.getSelectedItemPosition()+"", 1);
				}
			});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(
				getResources().getString(R.string.low_power_sms_alert_switch))) {
			// Same close or open index, sent under LOWBAT.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
	
			String[]  items = {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> aa=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item ,items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			inearLayout.addView(spinner1);
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendCommand("LOWBAT", spinner1.getSelectedItemPosition()+"", 1);
				}
			});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(
				getResources().getString(R.string.query_set))) {
			// Sends TS with no parameter after confirmation.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("TS", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(
				getResources().getString(R.string.work_pattern))) {

		    // Models 180 and 181 use three pattern choices and send the index under WKMD.
		    if(model == 180||model == 181){
		    	// Here uploadTime is read as a pattern index. Any value of 3 or more, such as the
		    	// default 60, resets to 0, so setSelection gets one of the three valid indexes.
		    	if (uploadTime >= 3)
					uploadTime = 0;
			final	LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(R.string.work_pattern_1),
						getResources().getString(R.string.work_pattern_2),
						getResources().getString(R.string.work_pattern_3) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
						
				spinner1.setSelection(uploadTime);
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sent as WKMD with the spinner index. bakuploadTime is only copied back
						// on success for UPLOAD, so it does not change uploadTime here.
						bakuploadTime = spinner1.getSelectedItemPosition();
						sendCommand("WKMD", String.valueOf(bakuploadTime), 1);
					}
				});
				builder.create();
				builder.show();
				
				
		    }else if(model == 182) {
		    	LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(R.string.quick_positioning_mode),
						getResources().getString(R.string.smart_model),
						getResources().getString(R.string.once_a_day) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				// Only WKMD values 0 to 2 preselect an item; any other value leaves the spinner on
				// its first item.
				switch (WKMD) {
				case 0:
					spinner1.setSelection(0);
					break;
				case 1:
					spinner1.setSelection(1);
					break;
				case 2:
					spinner1.setSelection(2);
					break;
				}
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bakWKMD = spinner1.getSelectedItemPosition();
						switch (bakWKMD) {
						case 0:
							bakWKMD = 0;
							break;
						case 1:
							bakWKMD = 1;
							break;
						case 2:
							bakWKMD = 2;
							break;
						}
						sendCommand("WKMD", String.valueOf(bakWKMD), 1);
					}
				});
				builder.create();
				builder.show();
		    } else if (model == 162) {
		    	// Model 162 picks its pattern from YSJSLEEP and sends the index under YSJSLEEP.
		    	LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(R.string.work_pattern_4),
						getResources().getString(R.string.work_pattern_5),
						getResources().getString(R.string.work_pattern_6) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				switch (YSJSLEEP) {
				case 0:
					spinner1.setSelection(0);
					break;
				case 1:
					spinner1.setSelection(1);
					break;
				case 2:
					spinner1.setSelection(2);
					break;
				}
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bakYSJSLEEP = spinner1.getSelectedItemPosition();
						sendCommand("YSJSLEEP", String.valueOf(bakYSJSLEEP), 1);
					}
				});
				builder.create();
				builder.show();
		    }else {
				// Other models choose seconds: 60, 600 or 3600. A loaded uploadTime that matches
				// none of these leaves the first item selected.
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(R.string.gps_location_60),
						getResources().getString(R.string.gps_location_600),
						getResources().getString(R.string.gps_location_3600) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				switch (uploadTime) {
				case 60:
					spinner1.setSelection(0);
					break;
				case 600:
					spinner1.setSelection(1);
					break;
				case 3600:
					spinner1.setSelection(2);
					break;
				}
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The spinner index maps to seconds; for example, the second item sends
						// UPLOAD 600, and on success onWebServiceReceive copies 600 into
						// uploadTime.
						bakuploadTime = spinner1.getSelectedItemPosition();
						switch (bakuploadTime) {
						case 0:
							bakuploadTime = 60;
							break;
						case 1:
							bakuploadTime = 600;
							break;
						case 2:
							bakuploadTime = 3600;
							break;
						}
						sendCommand("UPLOAD", String.valueOf(bakuploadTime), 1);
					}
				});
				builder.create();
				builder.show();
		    }
		} else if (list.get(position).equals(getResources().getString(R.string.centernumber))
				|| list.get(position).equals(getResources().getString(R.string.set_master_number))
				|| list.get(position).equals(getResources().getString(R.string.center_number))) {
			// The center number, master number and centernumber labels share this dialog.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			final	EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.phoneNumber));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			// Models 180, 181, 183, 159 and 350 use CENTER with centerPhone. Model 182 uses UR. For
			// any other model the confirm button sends nothing.
			if (model == 180 || model == 181||model==183 ||model==159 ||model==350) {
				input1.setText(centerPhone);
			} else if (model == 182) {
				input1.setText(UR);
			} 
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (model == 180 || model == 181||model ==183||model ==159 ||model==350) {
						bakcenterPhone = input1.getText().toString();
						sendCommand("CENTER", bakcenterPhone, 1);
					} else if (model == 182) {
						bakUR = input1.getText().toString();
						sendCommand("UR", bakUR, 1);
					} 
				}
			});
			builder.create();
			builder.show();
		}else if (list.get(position).equals(getResources().getString(R.string.center_number2))) {
			// The second center number dialog trims the entry and sends it under YSJCENTER with id
			// 1, prefilled from centerPhone.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			final	EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.phoneNumber));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);			
				input1.setText(centerPhone);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bakcenterPhone = input1.getText().toString().trim();
					sendCommand("YSJCENTER", bakcenterPhone, 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if (list.get(position).equals(getResources().getString(R.string.regular_boot_mode))) {
			// The boot interval uses one number with two units chosen by the spinner: hours at
			// index 0 and days at index 1.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

		    String[]  timesItems = new String[2];
			timesItems[0] = getResources().getString(R.string.regular_boot_mode_hour);
            timesItems[1] = getResources().getString(R.string.regular_boot_mode_day);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, timesItems);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);

			inearLayout.addView(spinner1);

			final	EditText input1 = new EditText(this);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setText(centerPhone);
			inearLayout.addView(input1);
			
			// A YSJPOWER above 100 is a day count stored as 100 plus the days, so 103 selects the
			// day unit and shows 3. A value of 100 or less is an hour count and is shown
			// unchanged.
			if(YSJPOWER>100){
				spinner1.setSelection(1);
				input1.setHint(getResources().getString(R.string.regular_boot_mode_day_des));
				input1.setText(String.valueOf(YSJPOWER-100));
				
			}else{
				input1.setText(String.valueOf(YSJPOWER));
				input1.setHint(getResources().getString(R.string.regular_boot_mode_hour_des));
			}
			
		
			
			// Switching the unit clears the field, so a number meant for hours is never sent as
			// days. The spinner's first report, of the unit already shown, keeps the value.
			final int[] shownUnit = { spinner1.getSelectedItemPosition() };
			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 1) {
						input1.setHint(R.string.regular_boot_mode_day_des);
					} else {
						input1.setHint(R.string.regular_boot_mode_hour_des);
					}
					if (position != shownUnit[0]) {
						input1.setText("");
					}
					shownUnit[0] = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 通过反射修改mShowing的值, 为true时对话框可以正常关闭
						field.set(dialog, true);
					    // An empty entry shows the error toast and keeps the dialog open.
					    if (input1.getText().toString().trim().length() == 0) {
							Toast.makeText(
									Setting.this,
									R.string.regular_boot_mode_error,
									3000).show();
							field.set(dialog, false);
						} else {
							// Hours must be 1 to 24 and go out unchanged. Days must be 2 to 7 and
							// go out as 100 plus the days, so 5 days sends YSJPOWER 105. A value
							// out of range shows the toast, keeps the dialog open and returns
							// before sending.
							bakYSJPOWER = Integer.parseInt(input1.getText().toString().trim());
							if (spinner1.getSelectedItemPosition() == 0) {
								if (bakYSJPOWER < 1 || bakYSJPOWER > 24) {
									Toast.makeText(
											Setting.this,
											R.string.regular_boot_mode_error,
											3000).show();
									field.set(dialog, false);
									return;
								}
							} else {
								bakYSJPOWER = bakYSJPOWER + 100;
								if (bakYSJPOWER < 102 || bakYSJPOWER > 107) {
									Toast.makeText(
											Setting.this,
											R.string.regular_boot_mode_error,
											3000).show();
									field.set(dialog, false);
									return;
								}
							}
							sendCommand("YSJPOWER", String.valueOf(bakYSJPOWER), 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.whitelist))) {
            // The stored whitelist is split on commas only when it is longer than 4 characters.
            // Each of the five fields then takes the piece at its index, if there is one.
            String[] numbers = null;
            if (bmd != null && bmd.length() > 4) {
				numbers = bmd.split(",");
			}
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.phoneNumber) + "1");
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			if (numbers != null && numbers.length >= 1) {
		
				input1.setText(numbers[0]);
			}
			inearLayout.addView(input1);

			EditText input2 = new EditText(this);
			input2.setHint(getResources().getString(R.string.phoneNumber) + "2");
			input2.setFocusable(true);
			input2.setInputType(InputType.TYPE_CLASS_PHONE);
			if (numbers != null && numbers.length >= 2) {
				input2.setText(numbers[1]);
			}
			inearLayout.addView(input2);

			EditText input3 = new EditText(this);
			input3.setHint(getResources().getString(R.string.phoneNumber) + "3");
			input3.setFocusable(true);
			input3.setInputType(InputType.TYPE_CLASS_PHONE);
			if (numbers != null && numbers.length >= 3) {
				input3.setText(numbers[2]);
			}
			inearLayout.addView(input3);

			EditText input4 = new EditText(this);
			input4.setHint(getResources().getString(R.string.phoneNumber) + "4");
			input4.setFocusable(true);
			input4.setInputType(InputType.TYPE_CLASS_PHONE);
			if (numbers != null && numbers.length >= 4) {
				input4.setText(numbers[3]);
			}
			inearLayout.addView(input4);

			EditText input5 = new EditText(this);
			input5.setHint(getResources().getString(R.string.phoneNumber) + "5");
			input5.setFocusable(true);
			input5.setInputType(InputType.TYPE_CLASS_PHONE);
			if (numbers != null && numbers.length >= 5) {
				input5.setText(numbers[4]);
			}
			inearLayout.addView(input5);


			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}

					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// All five fields are joined even when empty, so a single number 123 gives
					// 123,,,,. On success, onWebServiceReceive makes this the new bmd.
					bakbmd = input1.getText().toString() + ","
							+ input2.getText().toString() + ","
							+ input3.getText().toString() + ","
							+ input4.getText().toString() + ","
							+ input5.getText().toString();
					sendCommand("WHITELIST1", bakbmd,1);

				}
			});

			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.sos_number))) {
			// Three SOS fields are prefilled from sos1 to sos3 and sent joined with commas under
			// SOS.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.phoneNumber) + "1");
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setText(sos1);
			inearLayout.addView(input1);

			EditText input2 = new EditText(this);
			input2.setHint(getResources().getString(R.string.phoneNumber) + "2");
			input2.setFocusable(true);
			input2.setInputType(InputType.TYPE_CLASS_PHONE);
			input2.setText(sos2);

			inearLayout.addView(input2);

			EditText input3 = new EditText(this);
			input3.setHint(getResources().getString(R.string.phoneNumber) + "3");
			input3.setFocusable(true);
			input3.setInputType(InputType.TYPE_CLASS_PHONE);
			input3.setText(sos3);
			inearLayout.addView(input3);


			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}}).setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {

							// The bak SOS values are kept but not copied back on success, so the
							// shown numbers change only when loadData runs again.
							baksos1 = input1.getText().toString();
							baksos2 = input2.getText().toString();
							baksos3 = input3.getText().toString();
							sendCommand("SOS", input1.getText().toString() + ","
									+ input2.getText().toString()+ ","
									+ input3.getText().toString(),1);
						}
					});

			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.voice_monitoring))) {
			// Monitoring prefills the number last stored in AppData instead of a value from the
			// server.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.monitor_number));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setText(AppData.GetInstance(this).getMonitorPhone());
			inearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The number is saved locally before the length check, so even an empty entry
					// replaces the stored monitor phone. A non-empty number is sent as CALL for
					// 350 and 183, JT for 182, and MONITOR for any other model.
					AppData.GetInstance(Setting.this).setMonitorPhone(
							input1.getText().toString());
					if (input1.getText().toString().length() > 0) {
						if (model == 350||model == 183) {
							sendCommand("CALL", input1.getText().toString(),
									1);
						} else if (model == 182) {
							sendCommand("JT", input1.getText().toString(), 1);
						} else {
							sendCommand("MONITOR", input1.getText().toString(),1);
						}
					}
				}
			});

			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.removeAlert))) {
			// The remove alert switch is preselected from remove and sends the index under REMOVE.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			String[] items = { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
				spinner1.setSelection(remove);
				inearLayout.addView(spinner1);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand("REMOVE", spinner1.getSelectedItemPosition() + "", 1);
					}
				});

				builder.create();
				builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.alarmVibration))) {
			// Model 182 uses ZD, preselected only when ZD is 0 or 1. Other models use SENALM,
			// preselected from senalm.
			if(model == 182) {
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(R.string.close),
						getResources().getString(R.string.open) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
					if (ZD < 2)
						spinner1.setSelection(ZD);
					inearLayout.addView(spinner1);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
							getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							bakZD = spinner1.getSelectedItemPosition();
							sendCommand("ZD", String.valueOf(bakZD), 1);
						}
					});

					builder.create();
					builder.show();
			}else{
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				String[] items = { getResources().getString(R.string.close),
						getResources().getString(R.string.open) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);

					spinner1.setSelection(senalm);
					inearLayout.addView(spinner1);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(list.get(position))
							.setView(inearLayout)
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											sendCommand(
													"SENALM", spinner1.getSelectedItemPosition()
															+ "",1);
										}
									});

					builder.create();
					builder.show();
			}
			
		} else if (list.get(position).equals(
				getResources().getString(R.string.alarmDisplacement))) {
			// The displacement alarm is preselected from movealm and sends the index under
			// MOVEALM.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			String[] items = { getResources().getString(R.string.close),getResources().getString(R.string.open) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);

				spinner1.setSelection(movealm);
				inearLayout.addView(spinner1);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(
								getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										sendCommand("MOVEALM", spinner1.getSelectedItemPosition()+ "", 1);
									}
								});

				builder.create();
				builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.shutdown))) {
			// Shutdown sends POWEROFF with id 10, so no response tracking starts.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendCommand("POWEROFF", "", 10);
				}
			});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.devicerestart))) {
			// This row exists only for models 180 and 181. CQ goes out with id 10.
			if (model == 180 || model == 181) {
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand("CQ", "", 10);
					}
				});
				builder.create();
				builder.show();
			}
		} else if (list.get(position).equals(getResources().getString(R.string.devicesleep))) {
			// Remote sleep sends OFF with id 10, again only for models 180 and 181.
			if (model == 180 || model == 181) {
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand("OFF", "", 10);
					}
				});
				builder.create();
				builder.show();
			}
		} else if (list.get(position).equals(getResources().getString(R.string.languageAndTimeZone))) {
			// Language and time zone build their dialog in a separate method, so they can reopen
			// it themselves.
			languageAndTimeZone();
		} else if (list.get(position).equals(getResources().getString(R.string.work_model_custom))) {
			// The custom interval accepts 60 to 7200 and sends it under WKMD1. An empty field or a
			// value outside that range sends nothing.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(
					R.string.upload_interval_custom));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setText(WKMD1);
			inearLayout.addView(input1);


			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!TextUtils.isEmpty(input1.getText().toString())) {
						bakWKMD1 = input1.getText().toString();
						if (Integer.valueOf(bakWKMD1) >= 60 && Integer.valueOf(bakWKMD1) <= 7200) {
							sendCommand("WKMD1", bakWKMD1, 1);
						}
					}
				}
			});

			builder.create();
			builder.show();
		} else if (list.get(position).equals(
                getResources().getString(R.string.alarm_type))) {
            LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			// The alarm type has four choices, sent as the MC index 0 to 3. MC preselects an item
			// only when it is below 4.
			String[] items = { getResources().getString(R.string.only_servers),
					getResources().getString(R.string.sms_servers),
					getResources().getString(R.string.phone_servers),
					getResources().getString(R.string.phone_sms) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			if (MC < 4) {
				spinner1.setSelection(MC);
			}
			inearLayout.addView(spinner1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bakMC = spinner1.getSelectedItemPosition();
					sendCommand("MC", String.valueOf(bakMC), 1);
				}
			});
			builder.create();
			builder.show();
        } else if (list.get(position).equals(
				getResources().getString(R.string.fall_off_alarm))) {
			// The fall-off alarm is close or open, preselected from LA when LA is 0 or 1, and sent
			// under LA.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			String[] items = { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			if (LA < 2) {
				spinner1.setSelection(LA);
			}
			inearLayout.addView(spinner1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bakLA = spinner1.getSelectedItemPosition();
					sendCommand("LA", String.valueOf(bakLA), 1);
				}
			});
			builder.create();
			builder.show();
        } else if (list.get(position).equals(getResources().getString(R.string.device_reboot))) {
			// Reboot sends RESET with id 1 after confirmation, with no further input.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("RESET", "", 1);
						}
					});

			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.offline_activation))) {
			// Offline activation works without the server: it sends an SMS straight from the
			// phone.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.phoneNumber));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setText(AppData.GetInstance(this).getPhoneNumber());
			inearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An empty number does nothing. Otherwise the number is stored for
							// next time and a fixed text is sent by SmsManager. The sent and
							// delivery intents are null, so the success toast reflects only that
							// sendTextMessage returned.
							String phone = input1.getText().toString().trim();
							if (!TextUtils.isEmpty(phone)) {
								AppData.GetInstance(Setting.this)
										.setPhoneNumber(phone);
								SmsManager sms = SmsManager.getDefault();
								sms.sendTextMessage(phone, null, "LMT,0#",
										null, null);
								Toast.makeText(Setting.this,
										R.string.commandsendsuccess,
										Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(
				getResources().getString(R.string.long_audio))) {
			// Long audio opens its own screen instead of a dialog.
			Intent intentD = new Intent();
			intentD.setClass(this, Audio.class);
			startActivity(intentD);
		} else if (list.get(position).equals(getResources().getString(R.string.penetrate))) {
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.penetrate));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_TEXT);
			inearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Free text goes out as TOUCHUAN. Empty text reopens this same dialog
							// by calling showAlertDialog with the same position.
							String text = input1.getText().toString();
							if (text.length() == 0) {
								 showAlertDialog(position);
							} else {
								sendCommand("TOUCHUAN", text, 1);
							}
						}
					});

			builder.create();
			builder.show();
		}
	}
	
	/**
	 * Builds the dialog into the shared fields, so each call replaces the views of the previous
	 * call. An empty time zone calls this method again to show a fresh dialog.
	 */
	private void languageAndTimeZone(){
		
		inearLayout = new LinearLayout(this);
		inearLayout.setOrientation(LinearLayout.VERTICAL);
		
		String[] items = { getResources().getString(R.string.language_en),getResources().getString(R.string.language_cn)};
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		 spinner1 = new Spinner(this);
		spinner1.setAdapter(aa);
		inearLayout.addView(spinner1);
		
		input1 = new EditText(this);
		input1.setHint(getResources().getString(R.string.timeZone));
		input1.setFocusable(true);
		// Signed decimal input allows time zones such as -5 or 5.5.
		input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		inearLayout.addView(input1);

		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.languageAndTimeZone)).setView(inearLayout).setNegativeButton(
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				int language = 0;
				// The language is the spinner index, 0 or 1. It goes out with the time zone text
				// as LZ, for example 1,8.
				switch (spinner1.getSelectedItemPosition()) {
				case 0:
					language = 0;
					break;
				case 1:
					language = 1;
					break;
				}
				String content = input1.getText().toString();
				if (content.length() == 0) {
					languageAndTimeZone();
				} else {
					sendCommand("LZ", language + "," + content, 1);
				}
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Records the command type for the reply handler, then calls SendCommandByAPP for the selected
	 * device. The id decides how onWebServiceReceive treats the answer: 1 starts response tracking
	 * and 10 only shows a toast. SN is empty and Model is 0 for every command.
	 */
	private void sendCommand(String commandType, String parameter, int id) {
		command = commandType;
		WebService ws = new WebService(this, id, true, "SendCommandByAPP");

		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("CommandType", commandType);
		property.put("Model", 0);
		property.put("Paramter", parameter);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	// receive data from server
	public void onWebServiceReceive(String method, int id, String result) {
		// id 0 is the settings load, 1 a tracked command, 10 an untracked command and 2 a
		// GetResponse poll; any other id is ignored.
		if (id == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				// Only state 0 updates fields. Most keys are read in their own try block, so a
				// missing key leaves that field at its earlier value and the rest still load.
				if (state == 0) {
					try {
						// The whitelist is replaced only by a non-empty value, so an empty bmd in
						// the reply keeps the numbers from before.
						if (jsonObject.getString("bmd").length() > 0) {
							bmd = jsonObject.getString("bmd");
						}
					} catch (JSONException e) {
						
					}
					try {
						centerPhone = jsonObject.getString("centerPhone");
					} catch (JSONException e) {

					}
					try {
						if (jsonObject.getString("uploadTime").length() > 0) {
							uploadTime = Integer.parseInt(jsonObject
									.getString("uploadTime"));
						}
					} catch (JSONException e) {

					}
					try {
						if (jsonObject.getString("movealm").length() > 0) {
							movealm = Integer.parseInt(jsonObject
									.getString("movealm"));
						}
					} catch (JSONException e) {

					}
					try {
						if (jsonObject.getString("remove").length() > 0) {
							remove = Integer.parseInt(jsonObject
									.getString("remove"));
						}
					} catch (JSONException e) {

					}
					try {
						if (jsonObject.getString("senalm").length() > 0) {
							senalm = Integer.parseInt(jsonObject
									.getString("senalm"));
						}
					} catch (JSONException e) {

					}
					try {
						sos1 = jsonObject.getString("sos1");
						sos2 = jsonObject.getString("sos2");
						sos3 = jsonObject.getString("sos3");
					} catch (JSONException e) {

					}
					try {
						if (jsonObject.has("WKMD")) {
							WKMD = jsonObject.getInt("WKMD");
						}
					} catch (JSONException e) {

					}
                    if (jsonObject.has("WKMD1")) {
						WKMD1 = jsonObject.getString("WKMD1");
					}
                    if (jsonObject.has("UR")) {
						UR = jsonObject.getString("UR");
					}
                    if (jsonObject.has("JT")) {
						JT = jsonObject.getString("JT");
					}
					// ZD, LA and MC are read as ints only when their string form is not empty, so
					// an empty value keeps the old number.
					if (jsonObject.has("ZD")) {
						if (!TextUtils.isEmpty(jsonObject.getString("ZD")))
							ZD = jsonObject.getInt("ZD");
					}
					if (jsonObject.has("LA")) {
						if (!TextUtils.isEmpty(jsonObject.getString("LA")))
							LA = jsonObject.getInt("LA");
					}
					if (jsonObject.has("MC")) {
						if (!TextUtils.isEmpty(jsonObject.getString("MC")))
							MC = jsonObject.getInt("MC");
					}
					try {
						if (jsonObject.has("YSJSLEEP")) {
							YSJSLEEP = jsonObject.getInt("YSJSLEEP");
						}
					} catch (JSONException e) {

					}
					try {
						if (jsonObject.has("YSJPOWER")) {
							YSJPOWER = jsonObject.getInt("YSJPOWER");
						}
					} catch (JSONException e) {

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 1) {
			// Results -1 to -5 are error codes shown as toasts. Any other result is taken as the
			// new command's id.
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist,3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline,3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed,3000).show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid,3000).show();
			} else if (result.equals("-5")) {
				Toast.makeText(this, R.string.commandsave, 3000).show();
			} else {
				// Only these three commands commit their bak value. Other dialogs rely on loadData
				// after a confirmed answer to refresh their fields.
				if (command.equals("CENTER")) {
					centerPhone = bakcenterPhone;
				} else if (command.equals("UPLOAD")) {
					uploadTime = bakuploadTime;
				} else if (command.equals("WHITELIST1")) {
					bmd = bakbmd;
				}
				// The waiting dialog is queued first, any earlier timer is cancelled, and then a
				// new 30 second timer and the first poll start. So only one timeout is active per
				// command.
				loadingDialogHandler.sendEmptyMessage(0);
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						// The TimerTask runs on the Timer's own thread. Looper.prepare gives that
						// thread a looper so Toast.makeText can be called there; the looper quits
						// once what is already due has run, so the thread ends.
						Looper.prepare();
						// If the waiting dialog is still up when the 30 seconds pass, the command
						// is reported as timed out and the dialog is closed through the dismiss
						// handler.
						if (loadingProgressDialog != null) {
							Toast.makeText(Setting.this,
									R.string.commandsendtimeout,
									3000).show();
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}, 1000 * 30);
				// Polling starts at count 1. Since at most three polls are allowed, the third
				// unanswered poll reports a timeout.
				getResponseTimes = 1;
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessage(0);
			}
		} else if (id == 10) {
			// Uses the same error codes as id 1, but success shows only a sending toast; no timer,
			// waiting dialog or polling starts.
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist,3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline,3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed,3000).show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid,3000).show();
			} else if (result.equals("-5")) {
				Toast.makeText(this, R.string.commandsave, 3000).show();
			} else {
				Toast.makeText(this, R.string.commandsending,3000).show();
			}
		} else if (id == 2) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					// isResponse 0 means no answer yet. With getResponseTimes at 1 or 2 the code
					// waits 5 seconds, counts up and polls again; at 3 it reports a timeout. So at
					// most three polls run, with about 10 seconds of waiting between them plus
					// request time.
					int isResponse = jsonObject.getInt("isResponse");
					if (isResponse == 0) {
						if (getResponseTimes < 3) {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getResponseTimes++;
							getResponseHandler.sendEmptyMessage(0);
						} else {
							responseHandler.sendEmptyMessage(0);
						}
					} else {
						// Any non-zero isResponse counts as answered and goes to the success path.
						responseHandler.sendEmptyMessage(1);
					}
				} else if (state == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, 3000)
							.show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror,3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-null while the waiting dialog is up. The timer task checks it to decide whether a
	 * timeout still applies, and the dismiss handler sets it back to null.
	 */
	private Dialog loadingProgressDialog;

	// ----SHOW PROGRESS DIALOG
	private Handler loadingDialogHandler = new Handler() {
		// The Handler is bound to the looper of the thread that constructs the activity, the main
		// thread, so the dialog is created and shown there even when the message comes from the
		// timer or a poll thread.
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = createLoadingDialog(Setting.this,
						getResources().getString(R.string.commandsendwaitresponse));
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// ----DISMISS PROGRESS DIALOG
	private Handler loadingDialogDismissHandler = new Handler() {
		// Dismisses and clears the waiting dialog. A second message does nothing, because the
		// field is null by then.
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (loadingProgressDialog != null) {
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// ----响应
	private Handler responseHandler = new Handler() {
		// what 1 is an answered command: a success toast, the timer stopped and the settings
		// reloaded so dialogs show current values. what 0 is a timeout after the last poll; it
		// only toasts and stops the timer.
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				loadingDialogDismissHandler.sendEmptyMessage(0);
				if (msg.what == 1) {
					Toast.makeText(Setting.this, R.string.commandsendsuccess,3000).show();
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadData();
				} else {
					Toast.makeText(Setting.this, R.string.commandsendtimeout,3000).show();
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler getResponseHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Each message sends one GetResponse request with id 2 for commandId and the
				// stored time zone. Its reply comes back to onWebServiceReceive, which may post
				// here again.
				WebService ws = new WebService(Setting.this, 2, false,
						"GetResponse");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("CommandID", commandId);
				property.put("TimeZones", AppData.GetInstance(Setting.this)
						.getTimeZone());
				ws.addWebServiceListener(Setting.this);
				ws.SyncGetReturnByThread(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Inflates the progress layout, starts its animation, sets the message and wraps the view in a
	 * non-cancelable dialog, so the back key cannot close it; only the dismiss handler does.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.progressdialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.progressdialog);
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	/**
	 * Timer for the 30 second command timeout. It is replaced for each tracked command and sets
	 * itself to null when its task fires.
	 */
	Timer timer;

	// //---ListView Adapter----///
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Draws each label in list with its icon, reading the activity's list and iconMap
		 * directly, so the rows follow those fields.
		 */
		public MyListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * getItem returns the position rather than the label; the click listener also works by
		 * position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl;
			// Reuses a recycled row when one is given, so only the icon and the text are reset on
			// each call.
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
						R.layout.setting_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}
			ImageView iv = (ImageView) _rl.findViewById(R.id.iv1);
			iv.setImageResource(iconMap.get(list.get(position)));
			TextView textView_name = (TextView) _rl
					.findViewById(R.id.textView_name);
			textView_name.setText(list.get(position));
			return _rl;
		}
	}
	
	/**
	 * Multiplies by the screen density and rounds to the nearest pixel: 40 dip at density 1.5
	 * gives 60.5, which is cut to 60.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */ 
	public int px2dip( float pxValue) {  
	    // Divides by the density and adds 0.5 before truncating: 160 px at density 2.0 gives 80.5,
	    // which is cut to 80.
	    final float scale = getResources().getDisplayMetrics(). density;  
	    return (int) (pxValue / scale + 0.5f);  
	 } 
}
