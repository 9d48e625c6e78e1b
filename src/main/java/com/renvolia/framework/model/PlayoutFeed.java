/*
 * Turns each playout delivery into lists of tracks and programmes, then picks the ones on air at
 * the moment the listener actually hears. refresh computes that heard time, chooses the current
 * items and schedules itself on the handler for the next start or end. Three things trigger it:
 * parseData, setBufferTime and that schedule. stopFeed cancels the schedule along with the
 * loading, and observers get the station index only when the current track or programme changed.
 */
package com.renvolia.framework.model;

import android.os.Handler;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A station's now playing: the tracks and programmes of its playout document,
 * {@code <playout><track start="…" end="…" artist="…" name="…"/><programme start="…" end="…"
 * name="…"/></playout>} (times in epoch seconds). What counts as current is shifted back by the
 * stream's delay and the player's buffer time, so that it matches what is heard; the handler moves
 * it on when the next item starts, and observers hear each change.
 */
public class PlayoutFeed extends Feed {

    private final Handler handler;
    private final int stationIndex;
    private long lowQualityStreamDelay = 0;
    private long highQualityStreamDelay = 0;
    private long bufferTime = 0;
    private List<PlayoutItem> tracks = new ArrayList<PlayoutItem>();
    private List<EPGItem> programmes = new ArrayList<EPGItem>();
    private PlayoutItem currentPlayoutItem;
    private EPGItem currentEPGItem;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public PlayoutFeed(Handler handler, int stationIndex) {
        this.handler = handler;
        this.stationIndex = stationIndex;
    }

    /**
     * How far each stream runs behind the playout, in ms.
     */
    public void setStreamDelay(long lowQualityStreamDelay, long highQualityStreamDelay) {
        this.lowQualityStreamDelay = lowQualityStreamDelay;
        this.highQualityStreamDelay = highQualityStreamDelay;
    }

    public void setBufferTime(long ms) {
        this.bufferTime = ms;
        // The refresh is posted rather than run directly, so the new buffer time is applied on the
        // handler's thread.
        handler.post(refreshTask);
    }

    public PlayoutItem getCurrentPlayoutItem() {
        return currentPlayoutItem;
    }

    public EPGItem getCurrentEPGItem() {
        return currentEPGItem;
    }

    @Override
    public void stopFeed() {
        super.stopFeed();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void parseData(InputSource is) {
        try {
            Element root = builder.parse(is).getDocumentElement();
            List<PlayoutItem> newTracks = new ArrayList<PlayoutItem>();
            NodeList nodes = root.getElementsByTagName("track");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                PlayoutItem item = new PlayoutItem();
                item.artist = e.getAttribute("artist");
                item.name = e.getAttribute("name");
                // Seconds become ms here, so start="120" becomes 120000; an absent or empty
                // attribute reads as 0, which for end means open-ended.
                item.start = seconds(e, "start");
                item.end = seconds(e, "end");
                newTracks.add(item);
            }
            List<EPGItem> newProgrammes = new ArrayList<EPGItem>();
            nodes = root.getElementsByTagName("programme");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                EPGItem item = new EPGItem();
                item.name = e.getAttribute("name");
                item.start = seconds(e, "start");
                item.end = seconds(e, "end");
                newProgrammes.add(item);
            }
            // Both lists are swapped only after both parsed, so a bad number or the empty document
            // after a failed load keeps the previous lists.
            tracks = newTracks;
            programmes = newProgrammes;
        } catch (Exception e) {
            Log.e("playout " + stationIndex + " not parsed: " + e);
        }
        // Runs even when parsing failed, so the current items still follow the clock.
        refresh();
    }

    private static long seconds(Element e, String attribute) {
        String value = e.getAttribute(attribute);
        return value.isEmpty() ? 0 : Long.parseLong(value) * 1000;
    }

    private void refresh() {
        // Removing the pending run first keeps a single timer queued, whichever trigger called.
        handler.removeCallbacks(refreshTask);
        MainApplication app = MainApplication.getInstance();
        long delay = app != null && app.isHighQualityStream() ? highQualityStreamDelay : lowQualityStreamDelay;
        // Example: at now = 100000 ms, with a 5000 ms stream delay and a 2000 ms buffer, heard is
        // 93000, and a track from 90000 to 95000 is current.
        long heard = System.currentTimeMillis() - delay - bufferTime;
        PlayoutItem track = null;
        long next = Long.MAX_VALUE;
        // When items overlap, the last matching one in document order wins.
        for (PlayoutItem t : tracks) {
            if (t.start <= heard && (t.end == 0 || heard < t.end)) {
                track = t;
            }
            next = nextChange(next, heard, t.start, t.end);
        }
        EPGItem programme = null;
        for (EPGItem p : programmes) {
            if (p.start <= heard && (p.end == 0 || heard < p.end)) {
                programme = p;
            }
            next = nextChange(next, heard, p.start, p.end);
        }
        // Items are compared by reference, and a fresh parse makes new objects, so an unchanged
        // item still counts as changed after each delivery.
        boolean changed = track != currentPlayoutItem || programme != currentEPGItem;
        currentPlayoutItem = track;
        currentEPGItem = programme;
        // With the track above and nothing later, next is 95000 and refresh runs again 2000 ms
        // later; with no boundary ahead, nothing is scheduled.
        if (next != Long.MAX_VALUE) {
            handler.postDelayed(refreshTask, next - heard);
        }
        if (changed) {
            setChanged();
            notifyObservers(stationIndex);
        }
    }

    /**
     * Returns the earliest of next and any start or end still after heard; boundaries at or before
     * heard are ignored.
     */
    private static long nextChange(long next, long heard, long start, long end) {
        if (start > heard) {
            next = Math.min(next, start);
        }
        if (end > heard) {
            next = Math.min(next, end);
        }
        return next;
    }
}
