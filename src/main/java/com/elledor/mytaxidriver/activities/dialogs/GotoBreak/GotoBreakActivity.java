/*
 * Counts down before a break, in one-second steps on a main-thread Handler, starting from the
 * seconds the IGotoBreakPresenter from DependencyRegistry supplies. When the count runs out, or
 * "now" is pressed, the presenter puts the cab on break and the dialog closes. Cancel broadcasts
 * DEADMAN_RESET and SETBREAKBUTTON_WHITE and closes without changing the cab status. Outside
 * touches do not dismiss it.
 */
package com.elledor.mytaxidriver.activities.dialogs.GotoBreak;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;

/**
 * Counts down before the break starts; the driver can start the break at once or cancel it.
 */
public class GotoBreakActivity extends Activity {

    private IGotoBreakPresenter presenter;
    private final Handler handler = new Handler();
    private int secondsLeft;

    /**
     * Same stepping as the dead man countdown: 15 seconds shows 15 down to 1, and the run at about
     * 15 s starts the break.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                startBreak();
                return;
            }
            ((TextView) findViewById(R.id.txtGotoBreakCountdown)).setText(getString(R.string.gotobreak_countdown, secondsLeft));
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gotobreak);
        setTitle(R.string.Button_Break);
        setFinishOnTouchOutside(false);
        presenter = DependencyRegistry.getInstance().getGotoBreakPresenter();
        secondsLeft = presenter.getCountdownSeconds();

        findViewById(R.id.btnGotoBreakNow).setOnClickListener(v -> startBreak());
        findViewById(R.id.btnGotoBreakCancel).setOnClickListener(v -> {
            sendBroadcast(new Intent(Actions.DEADMAN_RESET));
            // Lets receivers of SETBREAKBUTTON_WHITE react to the abandoned break.
            sendBroadcast(new Intent(Actions.SETBREAKBUTTON_WHITE));
            finish();
        });
        handler.post(countdown);
    }

    private void startBreak() {
        // Removing the pending tick first means a button press and the timer cannot both call
        // goToBreak.
        handler.removeCallbacks(countdown);
        presenter.goToBreak();
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdown);
        super.onDestroy();
    }
}
