/*
 * Lists the stations returned by initFeed.getMultipleLocationStations() and opens LocationActivity
 * for the tapped station, passing only its id. Because no other extras are passed,
 * LocationActivity runs with its defaults: settings mode with back enabled, saving the choice
 * without returning a result. onResume rebinds the list so a choice made there shows on return.
 * Back, up and the bar colouring work as in LocationActivity.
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
import com.bratebex.listen.list.LocationStationAdapter;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

public class LocationStationActivity extends ListenActivity {

    private LocationStationAdapter adapter;
    private ArrayList<StationItem> items;
    /**
     * Read from the "enableBack" extra; when false, both back and up are swallowed.
     */
    private boolean enableBack = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        showActionBar(true);

        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.location_station);

        // Without an initialised framework, the rest of setup is skipped and adapter stays null.
        if (app == null || !app.frameworkInitialised) return;

        enableBack = getIntent().getBooleanExtra("enableBack", true);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        // Coloured from the app's current station, since this screen is not tied to one station.
        txtTitle.setTextColor(Color.parseColor(listenApp.currentStation.getAttribute("color")));

        RecyclerView lstLocationStation = (RecyclerView)findViewById(R.id.lstLocationStation);
        lstLocationStation.setHasFixedSize(true);
        lstLocationStation.setLayoutManager(new LinearLayoutManager(this));
        lstLocationStation.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.MenuDivider), 1));

        // Each row's view tag is read back as a StationItem in locationStationClickListener.
        items = listenApp.initFeed.getMultipleLocationStations();
        adapter = new LocationStationAdapter(this, items);
        adapter.setOnClickListener(locationStationClickListener);
        lstLocationStation.setAdapter(adapter);

        txtTitle.setText(listenApp.getLanguageString("settings_location_button"));

        listenApp.analytics.sendAnalyticsPageView(thisActivity, "Settings/LocationStation", null);

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    public void onResume() {

        super.onResume();

        // Runs on every return, including after LocationActivity closes, so rows redraw with any
        // location saved there.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Removes anything the superclass added; only the empty menu's items are shown.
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

        // Every item counts as handled; up closes the screen only when enableBack is set.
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

        // Back is always consumed; it finishes with RESULT_CANCELED only when enableBack is set.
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
            // Shows the up arrow only when it will actually close the screen.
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

    public View.OnClickListener locationStationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d("locationStationClickListener()");

            final StationItem station = (StationItem)v.getTag();

            // Uses startActivity rather than waiting for a result, so LocationActivity stays open
            // after a pick and the user leaves it with back.
            final Intent newIntent = new Intent(thisActivity, LocationActivity.class);
            newIntent.putExtra("stationId", station.getRootAttribute("id"));
            startActivity(newIntent);

        }

    };

}
