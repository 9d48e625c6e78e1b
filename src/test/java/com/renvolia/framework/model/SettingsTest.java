/*
 * Checks that Settings answers defaults for keys never set, and that values written and saved
 * under one name are read back by a fresh instance loading the same name.
 */
package com.renvolia.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void missingKeysReadAsDefaultsAndSavedValuesSurviveALoad() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        settings.load(context, "Test");
        // Missing keys give -1 for ints, false for booleans and null for strings.
        assertEquals(-1, settings.getInt("userId"));
        assertFalse(settings.getBoolean("AgeOver18"));
        assertNull(settings.getString("favouriteStationId"));

        settings.set("userId", 42);
        settings.set("AgeOver18", true);
        settings.set("favouriteStationId", "abr");
        settings.set("gone", 1);
        // Deleted before save, so the reloaded store must not contain it.
        settings.delete("gone");
        settings.save();

        // A new instance, so the values can only come from what save stored.
        Settings reloaded = new Settings();
        reloaded.load(context, "Test");
        assertEquals(42, reloaded.getInt("userId"));
        assertTrue(reloaded.getBoolean("AgeOver18"));
        assertEquals("abr", reloaded.getString("favouriteStationId"));
        assertFalse(reloaded.contains("gone"));
    }
}
