/*
 * Loads the init answer through InitFeed from the API at apps.example and checks the settings and
 * the four stations read from it, including a station with several locations and the wrap-around
 * of next and previous. It then reuses the same feed for a failed login and checks that the
 * earlier stations and settings survive the error answer.
 */
package com.bratebex.listen.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.abr.AppHost;
import com.bratebex.listen.utils.APIManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitFeedTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void readsTheStationsAndSettingsAndKeepsThemThroughAnAccountAnswer() throws Exception {
        APIManager.setApiUrl("http://apps.example/listen/api");
        APIManager.setApiSslUrl("https://apps.example/listen/api");
        // Set before the load so that the multi-location station resolves to its north location,
        // as checked below.
        host.app.locationSettings.set("abrregional", "abrregional-north");
        InitFeed feed = new InitFeed();
        // With -1 as the user id no listener is signed in, so the feed reports userId -1 and the
        // stream params carry listener id 0.
        feed.setUrl(APIManager.getInitUrl(null, -1, null));
        feed.startFeed();
        assertTrue(host.waitFor(() -> feed.dataParsed));

        assertFalse(feed.error);
        assertEquals(-1, feed.userId);
        assertEquals("listenerid=0&platform=android", feed.settingsItem.streamParams);
        assertEquals(SettingsItem.AppLoginType.OPTIONAL, feed.settingsItem.appLoginType);
        assertEquals(4, feed.getTotalRadioStations());
        String[] ids = new String[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = feed.getRadioStations()[i].getRootAttribute("id");
        }
        assertArrayEquals(new String[]{"abr", "abr80s", "abrlate", "abrregional"}, ids);

        StationItem regional = feed.getStation("abrregional");
        // Any of the station's location ids finds the same StationItem, while its id attribute
        // follows the chosen location.
        assertSame(regional, feed.getStation("abrregional-south"));
        assertTrue(regional.isLocationSet());
        assertEquals("abrregional-north", regional.getAttribute("id"));
        assertEquals("http://apps.example/stream/abrregional-north-lq", regional.getAttribute("lowQualityStreamUrl"));
        assertEquals("#2e7d32", regional.getAttribute("color"));
        assertEquals(1, feed.getMultipleLocationStations().size());
        assertNull(feed.getStation("nosuchstation"));

        // Navigation wraps: after the last station comes the first, and before the first comes the
        // last, which is named by its location id.
        assertEquals("abr", feed.getNextStationId("abrregional-north"));
        assertEquals("abrregional-north", feed.getPreviousStationId("abr"));

        List<NameValuePair> login = new ArrayList<NameValuePair>();
        login.add(new BasicNameValuePair("email", "listener@example.com"));
        login.add(new BasicNameValuePair("password", "wrong"));
        feed.setPostData(login);
        feed.setUrl(APIManager.getLoginUrl());
        feed.startFeed();
        // The login answer carries only an error user element. The feed flags the error and keeps
        // its message, while the station count and stream params from the first load stay as they
        // were.
        assertTrue(host.waitFor(() -> feed.error));
        assertEquals("That email address and password do not match.", feed.toastMessage);
        assertEquals(4, feed.getTotalRadioStations());
        assertEquals("listenerid=0&platform=android", feed.settingsItem.streamParams);
    }
}
