/*
 * These are the calls the player services make on their notification. They create or update it
 * with an icon, an image, a ticker, two lines and play/pause flags, mark it as on-demand or live,
 * and cancel it by id.
 */
package com.renvolia.framework.notification;

import android.graphics.Bitmap;

/**
 * The player notification as the services drive it.
 */
public interface AimPlayerNotificationProtocol {

    void showNotification();

    void cancel(int notificationId);

    void setOnDemand(boolean onDemand);

    void createNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, boolean isPlaying, boolean isPaused);

    void updateNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, boolean isPlaying, boolean isPaused);

    void updateNotification(int notificationId, int smallIconResourceId, Bitmap largeImage, String tickerText, String line1, String line2, String subText, boolean isPlaying, boolean isPaused);

    void setTickerText(String tickerText);
}
