package garteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset plug state of the audio link, from the sticky ACTION_HEADSET_PLUG broadcast; AudioTransport.init registers
 * the instance (null until then, and again after destroy).
 */
final class AudioState extends BroadcastReceiver {

    static AudioState instance;

    volatile boolean pluggedIn;

    @Override
    public void onReceive(Context context, Intent intent) {
        pluggedIn = intent.getIntExtra("state", 0) == 1;
    }
}
