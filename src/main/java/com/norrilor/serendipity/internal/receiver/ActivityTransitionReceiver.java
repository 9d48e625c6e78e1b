/*
 * Receives activity transition broadcasts and turns each changed, known activity into an event
 * record stamped with wall-clock time. It stores the records, their simple form and a count of the
 * events through QueueStatistics. Processing starts from localStore.getLastActivity(), and the
 * last kept type is written to preferences under LAST_ACTIVITY_RECOGNITION so that repeats are
 * dropped. When the newest kept event is on another day than the stored lifecycle timestamp, and
 * the shared lifeCycleStarted flag is false, LifeCycleJobIntentService may be enqueued. Each
 * accepted broadcast also starts separate threads that sync events and statistics.
 */
package com.norrilor.serendipity.internal.receiver;

import sdk.core.engine.base.processing.helpers.ActivityNames;
import sdk.core.engine.base.processing.helpers.ListChecker;
import sdk.core.engine.base.processing.events.EventSyncer;
import sdk.core.engine.base.processing.statistics.StatisticsSyncer;
import sdk.core.engine.base.lifecycle.LifecycleManager;
import sdk.core.engine.base.storage.LocalDataStore;
import sdk.core.engine.base.storage.queue.QueueStatistics;
import sdk.core.engine.base.storage.model.EventEntry;
import sdk.core.engine.base.storage.model.EventRecord;
import sdk.core.engine.base.storage.model.SimpleEventRecord;
import sdk.core.engine.base.utils.LocationPermissions;
import sdk.core.engine.base.utils.TimeUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.norrilor.serendipity.internal.service.LifeCycleJobIntentService;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivityTransitionReceiver extends BroadcastReceiver {

    public static final String TAG = "ActivityTransitionReceiver";

    /**
     * The mock extra is checked first, and its flag is true whenever that key is present, even if
     * the parcelable is null. A real result is flagged true only if extraction returns non-null,
     * and anything else yields (false, null).
     */
    public Pair<Boolean, ActivityTransitionResult> getTransitionResult(@Nullable Intent intent) {
        if (intent != null && intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT_MOCK")) {
            return new Pair<>(true, (ActivityTransitionResult) intent.getParcelableExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT_MOCK"));
        } else if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            return new Pair<>(result != null, result);
        }
        return new Pair<>(false, null);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String receivedMessage = "onReceive: " + intent.getAction();
        final Pair<Boolean, ActivityTransitionResult> pair = getTransitionResult(intent);
        if (pair.first) {
            // A single store is created here on the receiving thread and shared by the processing
            // thread and both sync threads.
            final LocalDataStore localStore = new LocalDataStore(context.getApplicationContext());
            // onReceive returns right after starting the three threads and does not wait for any
            // of them.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ActivityNames activityNames = new ActivityNames();
                    Context appContext = context.getApplicationContext();
                    // process ActivityTransitionResult
                    ActivityTransitionResult result = pair.second;
                    final long startTimeMillis = System.nanoTime();
                    List<ActivityTransitionEvent> events = result.getTransitionEvents();
                    if (ListChecker.hasItems(events)) {
                        // Receive time is taken once per batch and written as the second timestamp
                        // of every record, separate from each event's own time.
                        long epochCurrentTimeMilli = TimeUtils.nowMillis();
                        List<EventEntry> statTempList = new ArrayList<>();
                        List<EventRecord> tempList = new ArrayList<>();
                        // The value stored by an earlier broadcast seeds duplicate suppression, so
                        // a batch whose first event repeats that activity drops that event.
                        int lastActivityType = localStore.getLastActivity();
                        long eventTimestamp = 0;

                        for (ActivityTransitionEvent event : events) {
                            String eventMessage = "processEvents: " + event.toString();
                            int activityType = event.getActivityType();

                            // Only changes are kept: with a stored WALKING and events WALKING,
                            // RUNNING, RUNNING, only the RUNNING event is recorded.
                            if (lastActivityType == activityType) {
                                String matchMessage = "processEvents: events match " + activityNames.nameOf(lastActivityType) + " ~ " + activityNames.nameOf(activityType);
                                continue;
                            }

                            // unknown activities are skipped
                            if (activityType == DetectedActivity.UNKNOWN) {
                                // The skip happens before lastActivityType is updated, so with a
                                // different stored activity and events WALKING, UNKNOWN, WALKING,
                                // the second WALKING still matches and is dropped.
                                continue;
                            }

                            long nanosCurrentTimeMilli = event.getElapsedRealTimeNanos();
                            // Elapsed time since boot in milliseconds, taken fresh for each event;
                            // subtracting it from the current epoch time gives the boot instant as
                            // epoch milliseconds.
                            long timeSinceBootMilli = TimeUnit.MILLISECONDS.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
                            String timeSinceBootMessage = "timeSinceBootMilli: " + timeSinceBootMilli;

                            long nanosToConvertMilli = TimeUnit.MILLISECONDS.convert(nanosCurrentTimeMilli, TimeUnit.NANOSECONDS);
                            String nanosToConvertMessage = "nanosToConvertMilli: " + nanosToConvertMilli;

                            long epochCurrentTimeMilli1 = System.currentTimeMillis();
                            String epochCurrentTimeMessage = "epochCurrentTimeMilli: " + epochCurrentTimeMilli1;

                            // Example: with the epoch time at 1,000,000 ms and 300,000 ms since
                            // boot, boot is at 700,000, and an event at 250,000 ms elapsed maps to
                            // 950,000 ms.
                            long epochBootTimeMilli = epochCurrentTimeMilli1 - timeSinceBootMilli;
                            String epochBootTimeMessage = "epochBootTimeMilli: " + epochBootTimeMilli;

                            // wall-clock time of the event: boot time plus the event's elapsed time
                            epochCurrentTimeMilli1 = epochBootTimeMilli + nanosToConvertMilli;

                            // Overwritten for each kept event, so after the loop it holds the time
                            // of the last kept event, or 0 if none was kept.
                            eventTimestamp = epochCurrentTimeMilli1;
                            String epochResultTimeMessage = "epochResultTimeMilli: " + eventTimestamp;

                            String query = activityNames.nameOf(event.getActivityType());
                            // The two middle text fields are empty strings. The first timestamp is
                            // the event's own time and the second is the batch receive time.
                            EventRecord activityRecord = new EventRecord("activity", query, "started", "", "",
                                    eventTimestamp, epochCurrentTimeMilli);
                            SimpleEventRecord activitySimpleEventRecord = new SimpleEventRecord("activity", query, "started",
                                    eventTimestamp, epochCurrentTimeMilli);
                            tempList.add(activityRecord);
                            statTempList.add(activitySimpleEventRecord);

                            lastActivityType = activityType;
                        }
                        // Written even when no event was kept, which stores back the starting
                        // value. SharedPreferences.apply writes asynchronously.
                        localStore.preferences.edit().putInt("LAST_ACTIVITY_RECOGNITION", lastActivityType).apply();

                        // Counts every event in the broadcast, including dropped repeats and
                        // unknowns, under count_activity with the current time in ISO form.
                        QueueStatistics.saveCount(appContext,
                                TimeUtils.formatIso(System.currentTimeMillis()),
                                events.size(), "count_activity");

                        if (ListChecker.hasItems(tempList)) {
                            QueueStatistics.saveRecords(appContext, tempList);
                        }

                        if (ListChecker.hasItems(statTempList)) {
                            QueueStatistics.saveEntries(appContext, statTempList);
                        }

                        tempList.clear();
                        statTempList.clear();

                        // Entered only when at least one event was kept, because eventTimestamp
                        // stays 0 otherwise.
                        if (eventTimestamp > 0) {
                            String eventTimestampMessage = "eventTimestamp: " + eventTimestamp;
                            String lifeCycleTimestampMessage = "getLifeCycleTimestamp: " + localStore.getLifeCycleTimestamp();
                            String eventDateMessage = "eventTimestamp Date: " + TimeUtils.formatDate(eventTimestamp);
                            String lifeCycleDateMessage = "getLifeCycleTimestamp Date: " + TimeUtils.formatDate(localStore.getLifeCycleTimestamp());

                            // True when the last kept event falls on another day than the stored
                            // lifecycle timestamp. The > 0 test is already guaranteed by the
                            // enclosing if.
                            boolean isNewLifeCycleDay = eventTimestamp > 0 && !TimeUtils.isSameDay(eventTimestamp, localStore.getLifeCycleTimestamp());
                            String newLifeCycleDayMessage = "isNewLifeCycleDay: " + isNewLifeCycleDay;
                            // Needs both a day change and the shared lifeCycleStarted flag being
                            // false, so a lifecycle already marked as started is not triggered
                            // again.
                            boolean startLifeCycle = isNewLifeCycleDay && !LifecycleManager.lifeCycleStarted.get();
                            String startLifeCycleMessage = "startLifeCycle: " + startLifeCycle;

                            boolean locationPermissions;
                            LocationPermissions locationPermissionChecker = new LocationPermissions();
                            int deviceSdk = android.os.Build.VERSION.SDK_INT;
                            String deviceSdkMessage = "checkLocationLifeCyclePermission: deviceSDK: " + deviceSdk;
                            // From Android 10 (API level Q) the background location permission is
                            // checked; on earlier versions only the general location permission is
                            // checked.
                            if (deviceSdk >= Build.VERSION_CODES.Q) {
                                locationPermissions = locationPermissionChecker.hasBackgroundLocationPermission(appContext);
                            } else {
                                locationPermissions = locationPermissionChecker.hasLocationPermission(appContext);
                            }
                            String locationPermissionsMessage = "locationPermissions: " + locationPermissions;

                            // Enqueues only when a start is due and the checked location
                            // permission is absent. The flag is set before enqueueing, and the job
                            // receives the last kept event time as lifecycle_manager_timestamp.
                            if (startLifeCycle && !locationPermissions) {
                                LifecycleManager.lifeCycleStarted.set(true);
                                LifeCycleJobIntentService.enqueue(appContext,
                                        new Intent().putExtra("lifecycle_manager_timestamp", eventTimestamp));
                            }
                        }

                        final long stopTimeMillis = System.nanoTime();
                    }
                }
            });
            thread.start();

            // The sync threads are not ordered after the processing thread, so either sync may run
            // before or after this batch's records are saved.
            Thread eventSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventSyncer eventSyncer = new EventSyncer();
                    eventSyncer.sync(context.getApplicationContext(), localStore);
                }
            });
            eventSyncThread.start();

            Thread statSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StatisticsSyncer statSyncer = new StatisticsSyncer();
                    statSyncer.sync(context.getApplicationContext(), localStore);

                }
            });
            statSyncThread.start();
        }
    }
}
