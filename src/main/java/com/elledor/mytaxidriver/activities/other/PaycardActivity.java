/*
 * Shows a yes/no payment prompt for a job token that cannot be dismissed with the back key or an
 * outside tap. When the starting intent has card or tap-to-pay extras, it also reads price, tax,
 * title and token and labels the yes button for that method. Yes stores the token as the displayed
 * detail token and broadcasts OPENINAPPPAYMENT, adding payment extras only in those modes. No
 * clears the displayed token, and both buttons finish the activity.
 */
package com.elledor.mytaxidriver.activities.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

import timber.log.Timber;

public class PaycardActivity extends Activity {

    /**
     * Job token from the intent extras; it stays null when none is given.
     */
    private String mToken = null;

    private String price = "";
    private String tax = "";
    private String description = "";

    private boolean showCardPayment = false;
    private boolean useTapToPay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (startCarOrTapToPayPayment(getIntent())) {
            // requestFeature has to run before setContentView, so this order is required.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.paymobile);
            parseIntent(getIntent().getExtras());
        } else {
            setContentView(R.layout.paymobile);
            if (getIntent() != null && getIntent().getExtras() != null)
                mToken = (String) getIntent().getExtras().get("token");
        }

        getWindow().setBackgroundDrawableResource(R.drawable.backmetrogreen);

        // Together with the back key handling below, this leaves the two buttons as the only way
        // to close the activity.
        setFinishOnTouchOutside(false);
        SystemTools.updateScreenOrientationForActivity(this);

        Timber.d("" + mToken);

        Button btnNo = (Button) findViewById(R.id.payMobileNoButton);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(null);
                finish();
            }
        });

        Button btnYes = (Button) findViewById(R.id.payMobileYesButton);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail("" + mToken);
                Intent intentBroadcast = new Intent("com.elledor.taxibutton.intent.action.OPENINAPPPAYMENT");
                // Payment extras are added only in card or tap-to-pay mode. Otherwise the
                // broadcast carries none of them, not even the token.
                if (showCardPayment || useTapToPay) {
                    intentBroadcast.putExtra("cardpay_description", description);
                    intentBroadcast.putExtra("cardpay_price", price);
                    intentBroadcast.putExtra("cardpayment", showCardPayment);
                    intentBroadcast.putExtra("cardpay_tax", tax);
                    intentBroadcast.putExtra("taptopay_payment", useTapToPay);
                    intentBroadcast.putExtra("cardpay_jobtoken", mToken);
                }
                sendBroadcast(intentBroadcast);
                finish();
            }
        });
    }

    private boolean startCarOrTapToPayPayment(Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle intentBundle = intent.getExtras();

        if (intentBundle == null) {
            return false;
        }

        // Only the presence of either key counts, not its value. A cardpayment extra set to false
        // still selects this mode; parseIntent then leaves both flags false, shows the card label,
        // and the yes button sends no payment extras.
        return (intentBundle.get("cardpayment") != null || intentBundle.get("taptopay_payment") != null);
    }

    private void parseIntent(Bundle intentExtras) {

        if (intentExtras != null) {
            Object isCardPayment = (intentExtras).get("cardpayment");
            Object isTapToPayment = (intentExtras).get("taptopay_payment");
            // A flag is true only for a Boolean true; a String such as "true" gives false.
            showCardPayment = (isCardPayment != null && isCardPayment instanceof Boolean && (boolean) isCardPayment);
            useTapToPay = (isTapToPayment != null && isTapToPayment instanceof Boolean && (boolean) isTapToPayment);
            Button buttonPayment = (Button) findViewById(R.id.payMobileYesButton);
            if (buttonPayment != null) {
                // Tap-to-pay wins the label when both flags are true.
                buttonPayment.setText(useTapToPay ? R.string.tap_to_pay : R.string.card_payment);
            }

            // Missing keys leave price, tax and description as empty strings.
            if (intentExtras.get("com.elledor.mytaxidriver.job.price") != null)
                price = (String) intentExtras.get("com.elledor.mytaxidriver.job.price");

            if (intentExtras.get("tax") != null)
                tax = (String) intentExtras.get("tax");

            if (intentExtras.get("title") != null)
                description = (String) intentExtras.get("title");

            if (intentExtras.get("token") != null)
                mToken = (String) intentExtras.get("token");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemTools.updateScreenOrientationForActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key, so the prompt cannot be left without choosing a button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Do nothing ...

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
