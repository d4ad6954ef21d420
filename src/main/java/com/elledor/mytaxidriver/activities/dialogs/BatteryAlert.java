package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.elledor.mytaxidriver.R;

/**
 * Warns that the charger is unplugged while the battery optimisation may stop the app,
 * and leads to the battery optimisation settings.
 */
public class BatteryAlert extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batteryalert);
        findViewById(R.id.btnBatteryOk).setOnClickListener(v -> finish());
        findViewById(R.id.btnBatterySettings).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            finish();
        });
    }
}
