/*
 * Asks for a date of birth before the station named in the launching intent is opened, and reports
 * the outcome through the activity result. onCreate styles the screen with that station's colour
 * and logo, shows the message passed in the intent, and preloads three number pickers with today's
 * date. onEnterButtonListener adds 18 years to the chosen date; if that moment has passed, it
 * stores AgeOver18 in settings and returns RESULT_OK with the station id and deep-link flag,
 * otherwise it swaps to the under-18 layout. Back, home and the go-back button each return
 * RESULT_CANCELED.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratebex.listen.model.StationItem;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AgeGateActivity extends ListenActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        showActionBar(true);

        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.age_gate);

        if(app == null || !app.frameworkInitialised) {
            return;
        }

        // The station id comes from the intent; this station supplies the background colour and
        // the logo.
        StationItem station = listenApp.initFeed.getStation(getIntent().getStringExtra("stationId"));

        //	Change window background color
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(station.getAttribute("color"))));

        listenApp.analytics.sendAnalyticsPageView(thisActivity, "AgeGate", null);

        ImageView imgLogo = (ImageView)findViewById(R.id.imgLogo);
        // A bitmap already held by lockScreenImageManager is used first; otherwise Picasso loads
        // the splash logo URL, and if that throws the image is left empty.
        Bitmap bmpLogo = listenApp.initFeed.lockScreenImageManager.getImage(station.getAttribute("id"), station.getAttribute("splashLogoUrl"));
        if(bmpLogo != null) {
            imgLogo.setImageBitmap(bmpLogo);
        }
        else {
            try {
                Picasso.with(thisActivity).load(station.getAttribute("splashLogoUrl")).fit().into(imgLogo);
            }
            catch(Exception e) {
                imgLogo.setImageBitmap(null);
            }
        }

        ((TextView)findViewById(R.id.txtAgeGateInfo)).setText(getIntent().getStringExtra("adultsOnlyMessage"));

        // Today's date seeds the pickers, so the user scrolls back from the present.
        GregorianCalendar gregorianCalendar =
                (GregorianCalendar) GregorianCalendar.getInstance();

        NumberPicker dayPicker = (NumberPicker)findViewById(R.id.numAgeDay);
        // The day range is 1 to 31 for every month; Calendar.getInstance is lenient, so a day past
        // the month's end, such as 31 with month 2, rolls over into early March when set.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(gregorianCalendar.get(Calendar.DAY_OF_MONTH));

        NumberPicker monthPicker = (NumberPicker)findViewById(R.id.numAgeMonth);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(gregorianCalendar.get(Calendar.MONTH) + 1);

        NumberPicker yearPicker = (NumberPicker)findViewById(R.id.numAgeYear);
        yearPicker.setMinValue(1900);
        // Years run from 1900 to the current year, so a future birth year cannot be chosen.
        yearPicker.setMaxValue(gregorianCalendar.get(Calendar.YEAR));
        yearPicker.setValue(gregorianCalendar.get(Calendar.YEAR));

        ((TextView)findViewById(R.id.txtAgeGateInstructions)).setText(listenApp.getLanguageString("age_gate_instructions"));

        ((Button)findViewById(R.id.btnEnter)).setText(listenApp.getLanguageString("age_gate_enter"));

        ((TextView)findViewById(R.id.txtAgeGateUnder18Info)).setText(listenApp.getLanguageString("age_gate_under_18"));

        ((Button)findViewById(R.id.btnGoBack)).setText(listenApp.getLanguageString("age_gate_go_back"));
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionBarInit() {
        if(actionBar != null) {
            actionBar.setTitle("");

            actionBar.setDisplayUseLogoEnabled(false);

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Removes any items the base class added, leaving this screen without menu entries.
        menu.clear();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
        	// Leaving by the home button counts as a refusal, the same as Back and the go-back
        	// button.
        	setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEnterButtonListener(View view) {

        NumberPicker dayPicker = (NumberPicker)findViewById(R.id.numAgeDay);
        NumberPicker monthPicker = (NumberPicker)findViewById(R.id.numAgeMonth);
        NumberPicker yearPicker = (NumberPicker)findViewById(R.id.numAgeYear);

        //	Date the user turns 18 (the month picker is 1-based, Calendar months are 0-based)
        Calendar dateOfBirth = Calendar.getInstance();
        // The time of day keeps the value from getInstance; on the 18th birthday itself now is
        // taken a moment later, so the check passes, while one day earlier it fails.
        dateOfBirth.set(yearPicker.getValue() + 18, monthPicker.getValue() - 1, dayPicker.getValue());

        Date now = new Date();

        if(now.after(dateOfBirth.getTime())) {
            // The result is kept in settings as well as returned to the caller.
            listenApp.settings.set("AgeOver18", true);
            listenApp.settings.save();

            Intent result = new Intent();
            result.putExtra("stationId", getIntent().getStringExtra("stationId"));
            // The caller gets back the same station id and deep-link flag it sent, so it can
            // continue where it left off.
            result.putExtra("deepLink", getIntent().getBooleanExtra("deepLink", false));

            setResult(RESULT_OK, result);
            finish();
        }
        else {
            // Under 18: the picker layout is hidden and the refusal layout is shown, and no result
            // is set here.
            findViewById(R.id.lytAgeGate).setVisibility(View.GONE);
            findViewById(R.id.lytAgeGateUnder18).setVisibility(View.VISIBLE);
        }
    }

    public void onGoBackButtonListener(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
