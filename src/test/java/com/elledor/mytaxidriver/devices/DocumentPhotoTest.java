/*
 * Drives the document photo screens from the auto screen, with the camera and crop preview
 * answered through DeviceTest's started, takePicture and returnResult, and checks what reaches the
 * test server. photograph and shoot chain the same steps: the photo screen starts the camera, the
 * camera hands back a JPEG of one colour, and the result goes to the screen that asked for it.
 * Each upload is checked by its path and by the colour at its centre. Screens and dialogs come up
 * asynchronously, so every step that waits on the app goes through waitFor or advance rather than
 * asserting at once.
 */
package com.elledor.mytaxidriver.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.camera.CameraActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.time.Duration;
import java.util.List;

import dispatchserver.Received;

/** Photos of the driving licence [54] and the P-Schein [57] (both sides), and the transport certificate of a job. */
public class DocumentPhotoTest extends DeviceTest {

    @Test
    public void licenceAndPScheinPhotosAreUploadedBothSides() {
        autoScreen();
        // Each row holds the tile label, the screen number the router must reach, and the word
        // that appears in the upload path and the Receiver header.
        for (String[] document : new String[][]{{"Kamera", "54", "license"}, {"P-Schein", "57", "pschein"}}) {
            tile(document[0]);
            waitFor("screen " + document[1], () -> DependencyRegistry.getInstance().router().getCurrentScreen() == Integer.parseInt(document[1]));
            Activity photos = screen();
            photograph(photos, 0, Color.BLUE);
            photograph(photos, 1, Color.RED);
            // Counting uploads before sending lets the second document's two uploads be picked out
            // after the first document's two.
            int before = server.uploads().size();
            photos.findViewById(R.id.btnLicenseCamSend).performClick();
            waitFor("both uploads", () -> server.uploads().size() == before + 2);

            List<Received> uploads = server.uploads().subList(before, before + 2);
            // The side photographed second (index 1, red) is uploaded first under "/2", and side 0
            // (blue) follows under "/1".
            assertEquals("driver/" + document[2] + "/2", uploads.get(0).path);
            assertEquals("driver/" + document[2] + "/1", uploads.get(1).path);
            // Only the "/1" upload is checked for its Receiver header, which joins the document
            // word with "17_1.jpg".
            assertEquals(document[2] + "17_1.jpg", uploads.get(1).header("Receiver"));
            assertColour(Color.RED, uploads.get(0).upload);
            assertColour(Color.BLUE, uploads.get(1).upload);
            waitFor("the success message", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && "Die Bilder wurden erfolgreich hochgeladen.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the auto screen", () -> screen() instanceof AutomodusActivity);
            // Without the reset, the first document's success dialog would still be the latest
            // one, and the second round's wait would pass at once.
            ShadowDialog.reset();
        }
    }

    @Test
    public void transportCertificateGoesToTheConfiguredUrl() {
        // The stored token J1002 makes the auto screen's job list hold that job, so openJob finds
        // it.
        autoScreen("J1002");
        Activity job = openJob();
        tile("Transportschein");
        // The photo is taken only once the app has asked the server for the job's certificate
        // token.
        waitFor("the certificate token", () -> server.last("job/J1002/emc") != null);
        shoot(job, Color.GREEN);
        // After the camera, the job screen starts the crop preview; "ok" accepts the picture.
        Activity preview = started(job);
        preview.findViewById(R.id.button_ok).performClick();
        returnResult(preview);
        // The certificate is one-sided per upload, and the dialog's button chooses "frontside" or
        // "backside" in the path.
        Dialog sides = sideDialog();
        sides.findViewById(R.id.btnSendFront).performClick();
        waitFor("the upload", () -> server.last("transportschein") != null);

        Received upload = server.last("transportschein");
        // The job's token and number and a final path segment appear in the path, which this test
        // fixes exactly.
        assertEquals("transportschein/emc1002/1002/frontside/270", upload.path);
        assertColour(Color.GREEN, upload.upload);
        waitFor("the success message", () -> "Der Transportschein wurde hochgeladen."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void photoRules() {
        autoScreen("J1002");

        // the licence can't be sent before both sides are photographed
        tile("Kamera");
        waitFor("the licence screen", () -> DependencyRegistry.getInstance().router().getCurrentScreen() == 54);
        Activity photos = screen();
        photograph(photos, 0, Color.BLUE);
        // Only side 0 is photographed, so sending must be refused with a toast and no upload.
        photos.findViewById(R.id.btnLicenseCamSend).performClick();
        idle();
        assertEquals("Bitte fotografieren Sie zuerst alle benötigten Seiten.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.uploads().size());
        photos.findViewById(R.id.btnLicenseCamExit).performClick();
        waitFor("the auto screen", () -> screen() instanceof AutomodusActivity);

        // "again" on the preview opens the camera once more
        Activity job = openJob();
        tile("Transportschein");
        shoot(job, Color.WHITE);
        Activity preview = started(job);
        // Cancel on the preview must make the job screen start the camera again, not drop the
        // photo.
        preview.findViewById(R.id.button_cancel).performClick();
        returnResult(preview);
        Activity again = started(job);
        assertTrue(again instanceof CameraActivity);

        // the server refuses a certificate whose token doesn't match the job: the driver is told
        takePicture(again, Color.WHITE);
        returnResult(again);
        preview = started(job);
        preview.findViewById(R.id.button_ok).performClick();
        returnResult(preview);
        // Changing the job's token on the server after the app fetched it makes the server reject
        // the upload.
        server.job("J1002").addProperty("emctoken", "emc-other");
        sideDialog().findViewById(R.id.btnSendBack).performClick();
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "Der Transportschein konnte nicht hochgeladen werden."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The refused request still went out, to the back-side path.
        assertEquals("transportschein/emc1002/1002/backside/270", server.last("transportschein").path);
    }

    /** taps the camera button of the card side (scrolled into view) and takes the picture */
    private void photograph(Activity photos, int side, Color color) {
        RecyclerView cards = photos.findViewById(R.id.anyCamRV);
        // The card list scrolls horizontally, and a scrolled-off card has no view holder until the
        // next layout, which advancing the clock by 100 ms provides.
        cards.scrollToPosition(side);
        advance(Duration.ofMillis(100));
        // Each card has its own camera button, found inside that card's item view.
        cards.findViewHolderForAdapterPosition(side).itemView.findViewById(R.id.btnLicenseCamImg1).performClick();
        idle();
        shoot(photos, color);
    }

    /** the camera {@code from} started takes a picture */
    private void shoot(Activity from, Color color) {
        // The camera is whatever activity the photo or job screen started for a result last;
        // returning it hands the JPEG back to that screen.
        Activity camera = started(from);
        takePicture(camera, color);
        returnResult(camera);
    }

    /** the dialog asking which side of the certificate the photo shows (a second after the crop) */
    private Dialog sideDialog() {
        // The side dialog comes up after a delay, so two seconds are advanced before the latest
        // dialog is taken and checked to be showing.
        advance(Duration.ofSeconds(2));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }
}
