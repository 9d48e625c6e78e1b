/*
 * Builds a media-player style notification from custom collapsed and expanded RemoteViews and
 * keeps the owning service in the foreground with it. The nested Builder gathers settings and
 * calls the constructor, which looks up the NotificationManager, cancels every notification
 * already posted, and prepares a PendingIntent that opens the main activity class. The public
 * create, show and update methods copy the display state into fields and then hand off to the
 * nine-argument createNotification. That method chooses the buttons from the onDemand flag, the
 * play or pause state and an optional MediaButtonConfig, then posts startForeground to the main
 * thread. setOnDemand must be called before a create or update call for its button set to take
 * effect, and cancel drops any start still waiting to run before removing the foreground
 * notification.
 */
package com.renvolia.framework.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.MediaButtonConfig;
import com.renvolia.framework.player.MediaButtonItem;

/**
 * Holds the last display state in fields, so showNotification can rebuild the same notification
 * without being handed its arguments again.
 */
@SuppressWarnings("unused")
public class AimPlayerNotification implements AimPlayerNotificationProtocol {

  // Properties
  public static boolean enabled = true;
  /**
   * When this is true and the application is not in the background, createNotification returns
   * without building anything, unless showNewNotificationInForeground is also true.
   */
  public boolean newNotificationBehaviour = false;
  public boolean showNewNotificationInForeground = false;
  /**
   * Layout resource ids; each build inflates them again into fresh RemoteViews, and each layout
   * must contain lytButtons, imgVwArt, txtVwTitle and txtVwText.
   */
  protected final int contentViewCollapsed;
  protected final int contentViewExpanded;
  protected final Context context;
  /**
   * Bound to the main looper, so the queued startForeground calls run on the UI thread, and cancel
   * can remove any that have not run yet.
   */
  protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
  protected final Intent notificationIntent;
  /**
   * Uses request code 0 and no flags, and targets the activity class passed to the constructor.
   */
  protected final PendingIntent contentIntent;
  /**
   * Must be non-null before any create or update call, because createNotification reads resources,
   * strings and the package name from it without a null check; only cancel handles a null service.
   */
  protected final Service theService;
  /**
   * isPlaying drives the buttons in the live layout, while isPaused drives them in on-demand mode;
   * each mode ignores the other flag.
   */
  protected boolean isPlaying;
  protected boolean isPaused;
  /**
   * Starts at 0 until a create or update call stores an id, and startForeground does not accept an
   * id of 0.
   */
  protected int notificationId;
  protected int smallIconResourceId;
  protected String tickerText;
  protected String line1;
  protected String line2;
  protected String subText;
  protected Bitmap largeImage;
  /**
   * The most recently built notification; the queued startForeground reads this field when it
   * runs, not when it is queued.
   */
  protected Notification notification;
  protected NotificationManager notificationManager;
  protected boolean isShowing;
  /**
   * Chooses between the on-demand button rules (play/pause) and the live rules (play/stop).
   */
  protected boolean onDemand;
  /**
   * A null config means one built-in button; otherwise the buttons come from the config's list, in
   * its order.
   */
  protected MediaButtonConfig mediaButtonConfig;

  /**
   * Constructor.
   *
   * @param context               the app's context
   * @param mainCls               the main activity (used for content intent)
   * @param theService            the service that created the notification
   * @param line1                 first line text
   * @param line2                 second line text
   * @param tickerText            ticker text
   * @param contentViewCollapsed  collapsed notification layout
   * @param contentViewExpanded   expanded notification layout
   * @param smallIconResourceId   small icon resource ID
   * @param largeImage            large image
   * @param mediaButtonConfig     media button configuration
   * @param shouldUseNewLogic     whether to use the new notification behaviour
   * @param showNewNotificationInForeground whether to show the notification while the app is in the foreground
   */
  public AimPlayerNotification(Context context, Class<?> mainCls, Service theService, String line1, String line2, String tickerText, int contentViewCollapsed, int contentViewExpanded, int smallIconResourceId, Bitmap largeImage, MediaButtonConfig mediaButtonConfig, boolean shouldUseNewLogic, boolean showNewNotificationInForeground) {

    // Store the context and service
    this.context = context;
    this.theService = theService;

    // Line 1 and 2
    this.line1 = line1;
    this.line2 = line2;

    // Ticker text
    this.tickerText = tickerText;

    // content view
    this.contentViewCollapsed = contentViewCollapsed;
    this.contentViewExpanded = contentViewExpanded;

    this.smallIconResourceId = smallIconResourceId;

    // Image
    this.largeImage = largeImage;
    this.mediaButtonConfig = mediaButtonConfig;

    // The constructor's cancelAll removes every notification this app has posted, including any
    // shown by an earlier instance, so building a new instance clears the old notification.
    this.newNotificationBehaviour = shouldUseNewLogic;
    this.showNewNotificationInForeground = showNewNotificationInForeground;

    // Notification manager
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Cancel all previous notifications
    notificationManager.cancelAll();

    // Notification intent
    notificationIntent = new Intent(context, mainCls);

    // Content intent
    contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

  }

  /**
   * Rebuilds from the stored fields with isOngoing true; call a create or update method first so
   * notificationId is no longer 0.
   */
  @Override
  public void showNotification() {

    createNotification(notificationId, smallIconResourceId, largeImage, tickerText, line1, line2, isPlaying, isPaused, true);

  }

  /**
   * With a service, stopForeground(true) removes the foreground notification and the id argument
   * is not used; the manager is only asked to cancel the id when there is no service and a
   * notification was built.
   */
  @Override
  public void cancel(int notificationId) {

    // A foreground start still waiting to run would bring the notification back
    uiThreadHandler.removeCallbacksAndMessages(null);

    // Remove notification
    if (theService != null)
      theService.stopForeground(true);
    else if (notification != null)
      notificationManager.cancel(notificationId);

    isShowing = false;

  }

  /**
   * Read only while building, so the change shows up on the next create, update or show call.
   */
  @Override
  public void setOnDemand(boolean onDemand) {

    this.onDemand = onDemand;

  }

  /**
   * Stores the arguments and goes through showNotification, so the result matches
   * updateNotification: an ongoing notification built from these values.
   */
  @Override
  public void createNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, boolean isPlaying, boolean isPaused) {

    this.notificationId = notificationId;
    this.smallIconResourceId = smallIconResourceId;
    this.largeImage = largeImage;
    this.tickerText = tickerText;
    this.line1 = line1;
    this.line2 = line2;
    this.isPlaying = isPlaying;
    this.isPaused = isPaused;

    // create the notification
    showNotification();

  }

  /**
   * Every caller in this class passes isOngoing true, so the notification can't be swiped away
   * while it is shown.
   */
  public void createNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, boolean isPlaying, boolean isPaused, boolean isOngoing) {

    Log.d("IMD", "createNotification()");

    // Disabled, exit
    if (!enabled)
      return;

    // Are we in the background?
    if (!MainApplication.isBackground()) {

      // In the background a notification is always built; in the foreground the old behaviour
      // builds it, and the new behaviour builds it only when showNewNotificationInForeground is
      // set.
      if (!showNewNotificationInForeground && newNotificationBehaviour) {
        return;
      }
    }

    // A single timestamp taken before the work below, used as the notification's "when" time.
    final long when = System.currentTimeMillis();

    // Small icon
    this.smallIconResourceId = smallIconResourceId;

    // Large Image
    Bitmap largeIcon = null;

    // Create a notification
    RemoteViews remoteViewsCollapsed;
    // The artwork is a square 72dp on each side; at a display density of 3.0 that is 216 by 216
    // pixels. Without a large image, the small icon resource is decoded and scaled instead.
    RemoteViews remoteViewsExpanded;

    // System icon remove
    notificationManager.cancel(notificationId);

    // Resize image
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, theService.getResources().getDisplayMetrics());

    // Get bitmap from image
    if (largeImage == null)
      largeIcon = scaleImage(getBitmapFromRes(smallIconResourceId), (int) px, (int) px);
    else
      largeIcon = scaleImage(largeImage, (int) px, (int) px);

    // Media style
    NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();

    // The app name serves as the channel id, its display name and its description; the channel is
    // created again on each build with its sound set to null, so updates play no sound.
    String channelId = theService.getString(R.string.app_name);
    // The user-visible name of the channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = channelId;
      String description = channelId;
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
      mChannel.setDescription(description);
      mChannel.setSound(null, null);

      notificationManager.createNotificationChannel(mChannel);
    }

    // Use the support v4 notification compat for backwards compatibility
    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(theService, channelId);
    // Tapping the body of the notification opens the activity chosen at construction.
    builder.setContentIntent(contentIntent); // Content intent
    builder.setTicker(tickerText); // Ticker
    builder.setSmallIcon(smallIconResourceId); // Small icon
    builder.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_HIGH); // High priority
    builder.setAutoCancel(false); // Don't cancel when clicked
    builder.setLocalOnly(true); // Don't display as wearable notification
    builder.setStyle(mediaStyle); // Set the media style
    builder.setWhen(when); // Set the creation time
    builder.setOngoing(isOngoing); // Is there something on-going? Set to false to allow manual / system removal of the notification

    // Remote views when collapsed or expanded
    remoteViewsCollapsed = new RemoteViews(theService.getPackageName(), contentViewCollapsed);
    // Empties the button container in each layout, so only the buttons added below appear in it.
    remoteViewsCollapsed.removeAllViews(R.id.lytButtons);
    remoteViewsExpanded = new RemoteViews(theService.getPackageName(), contentViewExpanded);
    remoteViewsExpanded.removeAllViews(R.id.lytButtons);

    // Set the remote view image / text fields and buttons
    if (onDemand) {

      // Collapsed
      if (largeIcon != null)
        remoteViewsCollapsed.setImageViewBitmap(R.id.imgVwArt, largeIcon); // image
      else
        remoteViewsCollapsed.setImageViewResource(R.id.imgVwArt, R.drawable.launcher); // image
      // The same art and the same two lines go into both views; if scaling failed, the launcher
      // drawable stands in for the art.
      remoteViewsCollapsed.setTextViewText(R.id.txtVwTitle, line1); // line 1
      remoteViewsCollapsed.setTextViewText(R.id.txtVwText, line2); // line 2

      // Expanded
      if (largeIcon != null)
        remoteViewsExpanded.setImageViewBitmap(R.id.imgVwArt, largeIcon); // image
      else
        remoteViewsExpanded.setImageViewResource(R.id.imgVwArt, R.drawable.launcher); // image
      remoteViewsExpanded.setTextViewText(R.id.txtVwTitle, line1); // line 1
      remoteViewsExpanded.setTextViewText(R.id.txtVwText, line2); // line 2

      // With no config, on-demand mode shows exactly one button: pause while not paused, play
      // while paused.
      if (mediaButtonConfig == null) {

        if (!isPaused) {

          RemoteViews remoteViewsButton = new RemoteViews(context.getPackageName(), R.layout.media_button_pause);
          // The action name is the service class's package plus a suffix, so a service in
          // com.example.svc receives "com.example.svc.action.PAUSE_ONDEMAND". Every button uses
          // request code 123, and the differing actions keep their PendingIntents apart.
          remoteViewsButton.setInt(R.id.imgVw, "setImageResource", R.drawable.pause_button);

          // image
          remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND", null, theService, theService.getClass()), 0));

          // Add to both
          remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
          // One button RemoteViews object is added to both parents, so both layouts show the same
          // button.
          remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

        }
        else {

          RemoteViews remoteViewsButton = new RemoteViews(context.getPackageName(), R.layout.media_button_play);
          remoteViewsButton.setInt(R.id.imgVw, "setImageResource", R.drawable.play_button);

          // image
          remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + ".action.PLAY", null, theService, theService.getClass()), 0));

          // Add to both
          remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
          remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

        }

      }
      else {

        // Iterate through buttons in media button configuration
        for (MediaButtonItem mediaButtonItem : mediaButtonConfig.getButtons()) {

          // Remote view
          RemoteViews remoteViewsButton = new RemoteViews(context.getPackageName(), mediaButtonItem.getLayoutId());
          // Config items are matched on their action suffix. Pause appears only while not paused
          // and play only while paused, both in each view; any other action is always added, but
          // only to the expanded view. For example, the items PLAY, PAUSE_ONDEMAND and another
          // action with isPaused true give a collapsed view with play, and an expanded view with
          // play and the other action.
          remoteViewsButton.setInt(R.id.imgVw, "setImageResource", mediaButtonItem.getImageResourceId());

          // Button
          if (mediaButtonItem.getAction().equals(".action.PAUSE_ONDEMAND")) {

            if (!isPaused) {
              // image
              remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + mediaButtonItem.getAction(), null, theService, theService.getClass()), 0));

              // Add to both
              remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
              remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

            }

          }
          else if (mediaButtonItem.getAction().equals(".action.PLAY")) {

            if (isPaused) {
              // image
              remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + mediaButtonItem.getAction(), null, theService, theService.getClass()), 0));

              // Add to both
              remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
              remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

            }

          }
          else {

            // image
            remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + mediaButtonItem.getAction(), null, theService, theService.getClass()), 0));

            // Add to expanded only
            remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

          }

        }

      }

    }
    else {

      // Collapsed
      if (largeIcon != null)
        remoteViewsCollapsed.setImageViewBitmap(R.id.imgVwArt, largeIcon); // image
      else
        remoteViewsCollapsed.setImageViewResource(R.id.imgVwArt, R.drawable.launcher); // image
      // Live mode fills the art and text exactly as on-demand mode does; only the button rules
      // differ.
      remoteViewsCollapsed.setTextViewText(R.id.txtVwTitle, line1); // line 1
      remoteViewsCollapsed.setTextViewText(R.id.txtVwText, line2); // line 2

      // Expanded
      if (largeIcon != null)
        remoteViewsExpanded.setImageViewBitmap(R.id.imgVwArt, largeIcon); // image
      else
        remoteViewsExpanded.setImageViewResource(R.id.imgVwArt, R.drawable.launcher); // image
      remoteViewsExpanded.setTextViewText(R.id.txtVwTitle, line1); // line 1
      remoteViewsExpanded.setTextViewText(R.id.txtVwText, line2); // line 2

      // With no config, live mode shows play while not playing and stop while playing.
      if (mediaButtonConfig == null) {

        if (!isPlaying) {

          RemoteViews remoteViewsButton = new RemoteViews(context.getPackageName(), R.layout.media_button_play);
          remoteViewsButton.setInt(R.id.imgVw, "setImageResource", R.drawable.play_button);

          // image
          remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + ".action.PLAY", null, theService, theService.getClass()), 0));

          // Add to both
          remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
          remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

        }
        else {

          RemoteViews remoteViewsButton = new RemoteViews(context.getPackageName(), R.layout.media_button_stop);
          remoteViewsButton.setInt(R.id.imgVw, "setImageResource", R.drawable.stop_button);

          // image
          remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + ".action.STOP", null, theService, theService.getClass()), 0));

          // Add to both
          remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
          remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

        }

      }
      else {

        // Iterate through buttons in media button configuration
        for (MediaButtonItem mediaButtonItem : mediaButtonConfig.getButtons()) {

          // Remote view
          RemoteViews remoteViewsButton = new RemoteViews(context.getPackageName(), mediaButtonItem.getLayoutId());
          // In live mode STOP appears only while playing and PLAY only while not playing. Any
          // other suffix, PAUSE_ONDEMAND included, falls to the last branch and is added to the
          // expanded view only.
          remoteViewsButton.setInt(R.id.imgVw, "setImageResource", mediaButtonItem.getImageResourceId());

          // Button
          if (mediaButtonItem.getAction().equals(".action.STOP")) {

            if (isPlaying) {
              // image
              remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + mediaButtonItem.getAction(), null, theService, theService.getClass()), 0));

              // Add to both
              remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
              remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

            }

          }
          else if (mediaButtonItem.getAction().equals(".action.PLAY")) {

            if (!isPlaying) {

              // image
              remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + mediaButtonItem.getAction(), null, theService, theService.getClass()), 0));

              // Add to both
              remoteViewsCollapsed.addView(R.id.lytButtons, remoteViewsButton);
              remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

            }

          }
          else {

            // image
            remoteViewsButton.setOnClickPendingIntent(R.id.imgVw, PendingIntent.getService(theService, 123, new Intent(theService.getClass().getPackage().getName() + mediaButtonItem.getAction(), null, theService, theService.getClass()), 0));

            // Add to expanded only
            remoteViewsExpanded.addView(R.id.lytButtons, remoteViewsButton);

          }

        }

      }

    }

    // Build the notification
    notification = builder.build();

    // Collapsed remote view
    notification.contentView = remoteViewsCollapsed;

    // Expanded remote view
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // The custom views are assigned after build(), so they are the ones shown instead of the
      // builder's default layout; the expanded view is only set on Jelly Bean and later.
      notification.bigContentView = remoteViewsExpanded;
    }

    // Post on the UI thread
    uiThreadHandler.post(new Runnable() {
      // The runnable reads the notification field when it runs, so if another build happens before
      // then, the newer notification is the one started. isShowing becomes true before this has
      // run.
      @Override
      public void run() {

        // Keep the service in the foreground
        theService.startForeground(notificationId, notification);

      }
    });

    // Showing
    isShowing = true;

  }

  /**
   * Scales uniformly by the width ratio and centres the result vertically. A 400x200 source into
   * 216x216 gives a scale of 0.54, a height of 108 and a downward shift of (216-108)/2 = 54, so a
   * band at the top and bottom stays transparent. A taller source is cropped at the top and bottom
   * instead.
   */
  protected Bitmap scaleImage(Bitmap bmpSrc, int maxWidth, int maxHeight) {

    try {
      // ARGB_8888 keeps any uncovered area transparent rather than black.
      Bitmap bmpDest = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
      // A null source throws here, and the catch below turns that into a null result, which the
      // callers then replace with the launcher drawable.
      float scale = maxWidth / (float) bmpSrc.getWidth();

      Canvas canvas = new Canvas(bmpDest);

      // Scale to the target width and centre vertically
      Matrix scaleMatrix = new Matrix();
      scaleMatrix.postTranslate(0, (maxHeight - bmpSrc.getHeight() * scale) / 2);
      // preScale is applied before the earlier postTranslate, so source points are scaled first
      // and then shifted down by the already-scaled offset.
      scaleMatrix.preScale(scale, scale);
      Paint paint = new Paint();
      paint.setFilterBitmap(true);

      canvas.drawBitmap(bmpSrc, scaleMatrix, paint);
      return bmpDest;

    }
    catch (Exception ex) {
      return null;
    }

  }

  /**
   * Decodes a resource as RGB_565 with no downsampling; decodeResource itself returns null when it
   * cannot decode the resource, so callers get null both then and when an exception is caught.
   */
  protected Bitmap getBitmapFromRes(int resId) {

    // Bitmap options
    BitmapFactory.Options options = new BitmapFactory.Options();

    // Pixel format
    options.inPreferredConfig = Bitmap.Config.RGB_565;

    // Allow temp storage
    options.inPurgeable = true;

    // Sample size
    options.inSampleSize = 1;

    Bitmap bitmap = null;

    try {
      bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
    catch (Exception e) {
      e.printStackTrace();
      bitmap = null;
    }

    return bitmap;

  }

  /**
   * Rebuilds the notification right away as ongoing, with the same effect as the eight-argument
   * createNotification.
   */
  @Override
  public void updateNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, boolean isPlaying, boolean isPaused) {

    // Store the data
    this.notificationId = notificationId;
    this.smallIconResourceId = smallIconResourceId;
    this.largeImage = largeImage;
    this.tickerText = tickerText;
    this.line1 = line1;
    this.line2 = line2;
    this.isPlaying = isPlaying;
    this.isPaused = isPaused;

    createNotification(notificationId, smallIconResourceId, largeImage, tickerText, line1, line2, isPlaying, isPaused, true);

  }

  /**
   * Stores subText along with the other values, then rebuilds through the same path as the other
   * update method.
   */
  @Override
  public void updateNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, String subText, boolean isPlaying, boolean isPaused) {

    // Store the data
    this.notificationId = notificationId;
    this.smallIconResourceId = smallIconResourceId;
    this.largeImage = largeImage;
    this.tickerText = tickerText;
    this.line1 = line1;
    this.line2 = line2;
    this.subText = subText;
    this.isPlaying = isPlaying;
    this.isPaused = isPaused;

    createNotification(notificationId, smallIconResourceId, largeImage, tickerText, line1, line2, isPlaying, isPaused, true);

  }

  /**
   * Only stored; it shows up the next time a notification is built from the fields.
   */
  @Override
  public void setTickerText(String tickerText) {

    this.tickerText = tickerText;

  }

  /**
   * Collects the constructor arguments; both layouts default to the streaming notification
   * layouts. The text, icon and image fields have no setters here, so they keep null or 0 until a
   * create or update call supplies real values.
   */
  public static class Builder {

    protected String line1;
    protected String line2;
    protected String tickerText;
    protected Service service;
    protected int smallIconResourceId;
    protected Bitmap largeImage;
    protected MediaButtonConfig mediaButtonConfig;

    protected int contentViewCollapsed = R.layout.streaming_notification;
    protected int contentViewExpanded = R.layout.streaming_notification_expanded;
    protected boolean newNotificationBehaviour;
    protected boolean showNewNotificationInForeground;

    /**
     * Stored as newNotificationBehaviour, which decides whether a foreground app suppresses new
     * notifications.
     */
    public Builder setUseNewNotificationBehaviour(boolean shouldUseNewLogic) {
      this.newNotificationBehaviour = shouldUseNewLogic;
      return this;
    }

    public Builder setShowNewNotificationInForeground(boolean showNewNotificationInForeground) {
      this.showNewNotificationInForeground = showNewNotificationInForeground;
      return this;
    }

    public Builder setMediaButtonConfig(MediaButtonConfig mediaButtonConfig) {

      this.mediaButtonConfig = mediaButtonConfig;

      return this;

    }

    /**
     * This service becomes the one kept in the foreground and the target of every button intent.
     */
    public Builder setService(Service service) {

      this.service = service;

      return this;

    }

    /**
     * The context and activity class are supplied only here; each call makes a new instance, whose
     * constructor cancels every notification currently posted.
     */
    public AimPlayerNotification build(Context context, Class<?> mainCls) {

      return new AimPlayerNotification(context, mainCls, service, line1, line2, tickerText, contentViewCollapsed, contentViewExpanded, smallIconResourceId, largeImage, mediaButtonConfig, newNotificationBehaviour, showNewNotificationInForeground);

    }

  }

}
