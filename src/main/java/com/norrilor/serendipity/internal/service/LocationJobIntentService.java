/*
 * Uploads stored locations in the background. enqueue time-stamps the intent and queues it under
 * job id 7671. onHandleWork builds a LocalDataStore and a LocationUploader over the application
 * context and calls upload. Work runs only when the intent carries
 * "serialised_container_locations", and the extra's value is never read, so its presence alone is
 * the trigger.
 */
package com.norrilor.serendipity.internal.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import sdk.core.internal.modules.location.LocationUploader;
import sdk.core.internal.modules.storage.LocalDataStore;

public class LocationJobIntentService extends NorrilorJobIntentService {

  public static final String TAG = "LocationJobIntentService";

  public long startTime;

  @Override public boolean onStopCurrentWork() {
    return false;
  }

  @Override public void onHandleWork(@NonNull Intent intent) {

    startTime = System.nanoTime();

    long enqueueStartTimeIn = intent.getLongExtra("debug_timestamp", startTime);

    long onHandleStartTime = System.nanoTime();

    if (intent.hasExtra("serialised_container_locations")) {
      Context context = getApplicationContext();
      LocalDataStore datastore = new LocalDataStore(context);
      LocationUploader locationUploader = new LocationUploader(context, datastore);
      locationUploader.upload();
    }
  }

  @Override public void onDestroy() {

    super.onDestroy();

    long onDestroyStartTime = System.nanoTime();

  }

  public static void enqueue(@NonNull Context context, @NonNull Intent intent) {
    if (canEnqueue(context, 7671)) {
      // putExtra returns the same Intent, so the caller's own intent object gains the timestamp.
      enqueueWork(context, LocationJobIntentService.class, 7671,
          intent.putExtra("debug_timestamp", System.nanoTime()));
    }
  }
}
