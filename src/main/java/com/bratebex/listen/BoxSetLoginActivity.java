/*
 * Login screen shown before a box set, reusing LoginActivity. It fills the info text with the
 * "boxSetTitle" extra and the app name, hides the skip button and colours the action bar and
 * status bar from the current station.
 */
package com.bratebex.listen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class BoxSetLoginActivity extends LoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
		super.onCreate(savedInstanceState);
		
		// Past this guard, the info text is built by replacing #BOX_SET_TITLE# and #APP_NAME#; a
		// missing "boxSetTitle" extra would make String.replace throw.
		if (this.app == null || this.app.frameworkInitialised == false) { return; }
        
        ((TextView)findViewById(R.id.txtLoginInfo)).setText(listenApp.getLanguageString("box_set_login_info").replace("#BOX_SET_TITLE#", getIntent().getStringExtra("boxSetTitle")).replace("#APP_NAME#", getString(R.string.app_name)));
        
		// The inherited skip button is hidden on this screen only.
		findViewById(R.id.btnSkip).setVisibility(View.GONE);

	}

	@Override
	public void onActionBarInit() {
		
		if (actionBar != null) {
			// An empty title leaves only the up arrow on the coloured bar.
			actionBar.setTitle("");
			actionBar.setDisplayUseLogoEnabled(false);
     		actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
     
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// update the status bar colour
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
			}
		}
	    
	}

}
