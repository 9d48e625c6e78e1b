/*
 * Shows the alarms held by listenApp.alarmScheduler as a list, or an empty-state layout when there
 * are none. Each row gets four listeners: a tap opens the edit screen for that alarm, a toggle
 * enables or disables it, a long press is swallowed, and delete asks for confirmation first. The
 * delete flow spans two calls: the delete listener records the alarm id and shows a
 * MessageDialogFragment, and onDialogPositiveClick later cancels that alarm and rebuilds the list.
 * onResume rebuilds the adapter each time the screen comes back, so changes made on the edit
 * screen appear here.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratebex.listen.alarm.AlarmEntry;
import com.bratebex.listen.list.AlarmItemAdapter;
import com.bratebex.listen.utils.AlarmReceiver;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;

public class AlarmsOverviewActivity extends ListenActivity implements MessageDialogFragment.MessageDialogListener {

	private ListView lstAlarms;
	/**
	 * Id of the alarm waiting for delete confirmation. It is set when the delete button is pressed
	 * and read in onDialogPositiveClick, because the dialog callback receives only the fragment.
	 * It is kept in the saved state, as the dialog outlives a recreation of this screen.
	 */
	private int alarmDeleteIdx = 0;
	private RelativeLayout lytNoAlarms;
	
	private View.OnClickListener onAlarmButtonClickListener = new View.OnClickListener() {
	    @Override public void onClick(View v) {
	    	// The row view's tag carries the alarm id as an Integer, and the cast relies on that.
	    	int alarmId = (Integer)v.getTag();
			Intent intent = new Intent(thisActivity, AlarmsEditActivity.class);
			// The edit screen reads "selectedAlarmId" to know which alarm to load; the add paths
			// below send no id.
			intent.putExtra("selectedAlarmId", alarmId);
			startActivity(intent);
	    }
	};
	
	private View.OnClickListener onAlarmDeleteClickListener = new View.OnClickListener() {
	    @Override public void onClick(View v) {
	    	int alarmId = (Integer)v.getTag();
	    	alarmDeleteIdx = alarmId;
	    	MessageDialogFragment dialog = new MessageDialogFragment();
	        dialog.init(listenApp.getLanguageString("alarm_overview_delete_dialog_title"), 
	        		listenApp.getLanguageString("alarm_overview_delete_dialog_message"), true, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	        dialog.show(getSupportFragmentManager(), "DeleteAlarmCheckDialog");
	    }
	};
	
	/**
	 * Returning true marks the long press as consumed, so the row's click listener does not also
	 * fire after it.
	 */
	private View.OnLongClickListener onAlarmButtonLongClickListener = new View.OnLongClickListener() {
	    @Override public boolean onLongClick(View v) {
	    	return(true);
	    }
	};
	
	private View.OnClickListener onAlarmEnabledButtonListener = new View.OnClickListener() {
	    @Override public void onClick(View v) {
	    	int alarmId = (Integer)v.getTag();
	    	AlarmEntry alarm = listenApp.alarmScheduler.getAlarm(alarmId);
	    	// Flips the stored state; analytics are only sent when an alarm is switched on, and
	    	// they carry the current station's id, not the alarm's.
	    	if (alarm.enabled) {
	    		listenApp.alarmScheduler.disableAlarm(AlarmReceiver.class, getApplicationContext(), alarmId);
	    	} else {
	    		listenApp.alarmScheduler.enableAlarm(AlarmReceiver.class, getApplicationContext(), alarmId);
	    		app.analytics.sendAnalyticsEvent("alarm", "alarm set", listenApp.currentStation.getAttribute("id"), 0L);
	    	}
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
		super.onCreate(savedInstanceState);
		// Restores the id of an alarm whose delete dialog may still be open after recreation.
		if (savedInstanceState != null) {
			alarmDeleteIdx = savedInstanceState.getInt("alarmDeleteIdx");
		}
		
		// Window features must be requested before setContentView, so this order has to stay.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.alarms_overview);
		
		// Returns before the views are looked up, so lstAlarms and lytNoAlarms stay null in this
		// case.
		if (this.app == null || this.app.frameworkInitialised == false) { return; }
        
        lstAlarms = (ListView)findViewById(R.id.lstAlarms);
        lytNoAlarms = (RelativeLayout)findViewById(R.id.lytNoAlarms);
        
        ((TextView)findViewById(R.id.txtNoAlarmsTitle)).setText(listenApp.getLanguageString("alarm_no_alarm_title"));
        ((TextView)findViewById(R.id.txtNoAlarmsInfo)).setText(listenApp.getLanguageString("alarm_no_alarm_info"));
        
		listenApp.analytics.sendAnalyticsPageView(thisActivity, "Alarms", null);

    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (listenApp == null) { return; }
        
        AlarmEntry[] alarms = listenApp.alarmScheduler.getAlarms();
        // A null array is treated the same as an empty one: the list is hidden and the "no alarms"
        // panel is shown.
        if (alarms == null || alarms.length == 0) {
        	lstAlarms.setVisibility(View.GONE);
        	lytNoAlarms.setVisibility(View.VISIBLE);
        } else {
            // A fresh adapter is built on every resume from a new getAlarms() call, which picks up
            // alarms added or edited elsewhere.
            lstAlarms.setAdapter(new AlarmItemAdapter(this, R.id.txtAlarmTitle, listenApp.alarmScheduler.getAlarms(), onAlarmButtonClickListener, onAlarmButtonLongClickListener, onAlarmEnabledButtonListener, onAlarmDeleteClickListener));
            lstAlarms.setVisibility(View.VISIBLE);
        	lytNoAlarms.setVisibility(View.GONE);
        }
        
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("alarmDeleteIdx", alarmDeleteIdx);
	}
	
	@Override
	public void onActionBarInit() {
		
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			setActionBarLogo();
			// Color.parseColor throws IllegalArgumentException if the station's "color" attribute
			// is not a colour string it accepts.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
     
			// setStatusBarColor exists only from API 21, hence the version check.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// update the status bar colour
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops any items the superclass added, so only this screen's menu is shown.
		menu.clear();
		getMenuInflater().inflate(R.menu.alarm_overview_menu, menu);
		return(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		// Up simply finishes, returning to whatever screen started this one.
		if (itemId == android.R.id.home) {
			finish();
			return(true);
		} else if (itemId == R.id.menAlarmAdd) {
			Intent intent = new Intent(thisActivity, AlarmsEditActivity.class);
        	this.startActivity(intent);
        	return(true);
		}
		// Every item, matched or not, is reported as handled.
		return(true);
	}
	
	/**
	 * Opens the edit screen without "selectedAlarmId", like the add menu item.
	 */
	public void onCreateAlarmButtonListener(View v) {		
		Intent intent = new Intent(thisActivity, AlarmsEditActivity.class);
    	this.startActivity(intent);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Uses the id recorded when the delete button was pressed, since the dialog callback only
		// gets the fragment.
		listenApp.alarmScheduler.cancelAlarm(AlarmReceiver.class, getApplicationContext(), alarmDeleteIdx);
		
		// Same refresh as onResume, so deleting the last alarm switches to the empty-state panel.
		AlarmEntry[] alarms = listenApp.alarmScheduler.getAlarms();
        if (alarms == null || alarms.length == 0) {
        	lstAlarms.setVisibility(View.GONE);
        	lytNoAlarms.setVisibility(View.VISIBLE);
        } else {
            lstAlarms.setAdapter(new AlarmItemAdapter(this, R.id.txtAlarmTitle, listenApp.alarmScheduler.getAlarms(), onAlarmButtonClickListener, onAlarmButtonLongClickListener, onAlarmEnabledButtonListener, onAlarmDeleteClickListener));
            lstAlarms.invalidate();
            lstAlarms.setVisibility(View.VISIBLE);
        	lytNoAlarms.setVisibility(View.GONE);
        }
	}

	/**
	 * Nothing to undo; alarmDeleteIdx keeps the old id until the next delete press overwrites it.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}
	
}
