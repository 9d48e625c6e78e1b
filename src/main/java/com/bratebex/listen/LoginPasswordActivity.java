/*
 * Second step of sign-in: takes the password for an email passed in the launching Intent and posts
 * email, password, device model and carrier to the login URL through the shared
 * listenApp.initFeed. startFeeds subscribes this activity to that feed before starting it. update
 * then detaches every observer and, on the UI thread, either marks the field as wrong or stores
 * the user id, opens MainActivity and re-initialises the stream. The "showPassword" setting is
 * read on creation and flipped and saved by the eye button, so the reveal state carries over
 * between visits.
 */
package com.bratebex.listen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bratebex.listen.utils.APIManager;
import com.renvolia.framework.analytics.AnalyticsUtils;
import com.renvolia.framework.utils.Log;

import java.util.List;
import java.util.Observable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginPasswordActivity extends ListenActivity {

	private ImageButton btnClear, btnCheck;
	private EditText edtPassword;
	private ProgressBar prgLoading;

	/**
	 * Lets the keyboard's Next action submit the form the same way the Next button does; other
	 * actions return false so the system handles them.
	 */
	private OnEditorActionListener actionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				onNextButtonListener(null); // Call button click event
				handled = true;
			}
			return handled;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActionBar(true);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.login_password);
		// When the framework isn't ready, the rest of setup is skipped and the view fields stay
		// null, while the button handlers below assume they were set.
		if (app == null || !app.frameworkInitialised)
			return;

		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor(listenApp
								.currentStation.getAttribute("color"))));

		// Setting a status bar colour exists from Lollipop (API 21); here it is the station colour
		// passed through darkenColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(darkenColor(Color.parseColor(listenApp
					.currentStation.getAttribute("color"))));
		}

		listenApp.analytics.sendAnalyticsPageView(thisActivity,
				"Signin/Password", null);

		btnCheck = (ImageButton) findViewById(R.id.btnCheck);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		edtPassword.setOnEditorActionListener(actionListener);

		// Restores the reveal state that onCheckButtonListener saves: a visible-password input
		// type with the active icon, otherwise masked input with the plain icon.
		if (app.settings.getBoolean("showPassword")) {
			app.settings.set("showPassword", true);
			btnCheck.setImageResource(R.drawable.bauer_form_look_active);
			edtPassword
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			app.settings.set("showPassword", false);
			btnCheck.setImageResource(R.drawable.bauer_form_look);
			edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		btnClear = (ImageButton) findViewById(R.id.btnClear);
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);

		((TextView) findViewById(R.id.txtLoginPasswordInfo))
				.setText(listenApp.getLanguageString("login_password_info")
						.replace(
								"#APP_NAME#",
								app.config.getValue(
										"text", "appName")));

		edtPassword.setHint(listenApp.getLanguageString("login_password_hint"));
		((Button) findViewById(R.id.btnNext))
				.setText(listenApp.getLanguageString("login_next_button"));
		((Button) findViewById(R.id.btnForgotPassword))
				.setText(listenApp
						.getLanguageString("login_password_forgot_password_button"));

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
		// Unregisters from the shared init feed so that a response arriving after this screen is
		// gone does not call update on it.
		listenApp.initFeed.deleteObserver(thisActivity);
	}

	@Override
	public void onActionBarInit() {
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.transparent)));
		}
	}

	public void onClearButtonListener(View view) {
		edtPassword.setText("");
	}

	public void onNextButtonListener(View view) {

		// The email comes from the previous screen's Intent; only the password is typed here.
		String email = getIntent().getStringExtra("email");
		String password = edtPassword.getText().toString();

		// An empty password only shows a warning toast and sends nothing; otherwise the spinner
		// replaces the clear button until update swaps them back.
		if (password != null && password.length() > 0) {

			btnClear.setVisibility(View.GONE);
			prgLoading.setVisibility(View.VISIBLE);

			// Starts from the default POST values for the current location and appends email,
			// password, device model and carrier to them.
			List<NameValuePair> params = APIManager
					.getDefaultPostValues(app.currentLocation);
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("device", Build.MODEL));
			String carrier = null;
			// The carrier name is URL-encoded; if the result is null or the lookup throws, an
			// empty carrier is added instead, so the request carries a carrier field in every
			// case.
			try {
				carrier = Uri.encode(AnalyticsUtils
						.getCarrierName(ListenMainApplication.getInstance()
								.getApplicationContext()));
				if (carrier != null) {
					Log.d("Adding carrier: " + carrier);
					params.add(new BasicNameValuePair("carrier", carrier));
				} else {
					Log.e("No carrier");
					params.add(new BasicNameValuePair("carrier", ""));
				}
			} catch (Exception e) {
				Log.e("Exception: " + e.getMessage());
				Log.e("No carrier");
				params.add(new BasicNameValuePair("carrier", ""));
			}

			startFeeds(APIManager.getLoginUrl(), params);

		} else {
			Toast.makeText(thisActivity,
					listenApp.getLanguageString("login_password_warning"),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Flips the saved reveal state and swaps the icon and input type; the analytics event is sent
	 * only when the password becomes visible, and the setting is saved either way.
	 */
	public void onCheckButtonListener(View view) {
		if (app.settings.getBoolean("showPassword")) {
			app.settings.set("showPassword", false);
			btnCheck.setImageResource(R.drawable.bauer_form_look);
			edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			app.settings.set("showPassword", true);
			btnCheck.setImageResource(R.drawable.bauer_form_look_active);
			edtPassword
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Password revealed
			app.analytics.sendAnalyticsEvent("account", "registration",
					"password reveal", 0);
		}
		app.settings.save();
	}

	/**
	 * Opens the reset screen with the same email, so that screen's field comes prefilled.
	 */
	public void onForgotPasswordButtonListener(View view) {
		Intent registrationIntent = new Intent(thisActivity,
				ResetPasswordActivity.class);
		registrationIntent.putExtra("email",
				getIntent().getStringExtra("email"));
		startActivity(registrationIntent);
	}

	/**
	 * Reacts only to the shared init feed; stopping it and removing all observers first makes this
	 * a one-time response to the login request.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (observable == listenApp.initFeed) {
			listenApp.initFeed.stopFeed();
			listenApp.initFeed.deleteObservers();

			// View changes are posted to the UI thread rather than assuming update already runs
			// there.
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// On error, the info text shows the feed's message or the localised fallback,
					// and the field turns red.
					if (listenApp.initFeed.error) {
						// show error with feed in the info text
						((TextView) findViewById(R.id.txtLoginPasswordInfo))
								.setText((listenApp.initFeed.toastMessage != null ? listenApp.initFeed.toastMessage
										: listenApp
												.getLanguageString("login_password_error")));
						btnClear.setImageResource(R.drawable.bauer_form_delete_red);
						edtPassword
								.setTextColor(Color.parseColor("#ff0000"));
						edtPassword
								.setBackgroundColor(getResources()
										.getColor(
												R.color.abs_password_error_background));
					} else {

						// A userId of -1 together with shouldNag keeps the user on this screen;
						// any other result counts as a login, so the id (which may still be -1) is
						// stored and the main screen is brought forward.
						if (listenApp.initFeed.userId == -1
								&& listenApp.initFeed.settingsItem.shouldNag) {

							// no user id and nagging required: stay on this screen

						} else {

							// ok!
							app.settings.set("userId", listenApp.initFeed.userId);
							app.settings.save();
							// go to main page
							Intent mainMenuIntent = new Intent(thisActivity, MainActivity.class);
							// REORDER_TO_FRONT brings an existing MainActivity to the front
							// instead of stacking a new one.
							mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(mainMenuIntent);

							// set the stream parameters
							if (listenApp.initFeed.userId != -1) {

								// user id known: use params from the feed
								app.setStreamParams(listenApp.initFeed.settingsItem.streamParams);

							} else {

								// no user id: use default params with the
								// advertising id as "listenerid"

								String streamParams = listenApp.initFeed.settingsItem.streamParams;
								// Example: "a=1&listenerid=0" becomes "a=1&listenerid=" followed
								// by the advertising id; only the exact text listenerid=0 is
								// replaced, and a null value leaves the stream params unchanged.
								if (streamParams != null) {
									streamParams = streamParams
											.replace(
													"listenerid=0",
													"listenerid="
															+ listenApp.androidAdvertisingID);
									app.setStreamParams(streamParams);
								}

							}

							boolean hqStream = listenApp.isHq();

							Log.d("HQ/LQ: HQ: " + hqStream);

							// While playing, the stream is restarted so the new params and quality
							// take effect at once; otherwise it is only re-initialised and
							// playback stays off.
							if (app.isPlaying()) {

								// stop stream, re-init stream, start stream
								// strictly in that order
								stopStreaming();
								app.initStream(
										listenApp.currentStation
												.getAttribute("name"),
										listenApp.currentStation
												.getAttribute("description"),
										listenApp.currentStation
												.getAttribute(
														"highQualityStreamUrl"),
										listenApp.currentStation
												.getAttribute(
														"lowQualityStreamUrl"),
										hqStream, true);

								startStreaming();

							} else {

								// just re-init stream, don't stop/start
								app.initStream(
										listenApp.currentStation
												.getAttribute("name"),
										listenApp.currentStation
												.getAttribute("description"),
										listenApp
												.currentStation
												.getAttribute(
														"highQualityStreamUrl"),
										listenApp
												.currentStation
												.getAttribute(
														"lowQualityStreamUrl"),
										hqStream, true);

							}

							app.analytics.sendAnalyticsEvent("account", "user",
									"login successful", 0);
							listenApp.hideBannerAds = true;

						}

					}

					// Reached on every outcome, including the stay-here case, so the spinner never
					// stays visible after a response.
					btnClear.setVisibility(View.VISIBLE);
					prgLoading.setVisibility(View.GONE);
				}
			});

		}
	}

	/**
	 * Reconfigures the shared feed for a single login POST: stop it, subscribe this activity, set
	 * an update interval of -1 and zero allowed load errors, then install the post data and URL
	 * before starting it.
	 */
	private void startFeeds(String url, List<NameValuePair> paramsList) {

		listenApp.initFeed.stopFeed();
		listenApp.initFeed.addObserver(thisActivity);
		listenApp.initFeed.setUpdateInterval(-1);

		listenApp.initFeed.setMaxLoadErrors(0);

		listenApp.initFeed.setPostData(paramsList);
		listenApp.initFeed.setUrl(url);

		listenApp.initFeed.startFeed();
	}

}
