/*
 * Settings screen for choosing between a custom and the Android keyboard and for turning keyboard
 * vibration on or off. setup inflates the layout and registers a receiver that closes the screen
 * on a finish-self broadcast. It also wires the back button and the keyboard spinner, whose index
 * sets a flag in getVars(). Vibration is kept in default shared preferences under "vibrate_on" and
 * is read again on every resume. The on-screen back button and the hardware back key both route to
 * screen 5.
 */
package com.elledor.mytaxidriver.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.settings.profilemenu.ProfileMenuActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

public class KeyboardSettingsActivity extends FullActivity {

    /**
     * Order matters: position 0 is read as "custom keyboard on" and any other position as off.
     */
    static final String[] items2 = new String[] {"custom", "android"};
    
	@Override
	public void setup() {
		mScreenNumber = 55;
		setContentView(R.layout.keyboard_settings);
		mLayoutIdentifier = R.id.keyboardSettings;
		SystemTools.updateScreenOrientationForActivity(this);
        IntentFilter finishFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered on the application context, so afterDestroy must unregister it on that same
        // context. Not exported, so only this app's broadcasts can close the screen.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, finishFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        final Button btnBack = (Button) findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> {
                getRouter().switchTo(5);
            });
        }

        initCheckBoxes();

        final ProfileMenuActivity.MySpinner spSpinner = (ProfileMenuActivity.MySpinner) findViewById(R.id.spinnerType);
        final ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items2);
        int whichOne = getVars().isUseCustomKeyboard() ? 0 : 1;
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpinner.setAdapter(adapter2);
        // With no listener attached, the initial setSelection reaches no handler; the real
        // listener is set only afterwards.
        spSpinner.setOnItemSelectedEvenIfUnchangedListener(null);
        spSpinner.setSelection(whichOne);
        spSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View ev, int position, long arg3) {
                handleChangeSoundSpinner(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

	}
    /**
     * Selecting 0 ("custom") stores true; selecting 1 ("android") stores false.
     */
    private void handleChangeSoundSpinner(final int position){
        getVars().setUseCustomKeyboard(position == 0);
    }
	@Override
	public void afterPause() {}

    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * The stored value defaults to false when the key is absent. Each call adds a new click
     * listener that saves the box's current state with apply.
     */
    private void initCheckBoxes() {
        final CheckBox cb = (CheckBox) findViewById(R.id.keyboardVibration);
        if (cb != null) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DependencyRegistry.getInstance().activity());
            boolean vibrationType = sp.getBoolean("vibrate_on", false);
            if (vibrationType) cb.setChecked(true);
            cb.setOnClickListener(v -> sp.edit().putBoolean("vibrate_on", cb.isChecked()).apply());

        }

    }
	@Override
	public void afterResume() {
		// Re-reads the checkbox on every resume so that a value changed elsewhere is shown.
		getRouter().addScreenToHistory(55);
		initCheckBoxes();
	}

	@Override
	public void afterDestroy() {
        getApplicationContext().unregisterReceiver(mFinishReceiver);
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            getRouter().switchTo(5);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
