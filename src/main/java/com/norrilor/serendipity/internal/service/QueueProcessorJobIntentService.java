/*
 * Syncs queued local data when there is something to send. With the "queue_processor" extra
 * present and a network available, it reads the sizes of several queues from LocalDataStore and
 * QueueStatistics. If any of the checked queues is non-empty, it runs SyncManager.syncAll once.
 * With no network nothing is stored or retried here, and the queued data stays where it is.
 */
package com.norrilor.serendipity.internal.service;

import sdk.common.logging.output.Logger;
import sdk.core.internal.modules.sync.SyncManager;
import sdk.core.internal.modules.storage.LocalDataStore;
import sdk.core.internal.modules.storage.queue.QueueStatistics;
import sdk.core.internal.modules.util.NetworkUtils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class QueueProcessorJobIntentService extends NorrilorJobIntentService {

  public final static String TAG = "QueueProcessorJobIntentService";

  public long startTime;

  @Override public boolean onStopCurrentWork() {
    return false;
  }

  @Override public void onHandleWork(@NonNull Intent intent) {

    startTime = System.nanoTime();

    long enqueueStartTimeIn = intent.getLongExtra("debug_timestamp", startTime);

    long onHandleStartTime = System.nanoTime();

    if (intent.hasExtra("queue_processor")) {
      Context context = getApplicationContext();
      LocalDataStore datastore = new LocalDataStore(context);

      if (NetworkUtils.isNetworkAvailable(context)) {
        //Is there data to sync
        long consumptionQueueSize = datastore.getConsumptionQueueSize(context);
        long eventQueueSize = QueueStatistics.getEventQueueSize(context);
        long journeyQueueSize = QueueStatistics.getJourneyQueueSize(context);
        long slateQueueSize = QueueStatistics.getSlateQueueSize(context);
        long scheduleQueueSize = QueueStatistics.getScheduleQueueSize(context);
        long analyticsQueueSize = QueueStatistics.getAnalyticsQueueSize(context);
        // Only the count of media opportunities is used; it is logged and feeds the sync
        // condition.
        int mediaOpportunities = QueueStatistics.getMediaOpportunities(context).size();
        Logger.log("mediaOpportunitiesSize: ", mediaOpportunities);

        // The event, journey and schedule sizes read above do not enter this test. For example,
        // slate 0, media 0, consumption 0 and analytics 2 triggers syncAll, while a non-empty
        // event queue on its own does not.
        if ((slateQueueSize > 0 || mediaOpportunities > 0) || (consumptionQueueSize > 0) || (
            analyticsQueueSize > 0)) {
          // sync all
          SyncManager syncManager = new SyncManager();
          syncManager.syncAll(context, datastore);
        }
      }
    }
  }

  @Override public void onDestroy() {

    super.onDestroy();

    long onDestroyStartTime = System.nanoTime();
  }
}
