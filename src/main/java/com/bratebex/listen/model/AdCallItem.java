package com.bratebex.listen.model;

/**
 * The ads the init feed asks for: the full-screen ad shown at start-up, when there is one.
 */
public class AdCallItem {
    public String appAndroidInterstitialAdId;
}
