package com.bratebex.listen.data;

import android.os.Handler;
import android.util.Log;

import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.model.EPGItem;
import com.renvolia.framework.model.PlayoutFeed;
import com.renvolia.framework.model.PlayoutItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Merges updates from the per-station playout feeds into one notification with no argument.
 */
public class PlayoutFeedManager extends Observable implements Observer {
    private static final String TAG = "PlayoutFeedManager";
    private ArrayList<PlayoutFeed> feeds = null;
    private int currentFeedIdx = 0;
    private int bufferTime = 0;

    public PlayoutFeedManager() {
        super();

        feeds = new ArrayList<PlayoutFeed>();
    }
    
    public void init(Handler handler, StationItem[] stationItems) {
    	// A feed is added for every station, even one without a URL, so feed index always equals
    	// station index for the getters below.
    	for(int i=0;i< stationItems.length;i++){
        	
        	PlayoutFeed playoutFeed = new PlayoutFeed(handler, i);
        	
        	feeds.add(playoutFeed);
        	
        	// Only continue if there is a playoutFeedUrl attribute
            if(stationItems[i].getAttribute("playoutFeedUrl") != null) {
	        	// Intervals differ by one per station, e.g. 25, 26 and 27 for three stations.
	        	playoutFeed.setUpdateInterval(25+i);
				Log.e(TAG, "playoutFeed.setUpdateInterval(" + (25+i) + ");");
	            playoutFeed.setMaxLoadErrors(0);
	            playoutFeed.setUrl(stationItems[i].getAttribute("playoutFeedUrl"));
	            String sLowQualityStreamDelay = stationItems[i].getAttribute("lowQualityStreamDelay");
	            String sHighQualityStreamDelay = stationItems[i].getAttribute("highQualityStreamDelay");
	            // A missing delay means 0. If either value is not a number, both delays are reset
	            // to 0.
	            try {
	            	playoutFeed.setStreamDelay(sLowQualityStreamDelay != null ? Long.parseLong(sLowQualityStreamDelay) : 0,
	            								sHighQualityStreamDelay != null ? Long.parseLong(sHighQualityStreamDelay) : 0);
	            }
	            catch(Exception ex) {
	            	playoutFeed.setStreamDelay(0, 0); 
	            }
	            // Only feeds with a URL are observed, so only they can trigger update().
	            playoutFeed.addObserver(this);
            }
    	}
    }
    
    public void start() {
        // Only start the feeds if the url starts with 'http' - anything else is invalid as far as we are concerned
    	for(int i=0;i< feeds.size();i++) {
    		PlayoutFeed playoutFeed = feeds.get(i);
    		if(playoutFeed.getUrl() != null && playoutFeed.getUrl().startsWith("http"))
    			feeds.get(i).startFeed();
    	}
    }
    
    public void stop() {
        // Stop the feeds if they started - just check for 'http' at the beginning of the url
    	for(int i=0;i< feeds.size();i++) {
    		PlayoutFeed playoutFeed = feeds.get(i);
    		if(playoutFeed.getUrl() != null && playoutFeed.getUrl().startsWith("http"))
    			feeds.get(i).stopFeed();
    	}
    }

    /**
     * The player's buffer time in ms, by which every station's now playing is shifted.
     */
    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
        for (PlayoutFeed feed : feeds) {
            feed.setBufferTime(bufferTime);
        }
    }

    public PlayoutItem getNowPlaying(int stationIndex) {
        // Check that we have the feed, and that we can get a now playing item - if it returns null then no, if not
        // then fine
        if(feeds != null && stationIndex < feeds.size()) {
            return feeds.get(stationIndex).getCurrentPlayoutItem();
        }

        // If we got here we don't have it/couldn't get it, so return null
        return null;
    }

    public EPGItem getNowPlayingProgram(int stationIndex) {
        // Check that we have the feed, and that we can get a now playing item - if it returns null then no, if not
        // then fine
        if(feeds != null && stationIndex < feeds.size()) {
            return feeds.get(stationIndex).getCurrentEPGItem();
        }

        // If we got here we don't have it/couldn't get it, so return null
        return null;
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Notify the observers that this changed
        setChanged();
        // Observers get no data and must call getNowPlaying or getNowPlayingProgram themselves.
        notifyObservers();
    }
}
