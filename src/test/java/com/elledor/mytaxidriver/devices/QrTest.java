package com.elledor.mytaxidriver.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elledor.mytaxidriver.R;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.Received;

/** A scanned QR code (zxing-android-embedded) goes with the option the driver chooses to the server (qr). */
public class QrTest extends DeviceTest {

    @Test
    public void scannedCodeGoesToTheServerWithTheChosenOption() {
        Activity auto = autoScreen();
        // The code splits at "#": "voucher#V-778" goes as action voucher with token V-778.
        Activity options = scan(auto, "voucher#V-778");
        ListView list = options.findViewById(R.id.jobListView);
        assertEquals("Abholung", list.getAdapter().getItem(0));
        assertEquals("Gutschein", list.getAdapter().getItem(1));
        chooseItem(options, R.id.jobListView, 1);
        returnResult(options);

        Received qr = waitForQr(1);
        assertEquals("voucher", qr.field("action"));
        assertEquals("V-778", qr.field("token"));
        // The option follows the item chosen: index 1 (Gutschein) is voucher, index 0 (Abholung)
        // is pickup.
        assertEquals("voucher", qr.field("qroption"));
        waitFor("the confirmation", () -> "QR-Code gesendet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrRules() {
        Activity auto = autoScreen();

        // a code without "#" goes as it is
        Activity options = scan(auto, "TAXI-4711");
        chooseItem(options, R.id.jobListView, 0);
        returnResult(options);
        Received qr = waitForQr(1);
        assertEquals("raw", qr.field("action"));
        assertEquals("TAXI-4711", qr.field("raw"));
        assertEquals("pickup", qr.field("qroption"));

        // the driver leaves the option list: nothing is sent
        options = scan(auto, "voucher#V-1");
        options.onBackPressed();
        returnResult(options);
        assertEquals("Vorgang abgebrochen", ShadowToast.getTextOfLatestToast());
        // Still one qr request: the cancelled scan sent nothing.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("qr")).count());

        // the server can't read a code with an empty token: the driver is told
        options = scan(auto, "voucher#");
        chooseItem(options, R.id.jobListView, 1);
        returnResult(options);
        waitForQr(2);
        waitFor("the refusal", () -> "QR-Code konnte nicht gesendet werden".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** taps the QR tile; the scanner reads {@code code} and hands it back; returns the option list the app opens */
    private Activity scan(Activity auto, String code) {
        tile("QR-Code");
        ShadowActivity.IntentForResult scanner = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, scanner.intent.getAction());
        // The result is delivered under the scanner's request code so the app takes it as a scan
        // result.
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        deliver(auto, scanner.requestCode, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        Activity options = started(auto);
        return options;
    }

    private Received waitForQr(int count) {
        // Counts every qr request, because last() alone can't tell a new request from an earlier
        // one.
        waitFor("the QR request", () -> server.requests().stream().filter(r -> r.path.equals("qr")).count() == count);
        return server.last("qr");
    }
}
