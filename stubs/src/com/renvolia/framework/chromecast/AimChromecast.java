package com.renvolia.framework.chromecast;

/**
 * Stand-in for the framework's cast support: a cast device is not rebuilt here. getInstance()
 * runs and finds no device to cast to.
 */
public class AimChromecast {

    private static AimChromecast instance;

    public static synchronized AimChromecast getInstance() {
        if (instance == null) {
            instance = new AimChromecast();
        }
        return instance;
    }
}
