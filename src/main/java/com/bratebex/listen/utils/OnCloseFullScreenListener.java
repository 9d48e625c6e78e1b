package com.bratebex.listen.utils;

/**
 * Hears a full-screen page ask to be closed.
 */
public interface OnCloseFullScreenListener {
    void onCloseFullScreen();
}
