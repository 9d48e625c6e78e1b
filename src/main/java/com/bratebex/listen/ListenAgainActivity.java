/*
 * Shows a station's listen-again web page in a WebView and turns special links in that page into
 * app actions. The page stays hidden behind a loading spinner until two independent events have
 * both happened: the page reports 100% progress, and the listen-again JSON feed notifies update.
 * checkLoaded runs after each and reveals the page only when both flags are set. Links whose
 * scheme is not http are parsed for a decoded target and a title. Listen-again links stop current
 * playback and return the podcast details to the caller with RESULT_OK; share links open a share
 * chooser; remind links start a ReminderFeed, whose result ListenActivity.update reports.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bratebex.listen.data.ListenAgainJSONFeed;
import com.bratebex.listen.data.ReminderFeed;
import com.bratebex.listen.utils.APIManager;
import com.renvolia.framework.player.OnDemandServiceListener;
import com.renvolia.framework.utils.Log;

import java.net.URLDecoder;
import java.util.Observable;

public class ListenAgainActivity extends ListenActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, OnDemandServiceListener {

	protected WebView webView = null;
	/**
	 * Static, so the last URL opened is kept across instances of this screen.
	 */
	protected static String currentWebsiteURL;
	private String TITLE_URL_PARAMETER = "title=";
	/**
	 * Set once by the chrome client when the page first reaches 100%; later reloads do not reset
	 * it.
	 */
	private boolean webViewLoaded = false;
	private ListenAgainJSONFeed listenAgainJSONFeed = new ListenAgainJSONFeed();
	private boolean listenAgainLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, and showActionBar is also called before it.
		Bundle extras = this.getIntent().getExtras();
		showActionBar(true);
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which in turn triggers
		// onContentChanged and onActionBarInit.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.listen_again);

		// Repeats the base check, because the base onCreate returns early but cannot stop this
		// method from continuing.
		if ((app == null) || (!app.frameworkInitialised)) {
			return;
		}

		app.analytics.sendAnalyticsPageView(this, "ListenAgain/" + listenApp.currentStation.getAttribute("id"), null);

		// Without extras no page is loaded and webViewLoaded never becomes true, so the loading
		// spinner stays.
		if (extras != null) {
			webView = (WebView) findViewById(R.id.webPage);
			currentWebsiteURL = extras.getString("url");
			webView.setVerticalScrollbarOverlay(true);
			webView.setVisibility(View.INVISIBLE);
        	webView.setWebChromeClient(new WebChromeClient() {
        	    public void onProgressChanged(WebView view, int progress) {
        	    	if (progress >= 100) {
        	    		if (!webViewLoaded) {
            	    		Log.d("LIS Web page loaded");
        	    			webViewLoaded = true;
        	    			checkLoaded();
        	    		}
        	    	}
        	    	
				}
        	});
			webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Focus is requested on down and up so the WebView takes keyboard focus
						// when touched; returning false leaves the touch to the WebView.
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
			WebSettings settings = webView.getSettings();
	    	settings.setJavaScriptEnabled(true);
	    	settings.setDomStorageEnabled(true);
			if (extras != null) {
				if (extras.getString("user_agent") != null) {
					settings.setUserAgentString(extras.getString("user_agent"));
				}
			}
			webView.setWebViewClient(new MyWebViewClient());
	    	webView.loadUrl(currentWebsiteURL);
		}
		
		// The base onResume also sets the listener and the seek bar, so both are set up here and
		// again on resume.
		app.setOnDemandServiceListener(this);
        seekBarInit();
        
        startListenAgainFeed();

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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The feed is stopped before the field is nulled.
		listenAgainJSONFeed.stopFeed();
		listenAgainJSONFeed = null;
	}
	
	@Override
	public void onActionBarInit() {

		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);

			setActionBarLogo();

			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			// Colouring the status bar needs Lollipop or later; on older versions only the action
			// bar gets the station colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Home steps back through the web history only while no on-demand audio plays and a
			// page is shown. Otherwise it closes with RESULT_CANCELED.
			if ((app.isOnDemandPlaying()==false) && webView != null && webView.canGoBack()) {
				webView.goBack();
			 } else {
				setResult(RESULT_CANCELED);
				finish();
			 }

			return true;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back follows the same rule as the Home item: step back in the web history or close
			// with RESULT_CANCELED.
			if ((app.isOnDemandPlaying()==false) && webView != null && webView.canGoBack()) {
				webView.goBack();
			 } else {
				setResult(RESULT_CANCELED);
				finish();
			 }
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// handle web views

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d("LNK shouldOverrideUrlLoading(view, " + url + ")");
			
			if (url.startsWith("http")) {
				// open web links in the internal web browser rather than an external browser
				view.loadUrl(url);
			} else {
				// handle custom url schemes
				try {
					// The part after "://" is kept. The title is read from this raw part, while
					// the decoded form is what gets passed on as the target.
					String path = url.substring(url.indexOf("://") + 3, url.length());
					
					String decodedUrl = decodeUrl(path);
					String title = getTitle(path);
	
					Log.d("LNK URL: " + decodedUrl);
	
					// Prefix checks run in order. Any failure in parsing, decoding or handling is
					// logged and the link is dropped.
					if (url.startsWith("listenagain")) {
						handleListenAgainUrl(decodedUrl, title); // pass title (not decoded as it's currently not encoded at all)
					} else if (url.startsWith("share")) {
						handleShareUrl(decodedUrl);
					} else if (url.startsWith("remind")) {
						handleRemindUrl(decodedUrl);
					} else {
						Log.e("Unknown URL scheme");
					}
				} catch (Exception e) {
					Log.e("LNK Exception [" + e + "]");
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
	
	private String decodeUrl(String url) throws Exception {
		// Form decoding as UTF-8, so "+" becomes a space and %XX escapes are expanded.
		String decodedUrl = URLDecoder.decode(url, "UTF-8");
		
		Log.d("LIS decodedUrl: " + decodedUrl);
		return decodedUrl;
	}
	
	private String getTitle(String url) throws Exception {
		// Returns null when the link carries no title parameter.
		String title = Uri.parse(url).getQueryParameter("title");
		
		Log.d("LIS title: " + title);
		return title;
	}
	
	private void handleListenAgainUrl(String podcastUrl, String title) {
		Log.d("LIS handleListenAgainUrl(" + podcastUrl + ")");
		
		findViewById(R.id.lytPodcastControls).setVisibility(View.VISIBLE);
		String description = listenApp.currentStation.getAttribute("description");
		// Prefers a "url" query parameter on the podcast link as the page to go back to, and falls
		// back to the page currently shown.
		String webUrl = Uri.parse(podcastUrl).getQueryParameter("url");
		
		if (webUrl == null) {
			webUrl = webView.getUrl();
		}
		
		// Live streaming and any on-demand playback are both stopped before the caller takes over
		// with the new podcast.
		if (app.isPlaying()) {
			app.stopStreaming();
		}
		if (app.isOnDemandPlaying()) {
			app.stopOnDemand();
		}
		
		listenApp.currentBoxSetPlaylist = null;
		
	    Intent returnIntent = new Intent();
		returnIntent.putExtra("title", title);
		returnIntent.putExtra("webUrl", webUrl);
		returnIntent.putExtra("podcastUrl", podcastUrl);
		Log.d("LIS title: " + title);
		// A match by title in the listen-again feed supplies a description and image; otherwise
		// the station description is sent and no imageUrl extra is added.
		ListenAgainJSONFeed.ListenAgainItem item = listenAgainJSONFeed.getItem(title);
		if (item != null) {
			Log.d("LIS listenAgainItem" + item.toString());
	    	returnIntent.putExtra("podcast", item.description);
			returnIntent.putExtra("imageUrl", item.imageUrl);
		} else {
	    	returnIntent.putExtra("podcast", description);
		}
	    setResult(RESULT_OK, returnIntent);
	    finish();
	}
	
	private void handleShareUrl(String url) {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		String shareSubject = listenApp.getLanguageString("share_podcast_email_subject");
		// The "#PLATFORM#" placeholder in the localized subject is filled in before sharing; the
		// decoded link is the message body.
		shareSubject = shareSubject.replace("#PLATFORM#", "Android");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, listenApp.getLanguageString("timeline_share_dialog_title")));
	}
	
	private void handleRemindUrl(String url) {
		if (listenApp.initFeed.userId != -1) {
			startReminderFeed(url);
		} else {
			// not logged in
			Toast.makeText(thisActivity, listenApp.getLanguageString("timeline_reminder_not_logged_in"), Toast.LENGTH_LONG).show();
		}
	}
	
	protected void startReminderFeed(String url) {
		reminderFeed = new ReminderFeed();
		reminderFeed.addObserver(this);
		// The result reaches ListenActivity.update, which detaches the observer and toasts the
		// confirmation; at most 3 load errors are allowed.
		reminderFeed.setUpdateInterval(-1); // turn off auto-update
		reminderFeed.setMaxLoadErrors(3);
		reminderFeed.setUrl(APIManager.getReminderUrl(listenApp.currentStation.getAttribute("id"), url, listenApp.initFeed.userId)); 
		reminderFeed.startFeed();
	}
	
	protected void startListenAgainFeed() {
		
		Log.d("LIS startListenAgainFeed()");
		
		listenAgainJSONFeed.addObserver(this);
		// Loaded once per screen; the resulting items serve both to reveal the page and for title
		// lookups in handleListenAgainUrl.
		listenAgainJSONFeed.setUpdateInterval(-1); // turn off auto-update
		listenAgainJSONFeed.setMaxLoadErrors(3);
		listenAgainJSONFeed.setUrl(APIManager.getListenAgainUrl(listenApp.currentStation.getAttribute("id"))); 
		listenAgainJSONFeed.startFeed();
	}

	@Override
	public void update(Observable observable, Object data) {
		
		Log.d("LIS update()");
		
		// Skips the base handling too when the framework never finished setting up.
		if ((app == null) || (listenApp == null)) {
			return;
		}
		
		super.update(observable, data);
		
		// Any notification from this feed counts as loaded; checkLoaded then decides whether the
		// page can be shown.
		if (observable == listenAgainJSONFeed) {
			
			Log.d("LIS observable == listenAgainJSONFeed");
			
        	listenAgainLoaded = true;
        	checkLoaded();
        	
		}
	}
	
	/**
	 * Called from both the chrome client and update, so the reveal happens on whichever event
	 * comes second; the view changes are posted to the UI thread for either caller.
	 */
	private void checkLoaded() {
		
		Log.d("LIS checkLoaded()");
		
		if (listenAgainLoaded && webViewLoaded) {

	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	        		Log.d("LIS Loaded");

	        		ProgressBar prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
	        		if (prgLoading != null) {
	        			prgLoading.setVisibility(View.INVISIBLE);
	        		}

	        		if (webView != null) {
	        			webView.setVisibility(View.VISIBLE);
	        		}
	            }
	        });
			
		}
		
	}

}
