/*
 * Asks the idle driver to confirm being present, counting down once per second on a main-thread
 * Handler that re-posts the countdown Runnable. Confirming broadcasts DEADMAN_RESET and closes;
 * reaching zero instead sets Vars.deadmanflag, puts the cab on break through the shared GotoBreak
 * presenter and broadcasts DEADMAN_SWAPMAP. Both exits go through close(), which stops the
 * countdown and broadcasts DEADMAN_CLOSED. Back is swallowed and outside touches are ignored, so
 * only the button or the timer can end the dialog.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;

/**
 * Dead man's switch: the idle driver must confirm that he is still there. Without an answer
 * within the configured wait the cab goes on break and the map is shown.
 */
public class DeadmanActivity extends Activity {

    private final Handler handler = new Handler();
    private int secondsLeft;

    /**
     * Shows the current value, then decrements and reschedules itself. With a wait of 30000 ms it
     * shows 30 at once, 1 after 29 s, and on the run at about 30 s finds 0 and calls driverAbsent.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                driverAbsent();
                return;
            }
            ((TextView) findViewById(R.id.txtDeadmanCountdown)).setText(getString(R.string.deadman_countdown, secondsLeft));
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deadman);
        setFinishOnTouchOutside(false);
        // Integer division truncates to whole seconds: 1500 ms gives 1, and anything under 1000 ms
        // gives 0, which ends the countdown on the first run.
        secondsLeft = DependencyRegistry.getInstance().configurator().getDeadmanWait() / 1000;
        findViewById(R.id.btnDeadmanConfirm).setOnClickListener(v -> {
            sendBroadcast(new Intent(Actions.DEADMAN_RESET));
            close();
        });
        // post rather than postDelayed, so the first number appears immediately instead of after
        // one second.
        handler.post(countdown);
    }

    private void driverAbsent() {
        Vars.deadmanflag = 1;
        DependencyRegistry.getInstance().getGotoBreakPresenter().goToBreak();
        sendBroadcast(new Intent(Actions.DEADMAN_SWAPMAP));
        close();
    }

    private void close() {
        // Drops a pending tick, so a confirmed dialog cannot still reach driverAbsent one second
        // later.
        handler.removeCallbacks(countdown);
        sendBroadcast(new Intent(Actions.DEADMAN_CLOSED));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the driver has to answer
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdown);
        super.onDestroy();
    }
}
