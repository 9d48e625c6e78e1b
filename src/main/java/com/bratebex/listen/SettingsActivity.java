/*
 * Builds the settings screen, coloured from the current station and labelled with language
 * strings. Rows are shown or hidden depending on the user id, the station count, whether there are
 * several locations and whether the legal URLs are valid. The autoplay and high-quality toggles
 * write straight to app.settings, and the high-quality toggle restarts a stream that is playing
 * off Wi-Fi. The email checkboxes are first filled from local settings, then the single
 * settingsFeed loads the server values; each email tap reuses that feed to send all three states.
 * Whenever the feed notifies update, displaySettings(false) copies its values onto the checkboxes
 * and into local settings, and onDestroy detaches and stops the feed.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratebex.listen.model.SettingsFeed;
import com.bratebex.listen.utils.APIManager;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.util.Observable;

public class SettingsActivity extends ListenActivity {

	/**
	 * Shared by loadSettings and saveSettings, each of which only changes its URL before
	 * restarting it. java.util.Observable.addObserver ignores an observer that is already
	 * registered, so calling it on every request does not make update fire twice.
	 */
	SettingsFeed settingsFeed = new SettingsFeed();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.settings);

		// Without an initialised framework the layout is left with its default texts and
		// visibility.
		if (app == null || app.frameworkInitialised == false)
			return;
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTextColor(Color.parseColor(listenApp.currentStation.getAttribute("color")));
		TextView txtEmailPreferencesTitle = (TextView) findViewById(R.id.txtEmailPreferencesTitle);
		txtEmailPreferencesTitle.setTextColor(Color.parseColor(listenApp.currentStation.getAttribute("color")));
		CheckedTextView chkEmailBrand = (CheckedTextView) findViewById(R.id.chkEmailBrand);
		// #BRAND# is replaced by the configured app name, so a string "Emails from #BRAND#" with
		// appName "Radio" reads "Emails from Radio".
		chkEmailBrand.setText(listenApp.getLanguageString("settings_brand_button").replace("#BRAND#", app.config.getValue("text", "appName")));
		CheckedTextView chkAutoplay = (CheckedTextView) findViewById(R.id.chkAutoplay);
		// Autoplay value 2 means off; 0 (last played) and 1 (favourite station) both leave the box
		// ticked.
		chkAutoplay.setChecked(app.settings.getInt("autoplay") != 2);
		CheckedTextView chkHqOnMobileData = (CheckedTextView) findViewById(R.id.chkHqOnMobileData);
		// A userId of -1 hides the high-quality row together with its divider instead of showing a
		// setting for it.
		if (listenApp.initFeed.userId != -1) {
			chkHqOnMobileData.setChecked(app.settings.getBoolean("hqOnMobileData"));
		} else {
			chkHqOnMobileData.setVisibility(View.GONE);
			View vieHqOnMobileDataDivider = findViewById(R.id.vieHqOnMobileDataDivider);
			vieHqOnMobileDataDivider.setVisibility(View.GONE);
		}
		
		// hasValue is checked first so getValue is only read for an existing key, and the
		// comparison ignores case, so "TRUE" also enables the panel.
		boolean enableEmailPreferences = listenApp.globalConfigFeed.hasValue(listenApp.appId, "enableEmailPreferences") && listenApp.globalConfigFeed.getValue(listenApp.appId, "enableEmailPreferences").equalsIgnoreCase("true");
		if (listenApp.initFeed.userId != -1 && enableEmailPreferences) {
			LinearLayout lytEmailPreferences = (LinearLayout) findViewById(R.id.lytEmailPreferences);
			lytEmailPreferences.setVisibility(View.VISIBLE);
			// Local values are applied first so the boxes show something straight away;
			// loadSettings then fetches the server copy, which overwrites them when update runs.
			displaySettings(true);
			loadSettings();
		}
		
		LinearLayout lytLocation = (LinearLayout) findViewById(R.id.btnLocation);
		View vieLocationDivider = findViewById(R.id.vieLocationDivider);
		// This is the only place the location row and divider are made visible; otherwise they
		// keep the layout's setting.
		if (listenApp.initFeed.hasMultipleLocations()) {
			lytLocation.setVisibility(View.VISIBLE);
			vieLocationDivider.setVisibility(View.VISIBLE);
		}
		
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText("v" + Utils.getVersionName(getApplicationContext(), this.getClass()));
		
		// Language
		txtTitle.setText(listenApp.getLanguageString("settings_title"));
  		TextView txtStartupStationTitle = (TextView) findViewById(R.id.txtStartupStationTitle);
  		txtStartupStationTitle.setText(listenApp.getLanguageString("settings_startup_station_button"));
		chkAutoplay.setText(listenApp.getLanguageString("settings_autoplay_button"));
		chkHqOnMobileData.setText(listenApp.getLanguageString("settings_hq_on_mobile_data_button"));
		TextView txtLocationSettings = (TextView) findViewById(R.id.txtLocationSettings);
		txtLocationSettings.setText(listenApp.getLanguageString("settings_location_button"));
		txtEmailPreferencesTitle.setText(listenApp.getLanguageString("settings_email_title"));
		chkEmailBrand.setText(listenApp.getLanguageString("settings_brand_button").replace("#BRAND#", app.config.getValue("text", "appName")));
		CheckedTextView chkEmailGroup = (CheckedTextView) findViewById(R.id.chkEmailGroup);
		chkEmailGroup.setText(listenApp.getLanguageString("settings_group_button"));
		CheckedTextView chkEmailThirdParty = (CheckedTextView) findViewById(R.id.chkEmailThirdParty);
		chkEmailThirdParty.setText(listenApp.getLanguageString("settings_thirdparty_button"));
		
		TextView txtVersionTitle = (TextView) findViewById(R.id.txtVersionTitle);
		txtVersionTitle.setText(listenApp.getLanguageString("settings_version_title"));
		
		// Terms and Privacy
		String termsUrl = listenApp.currentStation.getAttribute("termsUrl");
		String privacyUrl = listenApp.currentStation.getAttribute("privacyUrl");	
		// Both URLs must be non-null and start with "http" (which also lets "https" through),
		// otherwise the whole legal block is hidden; the null checks come first so startsWith is
		// never called on null.
		if (termsUrl == null || !termsUrl.startsWith("http") || privacyUrl == null || !privacyUrl.startsWith("http")) {
			View lytLegal = findViewById(R.id.lytLegal);
			lytLegal.setVisibility(View.GONE);
		} else {
			TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
			txtTerms.setText(listenApp.getLanguageString("settings_legal_terms"));
			TextView txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
			txtPrivacy.setText(listenApp.getLanguageString("settings_legal_privacy"));
		}
		
		TextView txtPreferences = (TextView) findViewById(R.id.txtPreferences);
		txtPreferences.setText(listenApp.getLanguageString("settings_legal_preferences"));
    	
    	// Analytics page view
		listenApp.analytics.sendAnalyticsPageView(thisActivity, "Settings", null);
	}
    
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
			
		// Run on every resume, not just in onCreate, so coming back from
		// SettingsStartupStationActivity shows the startup station that was just chosen.
		displayStartupStation();
	} 

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Deregistering before stopping means no later feed notification reaches this destroyed
		// activity.
		settingsFeed.deleteObserver(this);
		settingsFeed.stopFeed();
	}
	
	@Override
	public void onActionBarInit() {
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			setActionBarLogo();
			// The action bar takes the station colour, and the status bar gets a darker shade of
			// it. setStatusBarColor needs API 21 and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag,
			// hence the version check and the flag set first.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
			    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	}
	
	public void onStartupStationButtonListener(View view) {
		Intent intent = new Intent(thisActivity, SettingsStartupStationActivity.class);
		startActivity(intent);
	}
	
	/**
	 * A ticked box stores 2 (off) and an unticked one stores 1, so turning autoplay back on after
	 * "last played" (0) restores it as favourite (1) rather than 0.
	 */
	public void onAutoplayButtonListener(View view) {
		CheckedTextView chkAutoplay = (CheckedTextView) view;
		if (chkAutoplay.isChecked()) {
			app.settings.set("autoplay", 2);
			chkAutoplay.setChecked(false);
		}
		else {
			app.settings.set("autoplay", 1);
			chkAutoplay.setChecked(true);
		}
		app.settings.save();
	}
	
	/**
	 * The box is flipped first, and its new state is then pushed both to the player and to the
	 * saved settings.
	 */
	public void onHqOnMobileDataButtonListener(View view) {
		CheckedTextView chkHqOnMobileData = (CheckedTextView) view;
		if (chkHqOnMobileData.isChecked()) {
			chkHqOnMobileData.setChecked(false);
		} else {
			chkHqOnMobileData.setChecked(true);
		}
		app.setHighQualityOnMobileData(chkHqOnMobileData.isChecked());
		app.settings.set("hqOnMobileData", chkHqOnMobileData.isChecked());
		app.settings.save();
		// Restart the stream with the new quality when playing over mobile data
		if (app.isPlaying() && !Utils.isNetworkWiFi(thisActivity)) {
			// Streaming is stopped and the user agent and stream params are set again before
			// initStream, so the restarted stream is built with the newly saved quality choice.
			app.stopStreaming();
			app.setUserAgent(APIManager.getAppId());
			// With a known user the params go through unchanged. Otherwise "listenerid=0" is
			// replaced by the advertising id, e.g. "a=1&listenerid=0" becomes
			// "a=1&listenerid=<advertising id>". If the params are null, setStreamParams is not
			// called.
			if (listenApp.initFeed.userId != -1) {
				app.setStreamParams(listenApp.initFeed.settingsItem.streamParams);
			} else {
				if (listenApp.initFeed.settingsItem.streamParams != null) {
					String streamParams = listenApp.initFeed.settingsItem.streamParams.replace("listenerid=0", "listenerid=" + listenApp.androidAdvertisingID);
					app.setStreamParams(streamParams);
				}
			}
			// Read after the new setting has been stored; both stream URLs are passed along with
			// this flag.
			boolean isHq = listenApp.isHq();
			Log.d("HQ/LQ: HQ: " + isHq);
			app.initStream(listenApp.currentStation.getAttribute("name"),
	        		       listenApp.currentStation.getAttribute("description"),
	        		       listenApp.currentStation.getAttribute("highQualityStreamUrl"),
	        		       listenApp.currentStation.getAttribute("lowQualityStreamUrl"),
	        		       isHq, true);
			app.startStreaming();
		}
	}
	
	/**
	 * Each of the three email handlers flips its own box, then saveSettings sends the current
	 * state of all three, not only the one that changed.
	 */
	public void onEmailBrandButtonListener(View view) {
		CheckedTextView chkEmailBrand = (CheckedTextView) view;
		if (chkEmailBrand.isChecked()) {
			chkEmailBrand.setChecked(false);
		} else {
			chkEmailBrand.setChecked(true);
		}
		saveSettings();
	}

	public void onEmailGroupButtonListener(View view) {
		CheckedTextView chkEmailGroup = (CheckedTextView) view;
		if (chkEmailGroup.isChecked()) {
			chkEmailGroup.setChecked(false);
		} else {
			chkEmailGroup.setChecked(true);
		}
		saveSettings();
	}

	public void onEmailThirdPartyButtonListener(View view) {
		CheckedTextView chkEmailThirdParty = (CheckedTextView) view;
		if (chkEmailThirdParty.isChecked()) {
			chkEmailThirdParty.setChecked(false);
		} else {
			chkEmailThirdParty.setChecked(true);
		}
		saveSettings();
	}
	
	public void onLocationButtonListener(View view)
	{
		Intent intent = new Intent(thisActivity, LocationStationActivity.class);
		startActivity(intent);
	}
	
	public void onTermsButtonListener(View view) {
		android.util.Log.d("IMD", "onTermsButtonListener()");
			String url = listenApp.currentStation.getAttribute("termsUrl");
			// The URL is checked again on click with the same rule used in onCreate, so nothing
			// opens for a missing or non-http value.
			if (url != null && url.startsWith("http")) {
				Intent intent = new Intent(thisActivity, BrowserActivity.class);
				android.util.Log.d("IMD", "url: " + url);
		    	intent.putExtra("url", url);
		    	intent.putExtra("showControls", true);
				intent.putExtra("closeOnBack", true);
		    	startActivity(intent);
			}
	}
	
	public void onPrivacyButtonListener(View view) {
		android.util.Log.d("IMD", "onPrivacyButtonListener()");
		Intent intent = new Intent(thisActivity, BrowserActivity.class);
		String url = listenApp.currentStation.getAttribute("privacyUrl");
		if (url != null && url.startsWith("http")) {
			android.util.Log.d("IMD", "url: " + url);
	    	intent.putExtra("url", url);
	    	intent.putExtra("showControls", true);
			intent.putExtra("closeOnBack", true);
	    	startActivity(intent);
		}
	}

	public void onPreferencesButtonListener(View view) {
		android.util.Log.d("IMD", "onPreferencesButtonListener()");
		Intent intent = new Intent(thisActivity, BrowserActivity.class);
		String url;
		// The package name picks which global config key, in the "all" scope, supplies the
		// preferences URL; nothing opens if that value is not an http URL.
		String appId = getPackageName();
		if (appId.equals("com.android.abr")) {
			url = listenApp.globalConfigFeed.getValue("all", "absolutePreferencesUrl");
		} else {
			url = listenApp.globalConfigFeed.getValue("all", "bauerPreferencesUrl");
		}
		if (url != null && url.startsWith("http")) {
			android.util.Log.d("IMD", "url: " + url);
	    	intent.putExtra("url", url);
	    	intent.putExtra("showControls", true);
			intent.putExtra("closeOnBack", true);
	    	startActivity(intent);
		}
	}

	private void displayStartupStation() {
		// The startup-station row only appears when there is more than one radio station. Autoplay
		// 0 shows the "last played" text, while 1 and also 2 show the name of the station stored
		// as favouriteStationId.
		if (listenApp.initFeed.getTotalRadioStations() > 1) {		
			TextView txtStartupStation = (TextView) findViewById(R.id.txtStartupStation);
			if (app.settings.getInt("autoplay") != 0) {
				txtStartupStation.setText(listenApp.initFeed.getStation(app.settings.getString("favouriteStationId")).getAttribute("name"));
			} else {
				txtStartupStation.setText(listenApp.getLanguageString("settings_last_played_station"));
			}
		} else {
			View btnStartupStation = findViewById(R.id.btnStartupStation);
			btnStartupStation.setVisibility(View.GONE);
			View vieStartupStationDivider = findViewById(R.id.vieStartupStationDivider);
			vieStartupStationDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The checkbox states are read back from the views rather than kept in fields, and the request
	 * uses the same feed options as loadSettings.
	 */
	public void saveSettings() {
		CheckedTextView chkEmailBrand = (CheckedTextView) findViewById(R.id.chkEmailBrand);
		CheckedTextView chkEmailGroup = (CheckedTextView) findViewById(R.id.chkEmailGroup);
		CheckedTextView chkEmailThirdParty = (CheckedTextView) findViewById(R.id.chkEmailThirdParty);
		boolean enableEmailBrand = chkEmailBrand.isChecked();
		boolean enableEmailGroup = chkEmailGroup.isChecked();
		boolean enableEmailThirdParty = chkEmailThirdParty.isChecked();
		
		String url = APIManager.getSettingsSaveUrl(listenApp.initFeed.userId, enableEmailBrand, enableEmailGroup, enableEmailThirdParty);
		settingsFeed.setUrl(url);
		settingsFeed.setUpdateInterval(-1);
		settingsFeed.setMaxLoadErrors(0);
		settingsFeed.addObserver(this);
		settingsFeed.startFeed();
	}
	
	public void loadSettings() {
		// Requests the stored email preferences for the current user id; the answer arrives
		// through update.
		String url = APIManager.getSettingsLoadUrl(listenApp.initFeed.userId);
		settingsFeed.setUrl(url);
		settingsFeed.setUpdateInterval(-1);
		settingsFeed.setMaxLoadErrors(0);
		settingsFeed.addObserver(this);
		settingsFeed.startFeed();
	}
	
	private void displaySettings(final boolean isLocal) {
		// runOnUiThread runs the block at once when called on the UI thread, as from onCreate, and
		// posts it otherwise, so update can call this too.
		runOnUiThread(new Runnable() {
			@Override
		    public void run() {				
				CheckedTextView chkEmailBrand = (CheckedTextView) findViewById(R.id.chkEmailBrand);
				CheckedTextView chkEmailGroup = (CheckedTextView) findViewById(R.id.chkEmailGroup);
				CheckedTextView chkEmailThirdParty = (CheckedTextView) findViewById(R.id.chkEmailThirdParty);
				// Keys missing from local settings default to true and are saved, so on a first
				// visit all three boxes start ticked until the server answers.
				if (isLocal) {
					if (listenApp.settings.contains("BrandNewsletterEnabled") == false)
						listenApp.settings.set("BrandNewsletterEnabled", true);
					if (listenApp.settings.contains("BauerNewsletterEnabled") == false)
						listenApp.settings.set("BauerNewsletterEnabled", true);
					if (listenApp.settings.contains("ThirdPartyNewsletterEnabled") == false)
						listenApp.settings.set("ThirdPartyNewsletterEnabled", true);
					listenApp.settings.save();
					chkEmailBrand.setChecked(listenApp.settings.getBoolean("BrandNewsletterEnabled"));
					chkEmailGroup.setChecked(listenApp.settings.getBoolean("BauerNewsletterEnabled"));
					chkEmailThirdParty.setChecked(listenApp.settings.getBoolean("ThirdPartyNewsletterEnabled"));
				} else {
					// Server values go onto the boxes and are mirrored into local settings, so the
					// next local display matches what the server returned.
					chkEmailBrand.setChecked(settingsFeed.isBrandNewsletterEnabled());
					chkEmailGroup.setChecked(settingsFeed.isBauerNewsletterEnabled());
					chkEmailThirdParty.setChecked(settingsFeed.isThirdPartyNewsletterEnabled());
					listenApp.settings.set("BrandNewsletterEnabled", settingsFeed.isBrandNewsletterEnabled());
					listenApp.settings.set("BauerNewsletterEnabled", settingsFeed.isBauerNewsletterEnabled());
					listenApp.settings.set("ThirdPartyNewsletterEnabled", settingsFeed.isThirdPartyNewsletterEnabled());
					listenApp.settings.save();
				}
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// The base class still handles its own observables; only a notification from settingsFeed
		// redraws the email boxes.
		super.update(observable, data);
		
		if (observable == settingsFeed) {
			displaySettings(false);
		}
	}

}
