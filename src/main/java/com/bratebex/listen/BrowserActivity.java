/*
 * Shows either a remote page or an HTML string from the launching intent inside a WebView, with
 * station-coloured bars and browser-style menu and button actions. onCreate reads the intent
 * extras, picks URL mode (MyWebViewClient, APP_VIEW header) or HTML mode (FullScreenWebViewClient,
 * JavaScript bridge) and fills the fields that the Back key, menu and button handlers read later.
 * In full-screen ad mode the action bar, header and controls are hidden, and adCloseTask is posted
 * on the shared handler so the screen closes by itself. onDestroy removes that task again.
 */
package com.bratebex.listen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratebex.listen.utils.JSInterface;
import com.bratebex.listen.utils.OnCloseFullScreenListener;
import com.renvolia.framework.utils.URIManager;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends ListenActivity {
	
	/**
	 * Assigned in onCreate only when the intent has extras; the navigation, menu and back-key
	 * handlers all use it directly.
	 */
	protected WebView webView=null;
	/**
	 * Cleared to false once an HTML string, rather than a URL, has been loaded.
	 */
	protected boolean loadWithUrl=true;
	/**
	 * From the "showControls" extra and false when it is missing; when false, no menu is inflated
	 * and neither Back nor home closes the screen unless closeOnBack is set.
	 */
	protected boolean showControls=true;
	protected boolean hideAudioControls=false;
	protected boolean fullScreenAd=false;
	protected boolean closeOnBack=false;
	
	/**
	 * The HTML markup is kept so FullScreenWebViewClient can reload the same content after a
	 * click-tracking resource is seen.
	 */
	protected String html=null;
	
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// This also matches https. Returning true cancels the WebView's own load, so reloading
        	// here adds the APP_VIEW header to every in-page navigation and not just the first
        	// one.
        	if(url.startsWith("http")==true) {
        		Map<String, String> extraHeaders = new HashMap<String, String>();
        		extraHeaders.put("APP_VIEW", "true");
        		view.loadUrl(url, extraHeaders);
        	}
        	else {
            	// Other schemes go to URIManager after "%20" is turned back into spaces; a null
            	// intent or a failure to start it is ignored. Request code 2 leads to
            	// onActivityResult.
            	Intent browserIntent=URIManager.actionURI(url.replace("%20", " "),null,null);
				if(browserIntent!=null) {
					try {
						startActivityForResult(browserIntent, 2);
					}
					catch(Exception e) {}
				}
        	}
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
    		// The back-button icon is updated after each finished page to match the WebView
    		// history; the step is skipped when the layout has no such button.
    		ImageButton imgBackButton=(ImageButton)findViewById(R.id.btnWebBack);
    		
    		if(imgBackButton!=null) {
	        	if(view.canGoBack()==true) {
	        		imgBackButton.setImageResource(R.drawable.tab_prev);
	        	}
	        	else
	        	{
	        		imgBackButton.setImageResource(R.drawable.tab_prev_disabled);
	        	}
    		}
        }
        
    }
	
	/**
	 * Static, so it is shared by every instance; the home button reloads it later.
	 */
	protected static String currentWebsiteURL;
	/**
	 * Posted by setAdCloseTimer and removed by cancelAdCloseTimer, so it runs only if the timer
	 * expires while the activity is alive.
	 */
	protected Runnable adCloseTask=new Runnable() {
		public void run() {
			Log.d("EVENT","adCloseTask()");
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		
		Bundle b=getIntent().getExtras();
		
		// Defaults to false when there are no extras or the key is absent.
		fullScreenAd=(b!=null && b.getBoolean("fullScreenAd",false));
		
		showActionBar(true);
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this order cannot change.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		 
		setContentView(R.layout.webpage);
		
		// An early return leaves webView null and skips the spinner tint below.
		if(app==null || app.frameworkInitialised==false) {
	        return;
		}
        
        if(fullScreenAd==true) {
    		app.analytics.sendAnalyticsPageView(this,"InStreamCompanion",null);
    		getSupportActionBar().hide();
			
			View controls=findViewById(R.id.lytControls);
			View header=findViewById(R.id.lytHeader);
			controls.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			
			// The close timer is armed only in full-screen ad mode.
			setAdCloseTimer();
        }
        else {
    		app.analytics.sendAnalyticsPageView(this,"WebView",null);
        }
		
		if(b!=null) {
			showControls=(b.getBoolean("showControls")==true?true:false);
			
			if(b.getBoolean("hideAudioControls")==true) {
				View controls=findViewById(R.id.lytControls);
				controls.setVisibility(View.GONE);
			}
			
			closeOnBack=b.getBoolean("closeOnBack");
			
    		webView=(WebView)findViewById(R.id.webPage);
	        
        	// A "url" extra takes precedence over "html"; with neither, nothing is loaded.
        	if(b.getString("url")!=null) {
        		
    			currentWebsiteURL=b.getString("url");
    			
    			webView.setVerticalScrollbarOverlay(true);
    			
    			// The page stays hidden until progress reaches 100; then the chrome client hides
    			// the spinner and shows the page on the UI thread.
    			webView.setVisibility(View.INVISIBLE);
    			
    			webView.setWebChromeClient(new WebChromeClient() {
        	        public void onProgressChanged(WebView view, int progress) {
        	        	if(progress>=100) {
	        	        	runOnUiThread(new Runnable() {
	    		    	        public void run() {
	        	        	        ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
	        	        	        if(prg!=null) prg.setVisibility(View.INVISIBLE);
	        	        	        if(webView!=null) webView.setVisibility(View.VISIBLE);
	        	        		}
	        	        	});
        	        	}
        	        }
        	    });
    			
    			// Gives the WebView focus on press and release if it lacks it; returning false
    			// leaves the event to the WebView's own handling.
    			webView.setOnTouchListener(new View.OnTouchListener() {
    		    	@Override
    		    	public boolean onTouch(View v, MotionEvent event) {
    		    		switch (event.getAction()) {
    		            case MotionEvent.ACTION_DOWN:
    		            case MotionEvent.ACTION_UP:
    		                if (v.hasFocus() == false) {
    		                    v.requestFocus();
    		                }
    		                break;
    		            default:
    		            	break;
    		        }
    		        return false;
    		    	}
    			});
    			
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                if(b!=null) {
	                // An optional "user_agent" extra replaces the default user agent string.
	                if(b.getString("user_agent")!=null) settings.setUserAgentString(b.getString("user_agent"));
                }
                
                webView.setWebViewClient(new MyWebViewClient());
                
                // The first load sends the same APP_VIEW header that MyWebViewClient adds to later
                // navigations.
                Map<String, String> extraHeaders = new HashMap<String, String>();
        		extraHeaders.put("APP_VIEW", "true");
        		webView.loadUrl(currentWebsiteURL,extraHeaders);
        	}
        	else {
        		if(b.getString("html")!=null) {
    				// In HTML mode the content is local, so the spinner is removed and the view is
    				// shown at once instead of waiting for progress.
    				ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
   	        	    prg.setVisibility(View.GONE);
        			
                    webView.setVerticalScrollbarOverlay(true);
        			
        			webView.setVisibility(View.VISIBLE);
        			
        			webView.setWebChromeClient(new WebChromeClient() {
	        	        public void onProgressChanged(WebView view, int progress) {
	        	        	if(progress>=100) {
		        	        	runOnUiThread(new Runnable() {
		    		    	        public void run() {
		        	        		}
		        	        	});
	        	        	}
	        	        }
	        	    });
        			
        			// The page reaches this bridge as "jsinterface"; its close-full-screen
        			// callback finishes the activity.
        			JSInterface jsi=new JSInterface(app);
        			jsi.setOnCloseFullScreenListener(new OnCloseFullScreenListener() {
        				public void onCloseFullScreen() {
        					finish();
        				}
        			});
        	        
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    
                    webView.addJavascriptInterface(jsi, "jsinterface");
	                webView.setWebViewClient(new FullScreenWebViewClient());
	        		
                    html=b.getString("html");
	                webView.loadDataWithBaseURL("ignore://this",html,"text/html","utf-8","");
	                
	                loadWithUrl=false;
        		}
        	}
		}
		
	    ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
    	if(prg!=null) {
	        // The spinner is tinted with the current station's "color" attribute; Color.parseColor
	        // throws if that string is not a recognised colour.
	        prg.getIndeterminateDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")), android.graphics.PorterDuff.Mode.SRC_IN);
    	}
	}
	
	public void onPause()
	{
		
		super.onPause();
		
	}
	
	public void onResume()
	{	
		
		super.onResume();
		
	}

	public void onStart()
	{
		
		super.onStart();
	}

	public void onDestroy()
	{
    	// Removes any pending adCloseTask so it cannot call finish after destruction.
    	cancelAdCloseTimer();
    	
	   	super.onDestroy();
	}
	
	/**
	 * Colours the action bar with the station colour and, on Lollipop and later, sets the status
	 * bar to a darker shade from darkenColor.
	 */
	public void onActionBarInit() {
		if(actionBar!=null) {
			 actionBar.setDisplayUseLogoEnabled(false);
			 actionBar.setDisplayHomeAsUpEnabled(true);
			 setActionBarLogo();
			 actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow(); 
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				
				// change the status bar color
	            window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));				
			 }
		} 
	}
	
    public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu);
		
		// Items added by the superclass are dropped, so only browser_menu appears, and only when
		// showControls is set.
		menu.clear();
		
		if(showControls==true) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.browser_menu, menu);
		}
		else {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		
		return true;
    }
    
    public boolean onPrepareOptionsMenu (Menu menu)
    {
    	// When the menu was not inflated, findItem returns null and setTitle throws; the catch
    	// swallows that, so the titles are simply not set.
    	try {
			MenuItem item;
			item=menu.findItem(R.id.menShareVia);
			item.setTitle(listenApp.getLanguageString("browser_menu_share_via"));
			item=menu.findItem(R.id.menCopyLink);
			item.setTitle(listenApp.getLanguageString("browser_menu_copy_link"));
			item=menu.findItem(R.id.menOpenInBrowser);
			item.setTitle(listenApp.getLanguageString("browser_menu_open_in_browser"));
    	}
    	catch(Exception e) {}
		
		return super.onPrepareOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int itemId=item.getItemId();
    	// Home is consumed even when showControls is false, so the press does nothing then.
    	if(itemId==android.R.id.home) {
    		if(showControls==true) {
	        	finish();
    		}
    		return(true);
    	}
    	if(itemId==R.id.menShareVia) {
    		onWebShareViaButtonListener(null);
    		return(true);
    	}
    	if(itemId==R.id.menCopyLink) {
     		onWebCopyLinkButtonListener(null);
    		return(true);
    	}
    	if(itemId==R.id.menOpenInBrowser) {
      		onWebExternalButtonListener(null);
    		return(true);
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The Back key is always consumed. closeOnBack finishes at once; otherwise Back steps back
    	// through the WebView history, and with no history it finishes only when showControls is
    	// set.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		if(closeOnBack==true) {
	    		finish();
	    	}
    		else {
    			if(webView.canGoBack()==true) webView.goBack();
    			else {
    				if(showControls==true) finish();
    			}
    		}
    		
			return true;
	    }

	    return super.onKeyDown(keyCode, event);
    }

	/**
	 * The spinner is shown only if a step back really happens; in URL mode the chrome client hides
	 * it again at 100 percent progress.
	 */
	public void onWebBackButtonListener(View v)
    {	
		boolean back=false;
		if(webView.canGoBack()==true) back=true;
		if(back==true) {
			ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
        	if(prg!=null) prg.setVisibility(View.VISIBLE);
        	webView.goBack();
		}
    }
	
	public void onWebForwardButtonListener(View v)
    {	
		boolean forward=false;
		if(webView.canGoForward()==true) forward=true;
		if(forward==true) {
			ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
        	if(prg!=null) prg.setVisibility(View.VISIBLE);
        	webView.goForward();
		}
    }
	
	public void onWebRefreshButtonListener(View v)
    {
		ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
    	if(prg!=null) prg.setVisibility(View.VISIBLE);
        webView.reload();
    }

	/**
	 * History is cleared and the static start URL is reloaded; unlike the first load, this one is
	 * sent without the APP_VIEW header.
	 */
	public void onWebHomeButtonListener(View v)
    {
		ProgressBar prg=(ProgressBar)findViewById(R.id.prgLoading);
    	if(prg!=null) prg.setVisibility(View.VISIBLE);
		webView.clearHistory();
		webView.loadUrl(currentWebsiteURL);
    }

	public void onWebExternalButtonListener(View v)
    {
		// Hands the page's current URL to URIManager the same way in-page links are handled, with
		// "%20" turned into spaces and start failures ignored.
		Intent browserIntent=URIManager.actionURI(webView.getUrl().replace("%20", " "),null,null);
		if(browserIntent!=null) {
			try {
				startActivityForResult(browserIntent, 2);
			}
			catch(Exception e) {}
		}
    }
	
    public void onWebShareViaButtonListener(View v)
    {
    	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the current URL as plain text through a chooser with a localised title.
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(intent, listenApp.getLanguageString("browser_menu_share_via")));
    }

    public void onWebCopyLinkButtonListener(View v)
    {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // The page title serves as the clip label and the URL as the clip text.
        ClipData clip = ClipData.newPlainText(webView.getTitle(), webView.getUrl());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, listenApp.getLanguageString("browser_link_copied"), Toast.LENGTH_LONG).show();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Runs for any returning request; if the WebView never got an original URL, there is
        // nothing to show, so the screen closes.
        if(webView.getOriginalUrl()==null) finish();
    }
    
    /**
     * Used in HTML mode: every navigation, http included, goes out through URIManager, so the
     * WebView never leaves the HTML string.
     */
    private class FullScreenWebViewClient extends WebViewClient {
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            com.renvolia.framework.utils.Log.e("shouldOverrideUrlLoading("+url+")");
            
            	Intent browserIntent=URIManager.actionURI(url.replace("%20", " "),null,null);
				if(browserIntent!=null) {
					try {
						startActivityForResult(browserIntent, 2);
					}
					catch(Exception e) {}
				}

            return true;
        }
        
        public void onLoadResource(WebView view, String url) {
	        com.renvolia.framework.utils.Log.e("onLoadResource("+url+")");
	        	
			// The match text comes from the "ads" config section. A resource URL containing it is
			// opened through URIManager, and the stored html is reloaded to reset the page; all
			// other resources keep default handling.
			String clickURL = app.config.getValue("ads", "adswizzClickText"); 
			if(clickURL!=null) {
				if(url.contains(clickURL)==true) {
					Intent browserIntent=URIManager.actionURI(url.replace("%20", " "),null,null);
					if(browserIntent!=null) {
						try {
							startActivityForResult(browserIntent, 2);
						}
						catch(Exception e) {}
					}
					webView.loadDataWithBaseURL("ignore://this",html,"text/html","utf-8","");
				}
				else super.onLoadResource(view, url);
			}
			else super.onLoadResource(view, url);		
        }
    }
    
    protected void setAdCloseTimer() {
		Log.d("EVENT","setAdCloseTimer()");
    	Log.d("EVENT","instreamAdDurationMs: " + listenApp.getInstreamAdDurationMs());
		// Removing the task first keeps only one close pending. The delay is the ad duration plus
		// 2000 ms, so a 30000 ms ad closes the screen 32000 ms after this call.
		handler.removeCallbacks(adCloseTask);
		handler.postDelayed(adCloseTask, listenApp.getInstreamAdDurationMs()+2000); // 2 seconds after the ad stops playing
    }
    
    protected void cancelAdCloseTimer() {
    	Log.d("EVENT","cancelAdCloseTimer()");
    	handler.removeCallbacks(adCloseTask);
    }
}
