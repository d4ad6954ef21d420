/*
 * Runs a seconds-based countdown on a Handler and shows it on a view. Each tick increments
 * countdownCounter and decrements the displayed value; the first tick comes after a fixed one
 * second, later ones every countDownUnit milliseconds. Below total minus blinking seconds the
 * callback hears onCountdownInvsible, in the last blinking seconds it hears onCountdownVisible and
 * the view pulses with the number, and when the counter reaches the total the countdown stops and
 * onCountdownPassed fires. startCountdown and stopCountdown are idempotent wrappers around
 * toggleCountdown, and update swaps views, callback and limits without restarting; a running
 * countdown uses the new limits from its next tick.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoice;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

public class CountdownViewHelper  extends CommonDeps {
    public interface ICountdownCallback {
        void onCountdownPassed();
        void onCountdownVisible();
        void onCountdownInvsible();
    }

    /**
     * May be null; every call site checks it before use.
     */
    ICountdownCallback countdownCallback;

    // Countdown
    private int countDownTotalSeconds = 15; // Total seconds of countdown
    private int countDownBlinkingSeconds = 5; // Seconds from end when blinking starts
    /**
     * Total minus blinking; a counter at or above this value is the warning phase. With 15 and 5
     * it is 10, so ticks 10 to 14 blink and tick 15 ends the countdown.
     */
    private int countDownNonBlinkingSeconds = 10;
    /**
     * Delay between ticks after the first one; the first tick is posted with a fixed 1000 ms in
     * toggleCountdown.
     */
    private int countDownUnit = 1000; // How much to increase in every cycle (milliseconds)
    private boolean countdownActive = false;
    private int countdownCounter = 0;
    /**
     * Seconds left as shown to the user; it counts down while countdownCounter counts up, and both
     * are reset together, so their sum stays equal to the total.
     */
    private int countdownVisualCounter = 15;

    private View blinkingView;
    private TextView textView;

    /**
     * new Handler() binds to the looper of the thread that creates the helper, so ticks and view
     * updates run on that thread.
     */
    private Handler handler = new Handler();

    public CountdownViewHelper(View blinkingView, TextView textView, ICountdownCallback callback, int countdownseconds, int blinkingseconds) {
        this.blinkingView = blinkingView;
        this.textView = textView;
        this.countdownCallback = callback;

        countDownTotalSeconds = countdownseconds;
        countDownBlinkingSeconds = blinkingseconds;
        // If blinkingseconds is not smaller than countdownseconds, the threshold is zero or below
        // and the warning phase starts with the first tick.
        countDownNonBlinkingSeconds = countDownTotalSeconds - countDownBlinkingSeconds;
    }


    public void startCountdown() {
        if (countdownActive) {
            return;
        }

        toggleCountdown();
    }

    public void stopCountdown() {
        if (!countdownActive) {
            return;
        }

        toggleCountdown();
    }

    /**
     * Rewinds the counters and clears the text but leaves countdownActive and any posted tick in
     * place, so a running countdown goes on from zero.
     */
    public void resetCountdown() {
        countdownCounter = 0;
        countdownVisualCounter = countDownTotalSeconds;

        if (textView!=null) {
            textView.setText("");
        }
    }

    /**
     * With 15 total and 5 blinking seconds this turns true at counter 10 and stays true until a
     * reset or stop.
     */
    public Boolean isWarning() {
        return (countdownCounter >= countDownNonBlinkingSeconds);
    }

    private void toggleCountdown() {
        if (countdownActive) {
            countdownActive = false;
            countdownCounter = 0;
            if (textView!=null) {
                textView.setText("");
            }
            countdownVisualCounter = countDownTotalSeconds;
            // Removing the posted runnable keeps a pending tick from firing after the stop.
            handler.removeCallbacks(runCountdown);

            if (countdownCallback!=null) {
                countdownCallback.onCountdownInvsible();
            }
        } else if (!countdownActive) {
            countdownCounter = 0;
            countdownVisualCounter = countDownTotalSeconds;
            countdownActive = true;
            // The counter therefore reaches 1 one second after the start.
            handler.postDelayed(runCountdown, 1000);
        }
    }


    private Runnable runCountdown = new Runnable() {
        @Override
        public void run() {
            if (countdownActive) {
                countdownCounter = countdownCounter + 1;
                countdownVisualCounter = countdownVisualCounter - 1;

                // The tick that reaches the total stops the countdown and is not posted again.
                if (countdownCounter == countDownTotalSeconds) {
                    // stopCountdown resets the counters and removes pending ticks before the
                    // callbacks below run, so onCountdownPassed sees an inactive, reset helper.
                    stopCountdown();


                    if (countdownCallback!=null) {
                        countdownCallback.onCountdownInvsible();
                    }

                    if (countdownCallback!=null) {
                        countdownCallback.onCountdownPassed();
                    }
                } else {
                    if (countdownCounter >= countDownNonBlinkingSeconds) {
                        // In BlinkingSeconds

                        if (countdownCallback!=null) {
                            countdownCallback.onCountdownVisible();
                        }
                        makeViewGlow();
                    } else {
                        // Before BlinkingSeconds
                        if (countdownCallback!=null) {
                            countdownCallback.onCountdownInvsible();
                        }
                    }

                    // Reposting itself keeps the loop running; the countdownActive check at the
                    // top ends it if a stop happens between ticks.
                    handler.postDelayed(this, countDownUnit);
                }
            }
        }
    };

    private void showTestText() {
        String text = ""+countdownVisualCounter;

        if (textView==null && blinkingView instanceof Button) {
            ((Button)blinkingView).setText(text);
        }

        if (textView!=null) {
            textView.setText(text);
        }
    }

    private void makeViewGlow() {
        String text = ""+countdownVisualCounter;

        if (blinkingView!=null) {
            blinkingView.clearAnimation();
            // The animation is cleared and restarted on each blinking tick, so the view pulses
            // once per tick.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale4);
            animation.setFillAfter(false);
            blinkingView.startAnimation(animation);
        }

        // With no separate text view, a Button used as the blinking view shows the number itself.
        if (textView==null && blinkingView instanceof Button) {
            ((Button)blinkingView).setText(text);
        }

        if (textView!=null) {
            textView.setText(text);
        }
    }


    public void update(View blinkingView, TextView textView, ICountdownCallback callback, int countdownseconds, int blinkingseconds) {
        this.blinkingView = blinkingView;
        this.textView = textView;
        this.countdownCallback = callback;

        countDownTotalSeconds = countdownseconds;
        countDownBlinkingSeconds = blinkingseconds;
        countDownNonBlinkingSeconds = countDownTotalSeconds - countDownBlinkingSeconds;
    }

}
