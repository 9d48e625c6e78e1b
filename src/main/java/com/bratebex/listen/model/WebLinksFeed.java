/*
 * Feed that parses a JSON array of web links with Gson and notifies observers with either the list
 * or the JsonSyntaxException. getLink then finds the first link for a station id.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebLinksFeed extends Feed {

    private Gson gson;
    public ArrayList<WebLink> links;

    @Override
    public void parseData(InputStream is) {
        Log.d("IMD", "parseData()");
        gson = new Gson();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // An anonymous TypeToken subclass keeps the generic element type that Gson needs to
            // build WebLink objects.
            Type addWeblinksScreenType = new TypeToken<ArrayList<WebLink>>(){}.getType();
            links = gson.fromJson(reader, addWeblinksScreenType);

        } catch (JsonSyntaxException jse) {
            // On a syntax error, links keeps whatever it held before, and observers receive the
            // exception instead of a list.
            setChanged();
            notifyObservers(jse);
            return;
        }
        gson = null;
        setChanged();
        notifyObservers(links);
    }

    public WebLink getLink(String stationId) {
        if (links == null) return null;
        for (WebLink link : links) {
            // Linear scan that returns the first entry whose stationId equals the argument.
            if (link.stationId.equals(stationId)) return link;
        }
        return null;
    }

}
