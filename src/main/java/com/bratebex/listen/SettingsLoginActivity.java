package com.bratebex.listen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Sign-in opened from inside the app (the timeline's "hide ads" strip): it shows the up arrow on
 * the station colour and never closes the screens behind it.
 */
public class SettingsLoginActivity extends LoginActivity {

    @Override
    public void onActionBarInit() {
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
        }
    }
}
