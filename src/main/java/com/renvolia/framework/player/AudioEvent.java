package com.renvolia.framework.player;

/**
 * A change of the live or the on-demand player. NEXT and PREVIOUS are events rather than states:
 * a skip asked for on the live stream, or the on-demand playlist moving on.
 */
public class AudioEvent {

    public enum AudioType {
        LIVE, ON_DEMAND
    }

    public AudioType type;
    public StreamingApplication.PlayerState state;

    public AudioEvent(AudioType type, StreamingApplication.PlayerState state) {
        this.type = type;
        this.state = state;
    }
}
