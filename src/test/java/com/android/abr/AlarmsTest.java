/*
 * Robolectric tests that drive the alarm screens as a user would: adding, editing, switching off
 * and deleting alarms, an alarm going off, and night mode. AppHost supplies the running app and
 * launches each activity the app asks for, while picker screens are launched by hand from the
 * editor's pending request and their results fed back through answer. Each test checks both what
 * the screens show and what the shadow AlarmManager holds, finding an alarm by the AlarmId extra
 * of its saved intent.
 */
package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bratebex.listen.AlarmsEditActivity;
import com.bratebex.listen.AlarmsOverviewActivity;
import com.bratebex.listen.AlarmsRepeatActivity;
import com.bratebex.listen.AlarmsStationActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.bratebex.listen.alarm.AlarmScheduler;
import com.bratebex.listen.utils.AlarmReceiver;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Before each test AppHost starts the stub backend and binds the manifest's services;
     * afterwards it destroys every activity it created.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Robolectric's AlarmManager shadow records the alarms the app sets, so they can be read
     * without waiting for them.
     */
    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm set with the AlarmManager for the list position, or null. */
    private ShadowAlarmManager.ScheduledAlarm scheduled(int id) {
        // The -1 default never equals a list position, so intents without the extra are passed
        // over; the first match wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("AlarmId", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    private AlarmsOverviewActivity openAlarms() throws Exception {
        MainActivity main = host.startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menAlarms);
        return (AlarmsOverviewActivity) host.launchNext();
    }

    /** Lets the editor's picker return its answer to the editor. */
    private void answer(AlarmsEditActivity edit, Activity picker) {
        // The picker was launched by hand, so its result is not delivered on its own: this takes
        // the editor's pending request, which the earlier peek left queued, and replays the
        // picker's result code and intent into the editor.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.idle();
    }

    private View row(AlarmsOverviewActivity alarms, int position) {
        ListView list = alarms.findViewById(R.id.lstAlarms);
        // A fresh row straight from the adapter, with no view to reuse, so rows can be read
        // without laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anAlarmIsAddedWithItsNameTimeDaysAndStationThenListedAndSet() throws Exception {
        AlarmsOverviewActivity alarms = openAlarms();
        // With no alarms stored, the empty placeholder shows.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.lytNoAlarms).getVisibility());
        shadowOf(alarms).clickMenuItem(R.id.menAlarmAdd);
        AlarmsEditActivity edit = (AlarmsEditActivity) host.launchNext();
        // Done with an empty name only warns, as the toast shows.
        edit.onDoneButtonListener(null);
        assertEquals(host.app.getLanguageString("alarms_edit_name_warning"), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.edtAlarmName)).setText("Wake up");
        TimePicker time = edit.findViewById(R.id.timAlarm);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        edit.onAlarmRepeatButtonListener(null);
        // Peek leaves the editor's request queued for answer to take.
        AlarmsRepeatActivity days = host.launch(AlarmsRepeatActivity.class, shadowOf(edit).peekNextStartedActivityForResult().intent);
        ListView dayList = days.findViewById(R.id.lstAlarmDays);
        // Positions 1 and 5 come out as Mon and Fri in the label checked below.
        shadowOf(dayList).performItemClick(1);
        shadowOf(dayList).performItemClick(5);
        // The back key hands the picked days back to the editor.
        days.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(edit, days);
        assertEquals("Mon, Fri", ((TextView) edit.findViewById(R.id.txtAlarmRepeat)).getText().toString());
        edit.onAlarmRepeatButtonListener(null);
        // Opening the picker again and leaving without a change keeps Mon, Fri.
        AlarmsRepeatActivity left = host.launch(AlarmsRepeatActivity.class, shadowOf(edit).peekNextStartedActivityForResult().intent);
        left.onBackPressed();
        answer(edit, left);
        assertEquals("Mon, Fri", ((TextView) edit.findViewById(R.id.txtAlarmRepeat)).getText().toString());

        edit.onAlarmStationButtonListener(null);
        AlarmsStationActivity stations = host.launch(AlarmsStationActivity.class, shadowOf(edit).peekNextStartedActivityForResult().intent);
        // Position 1 is the station shown as Listen 80s, whose id abr80s is checked on the
        // scheduled alarm.
        shadowOf((ListView) stations.findViewById(R.id.lstStations)).performItemClick(1);
        stations.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(edit, stations);
        assertEquals("Listen 80s", ((TextView) edit.findViewById(R.id.txtAlarmStation)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.menAlarmSave);
        assertTrue(edit.isFinishing());

        // Pausing and resuming the overview makes it show the saved alarm.
        host.returnTo(alarms);
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.lstAlarms).getVisibility());
        View row = row(alarms, 0);
        assertEquals("07:30", ((TextView) row.findViewById(R.id.txtAlarmTime)).getText().toString());
        // The title joins the name and the day label with a comma and space.
        assertEquals("Wake up, Mon, Fri", ((TextView) row.findViewById(R.id.txtAlarmTitle)).getText().toString());

        // The first alarm's id is its list position, 0.
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled(0);
        assertNotNull(alarm);
        assertEquals("abr80s", shadowOf(alarm.operation).getSavedIntent().getStringExtra("StationId"));
        // In local time the trigger is 7:30 on whichever of Monday or Friday comes next, and lies
        // in the future.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));
        int day = when.get(Calendar.DAY_OF_WEEK);
        assertTrue(day == Calendar.MONDAY || day == Calendar.FRIDAY);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    /**
     * Seven flags, one per day, all set.
     */
    private static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

    @Test
    public void anAlarmIsEditedSwitchedOffAndOnAndDeletedWhileTheOthersKeepTheirSchedules() throws Exception {
        AlarmScheduler scheduler = new AlarmScheduler(host.app);
        // Stored straight through the scheduler, so the overview opens with two rows: Early at
        // 6:00 for abr and Late at 8:15 for abr80s.
        scheduler.addAlarm(AlarmReceiver.class, host.app, EVERY_DAY, false, 6, 0, "abr", 0, "Early");
        scheduler.addAlarm(AlarmReceiver.class, host.app, EVERY_DAY, false, 8, 15, "abr80s", 0, "Late");
        AlarmsOverviewActivity alarms = openAlarms();

        row(alarms, 0).findViewById(R.id.btnAlarmTitle).performClick();
        AlarmsEditActivity edit = (AlarmsEditActivity) host.launchNext();
        ((EditText) edit.findViewById(R.id.edtAlarmName)).setText("Very early");
        // A trip through the days picker without changes must not reset the typed name.
        edit.onAlarmRepeatButtonListener(null);
        AlarmsRepeatActivity days = host.launch(AlarmsRepeatActivity.class, shadowOf(edit).peekNextStartedActivityForResult().intent);
        days.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(edit, days);
        assertEquals("Very early", ((EditText) edit.findViewById(R.id.edtAlarmName)).getText().toString());
        edit.onDoneButtonListener(null);
        assertEquals("Very early", scheduler.getAlarm(0).name);

        host.returnTo(alarms);
        // Switching off keeps the stored alarm but removes it from AlarmManager; switching on
        // schedules it again.
        row(alarms, 0).findViewById(R.id.tglAlarmState).performClick();
        host.idle();
        assertFalse(scheduler.getAlarm(0).enabled);
        assertNull(scheduled(0));
        row(alarms, 0).findViewById(R.id.tglAlarmState).performClick();
        host.idle();
        assertTrue(scheduler.getAlarm(0).enabled);
        assertNotNull(scheduled(0));

        row(alarms, 1).findViewById(R.id.btnAlarmDelete).performClick();
        host.idle();
        // Recreating the overview, as on rotation, checks that the confirmation dialog, found by
        // its tag, comes back with its buttons.
        alarms = host.recreate(alarms);
        DialogFragment confirm = (DialogFragment) alarms.getSupportFragmentManager().findFragmentByTag("DeleteAlarmCheckDialog");
        assertEquals(View.VISIBLE, ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        // Confirming removed Late and its schedule only; Very early keeps its AlarmManager entry
        // for abr.
        assertEquals(1, scheduler.getAlarms().length);
        assertEquals("Very early", scheduler.getAlarm(0).name);
        List<ShadowAlarmManager.ScheduledAlarm> left = alarmManager().getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("abr", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("StationId"));
        // With all seven days set, the title shows the weekdays and weekends labels after the
        // name.
        assertEquals("Very early, " + host.app.getLanguageString("alarms_repeat_weekdays") + ", "
                + host.app.getLanguageString("alarms_repeat_weekends"),
                ((TextView) row(alarms, 0).findViewById(R.id.txtAlarmTitle)).getText().toString());
    }

    @Test
    public void anAlarmGoingOffWakesTheDeviceAndPlaysItsStationWithoutLocationOrSignIn() throws Exception {
        // Only today's flag is set: DAY_OF_WEEK runs from 1 for Sunday to 7, so a Wednesday (4)
        // sets index 3.
        boolean[] once = new boolean[7];
        once[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = true;
        // Two minutes from now, so the alarm's time lies just ahead.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        new AlarmScheduler(host.app).addAlarm(AlarmReceiver.class, host.app, once, true,
                soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "abr80s", 0, "Nap");
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled(0);

        // Firing delivers the alarm's intent; idle then hands started-service intents to their
        // services.
        alarmManager().fireAlarm(alarm);
        host.idle();
        // The device is kept awake while the alarm starts the app.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Read back through a new scheduler, the alarm is switched off once it has gone off.
        assertFalse(new AlarmScheduler(host.app).getAlarm(0).enabled);
        // The alarm opens the intro screen with its station id.
        Intent start = host.nextStartedActivity();
        assertEquals(IntroActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("abr80s", start.getStringExtra("StationId"));

        IntroActivity intro = host.launch(IntroActivity.class, start);
        // The cast holds only if the intro goes straight to the main screen, with no sign-in in
        // between.
        MainActivity main = (MainActivity) host.launchNext();
        // No location permission is asked for.
        assertNull(shadowOf(intro).getLastRequestedPermission());
        assertEquals("abr80s", host.app.currentStation.getAttribute("id"));
        // One second of main-thread time passes the 300 ms preparation AppHost gives live streams,
        // so playback starts.
        host.advance(1000);
        assertEquals(PlayerState.PLAYING, host.app.getPlayerState());
        // The wake lock is let go once the station plays.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nightModeShowsTodaysAlarm() throws Exception {
        // An alarm set for every day is always today's alarm.
        new AlarmScheduler(host.app).addAlarm(AlarmReceiver.class, host.app, EVERY_DAY, false, 6, 5, "abr", 0, "Every day");
        MainActivity main = host.startMainScreen();
        shadowOf(main).clickMenuItem(R.id.menNighttime);
        host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lytAlarmTime).getVisibility());
        // Night mode shows that alarm's time zero-padded.
        assertEquals("06:05", ((TextView) main.findViewById(R.id.txtAlarmTime)).getText().toString());
    }
}
