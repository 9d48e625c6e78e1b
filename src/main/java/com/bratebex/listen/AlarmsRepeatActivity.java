/*
 * Lets the user choose the weekdays an alarm repeats on, working on a boolean array passed in
 * under the "repeatDays" extra. Each tap on a row flips the entry at that row's position and
 * redraws the list. Leaving by the up button or the back key sends the array back under the same
 * key with RESULT_OK, so the caller must read it in its activity result.
 */
package com.bratebex.listen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratebex.listen.list.AlarmRepeatItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlarmsRepeatActivity extends ListenActivity {

	private ListView lstAlarmDays;
	private AlarmRepeatItemAdapter adapter;
	/**
	 * Index 0 is Sunday through index 6 for Saturday, matching the order of the day labels; the
	 * same array is given to the adapter.
	 */
	private boolean[] repeatDays = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
		super.onCreate(savedInstanceState);
		
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.alarms_repeat);
		
		if (this.app == null || this.app.frameworkInitialised == false) { return; }

		// The caller must supply this extra; rows 0 to 6 index into it, so it needs at least seven
		// entries.
		repeatDays = getIntent().getExtras().getBooleanArray("repeatDays");

	    // The order here decides which array index each row edits, so it must stay Sunday-first.
	    List<String> days = new ArrayList<String>();
	    days.add(listenApp.getLanguageString("alarms_repeat_sunday"));
	    days.add(listenApp.getLanguageString("alarms_repeat_monday"));
	    days.add(listenApp.getLanguageString("alarms_repeat_tuesday"));
	    days.add(listenApp.getLanguageString("alarms_repeat_wednesday"));
	    days.add(listenApp.getLanguageString("alarms_repeat_thursday"));
	    days.add(listenApp.getLanguageString("alarms_repeat_friday"));
	    days.add(listenApp.getLanguageString("alarms_repeat_saturday"));
	    
	    adapter = new AlarmRepeatItemAdapter(this, R.id.txtRepeatDay, days.toArray(new String[7]), repeatDays);
        lstAlarmDays = (ListView)findViewById(R.id.lstAlarmDays);
        lstAlarmDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the Monday row (position 1) turns repeatDays[1] from false
				// to true, and tapping it again turns it back.
				repeatDays[position] = !repeatDays[position];
				adapter.notifyDataSetChanged();
			}
		});
        lstAlarmDays.setAdapter(adapter);
        
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActionBarInit() {
		
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			setActionBarLogo();
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
     
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// update the status bar colour
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Up returns the array as the result, so the choices reach the caller the same way as with
		// the back key.
		if (item.getItemId() == android.R.id.home) {		
			Intent returnIntent = new Intent();
			returnIntent.putExtra("repeatDays", repeatDays);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			return(true);
		}
		return(true);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without this, the default back handling would finish with RESULT_CANCELED and no data,
        // losing the edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent returnIntent = new Intent();
			returnIntent.putExtra("repeatDays", repeatDays);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			return(true);
        }
        return(super.onKeyDown(keyCode, event));
    }
	
}
