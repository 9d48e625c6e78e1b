/*
 * Drives a simplified in-car player screen on top of ListenFragment: large play/stop, podcast
 * pause/resume, volume and previous/next station buttons, tinted with the current station's
 * colour. onCreateView wires the buttons, registers the fragment as an observer of app.monitor and
 * app.eventManager, and keeps the screen on; onDestroyView undoes both. Player-state notifications
 * arrive through update and are posted to the UI thread to swap the play button image. Station
 * buttons change app.currentStation, save it as "lastPlayedStationId", refresh logos and colours,
 * and report the new id to the host activity, unless an adults-only age gate intervenes.
 */
package com.bratebex.listen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratebex.listen.AgeGateActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.bratebex.listen.model.StationItem;
import com.squareup.picasso.Picasso;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.util.Observable;

public class DrivingFragment extends ListenFragment {

	/**
	 * Set in onAttach from the host activity; the station buttons use it to report each completed
	 * station change.
	 */
	private OnStationChangedListener stationChangedCallback;
	public interface OnStationChangedListener {
		public void onStationChanged(String newStationId);
	}

	/**
	 * Both views stay null when app was null at view creation, which is why onResume and update
	 * check them before use.
	 */
	protected ImageView imgPlayStop = null;
	protected ProgressBar prgBuffering = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup)inflater.inflate(R.layout.driving, container, false);

		// Without app, the layout is returned bare, with no listeners, observers or screen-on
		// flag.
		if (app == null)
			return rootView;

		imgPlayStop = (ImageView)rootView.findViewById(R.id.imgPlayStop);
		prgBuffering = (ProgressBar)rootView.findViewById(R.id.prgBuffering);

		RelativeLayout btnPlayStop = (RelativeLayout)rootView.findViewById(R.id.lytPlayStopButton);
		btnPlayStop.setOnClickListener(onPlayStopClickListener);

		RelativeLayout btnPodcastPlayStop = (RelativeLayout)rootView.findViewById(R.id.lytPodcastPlayStopButton);
		btnPodcastPlayStop.setOnClickListener(onPodcastPlayStopClickListener);

		LinearLayout btnVolumeUp = (LinearLayout)rootView.findViewById(R.id.lytVolumeUpButton);
		btnVolumeUp.setOnClickListener(onVolumeUpClickListener);

		LinearLayout btnVolumeDown = (LinearLayout)rootView.findViewById(R.id.lytVolumeDownButton);
		btnVolumeDown.setOnClickListener(onVolumeDownClickListener);

		RelativeLayout btnStationLeft = (RelativeLayout)rootView.findViewById(R.id.lytStationLeftButton);
		RelativeLayout btnStationRight = (RelativeLayout)rootView.findViewById(R.id.lytStationRightButton);

		// With one station or none the arrows have nothing to switch to, so both are removed from
		// the layout instead of wired.
		if (app.initFeed.getTotalRadioStations() > 1) {
			btnStationLeft.setOnClickListener(onStationLeftClickListener);
			btnStationRight.setOnClickListener(onStationRightClickListener);
		}
		else {
			btnStationLeft.setVisibility(View.GONE);
			btnStationRight.setVisibility(View.GONE);
		}

		// The podcast button shows play only while an on-demand item is loaded and paused; in
		// every other case it shows pause.
		if (app.isOnDemandPlaying() && app.isOnDemandPaused())
			((ImageView)rootView.findViewById(R.id.imgPodcastPlayStop)).setImageResource(R.drawable.bauer_car_icon_play);
		else
			((ImageView)rootView.findViewById(R.id.imgPodcastPlayStop)).setImageResource(R.drawable.bauer_car_icon_pause);

		changeColorSchemeForGroup();

		// Add observers to make sure the monitor and eventmanager can update the UI as necessary
		if (app != null) {
			// Registration here is paired with deleteObserver in onDestroyView so a destroyed view
			// does not keep receiving updates.
			if (app.monitor != null)
				app.monitor.addObserver(this);
			if (app.eventManager != null)
				app.eventManager.addObserver(this);
		}

		// Keep screen awake
		parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Picks the radio or podcast button set to match what is playing when the view is built.
		if (app.isOnDemandPlaying())
			onPlayPodcast();
		else
			onPlayRadio();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the keep-screen-on flag added in onCreateView.
		parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Remove observers
		if (app != null) {
			if (app.monitor != null)
				app.monitor.deleteObserver(this);
			if (app.eventManager != null)
				app.eventManager.deleteObserver(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (app == null)
			return;

		// Sets the button from the current player state instead of waiting for the next monitor
		// notification; any state other than the three handled leaves the button as it was.
		PlayerState playerState = app.getPlayerState();
		if (prgBuffering != null && imgPlayStop != null) {
			if( playerState==PlayerState.STOPPED) {
				imgPlayStop.setImageResource(R.drawable.play_button);
				imgPlayStop.setContentDescription( getString(R.string.talkback_play_button) );
				prgBuffering.setVisibility(View.GONE);
			}
			else if( playerState==PlayerState.BUFFERING) {
				imgPlayStop.setImageResource(R.drawable.blank_button);
				imgPlayStop.setContentDescription( getString(R.string.talkback_buffering_button) );
				prgBuffering.setVisibility(View.VISIBLE);
			}
			else if( playerState==PlayerState.PLAYING) {
				imgPlayStop.setImageResource(R.drawable.pause_button);
				imgPlayStop.setContentDescription( getString(R.string.talkback_pause_button) );
				prgBuffering.setVisibility(View.GONE);
			}
		}


		// Refreshes the neighbour station logos, since the current station may have changed while
		// the fragment was not in front.
		displayStationButtons();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement OnStationChangedListener; otherwise attaching fails
			// at once with a ClassCastException naming the activity.
			stationChangedCallback = (OnStationChangedListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStationChangedListener");
		}
	}

	// An observable we're listening to has been updated
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (app == null || parentActivity == null)
			return;

		// The media player's state has changed
		if (observable == app.monitor) {
			// Only an exact PlayerState payload is handled; any other monitor data is ignored.
			if (data != null && data.getClass() == PlayerState.class) {
				final PlayerState playerState = (PlayerState)data;
				if (prgBuffering != null && imgPlayStop != null) {
					// Observers can be notified from a non-UI thread, so view changes are posted
					// to the activity's UI thread.
					parentActivity.runOnUiThread(new Runnable() { public void run() {
						if( playerState==PlayerState.STOPPED) {
							imgPlayStop.setImageResource(R.drawable.play_button);
							imgPlayStop.setContentDescription( getString(R.string.talkback_play_button) );
							prgBuffering.setVisibility(View.INVISIBLE);
						}
						else if( playerState==PlayerState.BUFFERING) {
							imgPlayStop.setImageResource(R.drawable.blank_button);
							imgPlayStop.setContentDescription( getString(R.string.talkback_buffering_button) );
							prgBuffering.setVisibility(View.VISIBLE);
						}
						else if( playerState==PlayerState.PLAYING) {
							imgPlayStop.setImageResource(R.drawable.pause_button);
							imgPlayStop.setContentDescription( getString(R.string.talkback_pause_button) );
							prgBuffering.setVisibility(View.INVISIBLE);
						}
					}});
				}
			}
		}
		// The event manager's current events have been updated
		else if (observable == app.eventManager) {
			parentActivity.runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
		else if( observable==reminderFeed ) {
			// Unsubscribes on the first notification, so one reminder registration yields exactly
			// one toast.
			reminderFeed.deleteObserver(this);
	        parentActivity.runOnUiThread(new Runnable() {
	        	public void run() {
	    			Toast.makeText(parentActivity, app.getLanguageString("timeline_reminder_sent"), Toast.LENGTH_LONG).show();
	        	}
	        });
		}
	}

	/**
	 * Finds the previous and next stations around app.currentStation and shows their logos on the
	 * left and right arrows. A bitmap from lockScreenImageManager is used when present; otherwise
	 * Picasso loads the URL, and if that throws the image is cleared.
	 */
	private void displayStationButtons() {
		Log.d("IMDX", "displayStationButtons()");
		String nextImageUrl = "";
		String previousImageUrl = "";

		if (app.initFeed.getTotalRadioStations() > 1) {
			String previousStationId = app.initFeed.getPreviousStationId(app.currentStation.getAttribute("id"));
			StationItem previousStation = app.initFeed.getStation(previousStationId);
			previousImageUrl = previousStation.getAttribute("carModeStationSelectorLogoUrl");
			final ImageView imgStationLeft = (ImageView)rootView.findViewById(R.id.imgStationLeft);
			Bitmap bitmap = app.initFeed.lockScreenImageManager.getImage(previousStationId, previousImageUrl);
			if (bitmap != null)
				imgStationLeft.setImageBitmap(bitmap);
			else {
				try {
					Picasso.with(getContext()).load(previousImageUrl).fit().into(imgStationLeft);
				} catch (Exception e) {
					imgStationLeft.setImageBitmap(null);
				}
			}

			String nextStationId = app.initFeed.getNextStationId(app.currentStation.getAttribute("id"));
			// Only two stations
			if (nextStationId.equals(previousStationId))
				nextStationId = app.currentStation.getAttribute("id");
			StationItem nextStation = app.initFeed.getStation(nextStationId);
			nextImageUrl = nextStation.getAttribute("carModeStationSelectorLogoUrl");

			final ImageView imgStationRight = (ImageView)rootView.findViewById(R.id.imgStationRight);
			Bitmap nextBitmap = app.initFeed.lockScreenImageManager.getImage(nextStationId, nextImageUrl);
			if (nextBitmap != null)
				imgStationRight.setImageBitmap(nextBitmap);
			else {
				try {
					Picasso.with(getContext()).load(nextImageUrl).fit().into(imgStationRight);
				} catch (Exception e) {
					imgStationRight.setImageBitmap(null);
				}
			}
		}
	}

	private OnClickListener onPlayStopClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			// Toggles the live stream based on whether it is currently playing.
			if (app.isPlaying())
				app.stopStreaming();
			else
				app.startStreaming();
		}
	};

	private OnClickListener onPodcastPlayStopClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			// The icon is re-read from app after toggling, so it follows the resulting state
			// rather than assuming the toggle succeeded.
			app.pauseResumeOnDemand();

			if (app.isOnDemandPlaying() && app.isOnDemandPaused())
				((ImageView)rootView.findViewById(R.id.imgPodcastPlayStop)).setImageResource(R.drawable.bauer_car_icon_play);
			else
				((ImageView)rootView.findViewById(R.id.imgPodcastPlayStop)).setImageResource(R.drawable.bauer_car_icon_pause);
		}
	};

	private OnClickListener onVolumeDownClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			// The volume is re-read on each tap, so changes made with hardware keys are respected;
			// at 0 the tap does nothing.
			currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume > 0) {
				currentVolume--;
				// Passes no flags to setStreamVolume.
				app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}
	};
	private OnClickListener onVolumeUpClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			currentVolume = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Steps up by one only while below the stream maximum reported by AudioManager, so the
			// volume never goes past it.
			if (currentVolume < app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				currentVolume++;
				app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}
	};

	private OnClickListener onStationLeftClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			Log.d("IMDX", "onStationLeftClickListener()");
			// The left button always moves to the previous station, including when only two
			// stations exist.
			String previousStationId = app.initFeed.getPreviousStationId(app.currentStation.getAttribute("id"));
			StationItem station = app.initFeed.getStation(previousStationId);

			// Show the age gate if we're sending them to an Adults Only station
			if (station.getAttribute("adultsonly") != null &&
				station.getAttribute("adultsonly").equalsIgnoreCase("yes") &&
				!app.settings.contains("AgeOver18"))
			{
				// The age gate gets the target station id and its adults-only message;
				// app.currentStation is left unchanged here.
				Intent i = new Intent(getActivity(), AgeGateActivity.class);
				i.putExtra("stationId", station.getAttribute("id"));
				i.putExtra("adultsOnlyMessage", station.getAttribute("adultsonlyMessage"));				 
				// Started from the activity, so the request code is returned to the host
				// activity's result handler, not to this fragment.
				getActivity().startActivityForResult(i, MainActivity.AGE_GATE_REQUEST);
			}
			else {
				// The switch order matters: currentStation must be set before the logos and
				// colours are refreshed, because both read it.
				app.currentStation = station;
				app.settings.set("lastPlayedStationId", app.currentStation.getAttribute("id"));

				displayStationButtons();
				changeColorSchemeForGroup();

				stationChangedCallback.onStationChanged(previousStationId);
			}
		}
	};

	private OnClickListener onStationRightClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			Log.d("IMDX", "onStationRightClickListener()");
			String previousStationId = app.initFeed.getPreviousStationId(app.currentStation.getAttribute("id"));
			String nextStationId = app.initFeed.getNextStationId(app.currentStation.getAttribute("id"));
			// Previous and next being equal means exactly two stations; here the right button
			// restarts the current stream instead of switching.
			if (nextStationId.equals(previousStationId)) {
				app.stopStreaming();
				app.startStreaming();
			}
			else {
				StationItem station = app.initFeed.getStation(nextStationId);

				// Show the age gate if we're sending them to an Adults Only station
				if (station.getAttribute("adultsonly") != null &&
					station.getAttribute("adultsonly").equalsIgnoreCase("yes") &&
					!app.settings.contains("AgeOver18"))
				{
					Intent i = new Intent(getActivity(), AgeGateActivity.class);
					i.putExtra("stationId", station.getAttribute("id"));
					i.putExtra("adultsOnlyMessage", station.getAttribute("adultsonlyMessage"));				 
					getActivity().startActivityForResult(i, MainActivity.AGE_GATE_REQUEST);
				}
				else {
					app.currentStation = station;
					app.settings.set("lastPlayedStationId", app.currentStation.getAttribute("id"));

					displayStationButtons();
					changeColorSchemeForGroup();

					stationChangedCallback.onStationChanged(nextStationId);
				}
			}
		}
	};

	@Override
	public void changeColorSchemeForGroup() {
		// Tint the arrows and the buffering spinner with the station colour
		ImageView imgRightArrow = ((ImageView)rootView.findViewById(R.id.imgRightArrow));
		// The arrow image is set again just before tinting, so the filter is applied to the
		// drawable the view is showing now.
		imgRightArrow.setImageResource(R.drawable.bauer_car_icon_right);
		imgRightArrow.getDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);

		ImageView imgLeftArrow = ((ImageView)rootView.findViewById(R.id.imgLeftArrow));
		imgLeftArrow.setImageResource(R.drawable.bauer_car_icon_left);
		imgLeftArrow.getDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);

		// Looks the spinner up by id into a local that shadows the prgBuffering field; it is the
		// same view id.
		ProgressBar prgBuffering = (ProgressBar)rootView.findViewById(R.id.prgBuffering);
		prgBuffering.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void onPlayPodcast() {
		// In podcast mode only the podcast button is shown; the station arrows are hidden because
		// they switch live stations.
		rootView.findViewById(R.id.lytPlayStopButton).setVisibility(View.GONE);
		rootView.findViewById(R.id.lytPodcastPlayStopButton).setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.lytStationLeftButton).setVisibility(View.GONE);
		rootView.findViewById(R.id.lytStationRightButton).setVisibility(View.GONE);
	}

	@Override
	public void onPlayRadio() {
		rootView.findViewById(R.id.lytPlayStopButton).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.lytPodcastPlayStopButton).setVisibility(View.GONE);

		// Arrows are only made visible again when more than one station exists; with one they stay
		// hidden as set in onCreateView.
		if (app.initFeed.getTotalRadioStations() > 1) {
			rootView.findViewById(R.id.lytStationLeftButton).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.lytStationRightButton).setVisibility(View.VISIBLE);
		}
	}
}
