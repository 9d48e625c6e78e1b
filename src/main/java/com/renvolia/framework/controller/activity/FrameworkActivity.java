/*
 * Gives the app's screens a common base. onCreate fills in the shared application, a self
 * reference and a handler, and removes the title bar when showActionBar(false) was called before
 * it. The start-up dialogs and the update offer all go through showDialog, which adds a
 * non-cancelable MessageDialogFragment under a tag. The fragment calls back onDialogPositiveClick
 * or onDialogNegativeClick, which read that tag to pick the action and then close the screen.
 */
package com.renvolia.framework.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Base of the app's screens. It holds the application, the screen itself as an Observer and
 * Context, and a main-thread handler; it hides the action bar when asked before onCreate; and it
 * shows the framework's start-up dialogs, each of which closes the screen.
 */
public class FrameworkActivity extends AppCompatActivity implements Observer, MessageDialogFragment.MessageDialogListener {

    /**
     * Each tag names the dialog fragment, so only one of each kind is shown, and tells the click
     * callbacks which dialog answered.
     */
    private static final String DIALOG_NETWORK_ERROR = "NetworkErrorDialog";
    private static final String DIALOG_FORCE_UPDATE = "ForceUpdateDialog";
    private static final String DIALOG_DISABLED = "DisabledDialog";
    private static final String DIALOG_TIMEOUT = "TimeoutDialog";
    private static final String DIALOG_UPDATE = "UpdateDialog";

    public MainApplication app;
    public FrameworkActivity thisActivity;
    public Handler handler;

    /** The images a subclass's player button shows for on-demand pause, live stop and play. */
    protected int pauseButtonResourceId;
    protected int stopButtonResourceId;
    protected int playButtonResourceId;

    private boolean actionBarShown = true;
    private String updateUrl;

    /**
     * Called before super.onCreate.
     */
    public void showActionBar(boolean show) {
        actionBarShown = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MainApplication.getInstance();
        thisActivity = this;
        // Falls back to a new main-looper handler when the application or its handler is absent,
        // so handler is never null after onCreate.
        handler = app != null && app.handler != null ? app.handler : new Handler(Looper.getMainLooper());
        // The window feature must be requested before any content is set, so subclasses call
        // showActionBar(false) before super.onCreate and set their layout after it.
        if (!actionBarShown) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * Observers of the app's feeds and player get their callbacks here; subclasses call super.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    public void startStreaming() {
        app.startStreaming();
    }

    public void stopStreaming() {
        app.stopStreaming();
    }

    public void showNetworkErrorDialog() {
        showDialog(DIALOG_NETWORK_ERROR, R.string.framework_network_error_title, R.string.framework_network_error_message);
    }

    public void showForceUpdateDialog() {
        showDialog(DIALOG_FORCE_UPDATE, R.string.framework_force_update_title, R.string.framework_force_update_message);
    }

    public void showDisabledDialog() {
        showDialog(DIALOG_DISABLED, R.string.framework_disabled_title, R.string.framework_disabled_message);
    }

    public void showTimeoutDialog() {
        showDialog(DIALOG_TIMEOUT, R.string.framework_timeout_title, R.string.framework_timeout_message);
    }

    /**
     * Offers the update the framework found; OK opens its download.
     */
    public void downloadUpdatedApk(JSONObject update) {
        // A null update object or a missing url key leaves updateUrl null, and OK then only closes
        // the screen.
        updateUrl = update == null ? null : update.optString("url", null);
        showDialog(DIALOG_UPDATE, R.string.framework_update_title, R.string.framework_update_message);
    }

    private void showDialog(String tag, int title, int message) {
        // A dialog already added under this tag is left alone, so repeated calls still show a
        // single dialog.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        MessageDialogFragment dialog = new MessageDialogFragment();
        // Only the update dialog gets a Cancel button; the others offer OK alone.
        dialog.init(getString(title), getString(message), tag.equals(DIALOG_UPDATE), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // With cancel off, back presses and outside taps do not dismiss it, so the screen closes
        // only through a button.
        dialog.setCancelable(false);
        // Unlike commit, this does not throw when the activity has already saved its state, but
        // the dialog may then be lost on recreation.
        getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (DIALOG_FORCE_UPDATE.equals(tag)) {
            openLink("market://details?id=" + getPackageName());
        } else if (DIALOG_UPDATE.equals(tag) && updateUrl != null) {
            openLink(updateUrl);
        }
        // After OK, every dialog closes the screen, whether or not a link was opened.
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        finish();
    }

    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("no app opens " + url);
        }
    }
}
