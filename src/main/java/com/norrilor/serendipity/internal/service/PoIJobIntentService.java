/*
 * Sends a point-of-interest update, carried in the intent as a serialised LatLng, or keeps it for
 * later. With a network, it first refreshes the token through SyncManager if the stored one is
 * invalid, then hands the update to PoIUpdater. With no network, or when the refresh fails, the
 * update is saved in LocalDataStore as pending. enqueue stamps the intent and queues it under job
 * id 7676.
 */
package com.norrilor.serendipity.internal.service;

import sdk.common.logging.output.Logger;
import sdk.core.internal.modules.location.poi.PoIUpdater;
import sdk.core.internal.modules.sync.SyncManager;
import sdk.core.internal.modules.storage.LocalDataStore;
import sdk.core.internal.modules.util.NetworkUtils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

public class PoIJobIntentService extends NorrilorJobIntentService {

  public final static String TAG = "PoIJobIntentService";

  public long startTime;

  @Override public boolean onStopCurrentWork() {
    return false;
  }

  @Override public void onHandleWork(@NonNull Intent intent) {

    startTime = System.nanoTime();

    long enqueueStartTimeIn = intent.getLongExtra("debug_timestamp", startTime);

    long onHandleStartTime = System.nanoTime();

    if (intent.hasExtra("poi_update")) {
      Context context = getApplicationContext();

      // Throws ClassCastException if the "poi_update" extra holds any other Serializable type.
      LatLng latLongPIDWrapper = (LatLng) intent.getSerializableExtra("poi_update");

      PoIUpdater poIUpdater = new PoIUpdater();
      LocalDataStore datastore = new LocalDataStore(context);
      // Without a network, the update is stored as pending, as when a token refresh fails.
      if (NetworkUtils.isNetworkAvailable(context)) {
        // Starts true so that a still-valid token skips the refresh and goes straight to the
        // update. For example, a valid token leads to the update, while an invalid token whose
        // refresh returns false leaves the update stored as pending.
        boolean success = true;
        // get a fresh token first if the stored one is no longer valid
        if (!datastore.isTokenValid()) {
          success = SyncManager.refreshToken(context, datastore);
          Logger.log("getPoIsParent: refreshTokenSuccess: ", success);
        }
        if (success) {
          poIUpdater.update(context, datastore, latLongPIDWrapper);
        } else {
          // token refresh failed, so store the poi update instead
          datastore.storePendingPoIUpdate(latLongPIDWrapper);
        }
      } else {
        datastore.storePendingPoIUpdate(latLongPIDWrapper);
      }
    }
  }

  @Override public void onDestroy() {

    super.onDestroy();

    long onDestroyStartTime = System.nanoTime();
  }

  public static void enqueue(@NonNull Context context, @NonNull Intent intent) {
    if (canEnqueue(context, 7676)) {
      enqueueWork(context, PoIJobIntentService.class, 7676,
          intent.putExtra("debug_timestamp", System.nanoTime()));
    }
  }
}
