/*
 * Reads a JSON object whose values are arrays of objects and turns each object into a
 * ListenAgainItem in listenAgainItems. Observers are then notified with the parsed map, or with
 * the exception if parsing fails. getItem looks items up by title.
 */
package com.bratebex.listen.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenAgainJSONFeed extends Feed {
    private static final String TAG = "ListenAgainJSONFeed";
    private ArrayList<ListenAgainItem> listenAgainItems = new ArrayList<>();

    @Override
    public void parseData(InputStream is) {
        Log.d(TAG, "parseData()");

        try {
            InputStreamReader reader = new InputStreamReader(is);
            Gson gson = new GsonBuilder().create();

            // Gson reads a JSON object as a LinkedTreeMap and an array as an ArrayList, which
            // these casts rely on; any other shape throws ClassCastException into the catch.
            LinkedTreeMap<String, List<Map<String, String>>> mapObj =
                    (LinkedTreeMap<String, List<Map<String, String>>>) gson.fromJson(reader, Object.class);

            // Cleared only after a successful read, so a read failure keeps the previous items,
            // while a failure inside the loop leaves a partial list.
            listenAgainItems.clear();

            for(Iterator<Map.Entry<String, List<Map<String, String>>>> it = mapObj.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, List<Map<String, String>>> entry = it.next();
                Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
                ArrayList<Map<String, String>> listenAgainItemMap = (ArrayList<Map<String, String>>) entry.getValue();
                for(Map<String, String> listenAgainMapItem : listenAgainItemMap) {
                    listenAgainItems.add(new ListenAgainItem(listenAgainMapItem));
                }
                // Each entry is removed once read, so the map passed to observers below is empty
                // by then.
                it.remove();
            }

            for(ListenAgainItem listenAgainItem : listenAgainItems) {
                Log.d(TAG, "listenAgainItem: " + listenAgainItem.toString());
            }
            
            setChanged();
            notifyObservers(mapObj);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            setChanged();
            notifyObservers(e);
        }
    }

    public class ListenAgainItem {
        public String title;
        public String description;
        public String imageUrl;

        /**
         * A missing key leaves its field null; description comes from shortdesc and imageUrl from
         * imageurl.
         */
        public ListenAgainItem(Map<String, String> listenAgainItemMap) {
            title = listenAgainItemMap.get("title");
            description = listenAgainItemMap.get("shortdesc");
            imageUrl = listenAgainItemMap.get("imageurl");
        }

        @Override
        public String toString() {
            return "ListenAgainItem{" +
                    "title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }
    }

    public ListenAgainItem getItem(String title) {
        for(ListenAgainItem listenAgainItem : listenAgainItems) {
            // Matches titles ignoring case and returns the first match; items with a null title
            // are skipped, and a null argument matches nothing.
            if(listenAgainItem.title != null && listenAgainItem.title.equalsIgnoreCase(title)) {
                return listenAgainItem;
            }
        }

        return null;
    }
}
