/*
 * Base fragment for screens with live and on-demand player controls. It keeps a volume seek bar
 * bound to STREAM_MUSIC, mirrors the player state into a play/stop button and a buffering
 * indicator, and drives an on-demand progress bar with elapsed and remaining time labels. Views
 * are looked up in rootView, which must be set before onActivityCreated. onResume registers the
 * fragment as an observer of app.monitor and as the app's on-demand listener, and onPause removes
 * both. The on-demand methods that arrive on other threads hop onto the UI thread through the
 * activity before touching views.
 */
package com.bratebex.listen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.ListenActivity;
import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.R;
import com.bratebex.listen.data.ReminderFeed;
import com.bratebex.listen.utils.APIManager;
import com.renvolia.framework.player.OnDemandServiceListener;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ListenFragment extends Fragment implements OnTouchListener, OnDemandServiceListener, Observer {
	protected Context appContext = null;
	protected Handler handler = null;
	protected ViewGroup rootView = null;
	protected ListenActivity parentActivity = null;
	protected ListenMainApplication app = null;
	/**
	 * Volume as a STREAM_MUSIC index from 0 to maxVolume, shared by the seek bar, its listener and
	 * onUpdateVolume.
	 */
	protected int currentVolume = 0;
	protected int maxVolume = 0;
	protected ImageButton btnPlayerPlayStop = null;
	protected SeekBar skProgress;
	protected View prgBuffering = null;
	// Podcast controls and layout
	protected RelativeLayout lytPodcastControls;
	protected RelativeLayout lytRadioControls;
	
	/**
	 * Set true only by a resume that finds the framework initialised, and cleared only by a pause
	 * that finds it so.
	 */
	protected boolean fragmentVisible;
	
	public interface OnNextListener {
		void onNext();
	}	
	
	public interface OnRegisterInfoUpdateListener {
		void onName(String name);
		void onPassword(String password);
		void onGender(String gender);
		void onAge(String age);
	}	
	
	/**
	 * Created by startReminderFeed, which registers this fragment as its observer. update only
	 * acts on app.monitor, so this feed's notifications take no branch there.
	 */
	protected ReminderFeed reminderFeed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		app = ListenMainApplication.getInstance();
		if (app != null && app.getApplicationContext() != null){
			appContext = app.getApplicationContext();
			handler = app.handler;
		}
	}
	
	private SeekBar skVolume = null;
	private SeekBar.OnSeekBarChangeListener volumeOnChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar arg0) {		
			// The value last saved under "volume" is the baseline, so one drag logs at most one up
			// or down event. For example, current 6 and max 15 log 0.4.
			int previousVolume = app.settings.getInt("volume");
			
			// If we're using AIM analytics log the change in volume
			if(app.analytics.useAimAnalytics){
				if(previousVolume < currentVolume){
					app.analytics.aimAnalytics.volumeUp((float) currentVolume / (float) maxVolume);
				} else if(previousVolume > currentVolume){
					app.analytics.aimAnalytics.volumeDown((float) currentVolume / (float) maxVolume);
				}
			}
			
			app.settings.set("volume", currentVolume);
			app.settings.save();
		}
		
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		
		public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
			// Only user drags set the system volume; setProgress calls from onResume and
			// onUpdateVolume arrive with fromUser false and leave the stream alone.
			if (fromUser){
				currentVolume = progress;
				app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
			if (app != null && parentActivity!= null) {
				btnPlayerPlayStop = (ImageButton) rootView.findViewById(R.id.btnPlayerPlayStop);
				prgBuffering = (View)rootView.findViewById(R.id.prgBuffering);
				parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				maxVolume = app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Check if we should restore the preferred volume
				if (app.config.hasValue("misc", "restoreVolumeOnExit") && app.config.getValue("misc", "restoreVolumeOnExit").equalsIgnoreCase("true")){
					currentVolume = app.settings.getInt("volume");
					// A negative stored volume means there is no usable saved level, so the system
					// volume is kept and read back instead.
					if(currentVolume >= 0){
						app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
					} else {
						currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					}
				} else {
					// Instead just update the volume variable
					currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
	
				try {
					skVolume = (SeekBar)rootView.findViewById(R.id.skVolume);
					if (skVolume != null){
						skVolume.setOnSeekBarChangeListener(volumeOnChangeListener);
						skVolume.setMax(maxVolume);
						skVolume.setProgress(currentVolume);
						skVolume.setContentDescription(getString(R.string.talkback_volume_control));
					}
				}
				catch (NoSuchFieldError e)
				{

					
				}
			}
		}catch(Exception e){

		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		app = null;
		appContext = null;
		rootView = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Without an initialised framework the method returns before clearing fragmentVisible,
		// matching onResume, which never set it.
		if (app != null && app.frameworkInitialised) {
			if(app.monitor != null)
				app.monitor.deleteObserver(this);
			if(app.playoutFeedManager != null)
				app.playoutFeedManager.deleteObserver(this);
			
			app.setOnDemandServiceListener(null);
		} else
			return;
		
		fragmentVisible = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (app != null && app.frameworkInitialised) {
			if(app.monitor != null)
				app.monitor.addObserver(this);
			
			PlayerState state = app.getPlayerState();
			if (prgBuffering != null && btnPlayerPlayStop != null) {
				// Same mapping as update(), but the indicator is hidden with GONE rather than
				// INVISIBLE.
				if (state == PlayerState.STOPPED) {
					btnPlayerPlayStop.setImageResource(
							(this instanceof NighttimeFragment) ? R.drawable.play_night_button : R.drawable.play_button);
					prgBuffering.setVisibility(View.GONE);
				} else if (state == PlayerState.BUFFERING) {
					btnPlayerPlayStop.setImageResource(R.drawable.blank_button);
					prgBuffering.setVisibility(View.VISIBLE);
				} else if (state == PlayerState.PLAYING) {
					btnPlayerPlayStop.setImageResource(
							(this instanceof NighttimeFragment) ? R.drawable.pause_night_button : R.drawable.pause_button);
					prgBuffering.setVisibility(View.GONE);
				}
			}
			if (app.audioManager != null){
				currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (skVolume != null){
					skVolume.setProgress(currentVolume);
				}
			}
			
			app.setOnDemandServiceListener(this);
			
			seekBarInit();
			
			// Both layouts must have been bound by a subclass; otherwise the podcast/radio switch
			// is skipped.
			if (lytPodcastControls != null && lytRadioControls != null)
				if (app.isOnDemandPlaying())
					onPlayPodcast();
				else
					onPlayRadio();
			
			// Re-applies the on-demand button state, because updates sent while paused were not
			// received.
			setState(app.getOnDemandState());
			
		} else
			return;
		
		fragmentVisible = true;
	}
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		parentActivity = (ListenActivity)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		parentActivity = null;
	}
	
	public void onUpdateVolume () {
		if (app.audioManager != null){
			currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (skVolume != null){
				skVolume.setProgress(currentVolume);
				skVolume.setContentDescription(getString(R.string.talkback_volume_control)+ " " + currentVolume);
			}
		}
	}
	
	public void onPlayPodcast () {
		if (lytPodcastControls != null && lytRadioControls != null) {
			rootView.findViewById(R.id.lytPodcastControls).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.lytRadioControls).setVisibility(View.GONE);
		}
	}
	
	public void onPlayRadio () {
		if (lytPodcastControls != null && lytRadioControls != null) {
			rootView.findViewById(R.id.lytPodcastControls).setVisibility(View.GONE);
			rootView.findViewById(R.id.lytRadioControls).setVisibility(View.VISIBLE);
		}
	}
	
	
	public void changeColorSchemeForGroup () {
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (app != null && parentActivity != null) {
			if (observable == app.monitor) {
				// The classes are compared exactly, so a subclass of Exception takes neither
				// branch.
				if (data != null && data.getClass() == PlayerState.class) {
					final PlayerState playerState = (PlayerState)data;
					if (prgBuffering != null && btnPlayerPlayStop != null) {
						parentActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(playerState == PlayerState.STOPPED){
									btnPlayerPlayStop.setImageResource((ListenFragment.this instanceof NighttimeFragment) ? R.drawable.play_night_button : R.drawable.play_button);
									prgBuffering.setVisibility(View.INVISIBLE);
								} else if(playerState == PlayerState.BUFFERING){
									btnPlayerPlayStop.setImageResource(R.drawable.blank_button);
									prgBuffering.setVisibility(View.VISIBLE);
								} else if(playerState == PlayerState.PLAYING){
									btnPlayerPlayStop.setImageResource((ListenFragment.this instanceof NighttimeFragment) ? R.drawable.pause_night_button : R.drawable.pause_button);
									prgBuffering.setVisibility(View.INVISIBLE);
									// Only the PLAYING transition pushes the app's buffer time to
									// the playout feeds, unless the fragment was destroyed since.
									if (app != null)
										app.playoutFeedManager.setBufferTime(app.getBufferTime());
								}
							}
						});
					}
				} else if (data != null && data.getClass()== Exception.class) {
					// The label depends on whether the device still has a connection when the
					// error arrives.
					app.analytics.sendAnalyticsEvent(
						"stream", 
						"stream error",
						(Utils.isNetworkConnected(parentActivity)) ? "network connection error" : "network dropout", 
					0L);
				}
			}
		} else
			return;
	}

	protected void startReminderFeed(String action) {
		reminderFeed = new ReminderFeed();
		reminderFeed.addObserver(this);
		reminderFeed.setUpdateInterval(-1);
		reminderFeed.setMaxLoadErrors(3);	
		// The URL needs the current station id and the user id from the init feed, so both must be
		// loaded before this is called.
		reminderFeed.setUrl(APIManager.getReminderUrl(app.currentStation.getAttribute("id"), action, app.initFeed.userId));
		reminderFeed.startFeed();	
	}
	
	public boolean isFragmentVisible () {
		return fragmentVisible;
	}
	
	// Podcast seek and position logic
	
	public void seekBarInit () {
		skProgress = (SeekBar)rootView.findViewById(R.id.skProgress);
		if (skProgress != null) {
			// A maximum of 99 with percentages as progress values; the on-demand callbacks send
			// percentages too.
			skProgress.setMax(99);
			skProgress.setOnTouchListener(this);
			
			// Updates the position
			if(app.getOnDemandDuration() > 0){
				// Multiplying in long keeps large positions from overflowing before the division.
				// For example, position 90000 ms of 360000 ms gives 25.
				int percent = (int) ((long) app.getOnDemandPosition() * 100 / app.getOnDemandDuration());
				skProgress.setSecondaryProgress(percent);
				skProgress.setProgress(percent);
				setTimeOnDemandTimeInfo(app.getOnDemandPosition(), app.getOnDemandDuration());
			}
			
			// Let the whole parent area pass touches on to the seek bar
			final View parent = (View) skProgress.getParent();
			// Posted so the parent has been laid out and its hit rectangle has real bounds.
			parent.post(new Runnable() {
				public void run() {
					Rect delegateArea = new Rect();
					parent.getHitRect(delegateArea);
					// getHitRect is in the grandparent's coordinates, but the delegate area must
					// be in the parent's own. For example, (20,100,340,160) becomes (0,0,320,60).
					delegateArea.right -= delegateArea.left;  // make this 0-based
					delegateArea.bottom -= delegateArea.top;
					delegateArea.top = 0;
					delegateArea.left = 0;
					parent.setTouchDelegate(new TouchDelegate(delegateArea, skProgress));
				}
			});
		}
	}
	
	public void setState(PlayerState state) {
		// Uses getActivity() rather than parentActivity, so it requires the fragment to still be
		// attached.
		getActivity().runOnUiThread(new setPlayerState(state));
	}
	
	private class setPlayerState implements Runnable {
		private PlayerState state;
		public setPlayerState (PlayerState newState) {
			state = newState;
		}
		
		@Override
		public void run() {
			ImageButton btnPlayStop = (ImageButton)rootView.findViewById(R.id.btnPodcastPlayerPlayStop);
			View prgBuffering = (View)rootView.findViewById(R.id.prgPodcastBuffering);
			
			if (btnPlayStop != null && prgBuffering != null)
				switch (state) {
					case IDLE:
					case PAUSED:
					case STOPPED:
						// Unlike the live controls, which pick night drawables for
						// NighttimeFragment, these pick day drawables only for TimelineFragment
						// and night ones for every other subclass.
						if (ListenFragment.this instanceof TimelineFragment )
							btnPlayStop.setImageResource(R.drawable.play_button);
						else
							btnPlayStop.setImageResource(R.drawable.play_night_button);
						btnPlayStop.setContentDescription(getString(R.string.talkback_play_button));
						prgBuffering.setVisibility(View.GONE);
					break;
					
					case BUFFERING:
						btnPlayStop.setImageResource(R.drawable.blank_button);
						btnPlayStop.setContentDescription(getString(R.string.talkback_buffering_button));
						prgBuffering.setVisibility(View.VISIBLE);
					break;
					
					case PLAYING:
						if (ListenFragment.this instanceof TimelineFragment )
							btnPlayStop.setImageResource(R.drawable.pause_od_button);
						else
							btnPlayStop.setImageResource(R.drawable.pause_od_night_button);
						btnPlayStop.setContentDescription(getString(R.string.talkback_pause_button));
						prgBuffering.setVisibility(View.GONE);
					break;
				}
		}
		
	}
	
	public void setPlaylistIdx(int idx) {
		// ignore
	}
	
	public void setError(String msg) {
		if(parentActivity != null)
			parentActivity.runOnUiThread(new setErrorState());
	}
	
	private class setErrorState implements Runnable {
		@Override
		public void run() {
			Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
			app.stopOnDemand();
		}
	}
	
	/**
	 * The secondary progress shows the buffered share as a percentage of the bar.
	 */
	public void setBufferPercent(final int percent)
	{
		if(skProgress != null && parentActivity != null)
			parentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(skProgress != null)
						skProgress.setSecondaryProgress(percent);					
				}
			});
	}
	
	public void setProgressPercent(final int percent)
	{
		if(skProgress != null && parentActivity != null)
			parentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(skProgress != null) {
						skProgress.setProgress(percent);
						// The time labels are recomputed from the app's current position, not from
						// the percentage.
						setTimeOnDemandTimeInfo(app.getOnDemandPosition(), app.getOnDemandDuration());
					}
				}
			});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		try{
			if(v != null && v.getId() == R.id.skProgress) {
				// When nothing on demand is playing, returning true consumes the touch, so the bar
				// cannot be dragged.
				if(app.isOnDemandPlaying()) {
					int duration =  app.getOnDemandDuration();
					// An OnTouchListener runs before the bar handles the event, so the seek uses
					// the progress left by the previous touch event. The division comes first:
					// duration 250000 ms at progress 40 gives 2500 × 40 = 100000 ms.
					int progress = duration/100 * skProgress.getProgress();
					app.seekOnDemand(progress);
					setTimeOnDemandTimeInfo(progress, duration);
				} else
					return true;
			}
		}catch (Exception e) {
			Log.e("SEEK Exception: " + e.getMessage());
			e.printStackTrace();
		}
		// Returning false lets the SeekBar process the event and move its thumb.
		return false;
	}
	
	protected void setTimeOnDemandTimeInfo(int progress, int duration) {
		TextView txtProgress = (TextView)rootView.findViewById(R.id.txtProgress);
		TextView txtDuration = (TextView)rootView.findViewById(R.id.txtDuration);
		if (txtProgress != null) {
			txtProgress.setText(getTimeFromMs(progress));
			txtProgress.setContentDescription("Progress " + getAccesibleTimeFromMs(progress));
			// The remaining time is duration minus progress with a leading minus sign; this text
			// view is assumed present whenever txtProgress is.
			txtDuration.setText("-" + getTimeFromMs(duration - progress));
			txtDuration.setContentDescription("Remaining " + getAccesibleTimeFromMs(duration - progress));
		}
	}
	
	@SuppressLint("DefaultLocale") private String getTimeFromMs(int duration) {
		// Zero or negative input shows "00:00". Otherwise, for example, 3725000 ms gives 1 h, 2
		// min, 5 s and is shown as "1:02:05".
		if (duration > 0) {
			int seconds = (duration/1000) % 60;
			int minutes = (duration/(1000 * 60)) % 60;
			// Hours wrap at 24, so 25 hours show as 1.
			int hours = (duration/(1000 * 60 * 60)) % 24;
			
			if(hours>0)
				return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
			else
				return String.format(Locale.US, "%02d:%02d", minutes, seconds);
		} else {
			return "00:00";
		}
	}
	
	@SuppressLint("DefaultLocale") private String getAccesibleTimeFromMs(int duration) {
		// There is no guard for zero or negative input here. For example, 65000 ms gives "01
		// minutes 05 seconds".
		int seconds = (duration/1000) % 60;
		int minutes = (duration/(1000 * 60)) % 60;
		int hours = (duration/(1000 * 60 * 60)) % 24;
		
		if(hours>0)
			return String.format(Locale.US, "%d hours %02d minutes %02d seconds", hours, minutes, seconds);
		else
			return String.format(Locale.US, "%02d minutes %02d seconds", minutes, seconds);
	}
}
