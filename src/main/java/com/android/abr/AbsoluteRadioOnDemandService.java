package com.android.abr;

import com.renvolia.framework.player.OnDemandService;

/**
 * The station app's on-demand player. It lives in this package because its actions are named
 * after it: com.android.abr.action.PLAY, PAUSE_ONDEMAND, STOP, REWIND and FORWARD.
 */
public class AbsoluteRadioOnDemandService extends OnDemandService {
}
