/*
 * Checks, under Robolectric, two paths the app takes with no screen in front: a push broadcast
 * that becomes a notification whose tap opens the intro screen, and an uncaught exception that
 * becomes a crash report sent to the StubBackend at the next start. Each test works through the
 * AppHost rule, which holds the app instance. Crash reports are read from the shared
 * StubBackend.crashReports list, so each test compares the list's size before and after instead of
 * assuming it starts empty.
 */
package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvolia.framework.model.ConfigFeed;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PushAndCrashTest {

    @Rule
    public final AppHost host = new AppHost();

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the broadcast a push delivery sends, addressed to the app's own package and carrying
     * a fixed title. A null message leaves the message extra out, which is the case
     * aPushWithoutTextPostsNothing covers.
     */
    private void push(String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(host.app.getPackageName())
                .setPackage(host.app.getPackageName())
                .putExtra("contentTitle", "Tonight");
        if (message != null) {
            push.putExtra("message", message);
        }
        host.app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so without idling the notification would
        // not yet be posted when the caller checks for it.
        host.idle();
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensTheAppWithItsText() throws Exception {
        push("A new show starts at eight");
        // The app is expected to post the push under notification id 1234, so a lookup under any
        // other id finds nothing.
        Notification notification = shadowOf(notifications()).getNotification(1234);
        assertNotNull(notification);
        assertEquals("Tonight", shadowOf(notification).getContentTitle().toString());
        assertEquals("A new show starts at eight", shadowOf(notification).getContentText().toString());

        // Firing the content PendingIntent does what a tap on the notification does; idling lets
        // the activity start be recorded before it is read.
        notification.contentIntent.send();
        host.idle();
        Intent opened = host.nextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Tonight", opened.getStringExtra("title"));
        assertEquals("A new show starts at eight", opened.getStringExtra("message"));
    }

    @Test
    public void aPushWithoutTextPostsNothing() {
        push(null);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aCrashIsReportedAtTheNextStartWithItsTraceCut() throws Exception {
        // A 20000-character message makes the trace far longer than the 10240 characters the
        // report is expected to keep, so the length check below proves the cut and not the trace's
        // own size.
        char[] longMessage = new char[20000];
        Arrays.fill(longMessage, 'x');
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(new String(longMessage));
        });
        // The exception is thrown on a separate thread, so it reaches that thread's
        // uncaught-exception handling and does not surface from join on the test thread.
        crashing.start();
        crashing.join();
        // Counted before the start so that reports left in the shared list by earlier tests are
        // not counted.
        int before = StubBackend.crashReports.size();

        host.startMainScreen();
        // The report is sent at start without blocking, so the test polls until the list grows
        // instead of asserting at once.
        assertTrue(host.waitFor(() -> StubBackend.crashReports.size() > before));
        Map<String, String> report = StubBackend.crashReports.get(StubBackend.crashReports.size() - 1);
        assertEquals(10240, report.get("STACK_TRACE").length());
        assertTrue(report.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: xxx"));
        assertEquals(host.app.getPackageName(), report.get("PACKAGE_NAME"));
        assertNotNull(report.get("TIME"));
    }

    @Test
    public void withoutAReportAddressInTheConfigNothingIsSent() throws Exception {
        host.startMainScreen();
        int before = StubBackend.crashReports.size();
        // An empty ConfigFeed has no report address, so sendCrashReport must return without
        // posting; the count was taken after start-up so that start-up traffic stays out of the
        // comparison.
        host.app.config = new ConfigFeed();
        host.app.sendCrashReport("java.lang.IllegalStateException", "2026-12-17T10:00:00+0000");
        assertEquals(before, StubBackend.crashReports.size());
    }
}
