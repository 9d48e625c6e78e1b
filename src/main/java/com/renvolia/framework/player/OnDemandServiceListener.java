package com.renvolia.framework.player;

import android.content.Context;

/**
 * The screen in front hears the on-demand player through this. Calls can arrive off the main
 * thread.
 */
public interface OnDemandServiceListener {
    void setState(StreamingApplication.PlayerState state);

    void setPlaylistIdx(int idx);

    void setError(String error);

    void setBufferPercent(int percent);

    void setProgressPercent(int percent);

    Context getContext();
}
