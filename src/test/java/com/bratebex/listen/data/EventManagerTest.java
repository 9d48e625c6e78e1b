/*
 * Exercises EventManager's list of on-air items. setCurrent keeps only items newer than those it
 * holds, puts them newest first and caps the list. Under an app id other than the first test's, it
 * drops a repeat of the newest item that differs only in letter case, together with the future
 * item passed with it.
 */
package com.bratebex.listen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratebex.listen.ListenMainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private final EventManager events = new EventManager();

    @Before
    public void setUp() {
        // Each test starts under this app id; the second test replaces it before its first
        // setCurrent call.
        ListenMainApplication.getInstance().appId = "abr";
    }

    private static EventItem item(int timestamp, String html) {
        EventItem item = new EventItem();
        item.timestamp = timestamp;
        item.html = html;
        return item;
    }

    @Test
    public void keepsOnlyNewerCurrentItemsNewestFirstUpToThirtyTwo() {
        // Trace: 10 is kept. The 5 and the second 10 are not newer, so both are dropped. The
        // untimed item (0) is still kept and goes in front, then 11 goes in front of it, giving
        // eleven, untimed, ten.
        events.setCurrent(null, item(10, "ten"), null);
        events.setCurrent(null, item(5, "older"), null);
        events.setCurrent(null, item(10, "same time"), null);
        events.setCurrent(null, item(0, "untimed"), null);
        events.setCurrent(null, item(11, "eleven"), null);
        assertEquals(3, events.getItems().size());
        assertEquals("eleven", events.getCurrentEvent().html);
        assertEquals("untimed", events.getItems().get(1).html);
        assertEquals("ten", events.getItems().get(2).html);

        // 38 more items make 41 in all. The cap of 32 drops items from the old end, leaving 49
        // down to 18, so eleven, untimed, ten and 12 to 17 are gone.
        for (int t = 12; t < 50; t++) {
            events.setCurrent(null, item(t, "at " + t), null);
        }
        assertEquals(32, events.getItems().size());
        assertEquals("at 49", events.getItems().get(0).html);
        assertEquals("at 18", events.getItems().get(31).html);

        events.clearCurrent();
        assertNull(events.getCurrentEvent());
    }

    @Test
    public void anotherAppDropsARepeatOfTheNewestItemAndItsFuture() {
        ListenMainApplication.getInstance().appId = "other";
        EventItem future = item(0, "next");
        events.setCurrent(null, item(1, "now on air"), null);
        events.setCurrent(future, item(2, "NOW ON AIR"), null);
        assertEquals(1, events.getItems().size());
        assertNull(events.getFutureItem());
    }
}
