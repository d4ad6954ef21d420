/*
 * Tests mobile payment of a finished job through the pay screen and the fake dispatch server. Most
 * paths finish J1002 at 24 and then deliver a raw "initiatepayment" push through GCMIntentService,
 * which leads, after a confirm dialog, to AutoMobilePaymentActivity. start presses the start
 * button and waits for a new stripe/mobilepayment request. Results are checked both on screen and
 * in the server's "payments" state, where payment looks up J1002's record.
 */
package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ChooseJob.ChooseJobActivity;
import com.elledor.mytaxidriver.activities.dialogs.ClaimcodeActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMobilePayment.AutoMobilePaymentActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import dispatchserver.Received;

/** J14a: mobile payment of a finished job [49]: QR code and PIN for the customer's phone, status polling, cancel, receipt. */
public class MobilePaymentTest extends JobAppTest {

    @Test
    public void pushedPaymentShowsQrAndPinAndEndsWhenTheCustomerHasPaid() throws Exception {
        Activity pay = finishJobAndOpenPushedPayment();
        assertEquals("Schulz", text(pay, R.id.autoMobilePayTitle));
        assertEquals("24.00 €", text(pay, R.id.autoMobilePayMehr));
        // start compares request counts before and after, so the request it waits for is the one
        // this click caused.
        start(pay);
        Received rq = server.last("stripe/mobilepayment");
        assertEquals("J1002", rq.field("token"));
        assertEquals("24.00", rq.field("price"));
        // The PIN comes from the server's payment record, so the screen is checked against
        // whatever PIN the server generated.
        String pin = payment().get("pin").getAsString();
        waitFor("the PIN", () -> text(pay, R.id.txtQRPIN).equals("PIN: " + pin));
        // The QR image is filled in after a reply, hence the wait; the next line checks that it
        // was fetched from stripe/qr/J1002.
        waitFor("the QR code", () -> ((ImageView) pay.findViewById(R.id.imgQRCode)).getDrawable() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("stripe/qr/J1002")));
        // the customer opens the link shown and pays with a tip; the next status poll brings it
        assertTrue(browse(text(pay, R.id.txtLink) + "?tip=2.50").contains("Bezahlt: 24.00 EUR"));
        // The amount text changes only when the screen's status poll sees the paid state, so this
        // waits rather than asserting at once.
        waitFor("the paid amount", () -> text(pay, R.id.txtRunning).equals("Erfolgreiche Bezahlung\n24.00 Euro"));
        // The tip text is formatted with the default locale, so its decimal separator follows the
        // test's locale.
        assertEquals(String.format(Locale.getDefault(), "+ %.2f Euro Trinkgeld", 2.5), text(pay, R.id.txtPrice));
        assertEquals("succeeded", payment().get("status").getAsString());
        // the receipt goes to the customer's e-mail address (nothing in the app opens this dialog: opened here directly)
        DependencyRegistry.getInstance().alerts().showPayWithEmailDialog("J1002");
        // The latest alert dialog is the e-mail dialog just shown; its custom view is the EditText
        // filled in below.
        AlertDialog mail = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(mail).getView()).setText("schulz@example.org");
        // In this dialog it is the negative button that leads to the stripe/mobilepaymentemail
        // request awaited next.
        mail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the e-mail request", () -> server.last("stripe/mobilepaymentemail") != null);
        assertEquals("schulz@example.org", payment().get("email").getAsString());
        // OK leaves the payment for the auto mode
        pay.findViewById(R.id.autoMobileCancelPaymentButton).performClick();
        waitFor("the auto mode", () -> screen() instanceof AutomodusActivity);
    }

    @Test
    public void cancelledPaymentFailsAndAPaidOneShowsItsClaimCode() {
        Activity pay = finishJobAndOpenPushedPayment();
        start(pay);
        // Pressed while the payment runs, this button aborts it: the server record becomes
        // "aborted".
        pay.findViewById(R.id.autoMobileCancelPaymentButton).performClick();
        waitFor("the failure", () -> text(pay, R.id.txtRunning).equals("Zahlung fehlgeschlagen"));
        assertEquals("aborted", payment().get("status").getAsString());
        assertEquals("Zahlung abgebrochen", ShadowToast.getTextOfLatestToast());

        // the customer paid this job before: the server refuses a new payment and gives the claim code
        server.state().getAsJsonArray("payments").set(0, JsonParser.parseString(
                "{\"token\":\"J1002\",\"status\":\"succeeded\",\"price\":\"24.00\",\"pin\":\"4711\"}"));
        // The same button, pressed after the failure, leaves the screen for the auto mode.
        pay.findViewById(R.id.autoMobileCancelPaymentButton).performClick();
        waitFor("the auto mode", () -> screen() instanceof AutomodusActivity);
        // A second push opens a fresh payment screen for the same job, whose record now says
        // succeeded.
        Activity again = openPushedPayment();
        start(again);
        waitForDialog("Die Zahlung ist bereits abgeschlossen");
        // Started intents are drained until the first ClaimcodeActivity intent appears; any
        // intents before it are discarded.
        Intent[] claim = new Intent[1];
        waitFor("the claim code", () -> {
            for (Intent i; claim[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(ClaimcodeActivity.class.getName())) claim[0] = i;
            }
            return claim[0] != null;
        });
        // The claim code handed over is the pin of the succeeded payment record set above.
        assertEquals("4711", claim[0].getStringExtra("ClaimedCode"));
    }

    @Test
    public void theSecondOfTwoFinishedJobsIsPaid() {
        // Both jobs are re-accepted at start. J1002 is finished first and J1001 second, so J1001
        // is the latest.
        startWithAcceptedJob("J1002", "J1001");
        finish("Große Elbstraße 39", "J1002", "24");
        finish("Mönckebergstraße 7", "J1001", "38");
        tapTile("Karte");
        touchTab("Bezahlen");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMobilePay).performClick();
        idle();
        // the chooser lists the latest job first: the second row is J1002
        ShadowActivity.IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
        // The chooser, started for a result from MainActivity, is only recorded, so the test
        // builds it from that intent.
        Activity chooser = Robolectric.buildActivity(ChooseJobActivity.class, started.intent).setup().get();
        ListView rows = chooser.findViewById(R.id.jobListView);
        assertTrue(rows.getAdapter().getItem(1).toString().contains("Große Elbstraße 39"));
        // Row 1 is picked. The chooser's result code and intent are then handed back to
        // MainActivity, which opens the payment screen for J1002.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf((Activity) main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor("the mobile payment screen", () -> screen() instanceof AutoMobilePaymentActivity);
        assertEquals("Schulz", text(screen(), R.id.autoMobilePayTitle));
        assertEquals("24.00 €", text(screen(), R.id.autoMobilePayMehr));
    }

    /** anna works the job of the list's cell to its end and confirms the price */
    private void finish(String street, String token, String price) {
        ((View) text(openJobList().getWindow().getDecorView(), street).getParent().getParent()).findViewById(R.id.btnAutoJob).performClick();
        idle();
        // Each step pairs a status label with the jobdone value it must reach: Start gives 3, Bin
        // da gives 4, Fahrtbeginn gives 5.
        for (String[] step : new String[][]{{"Start", "3"}, {"Bin da", "4"}, {"Fahrtbeginn", "5"}}) {
            tapStatus(step[0]);
            waitFor(step[0] + " on " + token, () -> step[1].equals(job(token).jobdone));
        }
        tapStatus("Fahrtende");
        // Fahrtende asks to confirm the price; the dialog is found by the price text in its
        // message.
        press(price, DialogInterface.BUTTON_POSITIVE);
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);
    }

    /** anna ends J1002 (24 EUR) on the job screen, then the dispatcher asks for its mobile payment by a raw push */
    private Activity finishJobAndOpenPushedPayment() {
        startWithStartedJob();
        tapStatus("Fahrtende");
        press("24", DialogInterface.BUTTON_POSITIVE);
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);
        return openPushedPayment();
    }

    private Activity openPushedPayment() {
        // The push is delivered while the keyguard is locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // A fresh service receives the push directly; its raw payload names J1002 for payment.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x").addData("raw", "{\"raw\":{\"initiatepayment\":\"J1002\"}}").build());
        // One second of time passes before the confirmation dialog is looked for.
        advance(Duration.ofSeconds(1));
        press("Mobile Zahlung jetzt starten?", DialogInterface.BUTTON_POSITIVE);
        waitFor("the mobile payment screen", () -> screen() instanceof AutoMobilePaymentActivity);
        return screen();
    }

    private void start(Activity pay) {
        long before = requests("stripe/mobilepayment");
        pay.findViewById(R.id.autoMobilePayStartButton).performClick();
        waitFor("the payment request", () -> requests("stripe/mobilepayment") > before);
    }

    private long requests(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private JsonObject payment() {
        // Linear scan for J1002's record; null if the server holds none.
        for (var e : server.state().getAsJsonArray("payments")) {
            if ("J1002".equals(e.getAsJsonObject().get("token").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** what the customer's browser does with the link */
    private static String browse(String url) throws Exception {
        // The stream is closed by try-with-resources, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
