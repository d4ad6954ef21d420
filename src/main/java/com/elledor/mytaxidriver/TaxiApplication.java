/*
 * Starts the Maps SDK with the latest renderer when the process starts and logs which renderer the
 * SDK reports back. Stripe Terminal setup is deferred until a broadcast with a specific action
 * reaches a receiver registered as not exported. MultiDex is installed in attachBaseContext,
 * before onCreate runs, and the receiver is unregistered in onTerminate.
 */
package com.elledor.mytaxidriver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.FirebaseApp;
import com.stripe.stripeterminal.TerminalApplicationDelegate;

import timber.log.Timber;

public class TaxiApplication extends Application
        implements OnMapsSdkInitializedCallback {
    /**
     * Set only after TerminalApplicationDelegate.onCreate returns without throwing, so it stays
     * false on failure.
     */
    private boolean terminalSDKInitialized = false;
    /**
     * Calls initializeTerminalSDK on every matching broadcast without checking
     * terminalSDKInitialized, so repeated broadcasts repeat the call.
     */
    private BroadcastReceiver mReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                initializeTerminalSDK();
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();

        // Passing this routes the result to onMapsSdkInitialized, which may report LEGACY even
        // though LATEST was requested.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        IntentFilter intf = new IntentFilter("com.elledor.taxibutton.intent.action.INIT_ACCEPTSDK");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getApplicationContext(), mReceiver2, intf, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Timber.d("The latest version of the renderer is used.");
                break;
            case LEGACY:
                Timber.d("The legacy version of the renderer is used.");
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs here rather than in onCreate so classes in secondary dex files can load before
        // onCreate needs them.
        MultiDex.install(this);
    }


    public void initializeTerminalSDK() {
        try {
            TerminalApplicationDelegate.onCreate(this);
            terminalSDKInitialized = true;
        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving terminalSDKInitialized false.
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        FirebaseApp.initializeApp(this);

        // The null check and clearing the field stop a second call from unregistering the receiver
        // twice.
        if (mReceiver2 != null) {
            getApplicationContext().unregisterReceiver(mReceiver2);
            mReceiver2 = null;
        }
        super.onTerminate();
    }
}
