/*
 * Lets the user pick one location for the station named by the "stationId" extra, and records that
 * choice. onCreate builds a RecyclerView of the station's location maps and attaches
 * locationClickListener. A tap saves the location id under the station id and applies it to the
 * station. The screen then either stays open and refreshes the list (settings mode) or returns
 * RESULT_OK and closes. The "enableBack" and "fromSettings" extras are both true when absent. They
 * decide whether back and up can close the screen, and which of the two tap outcomes runs.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratebex.listen.list.DividerItemDecoration;
import com.bratebex.listen.list.LocationAdapter;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Map;

public class LocationActivity extends ListenActivity {

    /**
     * Resolved from the "stationId" extra in onCreate; the click handler reads its root "id" as
     * the key for saving the chosen location.
     */
    private StationItem station;
    private LocationAdapter adapter;
    private ArrayList<Map<String, String>> items;
    /**
     * Read from the intent in onCreate; when false, both the back key and the up button are
     * swallowed and the screen cannot be left with them.
     */
    private boolean enableBack = true;
    /**
     * Chooses the click outcome: true keeps the screen open and may notify MainActivity, false
     * hands the station id back as a result and finishes.
     */
    private boolean fromSettings = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        showActionBar(true);

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.location);

        // Without an initialised framework, setup stops here and station, adapter and items stay
        // null.
        if (app == null || !app.frameworkInitialised) return;

        enableBack = getIntent().getBooleanExtra("enableBack", true);

        fromSettings = getIntent().getBooleanExtra("fromSettings", true);
        Log.d("LOC fromSettings: " + getIntent().getBooleanExtra("fromSettings", true));
        Log.d("LOC stationId: " + getIntent().getStringExtra("stationId"));

        // The station shown here can differ from listenApp.currentStation, which only supplies the
        // colours.
        station = listenApp.initFeed.getStation(getIntent().getStringExtra("stationId"));

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        // Color.parseColor throws IllegalArgumentException if the "color" attribute is not a
        // colour string it accepts, such as "#RRGGBB".
        txtTitle.setTextColor(Color.parseColor(listenApp.currentStation.getAttribute("color")));
        // Fills the "#STATION#" placeholder with the station's name. For example, a string "Choose
        // #STATION# location" with name "Radio One" becomes "Choose Radio One location". Settings
        // mode overwrites this title below.
        txtTitle.setText(listenApp.getLanguageString("location_title").replace("#STATION#", station.getRootAttribute("name")));

        RecyclerView lstLocation = (RecyclerView)findViewById(R.id.lstLocation);
        lstLocation.setHasFixedSize(true);
        lstLocation.setLayoutManager(new LinearLayoutManager(this));
        lstLocation.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.MenuDivider), 1));

        items = station.getLocations();
        // Each row's view tag is read back as a Map<String, String> in locationClickListener, so
        // the adapter is expected to tag rows with the item maps.
        adapter = new LocationAdapter(this, station.getRootAttribute("id"), items);
        adapter.setOnClickListener(locationClickListener);
        lstLocation.setAdapter(adapter);

        // Settings mode hides the info text and its dividers, shows the controls and takes the
        // settings title. Otherwise the layout's own visibility and the station's title are kept.
        if (fromSettings) {

            findViewById(R.id.txtInfo).setVisibility(View.GONE);
            findViewById(R.id.vieInfoDivider1).setVisibility(View.GONE);
            findViewById(R.id.vieInfoDivider2).setVisibility(View.GONE);

            findViewById(R.id.lytControls).setVisibility(View.VISIBLE);

            txtTitle.setText(listenApp.getLanguageString("settings_location_button"));
        }

        ((TextView)findViewById(R.id.txtInfo)).setText(listenApp.getLanguageString("location_info"));

        // Reported under the same page name whichever mode the screen is in.
        listenApp.analytics.sendAnalyticsPageView(thisActivity, "Settings/Location", null);

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Drops any items the superclass added so that only the empty menu's items remain;
        // returning true keeps the menu shown.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty_menu, menu);

        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // Every item is reported as handled, so nothing is passed on to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home: {

                if (enableBack) finish();

                return true;

            }

            default: {

                return true;

            }

        }

    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The back key is always consumed. RESULT_CANCELED is set only when leaving is allowed, so
        // a caller that waits for a result can tell a cancel from a pick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (enableBack) {
                setResult(RESULT_CANCELED);
                finish();
            }

            return true;

        } else {

            return super.onKeyDown(keyCode, event);

        }

    }

    public void onActionBarInit() {

        if (actionBar != null) {

            actionBar.setDisplayUseLogoEnabled(false);
            // The up arrow appears only when leaving is allowed, which matches the check in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(enableBack);

            setActionBarLogo();
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));

            // Window.setStatusBarColor exists only from API 21, and it needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));

            }

        }

    }

    public View.OnClickListener locationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d("locationClickListener()");

            final Map<String, String> location = (Map<String, String>)v.getTag();

            // Saves the choice under the station's root id and persists it before the in-memory
            // station is updated.
            listenApp.locationSettings.set(station.getRootAttribute("id"), location.get("id"));
            listenApp.locationSettings.save();

            station.setCurrentStation(location.get("id"));

            if (fromSettings) {

                // Rebinds every row so the list reflects the location just chosen.
                adapter.notifyDataSetChanged();

                if (MainActivity.getInstance() != null) {

                    Log.d("MainActivity.getInstance() != null");

                    // Only a change to the station that is currently active is pushed to
                    // MainActivity; edits to other stations are saved but not applied there.
                    if (listenApp.currentStation.getRootAttribute("id").equals(station.getRootAttribute("id"))) {

                        Log.d("Changing current station");
                        Log.d("onStationChanged(" + station.getRootAttribute("id") + ")");
                        MainActivity.getInstance().onStationChanged(station.getRootAttribute("id"));

                    } else {

                        Log.d("Not changing current station");

                    }

                }

            } else {

                // Returns the same station id that was received, so the caller knows which
                // station's location was set.
                final Intent result = new Intent();
                result.putExtra("stationId", getIntent().getStringExtra("stationId"));
                setResult(RESULT_OK, result);
                finish();

            }

        }
        
    };

}
