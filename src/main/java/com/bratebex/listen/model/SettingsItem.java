package com.bratebex.listen.model;

/**
 * What the init feed says about this listener: the stream parameters, a deferred deep link, the
 * sign-in texts and rules, and the language.
 */
public class SettingsItem {

    /**
     * DISABLED skips sign-in altogether, ENABLED makes it mandatory, OPTIONAL offers it with a
     * skip.
     */
    public enum AppLoginType {
        DISABLED, OPTIONAL, ENABLED
    }

    public String streamParams;
    public String deeplink;
    public String appIncentiveText;
    public String appLanguage;
    public boolean shouldNag = false;
    public AppLoginType appLoginType = AppLoginType.OPTIONAL;
}
