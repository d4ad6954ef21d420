/*
 * Drives the signature capture from the auto screen through the AST route list to one stop's
 * signature screen, then checks what that screen uploads and how it closes. Both tests take the
 * same path. signatureAtFirstStop opens the screen, sign draws one stroke on the pad, and
 * holdAccept presses accept for a set time on the shadow clock. The first test checks the uploaded
 * picture's pixels and a RESULT_OK finish. The second checks the short-press hint, a refused
 * upload that leaves the screen open, and the back button's RESULT_CANCELED.
 */
package com.elledor.mytaxidriver.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoAST.aststop.AutoASTStopActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dispatchserver.Received;

/** The passenger signs on SignatureActivity (SignatureView, SignaturePresenter); the picture goes to ast/<stop>/signature. */
public class SignatureTest extends DeviceTest {

    @Test
    public void passengerSignsAtTheAstStop() {
        Activity signature = signatureAtFirstStop();
        sign(signature);
        // 1200 ms is long enough for the press to count as an accept. signatureRules shows that a
        // 300 ms press only brings up the hold hint.
        holdAccept(signature, 1200);
        // The upload is recorded asynchronously, so the server is polled until the request appears
        // rather than read once.
        waitFor("the signature upload", () -> server.last("ast/AS701/signature") != null);
        Received upload = server.last("ast/AS701/signature");
        assertEquals("sig_AS701.jpg", upload.uploadName);
        // The driver id travels as a request header, not as a form field.
        assertEquals("17", upload.header("Driverid"));
        java.awt.image.BufferedImage picture = picture(upload.upload);  // the strokes drawn, dark on white
        // Only the low (blue) byte of each ARGB pixel is compared, and below 80 counts as dark.
        // The stroke runs (10,10) to (60,40) to (120,20). At x=35 the first segment is at y = 10 +
        // 25/50*30 = 25. At x=90 the second is at y = 40 - 30/60*20 = 30. Both points therefore
        // lie on the line.
        assertTrue((picture.getRGB(35, 25) & 0xff) < 80 && (picture.getRGB(90, 30) & 0xff) < 80);  // on the strokes
        // At x=35 the stroke is at y=25, so (35,60) lies 35 px below it and must stay near white.
        assertTrue((picture.getRGB(35, 60) & 0xff) > 200);  // beside them
        waitFor("the signature screen to close", signature::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
    }

    @Test
    public void signatureRules() {
        Activity signature = signatureAtFirstStop();
        sign(signature);

        // a short tap on accept only asks to hold the button
        holdAccept(signature, 300);
        assertEquals("Bitte den Knopf länger gedrückt halten.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The short press must not have started any upload.
        assertNull(server.last("ast/AS701/signature"));

        // the server refuses the upload (the route is gone): the screen stays and says so
        server.state().getAsJsonArray("ast").remove(0);
        holdAccept(signature, 1200);
        waitFor("the refusal", () -> "Hochladen fehlgeschlagen".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signature.isFinishing());

        // back leaves without a signature
        signature.findViewById(R.id.btnSigBack).performClick();
        assertTrue(signature.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signature).getResultCode());
    }

    /** auto screen -> AST routes -> route AJ700 -> its first stop -> "without capture": the signature screen */
    private Activity signatureAtFirstStop() {
        autoScreen();
        tile("AST");
        waitFor("the routes", () -> server.last("ast/list") != null);
        shown("AST 7 Bergedorf");
        tile("AST 7 Bergedorf");
        waitFor("the stops", () -> screen() instanceof AutoASTStopActivity && server.last("ast/AJ700") != null);
        shown("Bergedorf Bahnhof");
        Activity stops = screen();
        tile(stops, "Bergedorf Bahnhof").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgKachel2).performClick();
        idle();
        // started returns the activity that the stops screen launched, which is the signature
        // screen.
        Activity signature = started(stops);
        // One second on the shadow clock lets the signature screen finish starting before touches
        // are sent to it.
        advance(Duration.ofSeconds(1));
        return signature;
    }

    private void sign(Activity signature) {
        View pad = signature.findViewById(R.id.signatureView1);
        // One stroke is sent: down at (10,10), move to (60,40), up at (120,20), at event times 0,
        // 10 and 20 ms. The pixel checks in passengerSignsAtTheAstStop depend on exactly these
        // points.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    private void holdAccept(Activity signature, long millis) {
        View accept = signature.findViewById(R.id.btnSigAccept);
        // Raw touch events are used instead of performClick so that the hold has a duration. The
        // shadow clock moves by millis between down and up, and the up event's time equals millis,
        // so a 1200 ms hold reads as 1200 ms.
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        advance(Duration.ofMillis(millis));
        accept.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the release posted on the main looper before the caller checks dialogs or
        // requests.
        idle();
    }
}
