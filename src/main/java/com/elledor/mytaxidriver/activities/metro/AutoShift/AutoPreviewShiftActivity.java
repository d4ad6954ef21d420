/*
 * Shows the remembered shift plan through an AutoShiftInfo helper, which is built with the
 * auto-logout presenter and redrawn in setup and again on every resume. The on-screen back button
 * and the hardware back key both send the reset broadcast and then route back: to screen 3 if that
 * was the previous screen, otherwise to screen 19. A not-exported finish-self receiver is
 * registered on the application context in setup and ends the activity when it fires. afterDestroy
 * unregisters that receiver and hands teardown to the helper.
 */
package com.elledor.mytaxidriver.activities.metro.AutoShift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

import timber.log.Timber;

/**
 * The {@link AutoPreviewShiftActivity} shows the currently remembered Shift plan.
 */
public class AutoPreviewShiftActivity extends AutoBaseActivity {
    private AutoShiftInfo uiHelper;

    @Override
    public void setup() {
        // Keep this number in step with the value pushed to the router history in afterResume.
        mScreenNumber = 56;

        setContentView(R.layout.autoshiftpreview);
        SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // afterResume and afterDestroy both dereference the helper without a null check, so it
        // must be created here.
        uiHelper = new AutoShiftInfo(this, DependencyRegistry.getInstance().getAutoLogoutPresenter());
        uiHelper.redrawList();

        Button button = (Button) findViewById(R.id.btnBack);
        // The null check lets the screen run on layouts that have no back button.
        if (button != null)
            button.setOnClickListener(view -> {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                navigateBack();
            });

        IntentFilter filter = new IntentFilter(
                "com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered on the application context, so it is not removed with the activity and must
        // be unregistered with the same context in afterDestroy.
        ContextCompat.registerReceiver(getApplicationContext(), this.mFinishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void afterResume() {
        SystemTools.updateScreenOrientationForActivity(this);
        getRouter().addScreenToHistory(56);
        uiHelper.redrawList();
    }

    @Override
    public void afterPause() {

    }

    @Override
    public void afterDestroy() {
        // Must use the same application context as the registration in setup.
        getApplicationContext().unregisterReceiver(mFinishReceiver);
        uiHelper.afterDestroy();
    }

    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            navigateBack();
            // Returning true consumes the key, so the default back handling in super is skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Helper for navigating back: to screen 3 if that was the previous screen, otherwise to screen 19
     */
    private void navigateBack() {
        Timber.d("getScreenBeforeActualScreen: " + getRouter().getScreenBeforeActualScreen() + " getCurrentScreen: " + getRouter().getCurrentScreen());
        if (getRouter().getScreenBeforeActualScreen() == 3) {
            getRouter().switchTo(3);
        } else {
            getRouter().switchTo(19);
        }
    }
}
