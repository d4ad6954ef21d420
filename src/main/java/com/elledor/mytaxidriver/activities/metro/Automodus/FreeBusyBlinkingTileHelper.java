/*
 * Runs a three-second countdown on a tile button before switching the driver between busy and
 * idle. Starting a countdown makes the tile pulse and show 3, then a Handler reposts runCountdown
 * every second. A second start call while the countdown runs cancels it and restores a colour.
 * When the countdown completes, the tile turns red or green, the cab status is stored and
 * broadcast, and the matching IBusyCallback method is called. targetState, set by the two start
 * methods, decides both the reset colour and the final state.
 */
package com.elledor.mytaxidriver.activities.metro.Automodus;

import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

/**
 * An helper that offers a busy and free countdown for the Auto Screen.
 * When the user clicks on the Busy or Free Tile, a counter is displayed.
 * If the user presses the button again, the Countdown gets stopped.
 * If the countdown gets 0, the callback gets called.
 */
public class FreeBusyBlinkingTileHelper extends CommonDeps {

    private static final int GLOWDELAY = 1000;
    private static final int NUMBER_OF_GLOW_REPEATS = 3;

    private Handler handler;
    private final View blinkingView;

    private boolean countdownActive;
    private int countdownCounter = 0;
    /**
     * Number shown on the tile. It counts down 3, 2, 1 while countdownCounter counts up.
     */
    private int countdownVisualCounter = NUMBER_OF_GLOW_REPEATS;

    IBusyCallback busyCallback;

    String currentState = "idle";
    String targetState = "busy";

    public interface IBusyCallback {
        void busyCountdownPassed();
        void freeCountdownPassed();
    }

    /**
     * @param blinkingView the ViewGroup that contains the button that should blink.
     *                     Can be any acitivity root view or the inboxView or so.
     */
    public FreeBusyBlinkingTileHelper(ViewGroup blinkingView, IBusyCallback busyCallback) {
        super();
        // Handler() binds to the looper of the thread that builds the helper, so construction must
        // happen on a looper thread, usually the UI thread; runCountdown then runs on that thread.
        this.handler = new Handler();
        this.blinkingView = blinkingView;
        this.busyCallback = busyCallback;
    }

    public void startCountdownToFreeState()
    {
        currentState = "busy";
        targetState = "idle";
        toggleCountdown();
    }

    public void startCountdownToBusyState()
    {
        currentState = "idle";
        targetState = "busy";
        toggleCountdown();
    }

    private void toggleCountdown() {
        // A running countdown is cancelled and the tile restored to the state opposite
        // targetState. Because the start methods overwrite targetState first, calling the busy
        // start during a free countdown resets the tile to green.
        if (countdownActive) {
            if (targetState.equals("busy")){
                stopCountdownAndResetToFreeState();
            } else if (targetState.equals("idle")){
                stopCountdownAndResetToBusyState();
            }
            // Removing the pending post stops the next tick. runCountdown also returns early once
            // countdownActive is false.
            handler.removeCallbacks(runCountdown);
        } else if (!countdownActive) {
                makeViewGlow();
                countdownCounter = 0;
                // The literal 3 matches NUMBER_OF_GLOW_REPEATS, so the first pulse shows 3.
                countdownVisualCounter = 3;
                countdownActive = true;
                handler.postDelayed(runCountdown, GLOWDELAY);
        }
    }

    // called when the countdown is over ...
    private void setBusyActive() {
        countdownActive = false;
        turnToRed();
        if (busyCallback != null) {
            busyCallback.busyCountdownPassed();
        }
    }

    // called when the countdown is over ...
    public void setIdleActive() {
        // Public, so callers can also force the idle state and fire freeCountdownPassed without
        // running a countdown.
        countdownActive = false;
        turnToGreen();
        if (busyCallback != null) {
            busyCallback.freeCountdownPassed();
        }
    }

    public void stopCountdownAndResetToFreeState() {
        countdownActive = false;
        countdownCounter = 0;
        countdownVisualCounter = 3;
        turnToGreen();
    }
    private void stopCountdownAndResetToBusyState() {
        countdownActive = false;
        countdownCounter = 0;
        countdownVisualCounter = 3;
        turnToRed();
    }

    /**
     * Make the KachelButton smaller and bigger (a glow effect)
     */
    private void makeViewGlow() {
        if (blinkingView != null) {
            Button Kachel = (Button) blinkingView.findViewById(R.id.imgKachel1);
            if (Kachel != null) {
                Kachel.clearAnimation();
                // setFillAfter(false) returns the tile to its normal size after each pulse.
                Animation animationG = AnimationUtils.loadAnimation(getContext(), R.anim.scale4);
                animationG.setFillAfter(false);
                Kachel.startAnimation(animationG);
                Kachel.setText("" + countdownVisualCounter);

                // Text colour is set only when the registry and its activity exist; the number is
                // shown either way.
                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
                    Kachel.setTextColor(DependencyRegistry.getInstance().activity().getResources().getColor(R.color.white));
                }

                Kachel.setPadding(0, 3, 0, 3);
                Kachel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            }
        }
    }

    private Runnable runCountdown = new Runnable() {
        public void run() {
            if (countdownActive) {
                countdownCounter++;
                countdownVisualCounter--;
                // Trace: start shows 3; after 1 s the counter is 1 and the tile shows 2; after 2 s
                // the counter is 2 and it shows 1; after 3 s the counter reaches 3 and the
                // countdown ends without another pulse.
                if (countdownCounter == NUMBER_OF_GLOW_REPEATS) {
                    if (targetState.equals("busy"))
                    {
                        setBusyActive();
                    }
                    else if (targetState.equals("idle")){
                        setIdleActive();
                    }
                } else {
                    makeViewGlow();
                    handler.postDelayed(runCountdown, GLOWDELAY);
                }
            }
        }
    };


    private void updateCapState(String status)
    {
        // Stores the status, then broadcasts the stored value under the cabstatus extra through
        // the activity's application context. It is reached only through turnToRed and
        // turnToGreen, which first check that the activity exists.
        getVars().setCabStatus(status);
        Intent broadcastIntent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        broadcastIntent.putExtra("cabstatus", getVars().getCabStatus());
        DependencyRegistry.getInstance().activity().getApplicationContext().sendBroadcast(broadcastIntent);
    }

    private void turnToRed() {

        if (blinkingView != null) {
            Button Kachel = (Button) blinkingView.findViewById(R.id.imgKachel1);
            if (Kachel != null) {
                // Without the registry, vars or activity, the tile and the cab status stay
                // untouched, but the visual counter is still reset below.
                if (DependencyRegistry.getInstance().notNull() && getVars() != null && DependencyRegistry.getInstance().activity() != null) {
                    Kachel.setBackgroundResource(R.drawable.xmetrored);
                    Kachel.setText("");
                    updateCapState("busy");
                }
            }
        }
        countdownVisualCounter = NUMBER_OF_GLOW_REPEATS;
    }

    private void turnToGreen() {

        if (blinkingView != null) {
            Button Kachel = (Button) blinkingView.findViewById(R.id.imgKachel1);
            if (Kachel != null) {
                if (DependencyRegistry.getInstance().notNull() && getVars() != null && DependencyRegistry.getInstance().activity() != null) {
                    Kachel.setBackgroundResource(R.drawable.xmetrogreen);
                    Kachel.setText("");
                    updateCapState("idle");
                }
            }
        }
        countdownVisualCounter = NUMBER_OF_GLOW_REPEATS;
    }
}
