/*
 * Runs the start-up sequence that takes the app from a launch, deep link or alarm to its main,
 * login or age-gate screen. onCreate records any incoming link, then either forwards straight to
 * MainActivity when a parsed init feed already has audio playing, or calls setupFramework, whose
 * callbacks chain through onFrameworkInitialised, onAppInitialised and startMainActivity. A
 * one-shot location lookup, guarded by locationUpdated and a 5 second timer, then builds the init
 * URL and starts the init feed. When update sees that feed load, it settles station settings and
 * may show an interstitial ad, and onInitialised picks the next screen, which startNextActivity
 * routes through the age gate for adults-only stations. Handler timers bound each wait: 60 seconds
 * for init, 10 for the ad and 5 for location.
 */
package com.bratebex.listen;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.data.DeepLinkManager;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.WakeLocker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.FrameworkActivity;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.view.TypefaceManager;

import java.util.Observable;

import org.json.JSONObject;

public class ListenIntroActivity extends FrameworkActivity
		implements ListenMainApplication.AppInitialisedListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener,
		MainApplication.FrameworkInitialisedListener,
		MessageDialogFragment.MessageDialogListener {

	private static final String TAG = "ListenIntroActivity";

	/**
	 * Set in onCreate from ListenMainApplication.getInstance() and used by every later step.
	 */
	private ListenMainApplication listenApp;

	/**
	 * Created in checkLocation and onConnected, and released in onLocationUpdate or onDestroy.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * Finishes this activity when the ACTION_CLEAR_ACTIVITY_STACK broadcast arrives; onCreate
	 * registers it on both of its paths and onDestroy unregisters it.
	 */
	BroadcastReceiver clearActivityStackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * These hooks each return null or 0 here; setupFramework hands their values to the app, and
	 * getAppId is also what startMainActivity gives APIManager and what update uses to look up the
	 * default station.
	 */
	public String getAppId() { return null; }
	public Class getStreamingService() {
		return null;
	}
	public Class getOnDemandService() {
		return null;
	}
	public Class getStreamingIntentReceiver() {
		return null;
	}
	public Class getOnDemandIntentReceiver() {
		return null;
	}
	public Class getIntroActivity() {
		return null;
	}
	public String getConfigUrl() {
		return null;
	}
	public int getDefaultConfigRes() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "LNK onCreate ()");
        showActionBar(false);
		super.onCreate(savedInstanceState);

		listenApp = ListenMainApplication.getInstance();

		Bundle extras = getIntent().getExtras();

		// A launch URI with an http or https scheme is a universal link, so only its path is kept,
		// as the universal link id that onLocationUpdate later puts into the init URL; any other
		// scheme is stored as a whole link.
		if (getIntent().getData() != null) {
			Log.d(TAG, "LNK Starting from intent (" + getIntent().getData().toString() + ")");

			String scheme = getIntent().getData().getScheme();

			if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
				DeepLinkManager.getInstance().setUniversalLinkId(getIntent().getData().getPath());

			} else {
				DeepLinkManager.getInstance().setLink(getIntent().getData());
			}
		} else {
			Log.d(TAG, "LNK Not starting from intent");
		}

		// Only when the init feed is already parsed and live or on-demand audio is playing does
		// the activity skip all start-up work and forward to MainActivity; alarm extras travel
		// along so the next screen sees the alarm.
		if (listenApp.initFeed != null
				&& (listenApp.initFeed.dataParsed && (listenApp.isOnDemandPlaying()
				|| listenApp.isPlaying()))) {
			Intent nextActivity = new Intent(ListenIntroActivity.this.thisActivity, MainActivity.class);
			if (extras != null && extras.containsKey("AlarmId")) {
				StationItem station = listenApp.initFeed.getStation(extras.getString(
						"StationId"));
				// This compares references. On an alarm for a different station that the init feed
				// knows, the current station changes and restartAudio tells the next screen to
				// restart playback.
				if (station != null && listenApp.currentStation != station) {
					listenApp.currentStation = station;
					extras.putBoolean("restartAudio", true);
				}
				nextActivity.putExtras(extras);
			}

			startNextActivity(nextActivity);
		} else {
			// Otherwise the intro layout is shown and the full start-up chain begins.
			setContentView(R.layout.intro);

			TextView lblVersion = (TextView) findViewById(R.id.txtVersion);
			lblVersion.setText("");

			if (extras != null && extras.containsKey("AlarmId")) {
				// Wake the device and show over the lock screen for the alarm
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

				WakeLocker.acquire(this.app);
			}

			// setupFramework ends in initFramework, whose outcome comes back through
			// onFrameworkInitialised.
			this.setupFramework();

			listenApp.hideBannerAds = false;
		}

		// Registered on both branches, which matches the unconditional unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
		registerReceiver(clearActivityStackReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(clearActivityStackReceiver);

		// The location client can still be connected if the activity closes mid-lookup; failures
		// here are only printed, so teardown continues.
		try {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				stopLocationUpdates();
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mGoogleApiClient = null;
		mLocationRequest = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		// After the age gate started in startNextActivity, the stored intent is started whatever
		// the result.
		if (requestCode == MainActivity.AGE_GATE_REQUEST) {
			Log.d(TAG, "AGEGATE requestCode == AGE_GATE_ACTIVITY_ID");

			if (resultCode == RESULT_OK) {
				Log.d(TAG, "AGEGATE stationId == " + data.getStringExtra("stationId"));
				listenApp.initFeed.getStation(data.getStringExtra
						("stationId"));
			} else {
				// A declined gate falls back to the first station that is not adults-only before
				// the stored destination is started.
				setStationWithNoAgeGate();
			}
			startNextActivity(nextActivityIntent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult()");
		switch (requestCode) {
			// 1000 is the request code that checkLocation uses. On a grant, checkLocation runs
			// again and now takes its permitted path; on a denial, start-up continues without a
			// location.
			case 1000: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					checkLocation();

				} else {
					onLocationUpdate();
				}
				return;
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Consume the menu key
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onFrameworkInitialised(final MainApplication.InitStatus status,
									   Object object) {
		switch (status) {
			// The 60 second timeout starts before initApp, whose completion reaches
			// onAppInitialised; update cancels it through stopInitTimer once the init feed loads.
			case STATUS_INITIALISED:
				setInitTimer();
				this.listenApp.initApp(this);
				break;
			case STATUS_OTA_UPDATE_AVAILABLE:
				// For an OTA update the status object is cast to JSONObject and handed to
				// downloadUpdatedApk.
				JSONObject data = (JSONObject) object;
				downloadUpdatedApk(data);
				break;
			case STATUS_NO_NETWORK:
				showNetworkErrorDialog();
				break;
			case STATUS_FORCE_UPDATE:
				showForceUpdateDialog();
				break;
			case STATUS_DISABLED:
				showDisabledDialog();
				break;
			case STATUS_TIMEOUT:
				showTimeoutDialog();
				break;
		}
	}

	private void setupFonts() {
		TypefaceManager.addTypeface(this.getApplicationContext(),
                "HelveticaNeueLTStd-Roman.otf");
	}

	@Override
	public void onAppInitialised() {
		this.startMainActivity();
	}

	/**
	 * Copies the hook values into the app before initFramework, so they are in place when
	 * framework start-up runs.
	 */
	protected void setupFramework() {
		this.listenApp.setStreamingService(getStreamingService());
		this.listenApp.setOnDemandService(getOnDemandService());
		this.listenApp.setStreamingRemoteControl(getStreamingIntentReceiver());
		this.listenApp.setOnDemandRemoteControl(getOnDemandIntentReceiver());
		this.listenApp.appId = getAppId();
		this.listenApp.setIntroActivityClass(getIntroActivity());

		this.listenApp.setConfigLocation(getConfigUrl(), getDefaultConfigRes());

		setupFonts();

		this.listenApp.initFramework(this);
	}

	protected void startMainActivity() {
		Log.d(TAG, "startMainActivity()");
		// Needs both the app singleton and the framework's app object; if either is missing,
		// nothing further happens here.
		if (this.listenApp != null && this.app != null) {
			// GLOBAL CONFIG
			APIManager.setApiUrl(this.listenApp.globalConfigFeed.getValue(getAppId(),
												  "listenApiUrl"));
			APIManager.setApiSslUrl(this.listenApp.globalConfigFeed.getValue(getAppId(),
													 "listenApiSslUrl"));

			// APP CONFIG
			APIManager.setAppId(getAppId());

			APIManager.setDeviceId(Installation.id(this.getApplicationContext()));

			// Both delays come from the misc config section. If either value is missing or not an
			// integer, both fall back to 10000; for example, a valid AAC delay with a non-numeric
			// ffmpeg delay still gives 10000 and 10000.
			try {
				this.app.setMetadataOffset(Integer.parseInt(this.app.config.getValue(
                        "misc", "aacDecoderMetadataDelay")),
										   Integer.parseInt(this.app.config.getValue(
                                                   "misc",
												   "ffmpegDecoderMetadataDelay")));
			} catch (Exception e) {
				this.app.setMetadataOffset(10000, 10000);
			}

			// Writes startupStation 0 only when it is absent; initStationSettings later turns it
			// into the autoplay setting.
			if (!this.app.settings.contains("startupStation")) {
				this.app.settings.set("startupStation", 0);
				this.app.settings.save();
			}

			Bundle extras = getIntent().getExtras();
			// An alarm start skips the location lookup and builds the init URL straight away.
			if (extras != null && extras.containsKey("AlarmId")) {
				onLocationUpdate();

			} else {
				checkLocation();
			}
		}
	}

	/**
	 * Restarts the init feed with this activity as its observer, so update is called when it
	 * loads. The feed is stopped and its post data cleared first so an earlier request does not
	 * carry over, and load errors are capped at 3.
	 */
	private void startFeeds(String initUrl) {
		Log.d(TAG, "startFeeds(" + initUrl + ")");

		// INIT FEED
		this.listenApp.initFeed.stopFeed();
		this.listenApp.initFeed.addObserver(this.thisActivity);
		this.listenApp.initFeed.setUpdateInterval(-1);
		this.listenApp.initFeed.setMaxLoadErrors(3);
		this.listenApp.initFeed.clearPostData();
		this.listenApp.initFeed.setUrl(initUrl);
		this.listenApp.initFeed.startFeed();
	}

	private PublisherInterstitialAd mPublisherInterstitialAd;
	/**
	 * Fires 10 seconds after setAdCheckTimer if no ad callback has finished start-up, so a slow ad
	 * load cannot hold the app; adDisplayed makes sure onInitialised runs only once across this
	 * task and the ad listener.
	 */
	private Runnable cancelAdCheckTask = new Runnable() {
		public void run() {
			Log.d(TAG, "ADS cancelAdCheckTask()");
			if (!adDisplayed) {
				adDisplayed = true;
				onInitialised();
			}
		}
	};

	protected void setAdCheckTimer() {
		Log.d(TAG, "ADS setAdCheckTimer()");
		if (this.handler != null) {
			this.handler.removeCallbacks(this.cancelAdCheckTask);
			this.handler.postDelayed(this.cancelAdCheckTask, 10000);
		}
	}

	protected void cancelAdCheckTimer() {
		Log.d(TAG, "ADS cancelAdCheckTimer()");
		if (this.handler != null) {
			this.handler.removeCallbacks(this.cancelAdCheckTask);
		}
	}

	/**
	 * Set by whichever comes first of the timeout, an ad failure, an ad close or a missing ad id;
	 * the rest then see it true and do nothing.
	 */
	private boolean adDisplayed = false;

	/**
	 * The timer starts before the request is built, so it also covers the load time; the ad work
	 * itself runs on the UI thread.
	 */
	private void loadInterstitialAd() {
		Log.d("TAR", "loadInterstitialAd()");

		setAdCheckTimer();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG,
					  "ADS listenApp.initFeed.adCallItem.appAndroidInterstitialAdId: " +
						      listenApp.initFeed.adCallItem
							.appAndroidInterstitialAdId);

				if (listenApp.initFeed.adCallItem != null &&
						listenApp.initFeed.adCallItem.appAndroidInterstitialAdId != null) {

					mPublisherInterstitialAd = new PublisherInterstitialAd(ListenIntroActivity
																				   .this);
					String adUnitId = listenApp.initFeed.adCallItem
							.appAndroidInterstitialAdId;
					Log.d(TAG, "ADS adUnitId: " + adUnitId);
					mPublisherInterstitialAd.setAdUnitId(adUnitId);

					mPublisherInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Log.d(TAG, "ADS onAdLoaded()");

							// Once an ad is shown the timeout is cancelled, and start-up resumes
							// only in onAdClosed.
							cancelAdCheckTimer();

							mPublisherInterstitialAd.show();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							Log.d(TAG, "ADS onAdFailedToLoad(" + errorCode + ")");

							cancelAdCheckTimer();

							if (!adDisplayed) {
								adDisplayed = true;
								onInitialised();
							}
						}

						@Override
						public void onAdClosed() {
							super.onAdClosed();
							Log.d(TAG, "ADS onAdClosed()");
							if (!adDisplayed) {
								adDisplayed = true;
								onInitialised();
							}
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
						}
					});

					PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest
							.Builder();
					// When targeted ads are not allowed, the npa extra set to 1 asks AdMob for
					// non-personalised ads.
					if (!listenApp.displayTargetedAds()) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");
						Log.d("TAR", "extras.putString(\"npa\", \"1\");");
						adRequestBuilder.addNetworkExtrasBundle
								(AdMobAdapter.class, extras);
					}
					mPublisherInterstitialAd.loadAd(adRequestBuilder.build());

				} else {
					// Without an ad unit id, start-up continues at once.
					Log.d(TAG, "ADS No interstitial ad ID");

					adDisplayed = true;
					onInitialised();
				}
			}
		});
	}

	/**
	 * Goes on to MainActivity through startListening for an alarm start, a known user id (not -1),
	 * disabled login or a pending deep link; any other start goes to LoginActivity. Both paths
	 * pass through startNextActivity and its age check.
	 */
	public void onInitialised() {
		Log.d(TAG, "onInitialised()");

		if (this.thisActivity != null) {
			Bundle extras = getIntent().getExtras();

			boolean loginDisabled = listenApp.initFeed.settingsItem
						 .appLoginType == SettingsItem.AppLoginType.DISABLED;

			if (extras != null && extras.containsKey("AlarmId")
				|| listenApp.initFeed.userId != -1
				|| loginDisabled
				|| DeepLinkManager.getInstance().hasLink()) {
				startListening();
			} else {
				Intent nextActivity = new Intent(this.thisActivity, LoginActivity
						.class);
				startNextActivity(nextActivity);
			}
		}
	}

	/**
	 * Saves the init feed's user id so that onLocationUpdate can restore it on the next start, and
	 * sets analytics custom dimension 1 to Anonymous for -1 or to Logged in otherwise.
	 */
	private void startListening() {
		Log.d(TAG, "startListening()");

		Bundle extras = getIntent().getExtras();

		Intent nextActivity = new Intent(this.thisActivity, MainActivity.class);

		this.app.settings.set("userId", listenApp.initFeed.userId);
		this.app.settings.save();

		if (listenApp.initFeed.userId == -1) {
			listenApp.analytics.setCustomDimension(1, "Anonymous");
		} else {
			listenApp.analytics.setCustomDimension(1, "Logged in");
		}

		// For an alarm, the extras are forwarded and the alarm's station becomes current if the
		// feed has it; an unknown id leaves the station that update chose.
		if (extras != null && extras.containsKey("AlarmId")) {
			nextActivity.putExtras(extras);

			StationItem station = listenApp.initFeed.getStation(extras.getString(
					"StationId"));
			if (station != null) {
				listenApp.currentStation = station;
			}
		}

		startNextActivity(nextActivity);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		// Reacts only to the init feed. Removing all observers on the first notification means
		// this flow runs once, so later reloads do not restart navigation.
		if (observable == this.listenApp.initFeed) {
			Log.d(TAG, "LNK Init feed updated");
			this.listenApp.initFeed.deleteObservers();

			if (listenApp.initFeed.hasDataLoaded()) {
				// On a feed error a long toast shows the feed's message, and start-up goes no
				// further from here.
				if (listenApp.initFeed.error) {
					Log.e(TAG, "Error: " + listenApp.initFeed.toastMessage);

					// runOnUiThread puts the toast on the UI thread, whatever thread delivered the
					// notification.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(thisActivity, listenApp.initFeed.toastMessage,
										   Toast.LENGTH_LONG).show();
						}
					});

				} else {
					// The settings migration must run before the station choice below, because it
					// creates autoplay, favouriteStationId and lastPlayedStationId.
					initStationSettings();

					// autoplay 1 restores the favourite station, 0 restores the last played one,
					// and any other or missing value uses the station looked up by getAppId().
					if (listenApp.settings.contains("autoplay") &&
							listenApp.settings.getInt("autoplay") == 1) {
						listenApp.currentStation = listenApp.initFeed.getStation(
								listenApp.settings.getString(
								"favouriteStationId"));
					} else if (listenApp.settings.contains("autoplay") &&
							listenApp.settings.getInt("autoplay") == 0) {
						listenApp.currentStation = listenApp.initFeed.getStation(
								listenApp.settings.getString(
								"lastPlayedStationId"));
					} else {
						listenApp.currentStation = listenApp.initFeed.getStation(
								getAppId());
					}
					// A kept station that the feed no longer has falls back to the app's own.
					if (listenApp.currentStation == null) {
						listenApp.currentStation = listenApp.initFeed.getStation(getAppId());
					}

					// The feed has loaded, so the 60 second timeout dialog is no longer needed.
					stopInitTimer();

					Log.d(TAG, "LNK Check for a deferred deep link");
					Log.d(TAG, "LNK DeepLinkManager.getInstance().hasLink(): " +
							DeepLinkManager.getInstance().hasLink());
					Log.d(TAG,
						  "LNK listenApp.initFeed.settingsItem.deeplink: " +
								  listenApp.initFeed.settingsItem.deeplink);


					// A deep link from the feed is used only when launch did not supply one; if
					// parsing throws, no link is set.
					if (!DeepLinkManager.getInstance().hasLink()
							&& listenApp.initFeed.settingsItem.deeplink != null) {
						try {
							Uri link = Uri.parse(listenApp.initFeed.settingsItem
									.deeplink);
							DeepLinkManager.getInstance().setLink(link);
						} catch (Exception e) {
							// Ignore
						}

					}

					// When the feed names a language, that language is looked up in the languages
					// feed and made current.
					if (listenApp.initFeed.settingsItem.appLanguage != null) {
						listenApp.currentLanguage = listenApp.languagesFeed
								.getLanguage(listenApp.initFeed.settingsItem
										.appLanguage);
					}

					Bundle extras = getIntent().getExtras();
					// The interstitial is skipped for an alarm start, a pending deep link, or a
					// feed with no ad unit id; each of these goes straight to onInitialised.
					if (extras != null && extras.containsKey("AlarmId")
							|| listenApp.initFeed.adCallItem == null
							|| listenApp.initFeed.adCallItem
									.appAndroidInterstitialAdId == null
							|| DeepLinkManager.getInstance().hasLink()) {
						onInitialised();

					} else {
						loadInterstitialAd();
					}
				}
			}
		}
	}

	/**
	 * With permission granted and location services on, connecting the API client leads to
	 * onConnected. Without permission on Android M and later, a runtime request returns through
	 * onRequestPermissionsResult. Every other case goes on without a location.
	 */
	public void checkLocation() {
		Log.d(TAG, "checkLocation()");

		int locationPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);

		if (locationPermission == PackageManager.PERMISSION_GRANTED) {
			if (isLocationEnabled(this)) {
				mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addApi(LocationServices.API)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();
				mGoogleApiClient.connect();

			} else {
				onLocationUpdate();
			}

		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				requestPermissions(
						new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
						1000);
			} else {
				onLocationUpdate();
			}
		}
	}

	/**
	 * On KitKat and later, a missing LOCATION_MODE setting keeps the OFF default and so reports
	 * disabled; on older versions, a null or empty allowed-providers list counts as disabled.
	 */
	public static boolean isLocationEnabled(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings
						.Secure.LOCATION_MODE
				);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(),
																 Settings.Secure
			.LOCATION_PROVIDERS_ALLOWED
			);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * Asks for a single low-power fix that expires after 5 seconds, the same span as the fallback
	 * timer that onConnected starts.
	 */
	protected void createLocationRequest() {
		Log.d(TAG, "createLocationRequest()");
		mLocationRequest = new LocationRequest();
		mLocationRequest.setNumUpdates(1);
		// Rough location lookup expiry time
		mLocationRequest.setExpirationDuration(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
	}

	/**
	 * Errors are logged and swallowed, so callers can always go on to disconnect.
	 */
	protected void stopLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient,
					this);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Uses the last known location when there is one. Otherwise it starts the 5 second fallback
	 * timer and requests one update, so start-up continues on a fix or on the timeout, whichever
	 * comes first. Any exception, including a SecurityException, goes on without a location.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected()");
		createLocationRequest();

		try {
			Location location = LocationServices.FusedLocationApi.getLastLocation(
					mGoogleApiClient);
			if (location != null) {
				listenApp.currentLocation = location;
				onLocationUpdate();
			} else {
				setLocationCheckTimer();

				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient,
						mLocationRequest,
						this);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "SecurityException: " + e.getMessage());
			e.printStackTrace();
			onLocationUpdate();
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
			onLocationUpdate();
		}
	}

	/**
	 * A suspended connection gives up on location and continues start-up.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended(" + cause + ")");
		onLocationUpdate();
	}

	/**
	 * A failed connection likewise continues start-up without a location.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed(" + result.toString() + ")");
		onLocationUpdate();
	}

	/**
	 * A null location still advances start-up. A real one is stored on the app and, when AIM
	 * analytics is in use, passed to aimAnalytics.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged()");
		if (location != null) {
			listenApp.currentLocation = location;

			if (this.app.analytics.useAimAnalytics) {
				this.app.analytics.aimAnalytics.locationUpdate(this.app.currentLocation);
			}
		}
		onLocationUpdate();
	}

	/**
	 * Makes onLocationUpdate one-shot: the permission result, each connection callback, the
	 * location callback and the 5 second timer can all call it, but only the first call builds the
	 * init URL.
	 */
	private boolean locationUpdated = false;

	protected void onLocationUpdate() {
		Log.d(TAG, "LOC onLocationUpdate()");
		if (!locationUpdated) {
			locationUpdated = true;

			try {
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					stopLocationUpdates();
					mGoogleApiClient.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}

			// The client and request are dropped so that any later call finds no connected client.
			mLocationRequest = null;
			mGoogleApiClient = null;

			try {
				// Cancelling the fallback timer keeps it from calling again after a fix has
				// arrived.
				this.handler.removeCallbacks(this.cancelLocationCheckTask);

				// The user id that startListening saved on a previous run is restored before the
				// init URL is built from the location, that user id and the universal link id.
				this.listenApp.initFeed.userId = this.app.settings.getInt("userId");
				Log.d(TAG, "LNK universalLinkId: " + DeepLinkManager.getInstance()
						.getUniversalLinkId());
				Log.d(TAG,
					  "LNK initUrl: " +
							  APIManager.getInitUrl(this.app.currentLocation,
										listenApp.initFeed.userId,
										DeepLinkManager.getInstance()
												.getUniversalLinkId()));

				startFeeds(APIManager.getInitUrl(this.app.currentLocation,
												 this.listenApp.initFeed.userId,
												 DeepLinkManager.getInstance()
														 .getUniversalLinkId()));

			} catch (Exception e) {
				// Any failure while building the URL or starting the feed is only logged.
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "onLocationUpdate() called again");
		}
	}

	/**
	 * Fallback that continues start-up 5 seconds after setLocationCheckTimer if no fix has
	 * arrived.
	 */
	private Runnable cancelLocationCheckTask = new Runnable() {
		public void run() {
			Log.d(TAG, "LOC cancelLocationCheckTask()");
			onLocationUpdate();
		}
	};

	protected void setLocationCheckTimer() {
		Log.d(TAG, "LOC setLocationCheckTimer()");
		if (this.handler != null) {
			this.handler.removeCallbacks(this.cancelLocationCheckTask);
			this.handler.postDelayed(this.cancelLocationCheckTask, 5000);
		}
	}

	/**
	 * Migrates older index-based settings to id-based ones. A missing autoplay takes the old
	 * startupStation value, so startupStation 0 becomes autoplay 0; with no startupStation it
	 * defaults to 1. Old keys are deleted, and everything is saved once at the end.
	 */
	private void initStationSettings() {
		Log.d(TAG, "initStationSettings()");
		if (!this.listenApp.settings.contains("autoplay")) {
			if (this.listenApp.settings.contains("startupStation")) {
				this.listenApp.settings.set("autoplay", this.listenApp.settings.getInt(
						"startupStation"));
				this.listenApp.settings.delete("startupStation");
			} else {
				this.listenApp.settings.set("autoplay", 1);
			}
		}

		if (!this.listenApp.settings.contains("favouriteStationId")) {
			Log.d(TAG, "!listenApp.settings.contains(\"favouriteStationId\")");
			int favouriteStationIdx = 0;
			if (this.listenApp.settings.contains("favouriteStation")) {
				Log.d(TAG, "listenApp.settings.contains(\"favouriteStation\")");
				favouriteStationIdx = this.listenApp.settings.getInt("favouriteStation");
				// A stored index at or beyond the station count falls back to 0; for example,
				// favouriteStation 5 with 3 stations stores the first station's id as
				// favouriteStationId.
				if (favouriteStationIdx >= this.listenApp.initFeed.stationItems.size()) {
					favouriteStationIdx = 0;
				}
			}

			Log.d(TAG, "listenApp.initFeed.stationItems: " + (listenApp.initFeed.stationItems != null ? "non-NULL" : "NULL"));
			if (this.listenApp.initFeed.stationItems != null) {
				Log.d(TAG, "listenApp.initFeed.stationItems.size(): " + listenApp.initFeed.stationItems.size());
			}

			String favouriteStationId =
					this.listenApp.initFeed.getStation(favouriteStationIdx).getAttribute
							("id");
			this.listenApp.settings.set("favouriteStationId", favouriteStationId);
			this.listenApp.settings.delete("favouriteStation");
		}

		int lastPlayedStationIdx;
		if (!this.listenApp.settings.contains("lastPlayedStationId")) {
			lastPlayedStationIdx = 0;
			if (this.listenApp.settings.contains("lastPlayedStation")) {
				lastPlayedStationIdx = this.listenApp.settings.getInt("lastPlayedStation");
				// The same fallback applies here, so an index past the end stores the first
				// station's id as lastPlayedStationId.
				if (lastPlayedStationIdx >= this.listenApp.initFeed.stationItems.size()) {
					lastPlayedStationIdx = 0;
				}
			}
			String lastPlayedStationId =
					this.listenApp.initFeed.getStation(lastPlayedStationIdx).getAttribute("id");
			this.listenApp.settings.set("lastPlayedStationId", lastPlayedStationId);
			this.listenApp.settings.delete("lastPlayedStation");
		}

		this.app.settings.save();
	}

	/**
	 * Fires 60 seconds after setInitTimer and shows the timeout dialog, unless update stops it
	 * once the init feed loads.
	 */
	private Runnable onInitTimerTask = new Runnable() {
		public void run() {
			Log.d(TAG, "onInitTimerTask()");
			showTimeoutDialog();
		}
	};

	protected void setInitTimer() {
		Log.d(TAG, "setInitTimer()");
		if (this.handler != null) {
			this.handler.removeCallbacks(this.onInitTimerTask);
			this.handler.postDelayed(this.onInitTimerTask, 60000);
		}
	}

	protected void stopInitTimer() {
		Log.d(TAG, "stopInitTimer()");
		if (this.handler != null) {
			this.handler.removeCallbacks(this.onInitTimerTask);
		}
	}

	/**
	 * Holds the destination while the age gate is open; onActivityResult starts it when the gate
	 * returns.
	 */
	private Intent nextActivityIntent = null;

	/**
	 * Picks the first station whose adultsonly attribute is absent or no, in any case; if none
	 * qualifies, the current station is left unchanged.
	 */
	private void setStationWithNoAgeGate() {
		for (StationItem s : this.listenApp.initFeed.getStations()) {
			if (s.getAttribute("adultsonly") == null
					|| s.getAttribute("adultsonly").equalsIgnoreCase("no")) {
				this.listenApp.currentStation = s;
				return;
			}
		}
	}

	/**
	 * Expects a current station to be set. An adults-only station (attribute yes, in any case)
	 * with no stored AgeOver18 setting first opens AgeGateActivity with the station's id and
	 * message, while the destination waits in nextActivityIntent; otherwise the destination starts
	 * directly.
	 */
	private void startNextActivity(Intent nextActivity) {
		Log.d(TAG, "AGEGATE startNextActivity()");
		StationItem stationItem = listenApp.currentStation;

		if (stationItem.getAttribute("adultsonly") != null
				&& stationItem.getAttribute("adultsonly").equalsIgnoreCase("yes")
				&& !this.app.settings.contains("AgeOver18")) {
			this.nextActivityIntent = nextActivity;
			Intent ageGateActivityIntent = new Intent(this.thisActivity, AgeGateActivity
					.class);
			ageGateActivityIntent.putExtra("stationId", stationItem.getAttribute("id"));
			ageGateActivityIntent.putExtra("adultsOnlyMessage", stationItem.getAttribute
					("adultsonlyMessage"));
			startActivityForResult(ageGateActivityIntent,
								   MainActivity.AGE_GATE_REQUEST);

		} else {
			startActivity(nextActivity);
		}
	}

}
