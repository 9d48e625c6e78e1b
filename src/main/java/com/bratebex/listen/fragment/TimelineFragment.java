/*
 * Shows either the station timeline or a podcast page in a WebView with JavaScript enabled, pushes
 * event HTML into that page through a JavaScript bridge, and keeps a refreshing banner ad below
 * it. webpageLoaded tracks the page load: the chrome client sets it once progress reaches 100 and
 * then replays the stored events, and event-manager notifications add the current event only after
 * that point. Links the page opens are routed by scheme to sharing, calendar, reminder or an
 * in-app browser, and each has its panel-type query parameter stripped and reported first. Banner
 * loads and a timer on the shared handler drive each other: a loaded or failed ad re-arms the
 * timer, and each timer tick loads again. The views and the bridge that later methods use are set
 * up only when onCreateView finds app and its config present.
 */
package com.bratebex.listen.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.BrowserActivity;
import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;
import com.bratebex.listen.SettingsLoginActivity;
import com.bratebex.listen.data.CalendarFeed;
import com.bratebex.listen.data.EventItem;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.JSInterface;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class TimelineFragment extends ListenFragment
{
	/**
	 * Created in onCreateView and reloaded by clearEvents and onPlayPodcast.
	 */
	private WebView webTimeline = null;
	/**
	 * Exposed to page scripts as "Android" and also used from Java to push event HTML into the
	 * page; it stays null when onCreateView returns early, which onDestroyView checks.
	 */
	private JSInterface jsInterface = null;
	/**
	 * Reset to false before each new load, so event updates wait for the page and addAllEvents
	 * runs once per load.
	 */
	private boolean webpageLoaded = false;
	
	/**
	 * Makes the station item and its impression event go out only with the first current-event
	 * update after each reset.
	 */
	private boolean firstEventDisplayed = false;
	
	/**
	 * Holds the feed for the latest calendar link; update() matches notifications against this
	 * reference, so a newer link replaces the one being observed.
	 */
	private CalendarFeed calendarFeed;
	
	// AdMob
	private PublisherAdView adView;
	/**
	 * Container for adView; it is emptied whenever the ad view is replaced or ads are turned off.
	 */
	private LinearLayout lytAds;
	/**
	 * Shown only alongside a loaded ad and only when app login is not disabled, because it leads
	 * to the login screen.
	 */
	private LinearLayout lytHideAd;
	/**
	 * When set, onAdClosed restarts streaming once and then clears it.
	 */
	protected boolean resumeAfterAd = false;
	
	/**
	 * Posted by setAdTimer; it moves to the UI thread because loadBannerAds changes views, and it
	 * does nothing once the fragment has no parent activity.
	 */
	protected Runnable startAdTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (parentActivity != null)
			{
				parentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadBannerAds();
					}
				});
			}
		}
	};
	
	private View.OnClickListener onHideAdButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.e("XXX", "onHideAdButtonListener");
			
			// Opens the login screen with the incentive text; request code 1234 identifies the
			// result.
			Intent i = new Intent(getActivity(), SettingsLoginActivity.class);
			i.putExtra("fromSettings", true);
			i.putExtra("incentiveText", app.getLanguageString("app_incentive_text"));
			startActivityForResult(i, 1234);
		}
	};
	
	/**
	 * Shared by every PublisherAdView that loadBannerAds creates. Loaded and failed results re-arm
	 * the refresh timer, an opened ad hides the action bar and stops the timer, and closing
	 * restores both.
	 */
	private AdListener adListener = new AdListener()
	{
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			
			// Skips callbacks that arrive after onDestroy has cleared app.
			if (app != null && parentActivity != null)
			{
				app.adExpanded = false;
				adView.setVisibility(View.VISIBLE);
				if (app.initFeed.settingsItem.appLoginType != SettingsItem.AppLoginType.DISABLED)
					lytHideAd.setVisibility(View.VISIBLE);
				
				setAdTimer();
			}
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			super.onAdFailedToLoad(errorCode);
			
			if (app != null && parentActivity != null)
			{
				app.adExpanded = false;
				// Hides the empty banner and its hide-ad strip; the next timer tick tries again.
				adView.setVisibility(View.GONE);
				lytHideAd.setVisibility(View.GONE);
				
				setAdTimer();
			}
		}
		
		@Override
		public void onAdLeftApplication()
		{
			super.onAdLeftApplication();
		}
		
		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			
			// Stopping the timer while the ad is expanded keeps a refresh from replacing it in
			// front of the user.
			app.adExpanded = true;
			parentActivity.getSupportActionBar().hide();
			
			cancelAdTimer();
		}
		
		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			
			if (app != null && parentActivity != null)
			{
				app.adExpanded = false;
				parentActivity.getSupportActionBar().show();
				
				if (resumeAfterAd)
				{
					resumeAfterAd = false;
					app.startStreaming();
				}
				
				setAdTimer();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(R.layout.timeline, container, false);
		
		// Without app configuration the bare layout is returned and nothing else is set up, so
		// jsInterface stays null.
		if (app == null || app.config == null)
			return rootView;
		
		lytPodcastControls = (RelativeLayout) rootView.findViewById(R.id.lytPodcastControls);
		lytRadioControls = (RelativeLayout) rootView.findViewById(R.id.lytRadioControls);
		
		webTimeline = (WebView) rootView.findViewById(R.id.webTimeline);
		webTimeline.setVerticalScrollbarOverlay(true); 
		// Passing true also drops cached files on disk, so each new view fetches the page again.
		webTimeline.clearCache(true);
		
		// Gives the WebView focus on touch so page inputs can take focus; returning false lets the
		// WebView handle the touch as usual.
		webTimeline.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
							v.requestFocus();
						break;
				}
				
				return false;
			}
		});
		
		WebSettings webSettings = webTimeline.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Together these lay the page out at its own width and then zoom it out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// An optional user agent comes from config; when it is absent the WebView default stays.
		String userAgent = app.config.getValue("misc", "webViewUserAgent");
		if (userAgent != null)
			webSettings.setUserAgentString(userAgent);
		
		webTimeline.setWebViewClient(new ListenWebViewClient());
		webTimeline.setWebChromeClient(new ListenWebChromeClient());
		
		jsInterface = new JSInterface(app);
		// Registered before loadUrl so the bridge already exists when page scripts first run.
		webTimeline.addJavascriptInterface(jsInterface, "Android");
		
		// With no podcast selected, the timeline URL is built from the configured template, the
		// station id and the user id; otherwise the podcast's own web page is loaded.
		if (app.currentPodcast == null)
		{
			com.renvolia.framework.utils.Log.d("Timeline URL: " +
				APIManager.getDefaultWebPageUrl(app.globalConfigFeed.getValue(app.appId, "defaultWebPageUrl"), app.currentStation.getAttribute("id"), app.initFeed.userId));
			webTimeline.loadUrl(APIManager.getDefaultWebPageUrl(
				app.globalConfigFeed.getValue(app.appId, "defaultWebPageUrl"), app.currentStation.getAttribute("id"), app.initFeed.userId));
		}
		else
		{
			com.renvolia.framework.utils.Log.d("Podcast page URL: " + app.currentPodcast.getString("webUrl"));
			webTimeline.loadUrl(app.currentPodcast.getString("webUrl"));
		}

		// Event-manager notifications arrive in update(); onDestroyView removes this observer
		// again.
		app.eventManager.addObserver(this);
		
		lytAds = (LinearLayout) rootView.findViewById(R.id.lytAds);
		lytHideAd = (LinearLayout) rootView.findViewById(R.id.lytHideAd);
		lytHideAd.setOnClickListener(onHideAdButtonListener);
		
		// Lets the parent activity observe the bridge; onDestroyView removes it.
		jsInterface.addObserver(parentActivity);
		
		ProgressBar prg = (ProgressBar) rootView.findViewById(R.id.prgBuffering);
		if (prg != null)
		{
			// Tints the spinner with the station colour; parseColor throws on a missing or
			// malformed colour value.
			prg.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		ProgressBar prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		if (prgLoading != null)
		{
			prgLoading.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		((TextView) rootView.findViewById(R.id.txtAdsHide)).setText(app.getLanguageString("ads_hide"));
		
		checkGdprConsent();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Nothing was registered when onCreateView returned early.
		if (jsInterface == null)
			return;
		// Removes both observers added in onCreateView, so a destroyed view receives no more
		// updates.
		jsInterface.deleteObserver(parentActivity);
		app.eventManager.deleteObserver(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// With these cleared, late callbacks in update, adListener and the timer task hit their
		// null guards.
		this.app = null;
		this.appContext = null;
		this.rootView = null;
		
		// AdMob
		if (adView != null)
			adView.destroy();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (app == null || !app.frameworkInitialised)
			return;

		try
		{
			// onResume adds this observer, so removing it here keeps a single registration per
			// resume.
			app.initFeed.deleteObserver(this);
			
			// AdMob
			if (adView != null)
				adView.pause();
			
			cancelAdTimer();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			// Exceptions in this block are caught and printed, including those from views that
			// were never set up.
			app.initFeed.addObserver(this);
			
			// A logged-in user (userId other than -1) who chose to hide banners gets no ad; anyone
			// else gets a fresh ad load and the station colours reapplied.
			if (app.initFeed.userId != -1 && app.hideBannerAds)
			{
				Log.d("XXX", "Hide banner ad");
				
				adView.setVisibility(View.GONE);
				lytHideAd.setVisibility(View.GONE);
			}
			else
			{
				Log.d("XXX", "Show banner ad");
				
				if (app.initFeed.settingsItem.appLoginType == SettingsItem.AppLoginType.DISABLED)
					lytHideAd.setVisibility(View.GONE);
				
				if (adView != null)
					adView.resume();
				
				loadBannerAds();
				changeColorSchemeForGroup();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Work is dispatched by which observable notified; all view work is posted with runOnUiThread,
	 * so it runs on the UI thread whichever thread sent the notification.
	 */
	@Override
	public void update(final Observable observable, Object data)
	{
		super.update(observable, data);
		
		if (parentActivity == null)
			return;
		
		if (observable == app.eventManager)
		{
			// Updates that come before the page finishes loading are dropped here; addAllEvents
			// replays the stored events once loading completes.
			if (webpageLoaded)
			{
				parentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						addCurrentEvent();
					}
				});
			}
		}
		else if (observable == app.eventFeed)
		{
		}
		else if (observable == reminderFeed)
		{
			// The observer is removed on the first notification, so each reminder request shows
			// the toast once.
			reminderFeed.deleteObserver(this);
			
			parentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(parentActivity, app.getLanguageString("timeline_reminder_sent"), Toast.LENGTH_LONG).show();
				}
			});
		}
		else if (observable == calendarFeed)
		{
			// Also one-shot; after the toast it opens the event intent that the feed built.
			calendarFeed.deleteObserver(this);
			
			parentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(parentActivity, app.getLanguageString("timeline_calendar_info_received"), Toast.LENGTH_LONG).show();
					
					Intent i = calendarFeed.getEventIntent();
					startActivity(i);
				}
			});
		}
		else if (observable == app.initFeed)
		{
			// Reloads the banner so a change in user state or hideBannerAds takes effect.
			parentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loadBannerAds();
				}
			});
		}
	}
	
	/**
	 * Resets the timeline: it reapplies the spinner colour, clears the page through the bridge,
	 * reloads the timeline URL and shows the loading spinner in place of the WebView until
	 * onProgressChanged reveals it, then reloads the ad.
	 */
	public void clearEvents()
	{
		if (parentActivity == null)
			return;
		
		ProgressBar prg = (ProgressBar) rootView.findViewById(R.id.prgBuffering);
		if (prg != null)
		{
			prg.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		// Resetting both flags makes the next load replay all events and send the station item
		// again.
		firstEventDisplayed = false;
		webpageLoaded = false;
		jsInterface.clear(webTimeline);
		webpageLoaded = false;
		
		webTimeline.loadUrl(APIManager.getDefaultWebPageUrl(app.globalConfigFeed.getValue(app.appId, "defaultWebPageUrl"), app.currentStation.getAttribute("id"), app.initFeed.userId));
		rootView.findViewById(R.id.prgLoading).setVisibility(View.VISIBLE);
		webTimeline.setVisibility(View.GONE);
		
		loadBannerAds();
	}
	
	public void scrollToTop()
	{
		if (parentActivity == null)
			return;
		
		webTimeline.scrollTo(0, 0);
	}
	
	/**
	 * With no ad unit id for the station, or with banners hidden, the ad view is removed and
	 * dropped. Otherwise the existing view is kept only while its unit id matches, and every call
	 * sends a new request.
	 */
	public void loadBannerAds()
	{
		Log.d("TAR", "loadBannerAds()");
		com.renvolia.framework.utils.Log.d("ADS loadBannerAds()");
		
		String adUnitId = app.currentStation.getAttribute("DFPAndroidId");
		Log.d("XXX", "ADS adUnitId: " + adUnitId);
		
		if (adUnitId == null || app.hideBannerAds)
		{
			lytAds.removeAllViews();
			adView = null;
		}
		else
		{
			com.renvolia.framework.utils.Log.d("ADS adUnitId: " + adUnitId);
			
			// For example, moving from a station with unit id A to one with B builds a new view,
			// while repeated calls for A reuse the same one.
			if (adView == null || !adView.getAdUnitId().equals(adUnitId))
			{
				lytAds.removeAllViews();
				adView = new PublisherAdView(getContext());

				adView.setAdSizes(AdSize.BANNER);
				adView.setAdListener(adListener);
				adView.setAdUnitId(adUnitId);
				lytAds.addView(adView);
			}

			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

			// When targeted ads are not allowed, the AdMob "npa" extra set to "1" asks for
			// non-personalised ads.
			if (!app.displayTargetedAds())
			{
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				Log.d("TAR", "extras.putString(\"npa\", \"1\");");
				builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}

			adView.loadAd(builder.build());
		}
		
		app.adExpanded = false;
	}
	
	/**
	 * Replaces any pending tick with one after the configured number of seconds, for example "60"
	 * gives 60,000 ms. A missing or non-numeric value makes Long.valueOf throw, the catch swallows
	 * it, and no tick is scheduled until another load result calls this again.
	 */
	protected void setAdTimer()
	{
		try
		{
			handler.removeCallbacks(startAdTask);
			handler.postDelayed(startAdTask, Long.valueOf(app.globalConfigFeed.getValue(app.appId, "adBannerUpdateIntervalSecs")) * 1000);
		}
		catch (Exception e)
		{
		}
	}
	
	protected void cancelAdTimer()
	{
		handler.removeCallbacks(startAdTask);
	}
	
	private class ListenWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			com.renvolia.framework.utils.Log.d("shouldOverrideUrlLoading(view, " + url + ")");
			
			if (url.startsWith("share://"))
			{
				String shareUrl = sendPanelEngagementEvent(url, "share");
				share(shareUrl.replace("share://", ""));
			}
			else if (url.startsWith("calendar://"))
			{
				String calendarUrl = sendPanelEngagementEvent(url, "calendar");
				calendar(calendarUrl.replace("calendar://", "http://"));
			}
			else if (url.startsWith("remind://"))
			{
				String reminderUrl = sendPanelEngagementEvent(url, "reminder");
				reminder(reminderUrl.replace("remind://", ""));
			}
			else if (!url.startsWith("listenagain://"))
			{
				// Any other link opens in BrowserActivity with its panel parameter already
				// removed.
				String defaultUrl = sendPanelEngagementEvent(url, "weblink");
				
				Intent i = new Intent(parentActivity, BrowserActivity.class);
				i.putExtra("url", defaultUrl);
				i.putExtra("showControls", true);
				startActivity(i);
			}
			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			com.renvolia.framework.utils.Log.d("onPageStarted (" + url + ")");
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			com.renvolia.framework.utils.Log.d("onReceivedError(" + errorCode + ", " + description + ", " + failingUrl + ")");
		}
	}
		
	private class ListenWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Progress can report 100 more than once for a load; the flag makes the reveal and the
			// replay run only once.
			if (parentActivity != null && !webpageLoaded && newProgress >= 100)
			{
				parentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						rootView.findViewById(R.id.prgLoading).setVisibility(View.INVISIBLE);
						webTimeline.setVisibility(View.VISIBLE);
					}
				});

				// Once the flag is set, later event-manager updates go straight to
				// addCurrentEvent.
				webpageLoaded = true;
				addAllEvents();

				app.appId.equalsIgnoreCase("abr");
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
		{
			// Alerts are confirmed without showing a dialog in both branches.
			if (webTimeline != null)
			{
				result.confirm();
				return true;
			}
			else
			{
				result.confirm();
				return true;
			}
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			// Returning false lets the WebView show its default dialog; with no WebView the
			// confirm is accepted automatically.
			if (webTimeline != null)
			{
				return false;
			}
			else
			{
				result.confirm();
				return true;
			}
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
		{
			if (webTimeline != null)
			{
				return false;
			}
			else
			{
				result.confirm();
				return true;
			}
		}
	}
	
	/**
	 * Builds one explicit ACTION_SEND intent for each app that handles plain text, wrapped as a
	 * LabeledIntent to keep that app's label and icon, and shows them in a single chooser; any
	 * exception ends the share silently.
	 */
	private void share(String url)
	{
		com.renvolia.framework.utils.Log.d("share(" + url + ")");
		
		try
		{
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Decodes escapes such as "%20" into a space; UTF-8 is always supported, so the catch
			// is never reached.
			try { url = URLDecoder.decode(url, "utf-8"); } catch (UnsupportedEncodingException e) { }
			shareIntent.putExtra(Intent.EXTRA_TEXT, url);
			
			PackageManager pm = app.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (int i = 0; i < activityList.size(); i++)
			{
				ResolveInfo resolveInfo = activityList.get(i);
				String packageName = resolveInfo.activityInfo.packageName;
				Intent targetedShareIntent = new Intent();
				targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
				targetedShareIntent.setAction(Intent.ACTION_SEND);
				
				if (packageName.contains("facebook.katana"))
				{
					// Facebook only accepts a link, so share the station website
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, app.currentStation.getAttribute("website"));
					targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
					continue;
				}
				
				targetedShareIntent.setType("text/plain");
				targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url);
				targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
			}
			
			// The chooser uses the first targeted intent as its main target and the rest as extra
			// entries. If no activity handles ACTION_SEND, remove(0) throws, the catch below
			// swallows it, and no chooser appears.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), app.getLanguageString("timeline_share_dialog_title"));
			LabeledIntent[] targetedShareIntentsArray = (LabeledIntent[]) targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntentsArray);
			
			startActivity(chooserIntent);
		}
		catch (Exception e)
		{
			
		}
	}
	
	private void calendar(String url)
	{
		startCalendarFeed(url);
	}

	private void reminder(String url)
	{
		// A userId of -1 counts as logged out: no reminder request is sent and a toast explains
		// why.
		if (app.initFeed.userId != -1)
		{
			startReminderFeed(url);
		}
		else
		{
			Toast.makeText(parentActivity, app.getLanguageString("timeline_reminder_not_logged_in"), Toast.LENGTH_LONG).show();
		}
	}
	
	private void startCalendarFeed(String url)
	{
		// A new feed for each link; the observer is added before startFeed so the first
		// notification is not missed, and update() removes it after that notification.
		calendarFeed = new CalendarFeed();
		calendarFeed.addObserver(this);
		calendarFeed.setUpdateInterval(-1);
		calendarFeed.setMaxLoadErrors(3);
		calendarFeed.setUrl(url);
		calendarFeed.startFeed();
	}
	
	/**
	 * Sends the station, current and future panel HTML to the page in one updateAll call, passing
	 * null for any panel that is missing. Apps other than "abr" send the station item only on the
	 * first call after a reset. Pending full-screen HTML opens BrowserActivity only while the
	 * fragment is visible and is then cleared, so it shows once; while the fragment is hidden it
	 * stays pending.
	 */
	private void addCurrentEvent()
	{
		Log.d("EVENT", "addCurrentEvent()");
		
		if (app == null || app.eventManager == null)
			return;
		
		EventItem currentItem = app.eventManager.getCurrentEvent();
		
		EventItem stationItem = null;
		
		if (!app.appId.equalsIgnoreCase("abr") && !firstEventDisplayed)
		{
			stationItem = app.eventManager.getStationItem();
			
			ListenMainApplication.getInstance().analytics.sendAnalyticsEvent("panel impression", "impression", "station", 0L);
			
			firstEventDisplayed = true;
		}
		
		if (currentItem != null && app.eventManager.getItemFullScreenHtml() != null && isFragmentVisible())
		{
			Log.d("EVENT", "Show fullscreen ad");
			String fullScreenHtml = app.eventManager.getItemFullScreenHtml();
			// Logs at most the first 32 characters; Math.min avoids a substring exception on
			// shorter HTML.
			Log.d("EVENT", "HTML:" + fullScreenHtml.substring(0, Math.min(32, fullScreenHtml.length())));
			
			Intent i = new Intent(parentActivity, BrowserActivity.class);
			i.putExtra("html", app.eventManager.getItemFullScreenHtml());
			i.putExtra("showControls", false);
			i.putExtra("fullScreenAd", true);
			startActivity(i);
			
			app.eventManager.clearItemFullScreenHtml();
		}
		
		EventItem futureItem = app.eventManager.getFutureItem();
		String futureItemHtml = null;
		if (futureItem != null)
		{
			futureItemHtml = futureItem.html;
		}
		
		jsInterface.updateAll(webTimeline, stationItem != null ? stationItem.html : null, currentItem != null ? currentItem.html : null, futureItem != null ? futureItem.html : futureItemHtml);
	}
	
	/**
	 * Sets the header from the future item, then sends every stored item to the page.
	 */
	private void addAllEvents()
	{
		if (parentActivity == null || app == null)
			return;
		
		EventItem futureItem = app.eventManager.getFutureItem();
		if (futureItem != null && futureItem.html != null)
		{
			jsInterface.updateHeader(webTimeline, futureItem.html);
		}
		
		// add in any updates missed before the page had loaded
		ArrayList<EventItem> items = app.eventManager.getItems();
		// Items go from the last index to the first, so three stored items are sent as 2, 1, 0.
		for (int i = items.size() - 1; i >= 0; i--)
		{
			EventItem item = items.get(i);
			jsInterface.update(webTimeline, item.html);
		}
	}
	
	@Override
	public void onPlayPodcast()
	{
		super.onPlayPodcast();
		
		// Resetting the flag makes the progress handler reveal the view and replay events once the
		// podcast page loads.
		webpageLoaded = false;
		webTimeline.loadUrl(app.currentPodcast.getString("webUrl"));
		rootView.findViewById(R.id.prgLoading).setVisibility(View.VISIBLE);
		webTimeline.setVisibility(View.GONE);
	}
	
	@Override
	public void onPlayRadio()
	{
		super.onPlayRadio();
	}
	
	@Override
	public void changeColorSchemeForGroup()
	{
		// Returns early when no view has been created yet.
		if (rootView == null) return;
		
		ProgressBar prg = (ProgressBar) rootView.findViewById(R.id.prgBuffering);
		if (prg != null)
		{
			prg.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		
		ProgressBar prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		if (prgLoading != null)
		{
			prgLoading.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), android.graphics.PorterDuff.Mode.SRC_IN);
		}

		if (lytHideAd != null)
		{
			// Gives the hide-ad strip the station colour as its background.
			lytHideAd.setBackgroundColor(Color.parseColor(app.currentStation.getAttribute("color")));
		}
	}
	
	/**
	 * Removes the panel-type parameter from the URL and reports an engagement event with the
	 * action and the parameter's value. The three replacements cover the parameter coming first
	 * among several, coming later, or standing alone: "x?p=v&y=1" becomes "x?y=1", "x?y=1&p=v"
	 * becomes "x?y=1", and "x?p=v" becomes "x". A URL without the parameter comes back unchanged
	 * and no event is sent.
	 */
	private String sendPanelEngagementEvent(String url, String action)
	{
		Map<String, String> params = getQueryParams(url);
		
		if (params.containsKey("bauerPanelType"))
		{
			String value = params.get("bauerPanelType");
			url = url.replace("?bauerPanelType=" + value + "&", "?");
			url = url.replace("&bauerPanelType=" + value, "");
			url = url.replace("?bauerPanelType=" + value, "");
			app.analytics.sendAnalyticsEvent("panel engagement", action, value, 0L);
		}
		
		return url;
	}
	
	public static Map<String, String> getQueryParams(String url)
	{
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			String[] urlParts = url.split("\\?");
			if (urlParts.length > 1)
			{
				String query = urlParts[1];
				for (String param : query.split("&"))
				{
					String[] pair = param.split("=");
					String key = URLDecoder.decode(pair[0], "UTF-8");
					String value = "";
					
					if (pair.length > 1)
					{
						value = URLDecoder.decode(pair[1], "UTF-8");
					}
					
					params.put(key, value);
				}
			}
			return params;
		}
		catch (UnsupportedEncodingException ex)
		{
			// UTF-8 is always supported, so this error marks an impossible case.
			throw new AssertionError(ex);
		}
	}
	
	/**
	 * The display is recorded as soon as the banner is shown, before the user acts on it. Tapping
	 * the text opens the privacy page in a browser that closes on back, and dismissing hides the
	 * banner, stores gdprConsent as true and saves the settings.
	 */
	public void checkGdprConsent()
	{
		final RelativeLayout lytGdprConsent = (RelativeLayout) rootView.findViewById(R.id.lytGdprConsent);
		
		if (app.displayGdprConsentMessage())
		{
			app.setGdprConsentDisplayed();
			
			lytGdprConsent.setVisibility(View.VISIBLE);

			TextView txtGdprConsent = (TextView) lytGdprConsent.findViewById(R.id.txtGdprConsent);
			txtGdprConsent.setText(Html.fromHtml(app.getLanguageString("gdpr_consent_info")));
			txtGdprConsent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getActivity(), BrowserActivity.class);
					i.putExtra("url", app.globalConfigFeed.getValue("all", "gdprPrivacyUrl"));
					i.putExtra("showControls", true);
					i.putExtra("hideAudioControls", true);
					i.putExtra("closeOnBack", true);
					startActivity(i);
				}
			});

			Button btnGdprConsentDismiss = (Button) rootView.findViewById(R.id.btnGdprConsentDismiss);
			btnGdprConsentDismiss.setText(app.getLanguageString("gdpr_consent_dismiss"));
			btnGdprConsentDismiss.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					lytGdprConsent.setVisibility(View.GONE);
					app.settings.set("gdprConsent", true);
					app.settings.save();
				}
			});
		}
		else
		{
			lytGdprConsent.setVisibility(View.GONE);
		}
	}
}
