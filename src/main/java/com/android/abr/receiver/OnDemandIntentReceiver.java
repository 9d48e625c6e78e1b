/*
 * Maps audio-becoming-noisy and media-button broadcasts to playback commands for the on-demand
 * service. Each command is an Intent whose action is the service class's package name plus a
 * suffix such as ".action.STOP", restricted to this app's package and sent with startService.
 * Unplugging headphones sends STOP. Media keys act only on key-down, and play/pause, play, pause
 * and stop each map to one command.
 */
package com.android.abr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.abr.AbsoluteRadioOnDemandService;
import com.renvolia.framework.utils.Log;

/**
 * Static receiver to catch headset remove and media button events
 * 
 *
 */

public class OnDemandIntentReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		Log.e("OnDemandIntentReceiver onReceive()");
		
		// This broadcast arrives when audio is about to move from headphones to the speaker, so
		// playback is stopped rather than continuing out loud.
		if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
		{
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
			
			Intent command = new Intent(AbsoluteRadioOnDemandService.class.getPackage().getName() + ".action.STOP");
			// Limiting the intent to this package keeps the command from resolving to another
			// app's service.
			command.setPackage(context.getPackageName());
			context.startService(command);
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
		{
			Log.e("ACTION_MEDIA_BUTTON");
			//bundle -> android.intent.extra.KEY_EVENT
			final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			
			// handle KeyEvent
		    if(event.getAction() != KeyEvent.ACTION_DOWN) return;
		    // Reached only for ACTION_DOWN, so the down and up broadcasts of a single press
		    // trigger one command, not two.
		    switch(event.getKeyCode()) 
			{
		        // The headset hook button and the play/pause key both send PAUSE_ONDEMAND, the
		        // same command as the dedicated pause key.
		        case KeyEvent.KEYCODE_HEADSETHOOK:
		        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		        {
		        	// handle play/pause
		        	Log.e("KEYCODE_MEDIA_PLAY_PAUSE");
		            
		    		Intent command = new Intent(AbsoluteRadioOnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
		    		command.setPackage(context.getPackageName());
		    		context.startService(command);
			        
		        	break;
		        }
		        case KeyEvent.KEYCODE_MEDIA_PLAY:
		        {
		        	// handle play
		        	Log.e("KEYCODE_MEDIA_PLAY");
		 
		        	Intent command = new Intent(AbsoluteRadioOnDemandService.class.getPackage().getName() + ".action.PLAY");
		        	command.setPackage(context.getPackageName());
		        	context.startService(command);

		        	break;
				}
		        case KeyEvent.KEYCODE_MEDIA_PAUSE:
		        {
		        	// handle pause
		        	Log.e("KEYCODE_MEDIA_PAUSE");
		    
		        	Intent command = new Intent(AbsoluteRadioOnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
		        	command.setPackage(context.getPackageName());
		        	context.startService(command);
		        	
		        	break;
				}
		        case KeyEvent.KEYCODE_MEDIA_STOP:
		        {
		        	// handle stop
		        	Log.e("KEYCODE_MEDIA_STOP");
		    
		        	Intent command = new Intent(AbsoluteRadioOnDemandService.class.getPackage().getName() + ".action.STOP");
		        	command.setPackage(context.getPackageName());
		        	context.startService(command);
		        	
		        	break;
				}
		        // Any other key is logged with its code, and no command is sent.
		        default: Log.e("KEYCODE_MEDIA_??? : " + event.getKeyCode());
			}
		}
	}
}
