/*
 * Each screen-off broadcast starts one recording round. Clearing MainActivity.screenflag lets
 * MainActivity's sensor callback begin storing accelerometer samples. A new thread then checks the
 * keyguard once a second until the device is unlocked, stops recording, and classifies the stored
 * movement with findrotation. A direction of 1–4 is posted to MainActivity.handler, and the shared
 * sample buffer and counter are reset for the next round.
 */
package moj.magic.predict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

class CallBroadCastReciever extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // MainActivity registers this receiver for the screen-off action only, so this is the path
        // each delivered broadcast takes.
        if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
        {
            Log.e("Screen is","off");
            // From here on, MainActivity.onSensorChanged appends every reading to the shared
            // array.
            MainActivity.screenflag=false;
            // Only the newest round's thread judges the samples; an older one still waiting ends at
            // the unlock.
            MainActivity.t=new Thread()
            {
                 @Override
                 public void run()
                 {
                     // Wait until the device is unlocked again
                     while(MainActivity.keyguardManager.inKeyguardRestrictedInputMode())
                     {
                         try
                         {
                             // Because the check runs once per second, the judgement can come up
                             // to a second after the unlock.
                             sleep(1000);
                         }
                         catch (InterruptedException e)
                         {
                             // An interrupt is only logged, and the loop keeps waiting.
                             e.printStackTrace();
                         }
                     }
                     if(MainActivity.t!=this)
                     {
                         return;
                     }
                     Log.e("Screen","is unlocked");
                     // Recording stops before the samples are judged.
                     MainActivity.screenflag=true;
                     int rotation=MainActivity.findrotation();
                     // The handler was created on the UI thread in MainActivity.onCreate, so the
                     // message is handled there, where starting an activity is allowed.
                     Message message=new Message();
                     message.setTarget(MainActivity.handler);
                     // arg1 simply carries the direction code. A result of 0 matches no case, so
                     // no message is sent and no image opens.
                     switch (rotation)
                     {
                         case 1: message.arg1=1; MainActivity.handler.sendMessage(message); break;
                         case 2: message.arg1=2; MainActivity.handler.sendMessage(message); break;
                         case 3: message.arg1=3; MainActivity.handler.sendMessage(message); break;
                         case 4: message.arg1=4; MainActivity.handler.sendMessage(message); break;
                     }
                     // The samples and the counter are reset so the next screen-off round starts
                     // from zeros.
                     MainActivity.cleararray();
                     MainActivity.index=0;
                 }
             };
            MainActivity.t.start();
        }
    }

}
