package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' AdListener (not served): the callbacks an ad view or
 * interstitial makes, each doing nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
