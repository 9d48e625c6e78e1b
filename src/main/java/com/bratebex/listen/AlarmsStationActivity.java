/*
 * Lets the user pick the station an alarm plays, from the stations in listenApp.initFeed. The
 * current choice arrives in the "stationId" extra and is highlighted; tapping a row replaces it
 * with that station's id. Up or back returns the chosen id as "stationId" with RESULT_OK, so the
 * caller gets it even when nothing was changed.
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

import com.bratebex.listen.list.SettingsStartupStationItemAdapter;

public class AlarmsStationActivity extends ListenActivity {

	private ListView lstStations;
	private SettingsStartupStationItemAdapter adapter;
	/**
	 * Starts as the caller's station id; Bundle.getString gives null if the extra is absent, and
	 * that null would then be returned unchanged.
	 */
	private String alarmStationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
		super.onCreate(savedInstanceState);
		
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.alarms_station);
		
		if (this.app == null || this.app.frameworkInitialised == false) { return; }

		alarmStationId = getIntent().getExtras().getString("stationId");
		
	    // The adapter rows follow the order of getRadioStations(), which the click handler relies
	    // on to map a position back to a station.
	    adapter = new SettingsStartupStationItemAdapter(this, R.id.txtStationName, listenApp.initFeed.getRadioStations());
        lstStations = (ListView)findViewById(R.id.lstStations);
      
        adapter.setSelectedStationId(alarmStationId);
        lstStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the third row takes the "id" attribute of
				// getRadioStations()[2] and marks it as selected.
				alarmStationId = listenApp.initFeed.getRadioStations()[position].getAttribute("id");
                adapter.setSelectedStationId(alarmStationId);
                adapter.notifyDataSetChanged();
			}
        	
        });
        lstStations.setAdapter(adapter);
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
		
		if (item.getItemId() == android.R.id.home) {		
			Intent returnIntent = new Intent();
			// The result is always RESULT_OK, carrying the id as last selected.
			returnIntent.putExtra("stationId", alarmStationId);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			return(true);
		}
		return(true);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Handled like up so the choice is returned rather than discarded by the default back
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent returnIntent = new Intent();
			returnIntent.putExtra("stationId", alarmStationId);
			setResult(Activity.RESULT_OK, returnIntent);
        	finish();
        	return(true);
        }
        return(super.onKeyDown(keyCode, event));
     }
	
}
