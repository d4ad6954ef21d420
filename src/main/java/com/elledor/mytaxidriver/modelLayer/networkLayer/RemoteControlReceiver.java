package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives remote control broadcasts; they are currently ignored.
 */

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Empty body, so every delivered broadcast is dropped without effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
