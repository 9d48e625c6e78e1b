/*
 * Password-reset screen: it is prefilled with the email from the launching Intent and requests the
 * reset URL for the typed address through the shared listenApp.initFeed. startFeeds clears earlier
 * post data, subscribes this activity and starts the feed. update then detaches every observer
 * and, on the UI thread, hides the spinner and either shows the feed's message in a toast or opens
 * SuccessActivity with a localised info text.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bratebex.listen.utils.APIManager;

import java.util.Observable;

public class ResetPasswordActivity extends ListenActivity {
	private ProgressBar prgLoading;
	private EditText edtEmail;

	/**
	 * The keyboard's Send action runs the same handler as the reset button; other actions return
	 * false and are left to the system.
	 */
	private OnEditorActionListener actionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				onResetPasswordButtonListener(null); // Call button click event
				handled = true;
			}
			return handled;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as window features cannot be requested once content is
		// set.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.reset_password);
		// Without an initialised framework, the styling and view lookups are skipped and
		// prgLoading and edtEmail stay null.
		if (app == null || !app.frameworkInitialised)
			return;
		
		((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(listenApp.currentStation
						.getAttribute("color"))));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(darkenColor(Color.parseColor(listenApp.currentStation
					.getAttribute("color"))));
		}
		
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.setOnEditorActionListener(actionListener);
		// Prefills with the email from the launching Intent, which LoginPasswordActivity supplies
		// when it opens this screen.
		edtEmail.setText(getIntent().getStringExtra("email"));
		
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		
		((TextView)findViewById(R.id.txtResetPasswordHeader)).setText(listenApp.getLanguageString("reset_password_header"));
		((TextView)findViewById(R.id.txtResetPasswordInfo)).setText(listenApp.getLanguageString("reset_password_info"));
		edtEmail.setHint(listenApp.getLanguageString("login_email_hint"));
		((Button)findViewById(R.id.btnResetPassword)).setText(listenApp.getLanguageString("reset_password_button"));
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
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		}
	}
	
	/**
	 * The typed email goes into the URL built by APIManager rather than into POST data; the
	 * spinner stays until update hides it.
	 */
	public void onResetPasswordButtonListener(View view) {
		
		prgLoading.setVisibility(View.VISIBLE);
		
		startFeeds(APIManager.getResetUrl(edtEmail.getText().toString()));
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Responds to the init feed once: stopping it and deleting all observers keeps later
		// notifications from reaching this or any other subscribed screen.
		if (observable == listenApp.initFeed) {
			listenApp.initFeed.stopFeed();
			listenApp.initFeed.deleteObservers();

			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					prgLoading.setVisibility(View.INVISIBLE);
					
					// On error, the toast shows the feed's own message text; on success, a fixed
					// toast appears and SuccessActivity opens with a localised info line.
					if (listenApp.initFeed.error) {
						// show error with feed, show toast
						Toast.makeText(thisActivity, listenApp.initFeed.toastMessage, Toast.LENGTH_LONG).show();
					} else {
						// show success message
						Toast.makeText(thisActivity, "Password reset. Check your email for a new password.", Toast.LENGTH_LONG).show();
						Intent successIntent = new Intent(thisActivity, SuccessActivity.class);
						successIntent.putExtra("successInfo", listenApp.getLanguageString("success_reset_password_info"));
						startActivity(successIntent);
					}
					
				}
			});

		}
	}
	
	/**
	 * The same feed object receives login POST parameters from LoginPasswordActivity, so
	 * clearPostData runs before the URL is set to keep that data out of this request.
	 */
	private void startFeeds(String url) {

		listenApp.initFeed.stopFeed();
		listenApp.initFeed.addObserver(thisActivity);
		listenApp.initFeed.setUpdateInterval(-1);
		
		listenApp.initFeed.setMaxLoadErrors(0);
		listenApp.initFeed.clearPostData();
		
		listenApp.initFeed.setUrl(url);

		listenApp.initFeed.startFeed();
	}
	
}
