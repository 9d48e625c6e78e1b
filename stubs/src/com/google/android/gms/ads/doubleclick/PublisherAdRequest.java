package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-ads' PublisherAdRequest (not served): what an ad load asks for, here
 * only the extras per ad network.
 */
public class PublisherAdRequest {

    /** The error an ad load ends with when the service has no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> networkExtras;

    /**
     * Ends a load as a service with no ad to show does: the listener, if any, hears
     * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the handler's thread.
     */
    static void noFill(Handler handler, final AdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private PublisherAdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<Class<?>, Bundle>(networkExtras));
        }
    }
}
