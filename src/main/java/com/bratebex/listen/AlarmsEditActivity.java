/*
 * Creates a new alarm or edits a stored one, keeping its name, time, seven repeat flags and
 * station in this screen until the user saves. onCreate fills these from the scheduler's entry
 * when a selectedAlarmId extra is given, or starts with no repeat days and the current station.
 * The repeat and station pickers are opened for results that update the fields, and displayAlarm
 * redraws the summary after each change. Saving, from the menu or the done button, needs a
 * non-empty name; saveAlarm then hands the values to the scheduler's updateAlarm or addAlarm.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bratebex.listen.alarm.AlarmEntry;
import com.bratebex.listen.utils.AlarmReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmsEditActivity extends ListenActivity
{
	//	Data variables
	private EditText edtAlarmName;
	private TimePicker timAlarm;

	private TextView txtAlarmRepeat;
	/**
	 * Index 0 is Sunday through 6 for Saturday, matching Calendar.DAY_OF_WEEK minus one in
	 * saveAlarm and the labels in getRepeatDays.
	 */
	private boolean[] repeatDays;

	private TextView txtAlarmStation;
	private String stationId;

	/**
	 * True only when an existing entry was loaded; saveAlarm uses it to choose updateAlarm over
	 * addAlarm.
	 */
	private boolean edit = false;
	/**
	 * -1 means a new alarm. onCreate only loads a stored entry when this is above -1.
	 */
	private int selectedAlarmId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		showActionBar(true);

		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.alarms_edit);

		if(app == null || !app.frameworkInitialised) {
			return;
		}

		Bundle extras = getIntent().getExtras();

		edtAlarmName = (EditText)findViewById(R.id.edtAlarmName);

		timAlarm = (TimePicker)findViewById(R.id.timAlarm);
		// The picker switches to 24-hour view only when this config value is "true" in any letter
		// case; a missing or other value keeps the picker's default.
		String alarm24String = listenApp.globalConfigFeed.getValue(listenApp.appId, "alarmFormat24h");
		if(alarm24String != null) {
			if(alarm24String.equalsIgnoreCase("true")) {
				timAlarm.setIs24HourView(true);
			}
		}

		txtAlarmStation = (TextView)findViewById(R.id.txtAlarmStation);

		txtAlarmRepeat = (TextView)findViewById(R.id.txtAlarmRepeat);

		if (extras != null && extras.containsKey("selectedAlarmId")) {
			selectedAlarmId = extras.getInt("selectedAlarmId");
			edit = true;

			// selectedAlarmId is used as an index into the array returned by getAlarms.
			AlarmEntry alarm = listenApp.alarmScheduler.getAlarms()[selectedAlarmId];

			// The array is assigned, not copied, so until a repeat picker result replaces it,
			// saveAlarm writes into the same array object this entry holds.
			repeatDays = alarm.repeatDays;

			stationId = alarm.stationId;

			edtAlarmName.setText(alarm.name);
			timAlarm.setCurrentHour(alarm.hour);
			timAlarm.setCurrentMinute(alarm.minute);
		}

		else {
			repeatDays = new boolean[7];
			// A new alarm starts with all seven days off and the station now playing.
			stationId = listenApp.currentStation.getAttribute("id" );
		}

		displayAlarm();

		edtAlarmName.setHint(listenApp.getLanguageString("alarms_edit_alarm_name_hint"));
		((TextView)findViewById(R.id.txtAlarmRepeatTitle)).setText(listenApp.getLanguageString("alarms_edit_repeat_button"));
		((TextView)findViewById(R.id.txtAlarmStationTitle)).setText(listenApp.getLanguageString("alarms_edit_station_button"));

		listenApp.analytics.sendAnalyticsPageView(thisActivity, "Alarms/Create", null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request codes match those in onAlarmRepeatButtonListener (1236) and
		// onAlarmStationButtonListener (1237). A picker left with Back returns no answer.
		if(resultCode != RESULT_OK) {
			return;
		}
		if(requestCode == 1236) {
			repeatDays = data.getBooleanArrayExtra("repeatDays");
		}
		else if(requestCode == 1237) {
			stationId = data.getStringExtra("stationId");
		}
		// Redraws the repeat and station summaries after either picker returns.
		displayAlarm();
	}

	@Override
	public void onActionBarInit()
	{
		if(actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);

			setActionBarLogo();

			//	Set the action bar color to the station color
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// Change status bar color
				window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		getMenuInflater().inflate(R.menu.alarm_edit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if(id == R.id.menAlarmSave) {
			// Same empty-name check as the done button; the screen stays open when it fails.
			if(edtAlarmName.getText().toString().length() == 0) {
				Toast.makeText(thisActivity, listenApp.getLanguageString("alarms_edit_name_warning"), Toast.LENGTH_LONG).show();
			}
			else {
				saveAlarm();
				finish();
			}
			return true;
		}
		// Any other item is consumed here without being passed to the base class.
		return true;
	}

	public void onAlarmRepeatButtonListener(View view)
	{
		Intent selectRepeatDays = new Intent(thisActivity, AlarmsRepeatActivity.class);
		selectRepeatDays.putExtra("repeatDays", repeatDays);
		// The request code 1236 is matched in onActivityResult to take the returned repeatDays.
		startActivityForResult(selectRepeatDays, 1236);
	}

	public void onAlarmStationButtonListener(View view)
	{
		Intent selectStation = new Intent(thisActivity, AlarmsStationActivity.class);
		selectStation.putExtra("stationId", stationId);
		startActivityForResult(selectStation, 1237);
	}

	public void onDoneButtonListener(View view)
	{
		if(edtAlarmName.getText().toString().length() == 0) {
			Toast.makeText(thisActivity, listenApp.getLanguageString("alarms_edit_name_warning"), Toast.LENGTH_LONG).show();
		}
		else {
			saveAlarm();
			finish();
		}
	}

	private void saveAlarm() {
		String alarmName = edtAlarmName.getText().toString();
		int hour = timAlarm.getCurrentHour().intValue();
		int minute = timAlarm.getCurrentMinute().intValue();
		boolean once = false;
		boolean repeat = false;
		// repeat becomes true if any of the seven days is set.
		for(int i = 0; i<repeatDays.length; i++) {
			if(repeatDays[i])
				repeat = true;
		}
		//	No repeat days selected, so schedule a one-off alarm for today or tomorrow
		if(!repeat) {
			Calendar now = new GregorianCalendar();
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);

			// t1 is the current time cut to the whole minute; for example, at 07:30:20 an alarm
			// set for 07:30 gives t2 equal to t1, so it goes to tomorrow, while 07:31 stays today.
			long t1 = now.getTimeInMillis();

			// DAY_OF_WEEK runs from Sunday as 1, so day is 0 to 6; on Saturday, day 6, the next
			// day is (6 + 1) % 7 = 0, Sunday.
			int day = now.get(Calendar.DAY_OF_WEEK)-1;
			now.set(Calendar.HOUR_OF_DAY, hour);
			now.set(Calendar.MINUTE, minute);
			long t2 = now.getTimeInMillis();
			if(t2>t1)
				repeatDays[day] = true;
			else
				repeatDays[(day+1) % 7] = true;
			// The day set above marks a one-off alarm, and once tells the scheduler so.
			once = true;
		}
		if(edit) {
			listenApp.alarmScheduler.updateAlarm(AlarmReceiver.class, getApplicationContext(), selectedAlarmId, repeatDays, once, hour, minute, stationId, 0, alarmName);
		}
		else {
			listenApp.alarmScheduler.addAlarm(AlarmReceiver.class, getApplicationContext(), repeatDays, once, hour, minute, stationId, 0, alarmName);
		}
	}

	private void displayAlarm() {
		((TextView)findViewById(R.id.txtAlarmRepeat)).setText(getRepeatDays());

		// The station row is shown only when there is more than one radio station; otherwise the
		// row and its divider are hidden.
		if(listenApp.initFeed.getTotalRadioStations() > 1) {
			((TextView)findViewById(R.id.txtAlarmStation)).setText(listenApp.initFeed.getStation(stationId).getAttribute("name"));
		}
		else {
			findViewById(R.id.btnAlarmStation).setVisibility(View.GONE);
			findViewById(R.id.vieAlarmStationDivider).setVisibility(View.GONE);
		}
	}

	private String getRepeatDays() {

		Log.d("ALA", "getRepeatDays()");

		StringBuilder repeatBuilder = new StringBuilder();

		boolean listItemsEmpty = true;

		//	Check for weekdays
		if(repeatDays[1] && repeatDays[2] && repeatDays[3] && repeatDays[4] && repeatDays[5]) {
			repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_weekdays"));
			listItemsEmpty = false;
		}
		else {
			if(repeatDays[1]) {
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_monday_short"));
				listItemsEmpty = false;
			}
			if(repeatDays[2]) {
				if(!listItemsEmpty) {
					repeatBuilder.append(", ");
				}
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_tuesday_short"));
				listItemsEmpty = false;
			}
			if(repeatDays[3]) {
				if(!listItemsEmpty) {
					repeatBuilder.append(", ");
				}
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_wednesday_short"));
				listItemsEmpty = false;
			}
			if(repeatDays[4]) {
				if(!listItemsEmpty) {
					repeatBuilder.append(", ");
				}
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_thursday_short"));
				listItemsEmpty = false;
			}
			if(repeatDays[5]) {
				if(!listItemsEmpty) {
					repeatBuilder.append(", ");
				}
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_friday_short"));
				listItemsEmpty = false;
			}
		}

		//	Check for weekends
		if(repeatDays[6] && repeatDays[0]) {
			if(!listItemsEmpty) {
				repeatBuilder.append(", ");
			}
			repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_weekends"));
			listItemsEmpty = false;
		}
		else {
			if(repeatDays[6]) {
				if(!listItemsEmpty) {
					repeatBuilder.append(", ");
				}
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_saturday_short"));
				listItemsEmpty = false;
			}
			if(repeatDays[0]) {
				if(!listItemsEmpty) {
					repeatBuilder.append(", ");
				}
				repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_sunday_short"));
				listItemsEmpty = false;
			}
		}

		// With no day set, the summary shows the once label instead.
		if(listItemsEmpty) {
			repeatBuilder.append(listenApp.getLanguageString("alarms_repeat_once"));
		}

		Log.d("ALA", "repeat days: " + repeatBuilder.toString());

		return repeatBuilder.toString();
	}
}
