/*
 * Shows a night-mode clock screen with a sleep-timer panel and a screen-brightness panel, on top
 * of the player controls inherited from ListenFragment. onCreateView binds the views, starts a
 * repeating clock task on the inherited handler, keeps the screen on and restores any running
 * sleep timer from app state. onResume shows the time of today's enabled alarm. Tapping Sleep or
 * Brightness slides one panel open at a time and schedules a 10-second auto-hide. Sleep choices go
 * to app.sleep or app.sleepCancel, and a 1-second task redraws the countdown; onDestroyView undoes
 * the brightness override and screen-on flag and removes all four handler tasks.
 */
package com.bratebex.listen.fragment;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.alarm.AlarmEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class NighttimeFragment extends ListenFragment {
	private TextView txtTime;
	private TextView txtDate;
	private LinearLayout btnSleep;
	private LinearLayout btnBrightness;
	private RelativeLayout lytSleep;
	private RelativeLayout lytSleepMinimised;
	private RelativeLayout lytBrightness;
	private RelativeLayout lytBrightnessMinimised;
	private Button btnSleepOff;
	private Button btnSleep15;
	private Button btnSleep30;
	private Button btnSleep45;
	private SeekBar skBrightness;

	/**
	 * Clock task: sets time and date on the UI thread, then reposts itself every 10 seconds, so a
	 * new minute appears within 10 s. It reposts even when parentActivity is null, so only
	 * cancelClockTimer ends the chain.
	 */
	protected Runnable startClockUpdateTask = new Runnable() {
		public void run() {
			if (parentActivity != null) {
				parentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Date now = new Date();
						txtTime.setText(timeFormat.format(now));
						txtDate.setText(dateFormat.format(now));
					}
				});
			}
			handler.postDelayed(this, 10000);
		}
	};
	/**
	 * 24-hour hours and minutes, and a full weekday name with two-digit day and full month name,
	 * both in the device locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());

	/**
	 * Which panel is expanded. The click handlers keep at most one of the two true, and the hide
	 * tasks check them, so a stale timer does nothing once its panel is closed.
	 */
	private boolean sleepVisible = false;
	private boolean brightnessVisible = false;
	/**
	 * Set false when the toggle button hides everything but the clock; the next toggle shows the
	 * controls again.
	 */
	private boolean controlsVisible = true;

	/**
	 * Countdown task: draws the remaining sleep seconds as mm:ss (125 gives 125/60 = 2 and 125%60
	 * = 5, so "02:05") and reposts after 1 s while the value is positive. At zero it selects Off,
	 * hides the countdown and stops. The repost sits inside the UI runnable, so a null
	 * parentActivity ends the chain.
	 */
	protected Runnable startSleepUpdateTask = new Runnable() {
		public void run() {
			if (parentActivity != null) {
				parentActivity.runOnUiThread(new Runnable() {
					public void run() {
						TextView txtSleepTime = (TextView)rootView.findViewById(R.id.txtSleepTime);
						txtSleepTime.setText(String.format("%02d:%02d", app.sleepTimerSecondsRemaining / 60, app.sleepTimerSecondsRemaining % 60));
						if (app.sleepTimerSecondsRemaining > 0) {
							handler.postDelayed(startSleepUpdateTask, 1000);
						} else {
							btnSleepOff.setSelected(true);
							btnSleep15.setSelected(false);
							btnSleep30.setSelected(false);
							btnSleep45.setSelected(false);
							LinearLayout lytSleepTime = (LinearLayout)rootView.findViewById(R.id.lytSleepTime);
							lytSleepTime.setVisibility(View.GONE);
							cancelSleepTimer();
						}
					}
				});
			}
		}
	};

	/**
	 * Each of the four sleep listeners marks only its own button selected, so the state-list
	 * colours show the current choice, then starts or cancels the timer.
	 */
	private OnClickListener onSleepOffClickListener     = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnSleepOff.setSelected(true);
			btnSleep15.setSelected(false);
			btnSleep30.setSelected(false);
			btnSleep45.setSelected(false);
			sleepCancel();
		}
	};
	private OnClickListener onSleep15ClickListener      = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnSleepOff.setSelected(false);
			btnSleep15.setSelected(true);
			btnSleep30.setSelected(false);
			btnSleep45.setSelected(false);
			sleep(15);
		}
	};
	private OnClickListener onSleep30ClickListener      = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnSleepOff.setSelected(false);
			btnSleep15.setSelected(false);
			btnSleep30.setSelected(true);
			btnSleep45.setSelected(false);
			sleep(30);
		}
	};
	private OnClickListener onSleep45ClickListener      = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnSleepOff.setSelected(false);
			btnSleep15.setSelected(false);
			btnSleep30.setSelected(false);
			btnSleep45.setSelected(true);
			sleep(45);
		}
	};

	/**
	 * Hiding collapses both panels, clears their selection and flags, and hides the action bar.
	 * Pending auto-hide tasks then find both flags false and do nothing.
	 */
	private OnClickListener onToggleControlsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (controlsVisible) {
				parentActivity.getSupportActionBar().hide();
				lytSleep.setVisibility(View.GONE);
				lytSleepMinimised.setVisibility(View.GONE);
				lytBrightness.setVisibility(View.GONE);
				lytBrightnessMinimised.setVisibility(View.GONE);
				btnSleep.setVisibility(View.GONE);
				btnSleep.setSelected(false);
				btnBrightness.setVisibility(View.GONE);
				btnBrightness.setSelected(false);
				rootView.findViewById(R.id.lytControls).setVisibility(View.GONE);
				controlsVisible = false;
				sleepVisible = false;
				brightnessVisible = false;
			} else {
				// Showing restores the two buttons, the closed panels and the controls.
				parentActivity.getSupportActionBar().show();
				lytSleepMinimised.setVisibility(View.VISIBLE);
				lytBrightnessMinimised.setVisibility(View.VISIBLE);
				btnSleep.setVisibility(View.VISIBLE);
				btnBrightness.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.lytControls).setVisibility(View.VISIBLE);
				controlsVisible = true;
			}
		}
	};

	/**
	 * Runs 10 s after the sleep panel opens; the flag check stops it from animating a panel a
	 * click has already closed.
	 */
	private Runnable onSleepHideTimerTask      = new Runnable() {
		@Override
		public void run() {
			if (sleepVisible) {
				hideSleep();
			}
		}
	};
	/**
	 * Opening one panel first closes the other, keeping at most one expanded.
	 */
	private OnClickListener onSleepClickListener      = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sleepVisible) {
				hideSleep();
			} else {
				if (brightnessVisible) {
					hideBrightness();
				}
				showSleep();
			}
		}
	};
	private OnClickListener onBrightnessClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (brightnessVisible) {
				hideBrightness();
			} else {
				if (sleepVisible) {
					hideSleep();
				}
				showBrightness();
			}
		}
	};

	private Runnable onBrightnessHideTimerTask = new Runnable() {
		@Override
		public void run() {
			if (brightnessVisible) {
				hideBrightness();
			}
		}
	};

	/**
	 * Any progress at or below 10 is raised to 10, so the window override never drops below 10/255
	 * (about 0.04). screenBrightness also restarts the auto-hide timer on each change.
	 */
	private OnSeekBarChangeListener brightnessOnChangeListener = new OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (progress <= 10) {
				screenBrightness(10);
			} else {
				screenBrightness(progress);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without app, the bare inflated layout is returned with no listeners, timers or screen-on
		// flag.
		rootView = (ViewGroup) inflater.inflate(R.layout.nighttime, container, false);

		if(app != null) {
			lytPodcastControls = (RelativeLayout) rootView.findViewById(R.id.lytPodcastControls);
			lytRadioControls = (RelativeLayout) rootView.findViewById(R.id.lytRadioControls);
			txtTime = (TextView) rootView.findViewById(R.id.txtTime);
			txtDate = (TextView) rootView.findViewById(R.id.txtDate);
			// First clock update runs 10 ms from now, then every 10 s.
			setClockTimer();

			lytSleep = (RelativeLayout) rootView.findViewById(R.id.lytSleep);
			lytSleepMinimised = (RelativeLayout) rootView.findViewById(R.id.lytSleepMinimised);
			lytBrightness = (RelativeLayout) rootView.findViewById(R.id.lytBrightness);
			lytBrightnessMinimised = (RelativeLayout) rootView.findViewById(R.id.lytBrightnessMinimised);
			btnSleep = (LinearLayout) rootView.findViewById(R.id.btnSleep);
			btnSleep.setOnClickListener(onSleepClickListener);
			btnBrightness = (LinearLayout) rootView.findViewById(R.id.btnBrightness);
			btnBrightness.setOnClickListener(onBrightnessClickListener);
			btnSleepOff = (Button) rootView.findViewById(R.id.btnSleepOff);
			btnSleepOff.setOnClickListener(onSleepOffClickListener);
			btnSleep15 = (Button) rootView.findViewById(R.id.btnSleep15);
			btnSleep15.setOnClickListener(onSleep15ClickListener);
			btnSleep30 = (Button) rootView.findViewById(R.id.btnSleep30);
			btnSleep30.setOnClickListener(onSleep30ClickListener);
			btnSleep45 = (Button) rootView.findViewById(R.id.btnSleep45);
			btnSleep45.setOnClickListener(onSleep45ClickListener);
			skBrightness = (SeekBar) rootView.findViewById(R.id.skBrightness);
			// Seeds the slider with the system brightness, read on the 0–255 scale that
			// screenBrightness divides by; -1 is the fallback if the setting is missing. The
			// listener is attached after setProgress, so this initial value does not change the
			// window brightness.
			int currentBrightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,-1);
			skBrightness.setProgress(currentBrightness);
			skBrightness.setOnSeekBarChangeListener(brightnessOnChangeListener);

			Button btnToggleControls = (Button) rootView.findViewById(R.id.btnToggleControls);
			btnToggleControls.setOnClickListener(onToggleControlsClickListener);

			// Runs while the btnSleep fields still hold the buttons found from rootView above, so
			// those get the state-list text colours along with the minimised buttons it looks up
			// itself.
			changeColorSchemeForGroup();

			// The screen stays on for as long as this view exists; onDestroyView clears the flag.
			parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (app.isOnDemandPlaying()) {
				onPlayPodcast();
			} else {
				onPlayRadio();
			}

			// A timer already running in app is shown again and its countdown task restarted. Any
			// minute count other than 15 or 30 selects the 45 button.
			if (app.sleepTimerSecondsRemaining > 0) {
				LinearLayout lytSleepTime = (LinearLayout)rootView.findViewById(R.id.lytSleepTime);
				lytSleepTime.setVisibility(View.VISIBLE);
				TextView txtSleepTime = (TextView)rootView.findViewById(R.id.txtSleepTime);
				txtSleepTime.setText(String.format("%02d:%02d", app.sleepTimerSecondsRemaining / 60, app.sleepTimerSecondsRemaining % 60));
				setSleepTimer();
				if (app.sleepTimerMinutes == 15) {
					btnSleep15.setSelected(true);
				} else if (app.sleepTimerMinutes == 30) {
					btnSleep30.setSelected(true);
				} else {
					btnSleep45.setSelected(true);
				}
			} else {
				btnSleepOff.setSelected(true);
			}

			// Strings
			btnSleepOff = (Button) lytSleepMinimised.findViewById(R.id.btnSleepOffMinimised);
			btnSleepOff.setText(app.getLanguageString("nighttime_sleep_off"));
			btnSleep15 = (Button) lytSleepMinimised.findViewById(R.id.btnSleep15Minimised);
			btnSleep15.setText(app.getLanguageString("nighttime_sleep_15"));
			btnSleep30 = (Button) lytSleepMinimised.findViewById(R.id.btnSleep30Minimised);
			btnSleep30.setText(app.getLanguageString("nighttime_sleep_30"));
			btnSleep45 = (Button) lytSleepMinimised.findViewById(R.id.btnSleep45Minimised);
			btnSleep45.setText(app.getLanguageString("nighttime_sleep_45"));

			// After this block the four sleep fields point at the buttons inside the full lytSleep
			// panel; the minimised copies get the same labels but are not kept in fields.
			btnSleepOff = (Button) lytSleep.findViewById(R.id.btnSleepOff);
			btnSleepOff.setText(app.getLanguageString("nighttime_sleep_off"));
			btnSleep15 = (Button) lytSleep.findViewById(R.id.btnSleep15);
			btnSleep15.setText(app.getLanguageString("nighttime_sleep_15"));
			btnSleep30 = (Button) lytSleep.findViewById(R.id.btnSleep30);
			btnSleep30.setText(app.getLanguageString("nighttime_sleep_30"));
			btnSleep45 = (Button) lytSleep.findViewById(R.id.btnSleep45);
			btnSleep45.setText(app.getLanguageString("nighttime_sleep_45"));

			TextView txtSleep = (TextView) rootView.findViewById(R.id.txtSleep);
			txtSleep.setText(app.getLanguageString("nighttime_sleep_button"));
			TextView txtBrightness = (TextView) rootView.findViewById(R.id.txtBrightness);
			txtBrightness.setText(app.getLanguageString("nighttime_brightness_button"));
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// -1 ends the window override so the system brightness applies again once the view goes.
		WindowManager.LayoutParams layout = parentActivity.getWindow().getAttributes();
		layout.screenBrightness = -1f;
		parentActivity.getWindow().setAttributes(layout);
		parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Removing all four handler tasks keeps them from touching this fragment's views after the
		// view is destroyed.
		cancelClockTimer();
		cancelSleepTimer();
		cancelSleepHideTimer();
		cancelBrightnessHideTimer();
	}

	@Override
	public void onResume() {
		super.onResume();

		// DAY_OF_WEEK is 1 for Sunday, so dow runs from 0 for Sunday to 6 for Saturday; Wednesday
		// (4) gives index 3. The alarm row is hidden first and shown only for an enabled alarm set
		// for that index; if several match, the last in getAlarms order sets the text.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		LinearLayout lytAlarmTime = (LinearLayout)rootView.findViewById(R.id.lytAlarmTime);
		lytAlarmTime.setVisibility(View.GONE);
		for (AlarmEntry entry : app.alarmScheduler.getAlarms()) {
			if (entry.repeatDays[dow] && entry.enabled) {
				lytAlarmTime.setVisibility(View.VISIBLE);
				TextView txtAlarmTime = (TextView)rootView.findViewById(R.id.txtAlarmTime);
				txtAlarmTime.setText(String.format("%02d:%02d", entry.hour, entry.minute));
			}
		}
	}

	/**
	 * removeCallbacks first, so repeated calls leave a single clock chain instead of stacking
	 * extra ones.
	 */
	protected void setClockTimer() {
		handler.removeCallbacks(startClockUpdateTask);
		handler.postDelayed(startClockUpdateTask, 10);
	}

	protected void cancelClockTimer() {
		handler.removeCallbacks(startClockUpdateTask);
	}

	/**
	 * First tick comes 1 s later; callers draw the starting value themselves before calling this.
	 */
	protected void setSleepTimer() {
		handler.removeCallbacks(startSleepUpdateTask);
		handler.postDelayed(startSleepUpdateTask, 1000);
	}

	protected void cancelSleepTimer() {
		handler.removeCallbacks(startSleepUpdateTask);
	}

	/**
	 * Slides the minimised strip over 500 ms by the gap between the two panels' tops, then swaps
	 * visibility when the animation ends. With tops of 800 and 500 the strip moves by 500 - 800 =
	 * -300, 300 px up. The flag is set at once, so a click during the slide treats the panel as
	 * open.
	 */
	private void showSleep() {
		btnSleep.setSelected(true);
		int fromY = lytSleepMinimised.getTop();
		int toY = lytSleep.getTop();
		Animation slideAnimation = new TranslateAnimation(0f, 0f, 0f, toY - fromY);
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lytSleepMinimised.setVisibility(View.GONE);
				lytSleep.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		lytSleepMinimised.startAnimation(slideAnimation);
		sleepVisible = true;
		// Auto-closes after 10 s unless a click or brightness change reschedules or cancels it.
		setSleepHideTimer(10);
	}

	/**
	 * Reverse slide: moves the full panel by fromY - toY (+300 for the tops above) and cancels the
	 * pending auto-hide.
	 */
	private void hideSleep() {
		btnSleep.setSelected(false);
		int fromY = lytSleepMinimised.getTop();
		int toY = lytSleep.getTop();
		Animation slideAnimation = new TranslateAnimation(0f, 0f, 0f, fromY - toY);
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lytSleepMinimised.setVisibility(View.VISIBLE);
				lytSleep.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		lytSleep.startAnimation(slideAnimation);
		sleepVisible = false;
		cancelSleepHideTimer();
	}

	/**
	 * Converts seconds to milliseconds (10 gives 10000 ms). Removing first means a new call
	 * replaces the earlier pending hide instead of adding a second.
	 */
	protected void setSleepHideTimer(long delaySeconds) {
		handler.removeCallbacks(onSleepHideTimerTask);
		handler.postDelayed(onSleepHideTimerTask, delaySeconds * 1000);
	}

	protected void cancelSleepHideTimer() {
		handler.removeCallbacks(onSleepHideTimerTask);
	}

	/**
	 * Same slide and swap as showSleep, applied to the brightness panels.
	 */
	private void showBrightness() {
		btnBrightness.setSelected(true);
		int fromY = lytBrightnessMinimised.getTop();
		int toY = lytBrightness.getTop();
		Animation slideAnimation = new TranslateAnimation(0f, 0f, 0f, toY - fromY);
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lytBrightnessMinimised.setVisibility(View.GONE);
				lytBrightness.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		lytBrightnessMinimised.startAnimation(slideAnimation);
		brightnessVisible = true;
		setBrightnessHideTimer(10);
	}

	private void hideBrightness() {
		btnBrightness.setSelected(false);
		int fromY = lytBrightnessMinimised.getTop();
		int toY = lytBrightness.getTop();
		Animation slideAnimation = new TranslateAnimation(0f, 0f, 0f, fromY - toY);
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lytBrightnessMinimised.setVisibility(View.VISIBLE);
				lytBrightness.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		lytBrightness.startAnimation(slideAnimation);
		brightnessVisible = false;
		cancelBrightnessHideTimer();
	}

	protected void setBrightnessHideTimer(long delaySeconds) {
		handler.removeCallbacks(onBrightnessHideTimerTask);
		handler.postDelayed(onBrightnessHideTimerTask, delaySeconds * 1000);
	}

	protected void cancelBrightnessHideTimer() {
		handler.removeCallbacks(onBrightnessHideTimerTask);
	}

	/**
	 * Maps the 0–255 slider value to the window override range 0 to 1; 128 gives about 0.50.
	 * Restarting the 10 s hide timer on each change keeps the panel open while the user is still
	 * dragging.
	 */
	private void screenBrightness(double brightness) {
		WindowManager.LayoutParams layout = parentActivity.getWindow().getAttributes();
		layout.screenBrightness = (float) brightness / 255;
		parentActivity.getWindow().setAttributes(layout);
		setBrightnessHideTimer(10);
	}

	/**
	 * Reads app.sleepTimerSecondsRemaining right after app.sleep to draw the starting value at
	 * once, then hands redrawing to the 1-second task.
	 */
	private void sleep(int minutes) {
		this.app.sleep(minutes);
		LinearLayout lytSleepTime = (LinearLayout)rootView.findViewById(R.id.lytSleepTime);
		lytSleepTime.setVisibility(View.VISIBLE);
		TextView txtSleepTime = (TextView)rootView.findViewById(R.id.txtSleepTime);
		txtSleepTime.setText(String.format("%02d:%02d", app.sleepTimerSecondsRemaining / 60, app.sleepTimerSecondsRemaining % 60));
		setSleepTimer();
	}

	/**
	 * Cancels the timer in app, hides the countdown row and stops the redraw task, so no later
	 * tick re-selects Off.
	 */
	private void sleepCancel() {
		this.app.sleepCancel();
		LinearLayout lytSleepTime = (LinearLayout)rootView.findViewById(R.id.lytSleepTime);
		lytSleepTime.setVisibility(View.GONE);
		cancelSleepTimer();
	}

	@Override
	public void changeColorSchemeForGroup() {
		// Each call to getButtonColorStateList builds a new drawable, so the two buttons do not
		// share one background object.
		btnBrightness.setBackgroundDrawable(getButtonColorStateList());
		btnSleep.setBackgroundDrawable(getButtonColorStateList());
		lytSleep.setBackgroundColor(getResources().getColor(R.color.NightFG));
		lytSleepMinimised.setBackgroundColor(getResources().getColor(R.color.NightFG));
		// A ColorStateList uses the first state set that matches, so the empty catch-all must stay
		// last. Pressed or selected sleep buttons get NightFG text, others NightControlsBG.
		ColorStateList textColor = new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected},
						new int[]{}
				},
				new int[]{
						getResources().getColor(R.color.NightFG),
						getResources().getColor(R.color.NightFG),
						getResources().getColor(R.color.NightControlsBG)
				}
		);
		btnSleepOff.setTextColor(textColor);
		btnSleep15.setTextColor(textColor);
		btnSleep30.setTextColor(textColor);
		btnSleep45.setTextColor(textColor);
		Button btnSleepOffMinimised = (Button) lytSleepMinimised.findViewById(R.id.btnSleepOffMinimised);
		Button btnSleep15Minimised = (Button) lytSleepMinimised.findViewById(R.id.btnSleep15Minimised);
		Button btnSleep30Minimised = (Button) lytSleepMinimised.findViewById(R.id.btnSleep30Minimised);
		Button btnSleep45Minimised = (Button) lytSleepMinimised.findViewById(R.id.btnSleep45Minimised);
		btnSleepOffMinimised.setTextColor(textColor);
		btnSleep15Minimised.setTextColor(textColor);
		btnSleep30Minimised.setTextColor(textColor);
		btnSleep45Minimised.setTextColor(textColor);
		lytBrightness.setBackgroundColor(getResources().getColor(R.color.NightFG));
		lytBrightnessMinimised.setBackgroundColor(getResources().getColor(R.color.NightFG));
		ImageView imgBrightness = (ImageView) btnBrightness.findViewById(R.id.imgBrightness);
		StateListDrawable iconBrightness = new StateListDrawable();
		Drawable defaultBrightnessAsset = getResources().getDrawable(R.drawable.bauer_night_brightness_button_icon);
		// SRC_IN keeps the icon's shape and replaces its colour with NightFG; the active drawables
		// used for pressed or selected are not tinted.
		defaultBrightnessAsset.setColorFilter(getResources().getColor(R.color.NightFG), PorterDuff.Mode.SRC_IN);
		iconBrightness.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.bauer_night_brightness_button_icon_active));
		iconBrightness.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.bauer_night_brightness_button_icon_active));
		iconBrightness.addState(new int[]{}, defaultBrightnessAsset);
		imgBrightness.setImageDrawable(iconBrightness);
		ImageView imgSleep = (ImageView) btnSleep.findViewById(R.id.imgSleep);
		StateListDrawable iconSleep = new StateListDrawable();
		Drawable defaultSleepAsset = getResources().getDrawable(R.drawable.bauer_night_sleep_button_icon);
		defaultSleepAsset.setColorFilter(getResources().getColor(R.color.NightFG), PorterDuff.Mode.SRC_IN);
		iconSleep.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.bauer_night_sleep_button_icon_active));
		iconSleep.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.bauer_night_sleep_button_icon_active));
		iconSleep.addState(new int[]{}, defaultSleepAsset);
		imgSleep.setImageDrawable(iconSleep);

		txtTime.setTextColor(getResources().getColor(R.color.NightFG));
		txtDate.setTextColor(getResources().getColor(R.color.NightFG));
		// Inverse of the button background list: a selected Sleep or Brightness button gets a
		// NightFG background with NightControlsBG text, so the label contrasts with its background
		// in both states.
		ColorStateList textColorNight = new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected},
						new int[]{}
				},
				new int[]{
						getResources().getColor(R.color.NightControlsBG),
						getResources().getColor(R.color.NightControlsBG),
						getResources().getColor(R.color.NightFG)
				}
		);
		TextView txtSleep = (TextView) btnSleep.findViewById(R.id.txtSleep);
		txtSleep.setTextColor(textColorNight);
		TextView txtBrightness = (TextView) btnBrightness.findViewById(R.id.txtBrightness);
		txtBrightness.setTextColor(textColorNight);

		// Either progress bar may be absent from the layout, hence the null checks before tinting.
		ProgressBar prgBuffering = (ProgressBar) rootView.findViewById(R.id.prgBuffering);
		if (prgBuffering != null) {
			prgBuffering.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.NightFG), PorterDuff.Mode.SRC_IN);
		}
		ProgressBar prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
		if (prgLoading != null) {
			prgLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.NightFG), PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Pressed or selected gives a NightFG background, any other state NightControlsBG; the empty
	 * state set must come last because the first matching entry wins.
	 */
	private StateListDrawable getButtonColorStateList() {
		StateListDrawable list = new StateListDrawable();
		list.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.NightFG)));
		list.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(getResources().getColor(R.color.NightFG)));
		list.addState(new int[]{}, new ColorDrawable(getResources().getColor(R.color.NightControlsBG)));
		return list;
	}
}
