package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;

/**
 * Shows the claim code the server returned for a mobile payment, for the driver to hand to the customer.
 */
public class ClaimcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.claimcode);
        ((TextView) findViewById(R.id.txtClaimcode)).setText(getIntent().getStringExtra("ClaimedCode"));
        findViewById(R.id.btnClaimcodeOk).setOnClickListener(v -> {
            sendBroadcast(new Intent(Actions.DEADMAN_RESET));
            finish();
        });
    }
}
