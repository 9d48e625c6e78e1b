/*
 * Turns broadcasts into start commands for the live player service. Audio becoming noisy maps to
 * STOP, and media-button presses map to PLAY, STOP, NEXT or PREVIOUS. The chosen word is appended
 * to an action name that is sent to RadioStreamingService with an explicit class.
 */
package com.android.abr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.android.abr.RadioStreamingService;
import com.bratebex.listen.ListenMainApplication;

/**
 * The live counterpart of OnDemandIntentReceiver: headphones unplugged stop the stream, and the
 * media buttons reach the live player (play/pause and the headset hook stop or start it).
 */
public class StreamingIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            action = "STOP";
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A button press arrives as a down event and an up event, so only the down event acts
            // and each press sends one command. An intent without a key event is ignored.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook and play/pause toggle: STOP while the app reports live
                    // playback, PLAY otherwise.
                    action = ListenMainApplication.getInstance().isPlaying() ? "STOP" : "PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = "PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = "STOP";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "PREVIOUS";
                    break;
                // Other keys are ignored and send nothing.
                default:
                    return;
            }
        }
        if (action != null) {
            // For STOP this builds "com.android.abr.action.STOP" from the service's package name.
            // Intents with neither handled action leave action null and send nothing.
            Intent command = new Intent(RadioStreamingService.class.getPackage().getName() + ".action." + action);
            command.setClass(context, RadioStreamingService.class);
            context.startService(command);
        }
    }
}
