/*
 * Preloads the logo images for every station and tells its own observers once all of them have
 * reported in. init walks each station's six logo URL attributes and creates one cached ImageFeed
 * per distinct station-id-and-URL pair. It observes each feed and counts completions in update.
 * When the count reaches the number of feeds, or straight away if there are none, it notifies with
 * the feed map. getImage looks a bitmap up by the same composite key.
 */
package com.bratebex.listen.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LockScreenImageManager extends Observable implements Observer {
    
    private HashMap<String, ImageFeed> imageFeeds = new HashMap<String, ImageFeed>();
    private int loadedImages = 0;
    
    public LockScreenImageManager() {        
    }
    
    public void init(Context ctx, ArrayList<StationItem> sis) {
       
        for (int i=0; i<sis.size(); i++) {
            // Each StationItem may hold several station attribute maps, and every one of them is
            // registered.
            for (Map<String, String> s : sis.get(i).getStations()) {
                String id = s.get("id");
                addImageFeed(ctx, id, s.get("splashLogoUrl"));
                addImageFeed(ctx, id, s.get("menuUnselectedLogoUrl"));
                addImageFeed(ctx, id, s.get("menuSelectedLogoUrl"));
                addImageFeed(ctx, id, s.get("carModeStationSelectorLogoUrl"));
                addImageFeed(ctx, id, s.get("headerWhiteLogoUrl"));
                addImageFeed(ctx, id, s.get("headerGreyLogoUrl"));
            }
        }   
        
        loadImages();
    }
    
    // Feeds are keyed by station id and url
    private void addImageFeed(Context ctx, String id, String url) {
        // Skips null URLs and any URL not starting with "http", which still admits https.
        if (url == null || !url.startsWith("http")) return;
        // The same station id and URL pair registers only once, so the loaded-image count matches
        // the map size.
        if (!imageFeeds.containsKey(id + "_" + url)) {
            ImageFeed imf = new ImageFeed();
            imf.setCache(ctx, true);
            imf.setUrl(url);
            imf.addObserver(this);
            // 1000 * 60 gives a load timeout value of 60000.
            imf.setLoadTimeout(1000 * 60);
            imageFeeds.put(id + "_" + url, imf);
        }
    }
    
    private void loadImages() {
        if (imageFeeds.size() > 0) {
            Iterator it = imageFeeds.entrySet().iterator();
            while (it.hasNext()) {
                ImageFeed imf = (ImageFeed)((Map.Entry)it.next()).getValue();
                // The network feed is started only when loadFromCache returns false.
                if (!imf.loadFromCache()) {
                    imf.startFeed();
                }
            }
        } else {
            // With no feeds, nothing would ever call update, so observers are notified here.
            setChanged();
            notifyObservers(imageFeeds);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void update(Observable o, Object data) {
        if (o.getClass() == ImageFeed.class) {
            // Detaches from the feed after its first report, so each feed adds to loadedImages at
            // most once.
            o.deleteObserver(this);
            loadedImages++;
        }
        
        // With three feeds, the third ImageFeed report makes the count equal the map size and
        // triggers the notification.
        if (loadedImages == imageFeeds.size()) {
            Log.d("IMG loadedImages == noOfImages");
            setChanged();        
            notifyObservers(imageFeeds);
        }
    }

    /**
     * Returns null when the key is unknown or the feed throws while producing its bitmap.
     */
    public Bitmap getImage(String stationId, String url) {
        try {
            if (imageFeeds.containsKey(stationId + "_" + url)) {
                return imageFeeds.get(stationId + "_" + url).getBitmap();
            }
        } catch (Exception e) {}
        return null;
    }

}
