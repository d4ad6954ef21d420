/*
 * Keeps a tab button's microphone icon, pressed look and label in step with the microphone state.
 * The constructor registers two app-internal broadcast receivers on the button's context: one
 * action switches the button to its green look, the other to its grey look. toggleMicro also
 * records the state in MainActivity.isMicroOn before repainting, while the receivers only repaint.
 * doDestroy unregisters both receivers.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;

import timber.log.Timber;

public class MFTabVoiceElement extends MFTabButtonElement {

    public MFTabVoiceElement(Context ctx, int style, Drawable normalDrawable, Drawable pressedDrawable, String buttonText, String touchupAction) {
        super(ctx, style, normalDrawable, pressedDrawable, buttonText, touchupAction);
        // The receiver fields are initialized before this body runs, because field initializers
        // execute right after the super call, so both are non-null when registered here;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching them.
        IntentFilter filterMicroOn = new IntentFilter("com.elledor.taxibutton.intent.action.MAINTABTURNMICROON");
        ContextCompat.registerReceiver(mContext, mMicroOnReceiver, filterMicroOn, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filterMicroOff = new IntentFilter("com.elledor.taxibutton.intent.action.MAINTABTURNMICROOFF");
        ContextCompat.registerReceiver(mContext, mMicroOffReceiver, filterMicroOff, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver mMicroOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            makeMicroButtonGreen();
        }
    };

    private BroadcastReceiver mMicroOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            makeMicroButtonGrey();
        }
    };

    @Override
    public void doDestroy() {
        super.doDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // empty catch lets doDestroy run more than once without failing.
        if(mMicroOnReceiver != null) {
            try {
                mContext.unregisterReceiver(mMicroOnReceiver);
            }
            catch(Exception e) {}
        }
        if(mMicroOffReceiver != null) {
            try {
                mContext.unregisterReceiver(mMicroOffReceiver);
            }
            catch(Exception e) {}
        }
    }

    /**
     * The pressed drawable set here is the image makeMicroButtonGrey shows, and the other way
     * round. For style 1, green shows tab5micro with greentab5micro as its pressed image. Styles
     * other than 1 and 2 change only the label.
     */
    public void makeMicroButtonGreen() {
        Timber.d("makeMicroGreen " + mStyle);
        if(mStyle == 1) {
            imgMini.setImageResource(R.drawable.tab5micro);
            this.normalDrawable = mContext.getResources().getDrawable(R.drawable.tab5micro);
            this.pressedDrawable = mContext.getResources().getDrawable(R.drawable.greentab5micro);
        }
        if(mStyle == 2) {
            imgMini.setImageResource(R.drawable.whitetab_microgreen);
            this.normalDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_micro);
            this.pressedDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_microgreen);
        }
        tvButtonText.setText(mContext.getResources().getString(R.string.Button_MicroOff));
    }

    public void makeMicroButtonGrey() {
        Timber.d("makeMicroGrey " + mStyle);
        if(mStyle == 1) {
            imgMini.setImageResource(R.drawable.greentab5micro);
            this.normalDrawable = mContext.getResources().getDrawable(R.drawable.greentab5micro);
            this.pressedDrawable = mContext.getResources().getDrawable(R.drawable.tab5micro);
        }
        if(mStyle == 2) {
            imgMini.setImageResource(R.drawable.whitetab_micro);
            this.normalDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_microgreen);
            this.pressedDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_micro);
        }
        tvButtonText.setText(mContext.getResources().getString(R.string.Button_MicroOn));
    }

    /**
     * Unlike the broadcast path, this writes the shared static flag first, so code reading
     * MainActivity.isMicroOn sees the new state before the repaint.
     */
    public void toggleMicro(boolean flagIsOn) {
        if(flagIsOn == true) {
            MainActivity.isMicroOn = true;
            makeMicroButtonGreen();
        } else {
            MainActivity.isMicroOn = false;
            makeMicroButtonGrey();
        }
    }
}
