/*
 * Lets the user choose how playback starts: a list header holds a "last played" row and a
 * "favourite" row, matching autoplay values 0 and 1, each with a tick tinted in the station
 * colour. In favourite mode the full radio station list is shown under the header, and tapping a
 * station saves its id as favouriteStationId. Switching modes replaces the adapter with either the
 * full station array or an empty one, and swaps the divider style with it. The stored values are
 * what SettingsActivity reads to label its startup-station row.
 */
package com.bratebex.listen;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.listen.list.SettingsStartupStationItemAdapter;
import com.bratebex.listen.model.StationItem;

public class SettingsStartupStationActivity extends ListenActivity {
	private ImageView imgLastPlayedTick;
	private ImageView imgFavouriteTick;
	private ListView lstStations;
	/**
	 * Replaced on every mode switch; the click listener reads this field, so notifyDataSetChanged
	 * always reaches the adapter currently set.
	 */
	private SettingsStartupStationItemAdapter adapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.settings_startup_station);

		if (app == null || app.frameworkInitialised == false)
			return;
		
		// Analytics page view
			app.analytics.sendAnalyticsPageView(this, "Settings/StartupStation", null);
		
		lstStations = (ListView) findViewById(R.id.lstStations);
		lstStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Position 0 is the header view, which is no station
		    	if (position < lstStations.getHeaderViewsCount()) return;
		    	// The single header occupies position 0, so list position 3 maps to station index
		    	// 2.
		    	app.settings.set("favouriteStationId", listenApp.initFeed.getRadioStations()[position - 1].getAttribute("id"));
		    	app.settings.save();
	            // Redraws the rows so the newly stored favourite is reflected.
	            adapter.notifyDataSetChanged();
		    	// Analytics event
		    	app.analytics.sendAnalyticsEvent("startup station", listenApp.appId, app.settings.getString("favouriteStationId"), 0L);
		    }
		});
		
		// The header is added before setAdapter, which older ListView versions require for
		// addHeaderView.
		View header = getLayoutInflater().inflate(R.layout.settings_startup_station_header, null);
		lstStations.addHeaderView(header);
		
		imgLastPlayedTick = (ImageView) header.findViewById(R.id.imgLastPlayedTick);
		imgLastPlayedTick.setImageResource(R.drawable.bauer_list_tick);
		// SRC_IN keeps the tick's shape but fills it with the station colour.
		imgLastPlayedTick.getDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);
		// Only one tick is ever made visible; with autoplay 2 (off) neither shows and the station
		// list stays empty.
		if (listenApp.settings.getInt("autoplay") == 0) {
			imgLastPlayedTick.setVisibility(View.VISIBLE);
		}

		imgFavouriteTick = (ImageView) header.findViewById(R.id.imgFavouriteTick);
		imgFavouriteTick.setImageResource(R.drawable.bauer_list_tick);
		imgFavouriteTick.getDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);
		// Favourite mode lists every radio station with visible dividers; any other value uses an
		// empty array and a transparent zero-height divider, so only the header remains.
		if (listenApp.settings.getInt("autoplay") == 1) {
			imgFavouriteTick.setVisibility(View.VISIBLE);
			adapter = new SettingsStartupStationItemAdapter(this, R.id.txtStationName, listenApp.initFeed.getRadioStations());
			lstStations.setAdapter(adapter);
			lstStations.setDivider(new ColorDrawable(getResources().getColor(R.color.MenuDivider)));
			lstStations.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height));
		} else {
			adapter = new SettingsStartupStationItemAdapter(this, R.id.txtStationName, new StationItem[0]);
			lstStations.setAdapter(adapter);
			lstStations.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
			lstStations.setDividerHeight(0);
		}

		// Language
		TextView txtLastPlayed = (TextView) findViewById(R.id.txtLastPlayed);
		txtLastPlayed.setText(listenApp.getLanguageString("settings_startup_station_last_played_button"));
		TextView txtFavourite = (TextView) findViewById(R.id.txtFavourite);
		txtFavourite.setText(listenApp.getLanguageString("settings_favourite_station_button"));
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
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
			    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	}

	/**
	 * Mirrors the non-favourite branch of onCreate: stores 0, swaps the ticks and empties the
	 * list.
	 */
	public void onLastPlayedButtonListener(View view) {
		imgLastPlayedTick.setVisibility(View.VISIBLE);
		imgFavouriteTick.setVisibility(View.GONE);
		listenApp.settings.set("autoplay", 0);
		listenApp.settings.save();
		adapter = new SettingsStartupStationItemAdapter(this, R.id.txtStationName, new StationItem[0]);
		lstStations.setAdapter(adapter);
		lstStations.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		lstStations.setDividerHeight(0);
    	// Analytics event
    	app.analytics.sendAnalyticsEvent("startup station", listenApp.appId, "last played", 0L);
	}
	
	/**
	 * Stores 1 and shows the full list; the analytics event for this mode is sent only when a
	 * station is tapped.
	 */
	public void onFavouriteButtonListener(View view) {
		imgLastPlayedTick.setVisibility(View.GONE);
		imgFavouriteTick.setVisibility(View.VISIBLE);
		listenApp.settings.set("autoplay", 1);
		listenApp.settings.save();
		adapter = new SettingsStartupStationItemAdapter(this, R.id.txtStationName, listenApp.initFeed.getRadioStations());
		lstStations.setAdapter(adapter);
		lstStations.setDivider(new ColorDrawable(getResources().getColor(R.color.MenuDivider)));
		lstStations.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height));
	}
}
