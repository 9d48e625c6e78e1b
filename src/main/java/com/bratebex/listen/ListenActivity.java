/*
 * Shared base for the app's player screens: it wires the framework's on-demand player callbacks
 * into a podcast control panel, with a seek bar, a play/pause button, a buffering spinner and
 * elapsed/remaining time labels, and tints the action bar and progress spinners with the current
 * station's colour. onCreate registers a broadcast receiver for clearing the activity stack.
 * onResume makes this activity the player listener and the static instance, sets up the seek bar
 * and shows either podcast or radio controls. Player callbacks may update views, so they are
 * posted with runOnUiThread. Subclasses hook in through onActionBarInit and the reminderFeed
 * observer handled in update.
 */
package com.bratebex.listen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.data.ReminderFeed;
import com.squareup.picasso.Picasso;
import com.renvolia.framework.controller.activity.FrameworkActivity;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandServiceListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceMonitor;
import com.renvolia.framework.utils.Log;

import java.net.URL;
import java.util.Locale;
import java.util.Observable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ListenActivity extends FrameworkActivity
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, OnDemandServiceListener {

    /**
     * the static instance of this activity
     */
    public static ListenActivity instance;

    /**
     * return the currently resumed listen activity
     *
     * @return the listen activity instance, or null if none is resumed
     */
    public static ListenActivity getInstance() {
        return instance;
    }

    /**
     * the last displayed activity
     */
    private static Class lastActivityClass;

    /**
     * the application object
     */
    public ListenMainApplication listenApp;

    /**
     * is the activity visible
     */
    protected boolean activityVisible;

    /**
     * the actionbar
     */
    public ActionBar actionBar;

    /**
     * Created by subclasses (ListenAgainActivity.startReminderFeed); update treats a notification
     * from it as a one-shot "reminder sent" result.
     */
    protected ReminderFeed reminderFeed;

    /**
     * the skProgress seek bar
     */
    protected SeekBar skProgress;

    /**
     * finishes every activity except the main one
     */
    BroadcastReceiver clearActivityStackReceiver = new BroadcastReceiver() {
        // Compares exact classes, so only an instance whose class is MainActivity itself survives
        // the broadcast; every other listen screen finishes.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (thisActivity.getClass() != MainActivity.class) {
                finish();
            }
        }
    };

    // life cycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the framework is not ready, nothing below runs, so listenApp stays null and the
        // receiver is never registered; onDestroy relies on that.
        if ((app == null) || (!app.frameworkInitialised)) {
            return;
        }
        listenApp = ListenMainApplication.getInstance();

        final IntentFilter clearActivityStackFilter = new IntentFilter();
        clearActivityStackFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        registerReceiver(clearActivityStackReceiver, clearActivityStackFilter);
        pauseButtonResourceId = R.drawable.pause_od_button;
        stopButtonResourceId = R.drawable.pause_button;
        playButtonResourceId = R.drawable.play_button;
    }

    @Override
    public void onResume() {
        // activityVisible is set after the base resume and cleared before the base pause, so it is
        // true only between those two calls.
        super.onResume();
        activityVisible = true;

        app.setOnDemandServiceListener(this);
        seekBarInit();

        final RelativeLayout lytPodcastControls = (RelativeLayout) findViewById(R.id.lytPodcastControls);
        final RelativeLayout lytRadioControls = (RelativeLayout) findViewById(R.id.lytRadioControls);
        // Only layouts that contain both control groups are toggled; the podcast group is shown
        // only while on-demand audio is playing, and otherwise the radio group is shown.
        if ((lytPodcastControls != null) && (lytRadioControls != null)) {
            if (app.isOnDemandPlaying()) {
                lytPodcastControls.setVisibility(View.VISIBLE);
                lytRadioControls.setVisibility(View.GONE);
            } else {
                lytPodcastControls.setVisibility(View.GONE);
                lytRadioControls.setVisibility(View.VISIBLE);
            }
        }

        // Syncs the play button with the player's current state at once, since state callbacks
        // only report later changes.
        setState(app.getOnDemandState());

        instance = this;
    }

    @Override
    public void onPause() {
        activityVisible = false;

        super.onPause();

        lastActivityClass = this.getClass();

        instance = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered only when onCreate got past its framework check, which also set listenApp.
        if (listenApp != null) {
            unregisterReceiver(clearActivityStackReceiver);
        }
    }

    @Override
    public void onContentChanged() {
        // Runs on every setContentView, so the action bar and spinner tints are reapplied whenever
        // the layout is replaced.
        super.onContentChanged();
        // Any exception, such as from a null listenApp before the framework is ready or from a
        // station colour Color.parseColor cannot read, is logged instead of thrown.
        try {

            actionBar = getSupportActionBar();

            onActionBarInit();

            if (listenApp.currentStation != null) {

                final ProgressBar bufferingProgress = (ProgressBar) findViewById(R.id.prgBuffering);
                if (bufferingProgress != null) {
                    bufferingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")),
                            PorterDuff.Mode.SRC_IN);
                }

                final ProgressBar loadingProgress = (ProgressBar) findViewById(R.id.prgLoading);
                if (loadingProgress != null) {
                    loadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(listenApp.currentStation.getAttribute("color")),
                            PorterDuff.Mode.SRC_IN);
                }

            }

        } catch (final Exception e) {
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Empty hook called from onContentChanged once actionBar has been fetched; subclasses override
     * it to style the bar.
     */
    public void onActionBarInit() {
    }

    /**
     * Needs a non-null actionBar and currentStation. It prefers the bitmap already held by the
     * lock-screen image manager for the station id and logo URL, and only falls back to loading
     * the logo URL with Picasso when that returns null.
     */
    public void setActionBarLogo() {

        Log.d("ACT setActionBarLogo()");

        final View mCustomView = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
        final ImageView imgStationLogo = (ImageView) mCustomView.findViewById(R.id.imgStationLogo);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        Bitmap bitmap = listenApp.initFeed.lockScreenImageManager.getImage(listenApp.currentStation.getAttribute("id"), listenApp.currentStation.getAttribute("headerWhiteLogoUrl"));

        if (bitmap != null) {
            imgStationLogo.setImageBitmap(bitmap);
        } else {
            try {
                Picasso.with(thisActivity).load(listenApp.currentStation.getAttribute("headerWhiteLogoUrl")).fit().into(imgStationLogo);
            } catch (final Exception e) {
                // image not found
                imgStationLogo.setImageBitmap(null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is cleared before the empty menu is inflated, so any items added by the base
        // class are dropped and the bar shows no options.
        menu.clear();
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        // Every item is reported as handled; only Home has an effect, which is to close the
        // screen.
        return true;
    }

    /**
     * handler for the on click podcast play stop button
     *
     * @param v
     */
    public void onPodcastPlayStopButtonListener(final View v) {
        // While playing, the button toggles pause and resume. When not playing, it starts the
        // current podcast, or does nothing if none is selected.
        if (app.isOnDemandPlaying()) {
            app.pauseResumeOnDemand();
        } else if (listenApp.currentPodcast != null) {
            // With no stored info for this podcast URL, playback starts at 0 and the labels show a
            // zero duration.
            int seek = 0;
            int duration = 0;
            final OnDemandInfo onDemandInfo = app.getOnDemandInfo(listenApp.currentPodcast.getString("podcastUrl"));

            if (onDemandInfo != null) {
                // resume 15 seconds before the stored position
                seek = onDemandInfo.position;
                // Example: a stored position of 20000 ms resumes at 5000 ms; a stored 10000 ms is
                // clamped to 0 instead of going negative.
                if (seek > 15000) {
                    seek -= 15000;
                } else {
                    seek = 0;
                }
                duration = onDemandInfo.duration;
            }

            setTimeOnDemandTimeInfo(seek, duration);
            app.startOnDemand(seek);
        }
    }

    //SEEK BAR

    public void seekBarInit() {
        skProgress = (SeekBar) findViewById(R.id.skProgress);
        if (skProgress != null) {
            // A max of 99 gives the bar 100 steps, 0 to 99, which onTouch maps to hundredths of
            // the duration.
            skProgress.setMax(99);
            skProgress.setOnTouchListener(this);
            skProgress.setOnSeekBarChangeListener(this);
            final View parent = (View) skProgress.getParent();
            // Posted so it runs after layout, when the parent's hit rect has real dimensions.
            parent.post(new Runnable() {
                public void run() {
                    // let touches anywhere on the parent reach the seek bar
                    final Rect rect = new Rect();
                    parent.getHitRect(rect);

                    // getHitRect is in the grandparent's coordinates, but a TouchDelegate rect is
                    // in the parent's own, so it is shifted to the origin. Example:
                    // (10,200,410,260) becomes (0,0,400,60).
                    rect.right -= rect.left;
                    rect.bottom -= rect.top;
                    rect.top = 0;
                    rect.left = 0;

                    parent.setTouchDelegate(new TouchDelegate(rect, skProgress));
                }
            });
        }
    }

    @Override
    public void setState(final StreamingApplication.PlayerState state) {
        // Runs the view changes on the UI thread whatever thread reports the state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton btnPodcastPlayerPlayStop = (ImageButton) findViewById(R.id.btnPodcastPlayerPlayStop);

                final View prgPodcastBuffering = findViewById(R.id.prgPodcastBuffering);

                // Layouts without the podcast button or spinner ignore state changes.
                if ((btnPodcastPlayerPlayStop != null) && (prgPodcastBuffering != null)) {
                    switch (state) {
                        case BUFFERING:
                            // While buffering, a blank image stands in for the button icon and the
                            // spinner shows; the talkback description changes with it.
                            btnPodcastPlayerPlayStop.setImageResource(R.drawable.blank_button);
                            btnPodcastPlayerPlayStop.setContentDescription(getString(R.string.talkback_buffering_button));
                            prgPodcastBuffering.setVisibility(View.VISIBLE);
                            break;
                        case PLAYING:
                            btnPodcastPlayerPlayStop.setImageResource(R.drawable.pause_od_button);
                            btnPodcastPlayerPlayStop.setContentDescription(getString(R.string.talkback_pause_button));
                            prgPodcastBuffering.setVisibility(View.GONE);
                            break;
                        case IDLE:
                        case PAUSED:
                        case STOPPED:
                            btnPodcastPlayerPlayStop.setImageResource(R.drawable.play_button);
                            btnPodcastPlayerPlayStop.setContentDescription(getString(R.string.talkback_play_button));
                            prgPodcastBuffering.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void setPlaylistIdx(final int idx) {
    }

    @Override
    public void setError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error text passed in is not shown; the user sees a generic toast and
                // on-demand playback is stopped.
                Toast.makeText(thisActivity, "Error", Toast.LENGTH_SHORT).show();
                app.stopOnDemand();
            }
        });
    }

    //SEEK LISTENER

    @Override
    public void setBufferPercent(final int bufferPercent) {
        // Checked once to avoid posting when there is no bar, and again inside the runnable
        // because the field is read again when it runs.
        if (skProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (skProgress != null) {
                        skProgress.setSecondaryProgress(bufferPercent);
                    }
                }
            });
        }
    }

    @Override
    public void setProgressPercent(final int progressPercent) {
        if (skProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (skProgress != null) {
                        skProgress.setProgress(progressPercent);
                        // Each progress tick also refreshes the time labels from the player's own
                        // position and duration, not from the percentage.
                        setTimeOnDemandTimeInfo(app.getOnDemandPosition(), app.getOnDemandDuration());
                    }
                }
            });

        }

    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        try {
            // Only touches on the progress bar are handled here; any other view falls through and
            // returns false.
            if ((view != null) && (view.getId() == R.id.skProgress)) {
                if (app.isOnDemandPlaying()) {
                    final int quartile = skProgress.getProgress();
                    final int duration = app.getOnDemandDuration();
                    // Dividing first keeps the int in range. Example: duration 3,000,000 ms and
                    // progress 50 give 30000 × 50 = 1,500,000 ms; the 99 maximum reaches 99% of
                    // the duration.
                    final int position = (duration / 100) * quartile;
                    app.seekOnDemand(position);
                    setTimeOnDemandTimeInfo(position, app.getOnDemandDuration());
                    // Returning false lets the SeekBar process the touch as normal while playing;
                    // returning true below consumes it, so the bar cannot be dragged when nothing
                    // plays.
                    return false;
                } else {
                    return true;
                }
            }
        } catch (final Exception e) {
            Log.e("SEEK Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Remaining time is duration minus time, with a leading minus sign. Example: time 65,000 and
     * duration 185,000 show "01:05" and "-02:00".
     */
    protected void setTimeOnDemandTimeInfo(final int time, final int duration) {
        final TextView txtProgress = (TextView) findViewById(R.id.txtProgress);
        final TextView txtDuration = (TextView) findViewById(R.id.txtDuration);
        if (txtProgress != null) {
            txtProgress.setText(getTimeFromMs(time));
            txtProgress.setContentDescription("Progress " + getAccessibleTimeFromMs(time));
            txtDuration.setText("-" + getTimeFromMs(duration - time));
            txtDuration.setContentDescription("Remaining " + getAccessibleTimeFromMs(duration - time));
        }
    }

    /**
     * Example: 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "1:02:05"; 125,000 ms gives "02:05".
     * Zero or negative input gives "00:00". Hours are taken modulo 24.
     */
    private String getTimeFromMs(int ms) {
        if (ms > 0) {
            String formatted;
            final int seconds = (ms / 1000) % 60;
            final int minutes = (ms / (60 * 1000)) % 60;
            final int hours = (ms / (60 * 60 * 1000)) % 24;
            if (hours > 0) {
                formatted = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
            } else {
                formatted = String.format(Locale.US, "%02d:%02d", minutes, seconds);
            }
            return formatted;
        } else {
            return "00:00";
        }
    }

    /**
     * Spoken form of the same split. It has no zero guard, so 0 ms gives "00 minutes 00 seconds".
     */
    private String getAccessibleTimeFromMs(int ms) {
        String formatted;
        final int seconds = (ms / 1000) % 60;
        final int minutes = (ms / (60 * 1000)) % 60;
        final int hours = (ms / (60 * 60 * 1000)) % 24;
        if (hours > 0) {
            formatted = String.format(Locale.US, "%d hours %02d minutes %02d seconds", hours, minutes, seconds);
        } else {
            formatted = String.format(Locale.US, "%02d minutes %02d seconds", minutes, seconds);
        }
        return formatted;
    }

    @Override
    public void update(final Observable observable, final Object data) {
        super.update(observable, data);
        if (observable == reminderFeed) {
            // The observer is removed first, so each reminder request produces at most one
            // confirmation toast.
            reminderFeed.deleteObserver(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(thisActivity, listenApp.getLanguageString("timeline_reminder_sent"), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            final StreamingServiceMonitor monitor = app.monitor;
        }
    }

    @Override
    public Context getContext() {
        // Gives the player framework this activity as its context through the listener interface.
        return this;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back always closes this screen here; ListenAgainActivity overrides this to step back
        // through its web history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: a colour whose HSV value is 1.0 comes out at 0.8 with the same hue and saturation;
     * used for the status bar in ListenAgainActivity.
     */
    protected int darkenColor(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Fire-and-forget GET on a new thread. The response is ignored, its connection is closed, and
     * failures are only logged. A null or empty URL does nothing.
     */
    public void sendHttpGetRequest(final String httpUrl) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if ((httpUrl != null) && (httpUrl.length() > 0)) {
                    try {
                        final URL url = new URL(httpUrl);

                        // Converting through URL and then URI rejects malformed addresses here,
                        // and the exception is logged by the catch below.
                        final HttpGet request = new HttpGet(url.toURI());

                        final HttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is established.
                        int timeoutConnection = 10000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                        int timeoutSocket = 10000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                        final HttpClient httpClient = new DefaultHttpClient(httpParameters);

                        httpClient.execute(request);
                        // Shutting down the connection manager releases the client's connections
                        // once the request returns; each call builds a fresh client.
                        httpClient.getConnectionManager().shutdown();
                    } catch (final Exception e) {
                        Log.e("Exception [" + e + "]");
                    }
                }
            }
        });

        thread.start();

    }

}
