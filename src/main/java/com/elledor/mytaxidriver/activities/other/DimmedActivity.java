/*
 * Shows a dimmed screen that is left either by pressing its button or when a FINISHSELF broadcast
 * arrives. setup registers the finish receiver on the application context, and afterDestroy
 * unregisters it from that same context. The button broadcasts a deadman reset and then routes
 * back to auto mode.
 */
package com.elledor.mytaxidriver.activities.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.helper.SystemTools;

public class DimmedActivity extends AutoBaseActivity {

    /**
     * Member fields that are called only from this class
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Override methods
     */
    @Override
    public void setup() {
        // This is the same value that afterResume records in the router history.
        mScreenNumber = 52;
        setContentView(R.layout.dimmedactivity);
        SystemTools.updateScreenOrientationForActivity(this);

        IntentFilter intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // The receiver is registered on the application context, not on this activity, so
        // afterDestroy must unregister it from that same context. RECEIVER_NOT_EXPORTED restricts
        // it to broadcasts from inside this app.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Button btnOpenApp = (Button) findViewById(R.id.btnUndim);
        btnOpenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset broadcast is sent before the switch to auto mode.
                DimmedActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                DimmedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zurueck in den Automodus schalten
                        SwitchToAutoMode();
                    }
                });
            }
        });

    }

    private void SwitchToAutoMode() {
        // The auto-mode flag is set before the router switches to screen 19.
        getVars().setAutoModeFlag(true);
        getRouter().switchTo(19);
    }

    @Override
    public void afterResume() {
        getRouter().addScreenToHistory(52);
    }

    @Override
    public void afterDestroy() {
        if (mFinishReceiver != null) {
            // This uses the same application context that setup registered with.
            getApplicationContext().unregisterReceiver(mFinishReceiver);
        }
    }

    @Override
    public void afterPause() {
    }
}
