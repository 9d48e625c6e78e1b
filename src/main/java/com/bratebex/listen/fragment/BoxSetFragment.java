/*
 * Shows a station's box set as a list of episodes, plays a tapped episode through the app's
 * on-demand player, and shares either one episode or the whole set. onCreateView builds the list
 * and adapter over the feed's items, starts the feed and registers for audio events. When the feed
 * notifies update, the screen is refreshed on the UI thread and an episode given to setEpisodeId
 * is played once. Playing copies the list into app.currentBoxSetPlaylist and
 * app.currentBoxSetPlaylistIdx, which restartOnDemand turns into an on-demand playlist resumed
 * from a saved position. Logged-out listeners are sent to a login screen, and onResume restarts
 * playback if the login left a user id.
 */
package com.bratebex.listen.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.BoxSetLoginActivity;
import com.bratebex.listen.R;
import com.bratebex.listen.ShareActivity;
import com.bratebex.listen.data.BoxSetFeed;
import com.bratebex.listen.data.BoxSetItem;
import com.bratebex.listen.list.BoxSetItemAdapter;
import com.bratebex.listen.list.SpaceItemDecoration;
import com.bratebex.listen.utils.APIManager;
import com.squareup.picasso.Picasso;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Observable;

public class BoxSetFragment extends ListenFragment implements AudioEventListener {

	/**
	 * Created in the constructor so it exists before onCreateView; this fragment observes it until
	 * onDestroy.
	 */
	private BoxSetFeed boxSetFeed;

	private BoxSetItemAdapter adapter;

	/**
	 * Episode to auto-play once the feed has items; update clears it after playing so it plays
	 * only once.
	 */
	private String initialEpisodeId = null;

	/**
	 * The listeners read the clicked view's tag as an index into this list.
	 */
	private ArrayList<BoxSetItem> items;

	// login variables
	private boolean stopOnDemandOnLogin = false;
	/**
	 * Set when the login screen is opened; onResume restarts playback if login left a user id,
	 * then always clears it.
	 */
	private boolean loggingIn = false;

	public BoxSetFragment() {
		boxSetFeed = new BoxSetFeed();
	}

	/**
	 * Takes effect only if set before the feed notifies update, which consumes it.
	 */
	public void setEpisodeId(final String initialEpisodeId) {
		Log.d("DEEP setEpisodeId(" + initialEpisodeId + ")");
		this.initialEpisodeId = initialEpisodeId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.box_set, container, false);
		// Without app nothing else is set up: no list, feed or audio listener, just the inflated
		// layout.
		if (app == null) return rootView;

		app.analytics.sendAnalyticsPageView(getActivity(), "BoxSet/" + app.currentStation.getAttribute("id"), null);

		RecyclerView lstBoxSetItems = (RecyclerView) rootView.findViewById(R.id.lstBoxSetItems);
		lstBoxSetItems.setHasFixedSize(true);
		lstBoxSetItems.setLayoutManager(new LinearLayoutManager(getActivity()));
		int space = (int) getResources().getDimension(R.dimen.default_small_margin);
		lstBoxSetItems.addItemDecoration(new SpaceItemDecoration(space));

		items = boxSetFeed.getItems();

		adapter = new BoxSetItemAdapter(getActivity(), items);
		adapter.setOnClickListener(boxSetItemClickListener);
		adapter.setOnShareClickListener(boxSetItemShareClickListener);

		lstBoxSetItems.setAdapter(adapter);

		ImageView imgBoxSetShare = (ImageView) rootView.findViewById(R.id.imgBoxSetShare);
		// Tints the share button with the station colour; Color.parseColor throws
		// IllegalArgumentException on an unparsable string.
		imgBoxSetShare.getBackground().setColorFilter(Color.parseColor(app.currentStation.getAttribute("color")), PorterDuff.Mode.SRC_ATOP);
		// The header button shares through the same listener; since its tag isn't read as an
		// episode index, the whole box set is shared.
		imgBoxSetShare.setOnClickListener(boxSetItemShareClickListener);

		// The feed is started before the audio listener is registered; the listener is removed
		// again in onDestroyView.
		startBoxSetFeed();

		app.addAudioEventListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (app != null) app.removeAudioEventListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// java.util.Observable ignores an observer added twice, so a recreated view calling
		// startBoxSetFeed again doesn't double notifications.
		boxSetFeed.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The played-state poll runs only between onResume and onPause.
		stopPlayedPollTimer();
	}

	@Override
	public void onResume() {
		super.onResume();

		startPlayedPollTimer();
		// A cancelled login leaves userId at -1, so nothing restarts, and clearing the flag stops
		// a later resume from retrying.
		if (loggingIn && app.initFeed.userId != -1) restartOnDemand();
		loggingIn = false;
	}

	private void login() {
		Log.d("login()");
		Intent i = new Intent(getActivity(), BoxSetLoginActivity.class);
		i.putExtra("boxSetTitle", boxSetFeed.getTitle());
		// The login outcome is checked in onResume through app.initFeed.userId.
		startActivityForResult(i, 1234);
	}

	public View.OnClickListener boxSetItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("boxSetItemClickListener()");
			// Falls back to the current playlist index when the tag is not an Integer.
			int position = app.currentBoxSetPlaylistIdx;
			try {
				position = (Integer) v.getTag();
				Log.d("position: " + position);
			} catch (final Exception e) {
			}
			playBoxSetItem(position);
		}
	};

	public View.OnClickListener boxSetItemShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("boxSetItemShareClickListener()");
			// Stays -1 when the tag is missing or not an Integer, which selects the whole-box-set
			// share below.
			int position = -1;
			try {
				position = (Integer) v.getTag();
				Log.e("boxset | boxset episode share | " + items.get(position).getEpisodeId());
				app.analytics.sendAnalyticsEvent("boxset", "boxset episode share", items.get(position).getEpisodeId(), 0L);
			}
			catch (final Exception e) {
				Log.e("boxset | boxset share | " + app.currentStation.getAttribute("id"));
				// Reached when reading the tag as an Integer throws, so the share is reported for
				// the station's box set.
				app.analytics.sendAnalyticsEvent("boxset", "boxset share", app.currentStation.getAttribute("id"), 0L);
			}
			Log.d("position: " + position);

			String shareSubject;
			String shareMessage;
			String shareImageUrl;
			String smartLink;
			if (position >= 0) {
				String subject = app.getLanguageString("box_set_podcast_share_subject");
				String message = app.getLanguageString("box_set_podcast_share_message");
				shareSubject = subject.replace("#PODCAST_TITLE#", items.get(position).getTitle());
				shareMessage = message.replace("#PODCAST_TITLE#", items.get(position).getTitle());
				shareImageUrl = items.get(position).getImageUrl();
				smartLink = items.get(position).getSmartLink();
			}
			else {
				shareSubject = app.getLanguageString("box_set_share_subject");
				shareMessage = app.getLanguageString("box_set_share_message");
				shareImageUrl = boxSetFeed.getImageUrl();
				smartLink = boxSetFeed.getSmartLink();
			}
			// The shared placeholders are filled after the per-episode ones; "#APP_NAME#:
			// #BOX_SET_TITLE#" with title "Stories" becomes the app name, a colon and "Stories".
			shareSubject = shareSubject.replace("#APP_NAME#", getString(R.string.app_name)).replace("#BOX_SET_TITLE#", boxSetFeed.getTitle()).replace("#SMART_LINK#", smartLink);
			shareMessage = shareMessage.replace("#APP_NAME#", getString(R.string.app_name)).replace("#BOX_SET_TITLE#", boxSetFeed.getTitle()).replace("#SMART_LINK#", smartLink);

			Intent i = new Intent(getActivity(), ShareActivity.class);
			i.putExtra("subject", shareSubject);
			i.putExtra("message", shareMessage);
			i.putExtra("imageUrl", shareImageUrl);
			i.putExtra("smartLink", smartLink);
			startActivity(i);
		}
	};

	private void playBoxSetItem(final int position) {
		Log.d("DEEP playBoxSetItem(" + position + ")");
		// The playback controls show as soon as any item is played.
		rootView.findViewById(R.id.lytBoxSetControls).setVisibility(View.VISIBLE);

		BoxSetItem boxSetItem = items.get(position);

		// Tapping the item already playing, matched by title, toggles pause and resume instead of
		// restarting it.
		if (app.isOnDemandPlaying() && app.currentBoxSetPlaylist != null && app.currentBoxSetPlaylist[app.currentBoxSetPlaylistIdx].getTitle().equals(boxSetItem.getTitle())) {
			Log.d("DEEP app.isOnDemandPlaying() && ...");
			app.pauseResumeOnDemand();
		} else {
			Log.d("DEEP app.isOnDemandPlaying() == false || ...");
			// A shallow copy, so later changes to items don't alter the playing playlist.
			ArrayList<BoxSetItem> playlist = (ArrayList<BoxSetItem>) items.clone();
			app.currentBoxSetPlaylist = playlist.toArray(new BoxSetItem[playlist.size()]);
			app.currentBoxSetPlaylistIdx = position;

			// The first listen plays without login and sets the flag; on a later play while logged
			// out, the login screen opens and the chosen playlist waits for onResume.
			if (app.initFeed.userId == -1 && app.settings.getBoolean("boxSetFirstListen")) {
				// logged out
				login();
				loggingIn = true;

			} else {
				restartOnDemand();

				app.settings.set("boxSetFirstListen", true);
				app.settings.save();
			}
		}
		// Redraws the list so rows can reflect the new playing item.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	private void startBoxSetFeed() {
		Log.d("URL: " + app.currentStation.getAttribute("id"));
		boxSetFeed.setUrl(APIManager.getBoxSetUrl(app.currentStation.getAttribute("id")));
		boxSetFeed.setCache(app, true);
		boxSetFeed.setUpdateInterval(-1);
		boxSetFeed.setMaxLoadErrors(1);
		// The observer is added before startFeed so the first load reaches update.
		boxSetFeed.addObserver(this);
		boxSetFeed.startFeed();
	}

	@Override
	public void update(final Observable observable, final Object data) {
		super.update(observable, data);

		// Notifications arriving while no parent activity is set are dropped.
		if (parentActivity == null) {
			return;
		}

		// box set feed
		if (observable == boxSetFeed) {
			Log.d("DEEP observable == boxSetFeed");
			// The view changes below are posted to the UI thread, since the feed notification may
			// arrive on another thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The display items are refreshed before the list and image are redrawn below.
					boxSetFeed.updateDisplayItems();
					adapter.setBoxSetImageUrl(boxSetFeed.getImageUrl());

					// Controls stay visible while box-set audio plays, or when an episode is about
					// to be auto-played.
					if ((app.isOnDemandPlaying() && app.currentBoxSetPlaylist != null) || initialEpisodeId != null) {
						rootView.findViewById(R.id.lytBoxSetControls).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.lytBoxSetControls).setVisibility(View.GONE);
					}

					// The controls are shown above for a requested episode even before anything
					// plays, since it is started right here, once the box set has episodes.
					if (initialEpisodeId != null && !items.isEmpty()) {
						Log.d("DEEP initialEpisodeId != null");
						// start the requested episode immediately, once
						playBoxSetItem(boxSetFeed.getIdxFromId(initialEpisodeId));
						initialEpisodeId = null;
					}

					adapter.notifyDataSetChanged();
					ImageView imgBoxSetImage = (ImageView) rootView.findViewById(R.id.imgBoxSetImage);
					// Only URLs starting with "http" are loaded, scaled to fill the view.
					if (boxSetFeed.getImageUrl() != null && boxSetFeed.getImageUrl().startsWith("http")) Picasso.with(getActivity()).load(boxSetFeed.getImageUrl()).fit().centerCrop().into(imgBoxSetImage);

					TextView txtBoxSetDescription = (TextView) rootView.findViewById(R.id.txtBoxSetDescription);
					txtBoxSetDescription.setText(boxSetFeed.getDescription());
				}
			});
		}
	}

	private void initOnDemand() {
		Log.d("initOnDemand()");
		// Converts each box-set item into an on-demand item, keeping the same order and current
		// index.
		OnDemandItem[] playlist = new OnDemandItem[app.currentBoxSetPlaylist.length];
		for (int i = 0; i < playlist.length; i++)
			playlist[i] = app.currentBoxSetPlaylist[i].toOnDemandItem();
		app.initOnDemand(playlist, app.currentBoxSetPlaylistIdx, false);
	}

	private void restartOnDemand() {
		Log.d("restartOnDemand()");
		// kill current on demand
		app.stopOnDemand();
		// start next on demand as normal
		initOnDemand();
		// Saved positions are in milliseconds; with no saved info, playback starts at 0 with
		// duration 0.
		int timeToStartFrom = 0;
		// rewind by 15secs when over 15secs in; near the end start from the beginning
		BoxSetItem boxSetItem = app.currentBoxSetPlaylist[app.currentBoxSetPlaylistIdx];
		Log.d("boxSetItem.title: " + boxSetItem.getTitle());
		Log.d("boxSetItem.id: " + boxSetItem.getId());
		OnDemandInfo odi = app.getOnDemandInfo(boxSetItem.getId());
		int duration = 0;
		if (odi != null) {
			int position = odi.position;
			// Example: position 120000 with duration 600000 gives 105000, which is within 585000,
			// so playback starts at 105000; position 10000 starts at 0.
			if (position > 15000) {
				position -= 15000;
				if (position <= odi.duration - 15000) timeToStartFrom = position;
			}
			duration = odi.duration;
		}
		// The time display is set before playback starts, so it shows the start point at once.
		setTimeOnDemandTimeInfo(timeToStartFrom, duration);
		app.startOnDemand(timeToStartFrom);
	}

	protected Runnable onPlayedPollTimerTask = new Runnable() {
		@Override
		public void run() {
			updatePlayedStatus();
			// Re-posting itself makes a 2-second loop that runs until stopPlayedPollTimer.
			startPlayedPollTimer();
		}
	};

	protected void startPlayedPollTimer() {
		if (app == null || handler == null) return;
		// Removing first keeps at most one pending post, even when startPlayedPollTimer is called
		// repeatedly.
		handler.removeCallbacks(onPlayedPollTimerTask);
		handler.postDelayed(onPlayedPollTimerTask, 2000);
	}

	protected void stopPlayedPollTimer() {
		if (app == null || handler == null) return;
		handler.removeCallbacks(onPlayedPollTimerTask);
	}

	// method that polls for played changes
	protected void updatePlayedStatus() {
		// Skipped when the view or activity is gone; otherwise the list redraws on the UI thread.
		if (adapter != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void audioEventReceived(final AudioEvent event) {
		Log.d("audioEventReceived()");

		if (event.type == AudioEvent.AudioType.ON_DEMAND) {
			Log.d("AudioType.ON_DEMAND");
			switch (event.state) {
			case BUFFERING:
				// After a NEXT event opened the login screen, the following item's first BUFFERING
				// event stops playback once.
				if (stopOnDemandOnLogin) {
					app.stopOnDemand();
					stopOnDemandOnLogin = false;
				}
				break;
			case NEXT:
				Log.d("AudioType.NEXT");
				try {
					// When playback moves to the next item while logged out, login opens on the UI
					// thread; the catch logs failures such as getActivity() returning null after
					// detach.
					if (app.initFeed.userId == -1) {
						Log.d("app.initFeed.userId == -1");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								login();
								stopOnDemandOnLogin = true;
								loggingIn = true;
							}
						});
					}
				} catch (final Exception e) {
					Log.d("Exception: " + e.getMessage());
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

}
