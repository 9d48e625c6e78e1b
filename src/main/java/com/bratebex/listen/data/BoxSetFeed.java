/*
 * Parses a box set answer with the Feed's DOM builder into episodes and box-set details, then
 * keeps two lists: loaded holds every parsed episode and is what observers receive, while items is
 * the filtered list for display. A caller must call updateDisplayItems after a load for getItems,
 * and so getIdxFromId, to see the new episodes.
 */
package com.bratebex.listen.data;

import com.renvolia.framework.model.Feed;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A station's box set: {@code <boxset title description imageUrl smartLink><episode id episodeId
 * title description imageUrl smartLink url duration="seconds" expires="epoch seconds"/>…</boxset>}.
 * The list handed out by getItems stays the same object; updateDisplayItems refills it with the
 * episodes that have not expired.
 */
public class BoxSetFeed extends Feed {

    /**
     * Final so that an adapter holding it sees each refill.
     */
    private final ArrayList<BoxSetItem> items = new ArrayList<BoxSetItem>();
    /**
     * Replaced as a whole only after a parse succeeds, so a failed load leaves the previous
     * episodes.
     */
    private ArrayList<BoxSetItem> loaded = new ArrayList<BoxSetItem>();
    private String title = "";
    private String description;
    private String imageUrl;
    private String smartLink;

    @Override
    public void parseData(InputSource is) {
        try {
            Element root = builder.parse(is).getDocumentElement();
            ArrayList<BoxSetItem> episodes = new ArrayList<BoxSetItem>();
            NodeList nodes = root.getElementsByTagName("episode");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                BoxSetItem item = new BoxSetItem();
                item.id = e.getAttribute("id");
                item.episodeId = e.getAttribute("episodeId");
                item.title = e.getAttribute("title");
                item.description = e.getAttribute("description");
                item.imageUrl = e.getAttribute("imageUrl");
                item.smartLink = e.getAttribute("smartLink");
                item.url = e.getAttribute("url");
                // A missing duration means 0; expires arrives in seconds and is kept in
                // milliseconds, with 0 meaning never, as BoxSetItem.isExpired reads it.
                item.durationSeconds = e.hasAttribute("duration") ? Integer.parseInt(e.getAttribute("duration")) : 0;
                item.expires = e.hasAttribute("expires") ? Long.parseLong(e.getAttribute("expires")) * 1000 : 0;
                episodes.add(item);
            }
            title = root.getAttribute("title");
            description = root.getAttribute("description");
            imageUrl = root.getAttribute("imageUrl");
            smartLink = root.getAttribute("smartLink");
            loaded = episodes;
        } catch (Exception e) {
            // A malformed number or document leaves loaded and the box-set details as they were;
            // observers are still told, with the old list.
            Log.e("box set not parsed: " + e);
        }
        setChanged();
        notifyObservers(loaded);
    }

    public ArrayList<BoxSetItem> getItems() {
        return items;
    }

    public void updateDisplayItems() {
        // Expiry is checked against the clock at each call, so calling this again later drops
        // episodes that have since run out.
        items.clear();
        for (BoxSetItem item : loaded) {
            if (!item.isExpired()) {
                items.add(item);
            }
        }
    }

    /**
     * The position of the episode, or 0 when it is not listed.
     */
    public int getIdxFromId(String episodeId) {
        // Searches only the display list, so an expired episode, or any episode before the first
        // updateDisplayItems, also gives 0, the same as the first position.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getEpisodeId().equals(episodeId)) {
                return i;
            }
        }
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSmartLink() {
        return smartLink;
    }
}
