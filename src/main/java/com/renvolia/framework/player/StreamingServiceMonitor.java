package com.renvolia.framework.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renvolia.framework.utils.Utils;

import java.util.Observable;

/**
 * Tells its observers what the live player does: a StreamingApplication.PlayerState for each
 * change, an Exception when the stream fails, and, once started, a Boolean (true for Wi-Fi)
 * whenever the network type changes. It never notifies null.
 */
public class StreamingServiceMonitor extends Observable {

    private final Context context;
    private boolean started = false;
    private boolean wifi;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean now = Utils.isNetworkWiFi(context);
            if (now != wifi) {
                wifi = now;
                publish(Boolean.valueOf(now));
            }
        }
    };

    public StreamingServiceMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts watching the network; later calls do nothing.
     */
    public void startMonitor() {
        if (started) {
            return;
        }
        started = true;
        wifi = Utils.isNetworkWiFi(context);
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void publish(Object payload) {
        if (payload != null) {
            setChanged();
            notifyObservers(payload);
        }
    }
}
