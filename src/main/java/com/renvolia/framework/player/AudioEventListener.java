/*
 * Receives each AudioEvent that StreamingApplication dispatches.
 */
package com.renvolia.framework.player;

public interface AudioEventListener {
    void audioEventReceived(AudioEvent event);
}
