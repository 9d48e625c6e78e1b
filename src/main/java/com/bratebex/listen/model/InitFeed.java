/*
 * Reads the init answer with the Feed's DOM builder, copying the user element's values straight
 * into public fields and building new settings, ad-call and station objects before swapping them
 * in. Only direct children of the root are looked at, and parts missing from an answer leave the
 * previous values. Observers are notified with the feed itself after each parse, failed or not.
 * Station parsing also fills the radio list used for next and previous, and hands the station list
 * to the lock-screen image manager.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.ListenMainApplication;
import com.renvolia.framework.model.Feed;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The app's API answer, shared by the start-up, sign-in, registration and password-reset requests:
 * <pre>
 * &lt;init&gt;
 *   &lt;user id="…" error="true|false" message="…"/&gt;
 *   &lt;settings streamParams="…" deeplink="…" appIncentiveText="…" appLanguage="…" shouldNag="…"
 *             appLoginType="disabled|optional|enabled" displayTargetedAds="…"/&gt;
 *   &lt;adcall appAndroidInterstitialAdId="…"/&gt;
 *   &lt;stations&gt;&lt;station id="…" …&gt;&lt;location id="…" name="…" …/&gt;&lt;/station&gt;…&lt;/stations&gt;
 * &lt;/init&gt;
 * </pre>
 * Every answer carries the user; the settings, ad call and stations are replaced only when the
 * answer has them. An answer that cannot be read counts as an error without a message.
 */
public class InitFeed extends Feed {

    /**
     * Stays -1 until an answer with a user element arrives, and keeps its last value when a later
     * answer has none.
     */
    public int userId = -1;
    public boolean error = false;
    public String toastMessage = null;
    public SettingsItem settingsItem = new SettingsItem();
    /**
     * Null until an answer carries an adcall element.
     */
    public AdCallItem adCallItem = null;
    public ArrayList<StationItem> stationItems = new ArrayList<StationItem>();
    public LockScreenImageManager lockScreenImageManager = new LockScreenImageManager();

    /**
     * The subset of stationItems with a stream URL, rebuilt together with it in parseStations.
     */
    private StationItem[] radioStations = new StationItem[0];
    private boolean displayTargetedAds = false;

    @Override
    public void parseData(InputSource is) {
        try {
            Element root = builder.parse(is).getDocumentElement();
            Element user = child(root, "user");
            if (user != null) {
                // A missing or non-numeric id throws here, which lands in the catch and marks the
                // answer as an error.
                userId = Integer.parseInt(user.getAttribute("id"));
                // parseBoolean is true only for "true" in any letter case, so a missing attribute
                // reads as false.
                error = Boolean.parseBoolean(user.getAttribute("error"));
                toastMessage = user.hasAttribute("message") ? user.getAttribute("message") : null;
            }
            Element settings = child(root, "settings");
            if (settings != null) {
                SettingsItem item = new SettingsItem();
                item.streamParams = optional(settings, "streamParams");
                item.deeplink = optional(settings, "deeplink");
                item.appIncentiveText = optional(settings, "appIncentiveText");
                item.appLanguage = optional(settings, "appLanguage");
                item.shouldNag = Boolean.parseBoolean(settings.getAttribute("shouldNag"));
                if (settings.hasAttribute("appLoginType")) {
                    // The value is upper-cased to match the enum, so "optional" gives OPTIONAL; an
                    // unknown value throws, leaving settingsItem unchanged and the answer in
                    // error.
                    item.appLoginType = SettingsItem.AppLoginType.valueOf(settings.getAttribute("appLoginType").toUpperCase());
                }
                // Assigned only once the whole element was read, so readers never see a
                // half-filled SettingsItem.
                settingsItem = item;
                displayTargetedAds = Boolean.parseBoolean(settings.getAttribute("displayTargetedAds"));
            }
            Element adCall = child(root, "adcall");
            if (adCall != null) {
                AdCallItem item = new AdCallItem();
                item.appAndroidInterstitialAdId = optional(adCall, "appAndroidInterstitialAdId");
                adCallItem = item;
            }
            Element stations = child(root, "stations");
            if (stations != null) {
                parseStations(stations);
            }
        } catch (Exception e) {
            Log.e("init answer not read: " + e);
            // userId and any parts already swapped in keep what this answer set before the
            // failure.
            error = true;
            toastMessage = null;
        }
        setChanged();
        notifyObservers(this);
    }

    private void parseStations(Element stations) {
        ListenMainApplication app = ListenMainApplication.getInstance();
        ArrayList<StationItem> items = new ArrayList<StationItem>();
        List<StationItem> radio = new ArrayList<StationItem>();
        // getElementsByTagName searches all descendants, here and for the locations within each
        // station.
        NodeList nodes = stations.getElementsByTagName("station");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element station = (Element) nodes.item(i);
            List<Map<String, String>> locations = new ArrayList<Map<String, String>>();
            NodeList locationNodes = station.getElementsByTagName("location");
            for (int l = 0; l < locationNodes.getLength(); l++) {
                locations.add(attributes((Element) locationNodes.item(l)));
            }
            StationItem item = new StationItem(attributes(station), locations);
            String savedLocation = app.locationSettings.getString(item.getRootAttribute("id"));
            // A station with one location uses it; with several, the location the listener saved
            // under the station id is used.
            item.setCurrentStation(locations.size() == 1 ? locations.get(0).get("id") : savedLocation);
            items.add(item);
            if (item.getRootAttribute("highQualityStreamUrl") != null || item.getRootAttribute("lowQualityStreamUrl") != null) {
                radio.add(item);
            }
        }
        // Both lists are replaced together after the loop, so a failure part-way keeps the old
        // ones.
        stationItems = items;
        radioStations = radio.toArray(new StationItem[0]);
        lockScreenImageManager.init(app, stationItems);
    }

    private static Element child(Element parent, String name) {
        // Walks only direct children, so an element of the same name nested deeper is not picked
        // up.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String optional(Element e, String attribute) {
        // Missing and empty attributes both become null, since DOM getAttribute gives an empty
        // string for a missing one.
        return e.hasAttribute(attribute) && !e.getAttribute(attribute).isEmpty() ? e.getAttribute(attribute) : null;
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new HashMap<String, String>();
        NamedNodeMap all = e.getAttributes();
        for (int i = 0; i < all.getLength(); i++) {
            map.put(all.item(i).getNodeName(), all.item(i).getNodeValue());
        }
        return map;
    }

    /**
     * The station or the station location with this id; null for an unknown one.
     */
    public StationItem getStation(String id) {
        for (StationItem item : stationItems) {
            if (item.hasId(id)) {
                return item;
            }
        }
        return null;
    }

    public StationItem getStation(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return stationItems.get(index);
    }

    public Iterable<StationItem> getStations() {
        return stationItems;
    }

    /**
     * The stations with a live stream, always in the same order.
     */
    public StationItem[] getRadioStations() {
        return radioStations;
    }

    public int getTotalRadioStations() {
        return radioStations.length;
    }

    public String getNextStationId(String id) {
        return radioStationAfter(id, 1);
    }

    public String getPreviousStationId(String id) {
        return radioStationAfter(id, -1);
    }

    private String radioStationAfter(String id, int step) {
        int count = radioStations.length;
        for (int i = 0; i < count; i++) {
            if (radioStations[i].hasId(id)) {
                // The double modulo keeps the index in range for step -1: with 3 stations, from 0
                // it gives ((0 - 1) % 3 + 3) % 3 = 2, and from 2 with step 1 it gives 0.
                return radioStations[((i + step) % count + count) % count].getAttribute("id");
            }
        }
        // An unknown id falls back to the first radio station, and an empty radio list gives null.
        return count > 0 ? radioStations[0].getAttribute("id") : null;
    }

    public boolean hasMultipleLocations() {
        // Builds the whole filtered list just to test it for emptiness.
        return !getMultipleLocationStations().isEmpty();
    }

    /**
     * The stations heard in several regions, each needing a choice of location.
     */
    public ArrayList<StationItem> getMultipleLocationStations() {
        // A new list on each call, so callers may change it without touching stationItems.
        ArrayList<StationItem> stations = new ArrayList<StationItem>();
        for (StationItem item : stationItems) {
            if (item.getLocations().size() > 1) {
                stations.add(item);
            }
        }
        return stations;
    }

    /**
     * Whether a signed-in listener agreed to targeted ads.
     */
    public boolean displayTargetedAds() {
        return displayTargetedAds;
    }
}
