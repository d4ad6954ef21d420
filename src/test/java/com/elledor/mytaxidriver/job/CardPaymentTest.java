package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ChooseJob.ChooseJobActivity;
import com.elledor.mytaxidriver.activities.metro.AutoPaymentFlow.AutoCardPaymentActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.activities.other.PaycardActivity;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J14b: card payment of a job through the Stripe Terminal (simulated Bluetooth reader, Tap to Pay), receipt by e-mail. */
public class CardPaymentTest extends JobAppTest {

    @Test
    public void cardPaymentChosenOnTheJobIsPaidOnTheReaderAndTheReceiptMailed() {
        startWithStartedJob();
        // the card payment tile ends the job (price 24) and offers the payment
        tapTile("Kartenzahlung");
        press("24", DialogInterface.BUTTON_POSITIVE);
        waitForAction("J1002", "finished");
        Activity offer = open(started(PaycardActivity.class));
        offer.findViewById(R.id.payMobileYesButton).performClick();
        idle();
        Activity pay = open(started(AutoCardPaymentActivity.class));
        assertEquals("Schulz", text(pay, R.id.autoMobilePayTitle));
        assertEquals("24.00 €", text(pay, R.id.amount));

        pay.findViewById(R.id.startButton).performClick();
        waitFor("the paid amount", () -> text(pay, R.id.txtRunning).equals("Zahlung erfolgreich\n24.00 Euro"));
        assertEquals("wisepad", server.last("stripe/terminal/start").field("terminaltype"));
        assertTrue(server.last("stripe/terminal/token") != null);
        assertEquals("J1002", server.last("stripe/terminal/capture").field("token"));
        assertEquals("succeeded", server.state().getAsJsonArray("payments").get(0).getAsJsonObject().get("status").getAsString());

        // the receipt dialog (MainActivity's static dialog) sends it to the customer's address
        waitFor("the receipt dialog", () -> main.findViewById(R.id.etStaticInput).isShown());
        answerStaticDialog("schulz@example.org");
        assertEquals("Beleg gesendet\nDer Beleg wurde gesendet.", ShadowToast.getTextOfLatestToast());
        assertEquals("schulz@example.org", server.job("J1002").get("receiptEmail").getAsString());
    }

    @Test
    public void readerSearchWithBluetoothOffFailsAndTapToPayForAnUnknownJobIsRefused() {
        startWithAcceptedJob();
        // Bluetooth goes off after the screen opened: the reader search fails with the SDK's message
        Activity pay = openCardPayment("J1002", false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        pay.findViewById(R.id.startButton).performClick();
        press("Bluetooth is turned off", DialogInterface.BUTTON_POSITIVE);
        assertTrue(pay.isFinishing());

        // Tap to Pay finds the phone itself, but the server refuses to start a payment for a job it doesn't know
        Activity ttp = openCardPayment("J9999", true);
        ttp.findViewById(R.id.startButton).performClick();
        waitFor("the refusal", () -> ttp.isFinishing());
        assertEquals("ttp", server.last("stripe/terminal/start").field("terminaltype"));
        assertEquals("Der Auftrag J9999 ist unbekannt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapToPayTileOfTheAutoScreenPaysTheChosenFinishedJob() {
        server.state().getAsJsonObject("provider").getAsJsonObject("config").getAsJsonObject("functions").getAsJsonObject("layouts")
                .getAsJsonArray("metrotiles").add("taotopay");
        startWithStartedJob();
        tapStatus("Fahrtende");
        press("24", DialogInterface.BUTTON_POSITIVE);
        waitFor("back on the auto screen", () -> screen() instanceof AutomodusActivity);
        tapTile("TapToPay");
        // the job chooser lists the finished job; choosing it opens the card payment screen for Tap to Pay
        ShadowActivity.IntentForResult chosen = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertTrue(chosen.intent.getBooleanExtra("taptopay_payment", false));
        Activity chooser = Robolectric.buildActivity(ChooseJobActivity.class, chosen.intent).setup().get();
        ListView rows = chooser.findViewById(R.id.jobListView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf((Activity) main).receiveResult(chosen.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Intent pay = started(AutoCardPaymentActivity.class);
        assertEquals("J1002", pay.getStringExtra("cardpay_jobtoken"));
        assertTrue(pay.getBooleanExtra("taptopay_payment", false));
    }

    /** the payment offer's broadcast (as PaycardActivity sends it) opens the card payment screen */
    private Activity openCardPayment(String token, boolean tapToPay) {
        app.sendBroadcast(new Intent(Actions.OPENINAPPPAYMENT).putExtra("cardpay_jobtoken", token).putExtra("cardpay_price", "24.00")
                .putExtra("cardpay_tax", "19").putExtra("cardpayment", !tapToPay).putExtra("taptopay_payment", tapToPay));
        idle();
        return open(started(AutoCardPaymentActivity.class));
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** waits until the app starts an activity of that class (replies arrive on other threads) */
    private Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
