/*
 * Shows the terms screen that ends account sign-up, styled in the current station's colour, and
 * posts the details collected on earlier screens to the register endpoint. The name, email,
 * password, gender and age arrive as intent extras, and the create button is enabled only while
 * the agree checkbox is ticked. Pressing it shows a progress dialog and runs the shared
 * listenApp.initFeed as a POST, with this activity as its observer. update then works in two
 * stages: the init feed result stores the new user id and starts settingsFeed, and the
 * settingsFeed result opens the success screen.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.fragment.ProgressDialogFragment;
import com.bratebex.listen.model.SettingsFeed;
import com.bratebex.listen.utils.APIManager;

import java.util.List;
import java.util.Observable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountSetupTermsActivity extends ListenActivity implements ProgressDialogFragment.ProgressDialogListener {
    /**
     * Second-stage feed, started only after the registration post succeeds; update tells its
     * callback apart from the init feed by comparing against this instance.
     */
    SettingsFeed settingsFeed = new SettingsFeed();

    /**
     * Filled from the intent extras in onCreate and sent unchanged as the POST fields; if password
     * is null, pressing create does nothing.
     */
    String email = null, name = null, password = null, gender = null, age = null;

    /**
     * A new dialog is made on each create press; the error toast and onCancel dismiss it.
     */
    private ProgressDialogFragment loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showActionBar(true);
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.account_setup_terms);

        // Without an initialised framework the layout is shown but nothing else is set up, so the
        // extras and field values stay null.
        if(app == null || !app.frameworkInitialised) {
            return;
        }

        //	Change window background color
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(listenApp.currentStation.getAttribute("color"))));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Change status bar color
            window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation.getAttribute("color"))));
        }


        // The extras bundle is used without a null check, so the launching screen must always
        // supply it; a missing key only yields a null value.
        Bundle extras = getIntent().getExtras();
        email = extras.getString("email");
        name = extras.getString("name");
        password = extras.getString("password");
        gender = extras.getString("gender");
        age = extras.getString("age");

        TextView txtTerms = (TextView)findViewById(R.id.txtAccountSetupTermsInfo);

        String termsInformation = listenApp.getLanguageString("account_setup_terms_info");

        // Any exception here skips the remaining replacements and the text is still shown; if only
        // the privacy replacement throws, the terms URL has already been filled in.
        try {
            termsInformation = termsInformation.replace("#TERMS_URL#", listenApp.currentStation.getAttribute("termsUrl"));
            termsInformation = termsInformation.replace("#PRIVACY_URL#", listenApp.currentStation.getAttribute("privacyUrl"));
        }
        catch(Exception e) {

        }

        txtTerms.setText(Html.fromHtml(termsInformation));
        // LinkMovementMethod is what delivers taps to clickable spans; without it the LinkClick
        // spans set below would not respond.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());

        //	Replace the URL spans so links open in the in-app browser
        CharSequence text = txtTerms.getText();
        // Collects the URL spans made by Html.fromHtml, clears every span on a copy of the text,
        // then puts a LinkClick over each link's range so a tap opens BrowserActivity; other spans
        // from the HTML, such as styling, are dropped too.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) txtTerms.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans(); // should clear old spans
            for (URLSpan url : urls) {
                LinkClick click = new LinkClick(url.getURL());
                // Start and end are read from sp, the original text, because style no longer holds
                // any spans after clearSpans.
                style.setSpan(click, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtTerms.setText(style);
        }

        ((TextView)findViewById(R.id.txtAccountSetupTermsHeader)).setText(listenApp.getLanguageString("account_setup_terms_header"));

        ((CheckBox)findViewById(R.id.chkAgree)).setText(listenApp.getLanguageString("account_setup_terms_agree_button"));

        ((Button)findViewById(R.id.btnCreateAccount)).setText(listenApp.getLanguageString("account_setup_terms_create_account_button"));

        listenApp.analytics.sendAnalyticsPageView(thisActivity, "Signin/Terms", null);
    }

    /**
     * Holds one link's URL and, on tap, opens it in BrowserActivity with its controls shown, audio
     * controls hidden and the browser closing on back.
     */
    private class LinkClick extends ClickableSpan {
        private String mUrl;
        LinkClick(String url) {
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            Intent browser = new Intent(thisActivity, BrowserActivity.class);
            browser.putExtra("url", mUrl);
            browser.putExtra("showControls", true);
            browser.putExtra("hideAudioControls", true);
            browser.putExtra("closeOnBack", true);
            startActivity(browser);
        }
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
        // startFeeds adds this activity to the shared init feed, so it is removed here; otherwise
        // the feed would keep notifying a destroyed activity.
        listenApp.initFeed.deleteObserver(thisActivity);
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

    /**
     * Keeps the create button's enabled state the same as the checkbox's checked state.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox)view).isChecked();
        Button create = (Button)findViewById(R.id.btnCreateAccount);
        if(checked) {
            create.setEnabled(true);
        }
        else {
            create.setEnabled(false);
        }
    }

    public void onCreateAccountButtonListener(View view) {
        // A disabled view means the terms were not accepted, so a warning toast is shown instead
        // of posting.
        if(view.isEnabled()) {
            if(password != null) {
                loadingDialog = new ProgressDialogFragment();
                loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");

                // The default post values for the current location come first and the five sign-up
                // fields are appended to them.
                List<NameValuePair> nameValuePairs = APIManager.getDefaultPostValues(app.currentLocation);

                nameValuePairs.add(new BasicNameValuePair("fullname", name));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("gender", gender));
                nameValuePairs.add(new BasicNameValuePair("age", age));
                nameValuePairs.add(new BasicNameValuePair("password", password));

                startFeeds(APIManager.getRegisterUrl(), nameValuePairs);
            }
        }
        else {
            Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_terms_warning"), Toast.LENGTH_SHORT).show();
        }
    }

    //	Implementation of the update method that gets called on feed updates
    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the update first; this method then checks which of the two feeds
        // reported.
        super.update(observable, data);

        if(observable == listenApp.initFeed) {
            //	Feed has been updated so get the data
            //	Once we have put the data to where we need to have it, we stop the feed and remove this activity as an observer
            listenApp.initFeed.stopFeed();
            // deleteObservers removes every observer of the shared feed, not only this activity.
            listenApp.initFeed.deleteObservers();
            //	Check to see if the feed fetched the data OK
            if(listenApp.initFeed.error == true) {
                //	Failed to load the data, update the screen status and display info to the user via a toast
                //	Need to run on UI thread as this callback has come from our thread
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because the toast and the dialog must be touched
                        // from there.
                        Toast.makeText(thisActivity, listenApp.initFeed.toastMessage, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }
                }); }
            else {
                // The user id is saved before the settings request starts, so it stays stored even
                // if that request does not complete.
                app.settings.set("userId", listenApp.initFeed.userId);
                app.settings.save();

                //	Format the URL ready to call into the settings feed
                String url = APIManager.getSettingsSaveUrl(listenApp.initFeed.userId, true, true, true);

                // Set up with the same update interval and error limit startFeeds gives the
                // registration post.
                settingsFeed.setUrl(url);
                settingsFeed.setUpdateInterval(-1);
                settingsFeed.setMaxLoadErrors(0);
                settingsFeed.addObserver(this);
                settingsFeed.startFeed();
            }
        }
        else if(observable == settingsFeed) {
            // Any settingsFeed update is taken as completion: the success screen opens and the
            // finished registration is sent to analytics.
            Intent success = new Intent(thisActivity, SuccessActivity.class);
            success.putExtra("successInfo", listenApp.getLanguageString("success_account_created_info"));
            startActivity(success);
            app.analytics.sendAnalyticsEvent("account", "registration", "complete", 0L);
        }
    }

    // Start the feed going to post the registration details
    private void startFeeds(String url, List<NameValuePair> nameValuePairs) {
        // The shared feed is stopped first so an earlier run cannot continue, then this activity
        // subscribes and the URL and post data are set before startFeed, which needs them in
        // place.
        listenApp.initFeed.stopFeed();
        listenApp.initFeed.addObserver(thisActivity);
        listenApp.initFeed.setUpdateInterval(-1);
        listenApp.initFeed.setMaxLoadErrors(0);
        listenApp.initFeed.setUrl(url);
        listenApp.initFeed.setPostData(nameValuePairs);
        listenApp.initFeed.startFeed();
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        // Stops the registration post when the user cancels the progress dialog.
        listenApp.initFeed.stopFeed();
        loadingDialog.dismiss();
    }
}
