package com.android.abr;

import com.renvolia.framework.player.StreamingService;

/**
 * The station app's live player. It lives in this package because its actions are named after it:
 * com.android.abr.action.PLAY, STOP, PREVIOUS and NEXT.
 */
public class RadioStreamingService extends StreamingService {
}
