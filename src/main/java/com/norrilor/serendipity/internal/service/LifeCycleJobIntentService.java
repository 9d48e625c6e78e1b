/*
 * Runs lifecycle processing as queued background work. enqueue stamps the caller's intent with a
 * nanoTime under "debug_timestamp" and queues it under job id 7673 when canEnqueue allows.
 * onHandleWork later calls LifecycleManager.process on the application context, but only for
 * intents that carry the "lifecycle_manager_timestamp" extra.
 */
package com.norrilor.serendipity.internal.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import sdk.core.internal.modules.lifecycle.LifecycleManager;

public class LifeCycleJobIntentService extends NorrilorJobIntentService {

    public final static String TAG = "LifeCycleJobIntentService";

    public long startTime;

    @Override
    public boolean onStopCurrentWork() {
        return false;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        startTime = System.nanoTime();

        // Falls back to startTime when the intent was not stamped by enqueue.
        long enqueueStartTimeIn = intent.getLongExtra("debug_timestamp", startTime);

        long onHandleStartTime = System.nanoTime();

        if (intent.hasExtra("lifecycle_manager_timestamp")) {
            new LifecycleManager().process(getApplicationContext());
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        long onDestroyStartTime = System.nanoTime();

    }

    public static void enqueue(@NonNull Context context, @NonNull Intent intent) {
        if (canEnqueue(context, 7673)) {
            enqueueWork(context, LifeCycleJobIntentService.class, 7673, intent.putExtra("debug_timestamp", System.nanoTime()));
        }
    }

}
