/*
 * Shows the driver app's splash screen until some other component broadcasts a finish action.
 * onCreate picks the layout and image from the Android version, the graphic set, the map flag and
 * the screen orientation. It then registers a receiver on the application context that closes the
 * activity. onDestroy unregisters that receiver, and onPause plays a start sound.
 */
package com.elledor.mytaxidriver.activities.start.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

import timber.log.Timber;

public class  SplashActivity extends BaseActivity {

    /**
     * Assigned only on the pre-Android-12 branch of onCreate; on Android 12 it stays null.
     */
    private IConfigurator config = null;
    private BroadcastReceiver mFinishReceiver;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onSplash Create");

        // Inflated first so the Android 12 branch has views to restyle; the other branch replaces
        // this layout.
        setContentView(R.layout.splash);

        if (SystemTools.isApiAndroid12()) {
            RelativeLayout rl = findViewById(R.id.splash_background);
            if (rl!=null) rl.setBackgroundColor(getResources().getColor(R.color.black));
            ImageView iv1 = findViewById(R.id.imageView1);
            if (iv1 != null) iv1.setVisibility(View.GONE);
        } else {
            config = getConfig();
            // Graphic set 1 picks splash or splashtext by the map flag; any other value uses
            // fleetsplash.
            if (getVars().getGraphicSet() == 1) {
                if (config.isMapFlag()) {
                    Timber.d("onSplash splash");
                    setContentView(R.layout.splash);
                } else {
                    setContentView(R.layout.splashtext);
                    Timber.d("onSplash splashtext");
                }
            } else {
                setContentView(R.layout.fleetsplash);
                Timber.d("onSplash fleetsplash");
            }

            SystemTools.updateScreenOrientationForActivity(this);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if ( config.isMapFlag() ) {
                // Only orientation codes "3" and "1" with the map flag set swap in the splash4
                // image.
                if ((SystemTools.screenOrientation.equals("3")) || (SystemTools.screenOrientation.equals("1"))) {
                    ImageView iv = (ImageView) findViewById(R.id.imageView1);
                    if (iv != null) iv.setImageDrawable(getResources().getDrawable(R.drawable.splash4));
                }
            }
        }

        // Matches only broadcasts sent with exactly this action string.
        final IntentFilter intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");

        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.d("onFinishReceived");
                finishSelf();
            }
        };

        // Registered on the application context rather than the activity, so onDestroy must
        // unregister through the same context.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemTools.updateScreenOrientationForActivity(this);
    }


    @Override
    protected void onDestroy() {
        Timber.d("OnDestroy Splash");

        // The null check skips unregistering if onCreate never reached registration.
        if (mFinishReceiver != null) getApplicationContext().unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Runs on every pause, including the pause before finishing.
        DependencyRegistry.getInstance().sounds().playSound( R.raw.startsound2);

        super.onPause();;
    }

    /**
     * Static, so it counts finishSelf calls across all instances for the life of the process.
     */
    public static int finishSelfCounter=0;

    public void finishSelf() {
        finishSelfCounter++;
        this.finish();
    }

}
