/*
 * Handles the email step of signing in. The user enters an address, which is checked locally and
 * then sent to a VerifyFeed built from APIManager.getVerifyUrl. The activity observes that feed;
 * update() receives a Boolean and opens either LoginPasswordActivity or AccountSetupActivity with
 * the email. Colours and logo come from listenApp.postLoginStation, or from currentStation when
 * that is null. Leaving with up or back resets postLoginStation to null. The "fromSettings",
 * "fromStation" and "incentiveText" extras decide the window setup, the info text and whether the
 * Skip button is shown.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.data.VerifyFeed;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.APIManager;
import com.squareup.picasso.Picasso;
import com.renvolia.framework.utils.Log;

import java.util.Observable;

public class LoginActivity extends ListenActivity {

    private EditText edtEmail;
    private ImageButton btnClear;
    private ProgressBar prgLoading;
    /**
     * Only the most recent feed is held; update() ignores notifications from any other Observable,
     * and onDestroy unregisters this one.
     */
    private VerifyFeed verifyFeed;
    /**
     * Chosen once in onCreate and supplies the background colour, status bar colour and logo.
     */
    private StationItem loginStation;

    public void onCreate(Bundle savedInstanceState) {

        Log.d("LOGINREQ onCreate()");

        // The action bar is kept only when the screen is opened from settings.
        if (!getIntent().getBooleanExtra("fromSettings", false)) showActionBar(false);

        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("fromSettings", false)) {

            Log.e("getIntent().getBooleanExtra(\"fromSettings\", false)");
            supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);

        } else {

            Log.e("supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);");
            // Before API 11 the action bar feature is requested and then hidden right away. Both
            // happen before setContentView, as window features require.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR);
                getSupportActionBar().hide();
            }

        }

        setContentView(R.layout.login);

        if (app == null || !app.frameworkInitialised) return;

        // postLoginStation takes priority over the current station.
        loginStation = listenApp.postLoginStation != null ? listenApp.postLoginStation : listenApp.currentStation;

        final ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content));
        // Colours the root view of the inflated login layout, the first child of the window's
        // content frame.
        contentView.getChildAt(0).setBackgroundDrawable(new ColorDrawable(Color.parseColor(loginStation.getAttribute("color"))));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkenColor(Color.parseColor(loginStation.getAttribute("color"))));

        }

        listenApp.analytics.sendAnalyticsPageView(thisActivity, "Signin/Email", null);

        edtEmail = (EditText)findViewById(R.id.edtEmail);
        edtEmail.setOnEditorActionListener(actionListener);
        btnClear = (ImageButton)findViewById(R.id.btnClear);
        prgLoading = (ProgressBar)findViewById(R.id.prgLoading);

        ImageView imgLogo = (ImageView)findViewById(R.id.imgLogo);
        // Prefers an image already held by the lock-screen image manager, and falls back to
        // loading the splash logo URL with Picasso. If Picasso throws, the logo is left empty.
        Bitmap logo = listenApp.initFeed.lockScreenImageManager.getImage(loginStation.getAttribute("id"), loginStation.getAttribute("splashLogoUrl"));
        if (logo != null) {

            imgLogo.setImageBitmap(logo);

        } else {

            try {
                Picasso.with(thisActivity).load(loginStation.getAttribute("splashLogoUrl")).fit().into(imgLogo);
            } catch (Exception e) {
                imgLogo.setImageBitmap(null);
            }

        }

        final String appName = app.config.getValue("text", "appName");

        // The info text is picked in order. First comes an "incentiveText" extra, with #APP_NAME#
        // replaced. Next is a non-empty appIncentiveText from settings, used as is. Otherwise one
        // of two language strings is chosen by whether the app name starts with a vowel.
        if (getIntent().hasExtra("incentiveText")) {

            ((TextView)findViewById(R.id.txtLoginInfo)).setText(getIntent().getStringExtra("incentiveText").replace("#APP_NAME#", appName));

        } else if (listenApp.initFeed.settingsItem.appIncentiveText != null && listenApp.initFeed.settingsItem.appIncentiveText.length() > 0) {

            ((TextView)findViewById(R.id.txtLoginInfo)).setText(listenApp.initFeed.settingsItem.appIncentiveText);

        } else {

            // For example, an app name "Orbit" starts with 'O' and takes login_info1, while
            // "Radio" takes login_info2.
            if (isVowel(appName.charAt(0))) {

                ((TextView)findViewById(R.id.txtLoginInfo)).setText(listenApp.getLanguageString("login_info1").replace("#APP_NAME#", appName));

            } else {

                ((TextView)findViewById(R.id.txtLoginInfo)).setText(listenApp.getLanguageString("login_info2").replace("#APP_NAME#", appName));

            }

        }

        // Skip is hidden if any of the three checks below holds. Each only ever hides it, so no
        // later check can bring it back.
        if (getIntent().getBooleanExtra("fromStation", false)) {

            Log.d("fromStation");

            ((Button)findViewById(R.id.btnSkip)).setVisibility(View.GONE);

        }

        // From settings, Skip stays visible only when an incentive text was passed.
        if (getIntent().getBooleanExtra("fromSettings", false) && !getIntent().hasExtra("incentiveText")) {

            Log.d("fromSettings");

            ((Button)findViewById(R.id.btnSkip)).setVisibility(View.GONE);

        }

        if (listenApp.initFeed.settingsItem.appLoginType == SettingsItem.AppLoginType.ENABLED) {

            Log.d("appLoginType: enabled");

            ((Button)findViewById(R.id.btnSkip)).setVisibility(View.GONE);

        }

        edtEmail.setHint(listenApp.getLanguageString("login_email_hint"));

        ((Button)findViewById(R.id.btnNext)).setText(listenApp.getLanguageString("login_next_button"));
        ((Button)findViewById(R.id.btnSkip)).setText(listenApp.getLanguageString("login_skip_button"));

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    public void onResume() {

        super.onResume();

        // Runs the inherited action-bar setup again each time the screen returns to the
        // foreground.
        onActionBarInit();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // A verify answer that comes after the screen is gone opens nothing.
        if (verifyFeed != null) {
            // Unregisters from the verify feed, so an answer that arrives after the screen is gone
            // opens nothing.
            verifyFeed.deleteObserver(this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {

                // Clears the post-login station so later screens fall back to the current station;
                // up always closes this screen.
                listenApp.postLoginStation = null;

                finish();

                return true;

            }

            default: {

                return true;

            }

        }

    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Outside settings, back also sends the clear-stack broadcast. The key is then still
            // passed to super, so normal back handling runs.
            if (!getIntent().getBooleanExtra("fromSettings", false)) {

                Intent clear = new Intent();
                clear.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
                sendBroadcast(clear);

            }

            listenApp.postLoginStation = null;

        }

        return super.onKeyDown(keyCode, event);

    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // handles the keyboard's "next" action key
            boolean handled = false;
            // Returns true only for IME_ACTION_NEXT, so other editor actions keep their default
            // behaviour.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // The view argument is not used by onNextButtonListener, so null is passed.
                onNextButtonListener(null);
                handled = true;
            }
            return handled;
        }
    };

    public void onNextButtonListener(View v) {

        edtEmail = (EditText)findViewById(R.id.edtEmail);

        if (edtEmail != null) {

            // An empty field and an address that fails Patterns.EMAIL_ADDRESS each show their own
            // toast, and no request is made.
            if (edtEmail.length() == 0) {

                Toast.makeText(thisActivity, listenApp.getLanguageString("login_enter_email_empty_warning"), Toast.LENGTH_SHORT).show();

            } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {

                Toast.makeText(thisActivity, listenApp.getLanguageString("login_enter_email_valid_warning"), Toast.LENGTH_SHORT).show();


            } else {

                // The clear button gives way to the spinner until update() swaps them back.
                btnClear.setVisibility(View.GONE);
                prgLoading.setVisibility(View.VISIBLE);
                startFeeds(edtEmail.getText().toString());

            }

        }

    }

    public void onClearButtonListener(View v) {

        edtEmail.setText("");

    }

    public void onSkipButtonListener(View v) {

        if (getIntent().getBooleanExtra("fromStation", false)) {

            finish();

        } else {

            final Intent mainActivity = new Intent(thisActivity, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity in this task to the front instead
            // of stacking a new one.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActivity);

            finish();

        }

    }

    public void update(Observable obs, Object obj) {

        // The superclass handles the update first; only a notification from this screen's own
        // verify feed is acted on here.
        super.update(obs, obj);

        if (obs == verifyFeed) {

            // The Boolean payload decides the next screen: true opens the password screen and
            // false opens account setup. Both receive the email from the field.
            if ((Boolean)obj) {

                final Intent loginPassword = new Intent(thisActivity, LoginPasswordActivity.class);
                loginPassword.putExtra("email", edtEmail.getText().toString());
                startActivity(loginPassword);

            } else {

                final Intent accountSetup = new Intent(thisActivity, AccountSetupActivity.class);
                accountSetup.putExtra("email", edtEmail.getText().toString());
                startActivity(accountSetup);

            }

            // View changes are posted with runOnUiThread, so they run on the UI thread whichever
            // thread delivered the update.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    btnClear.setVisibility(View.VISIBLE);
                    prgLoading.setVisibility(View.GONE);

                }

            });

        }

    }

    private void startFeeds(String email) {

        // A new feed is created for each submit. This screen registers as its observer before
        // startFeed, so no answer can come in unobserved.
        verifyFeed = new VerifyFeed();
        verifyFeed.addObserver(thisActivity);
        verifyFeed.setUpdateInterval(-1);
        verifyFeed.setMaxLoadErrors(3);
        // The URL is built from the email the user typed.
        verifyFeed.setUrl(APIManager.getVerifyUrl(email));
        verifyFeed.startFeed();

    }

    private boolean isVowel(final char c) {

        // Checks only the five English vowels in either case. For example, 'e' is found at index 6
        // and returns true, while 'Y' gives -1 and returns false.
        return "AEIOUaeiou".indexOf(c) != -1;

    }

}
