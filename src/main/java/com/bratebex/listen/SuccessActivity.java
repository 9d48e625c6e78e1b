/*
 * Shows a success message on a full-screen background in the station colour, with no action bar;
 * the text comes from the "successInfo" extra of the starting intent. The back key is swallowed,
 * so the only way on is the start-listening button, which turns off banner ads and brings
 * MainActivity to the front while this activity finishes.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class SuccessActivity extends ListenActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		showActionBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success);
        
		if (app == null || app.frameworkInitialised == false)
			return;

		ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
		// The first child of android.R.id.content is the root of the inflated layout, so the whole
		// screen takes the station colour.
		vg.getChildAt(0).setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
		}
        
        // Get the message from the intent
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		((TextView) findViewById(R.id.txtSuccess)).setText(extras.getString("successInfo"));

		Button btnStartListening = (Button) findViewById(R.id.btnStartListening);
		btnStartListening.setText(listenApp.getLanguageString("success_start_listening_button"));
		
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onActionBarInit();
	} 

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true marks the key as handled, so super.onKeyDown is skipped and the
			// activity is not closed.
			return true;
		}
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	public void onStartListeningButtonListener(View view) {
		// Set before MainActivity is shown so banner ads are already switched off when it appears.
		listenApp.hideBannerAds = true;

		Intent intent = new Intent(thisActivity, MainActivity.class);
		// An existing MainActivity is brought forward instead of a new one being created. This
		// activity finishes, so Back on the main screen does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
    	startActivity(intent);
    	finish();
	}
}
