/*
 * Shows the Bluetooth menu screen and records it as screen 38 in the router history on each
 * resume. It opens the device list on request and sends the back key to screen 5.
 */
package com.elledor.mytaxidriver.activities.other;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;

public class BluetoothActivity extends FullActivity {

    public Handler handler = new Handler();

    /**
     * Override methods of FullActivity
     */
    @Override
    public void setup() {
        setContentView(R.layout.bluetooth);
        mScreenNumber = 38;
        mLayoutIdentifier = R.id.relBluetoothMenu;
    }

    @Override
    public void afterResume() {
        getRouter().addScreenToHistory(38);
    }

    @Override
    public void afterDestroy() {
    }

    @Override
    public void afterPause() {
    }

    /**
     * The View parameter fits the signature Android requires for an onClick handler named in a
     * layout.
     */
    public void startPrinterActivity(View v) {
        getRouter().startDeviceListActivity();
    }

    /**
     * Class specific methods and member fields
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run after the
        // switch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(5);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
