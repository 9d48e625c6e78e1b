package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for play-services-ads' full-screen ad (not served). It serves no ad: every load ends,
 * on the main thread, in the listener's onAdFailedToLoad(ERROR_CODE_NO_FILL), so show() never has
 * anything to show.
 */
public class PublisherInterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        PublisherAdRequest.noFill(handler, adListener);
    }

    public void show() {
    }
}
