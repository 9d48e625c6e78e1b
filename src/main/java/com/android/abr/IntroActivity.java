/*
 * Supplies the shared intro screen with this station app's parts: its id, the live and on-demand
 * player service classes, the media-button receivers, itself as the intro class, and the remote
 * config location with a bundled raw resource as the default config.
 */
package com.android.abr;

import com.android.abr.receiver.OnDemandIntentReceiver;
import com.android.abr.receiver.StreamingIntentReceiver;
import com.bratebex.listen.ListenIntroActivity;

/**
 * The station app's launcher: the intro screen with this app's id, player services, media-button
 * receivers and framework config.
 */
public class IntroActivity extends ListenIntroActivity {

    @Override
    public String getAppId() {
        return "abr";
    }

    @Override
    public Class getStreamingService() {
        return RadioStreamingService.class;
    }

    @Override
    public Class getOnDemandService() {
        return AbsoluteRadioOnDemandService.class;
    }

    @Override
    public Class getStreamingIntentReceiver() {
        return StreamingIntentReceiver.class;
    }

    @Override
    public Class getOnDemandIntentReceiver() {
        return OnDemandIntentReceiver.class;
    }

    @Override
    public Class getIntroActivity() {
        return IntroActivity.class;
    }

    @Override
    public String getConfigUrl() {
        return "https://apps.example/startup/radio/stationapps/abr/config.xml";
    }

    @Override
    public int getDefaultConfigRes() {
        return R.raw.abr_config;
    }
}
