/*
 * Shows the help layout with a progress spinner and keeps the screen on while it is open. onCreate
 * shows the spinner and registers a receiver that calls finishSelf when a FINISHSELF broadcast
 * arrives. onResume records screen 6 in the router history. onDestroy unregisters the receiver
 * from the same application context before the base teardown runs.
 */
package com.elledor.mytaxidriver.activities.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.helper.SystemTools;

public class HelpActivity extends BaseActivity {

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This only delegates to the base class, so nothing is reapplied here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The spinner starts out visible and stays that way until hideSpinner is called.
        showSpinner();

        IntentFilter intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getRouter().addScreenToHistory(6);
        // Orientation is applied again on every resume, not only in onCreate.
        SystemTools.updateScreenOrientationForActivity(this);
    }

    public void hideSpinner() {
        ProgressBar spinner = (ProgressBar) findViewById(R.id.helpSpinner);
        // INVISIBLE keeps the spinner's layout space, so the surrounding views do not shift.
        spinner.setVisibility(View.INVISIBLE);
    }

    public void showSpinner() {
        ProgressBar spinner = (ProgressBar) findViewById(R.id.helpSpinner);
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, using the application context it
        // was registered on.
        if (mFinishReceiver != null)
            getApplicationContext().unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    public void finishSelf() {
        // The finish receiver calls this, so a FINISHSELF broadcast closes the screen.
        finish();
    }

}
