/*
 * Checks that ConfigFeed, with its cache on and a bundled raw config set, still delivers a config
 * when the network load fails. It also checks how lookups by section and key answer.
 */
package com.renvolia.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.renvolia.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigFeedTest {

    @Test
    public void readsTheBundledCopyWhenTheNetworkFails() throws Exception {
        ConfigFeed config = new ConfigFeed();
        List<Object> updates = new ArrayList<Object>();
        config.addObserver((o, data) -> updates.add(data));
        config.setConfigCacheResourceId(R.raw.bauer_global_config_8_7_8);
        config.setCache(RuntimeEnvironment.getApplication(), true);
        // A loopback port with no server, so the load fails and only the bundled copy can supply
        // the values.
        config.setUrl("http://127.0.0.1:9/nothing-listens-here.xml");
        config.startFeed();
        FeedTest.waitFor(updates, 1);
        assertFalse(config.hasValue("abr", "noSuchKey"));
        // An unknown section gives null, and an unknown key in a known section makes hasValue
        // false.
        assertNull(config.getValue("noSuchSection", "listenApiUrl"));
        assertTrue(config.hasValue("abr", "listenApiUrl"));
        assertEquals("3", config.getValue("all", "gdprConsentDisplayMax"));
    }
}
