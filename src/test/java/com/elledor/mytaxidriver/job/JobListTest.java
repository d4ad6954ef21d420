package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoUpdate.AutoUpdateActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.dispatch.PollingTest;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The job list [23] and the dispatcher's changes (raw push mod update / cancel, delivered by polling; alljobs). */
public class JobListTest extends JobAppTest {

    @Test
    public void dispatcherAssignsChangesAndCancelsAJobWhileTheDriverWatchesTheList() {
        startWithAcceptedJob();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true); // late pushes wake the phone
        // The app only asked for the service. It is created and started by hand before polling can
        // deliver the dispatcher's changes.
        ServiceController<TaxiService> service = startTaxiService();
        openJobList();
        text(screen().getWindow().getDecorView(), "Große Elbstraße 39");

        server.update("J1004", "driver", "17");  // a job the app doesn't know yet: mod update -> alljobs -> re-accept
        waitFor("J1004 in the app", () -> job("J1004") != null);
        // Taking up an unknown job goes through the alljobs request.
        assertTrue(server.last("alljobs") != null);
        waitFor("J1004 in the list", () -> views(screen().getWindow().getDecorView()).stream()
                .anyMatch(v -> v instanceof TextView && "Flughafenstraße 1".contentEquals(((TextView) v).getText())));
        ((View) text(screen().getWindow().getDecorView(), "Große Elbstraße 39").getParent().getParent()).findViewById(R.id.btnAutoJob).performClick();
        idle();
        assertTrue(screen() instanceof AutoMultistopActivity);

        server.update("J1004", "street", "Flughafenstraße 2");  // a known job: mod update -> job/J1004 -> the update screen
        press("Der Auftrag wurde geändert", DialogInterface.BUTTON_POSITIVE);
        waitFor("the update screen", () -> screen() instanceof AutoUpdateActivity);
        TextView street = screen().findViewById(R.id.autoredStrasse);
        assertEquals("Flughafenstraße 2", street.getText().toString());  // the changed job, not J1002 looked at before
        // The changed field is drawn in yellow5.
        assertEquals(screen().getColor(R.color.yellow5), street.getCurrentTextColor());  // the change is highlighted
        assertEquals("Flughafenstraße 2", job("J1004").street);
        server.update("J1004", "street", "Flughafenstraße 3");  // a second change refreshes the open screen (JOBUPDATE)
        waitFor("the refreshed street", () -> "Flughafenstraße 3".equals(street.getText().toString()));
        press("Der Auftrag wurde geändert", DialogInterface.BUTTON_POSITIVE);

        server.cancel("J1004");
        press("Auftrag storniert", DialogInterface.BUTTON_POSITIVE);
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);
        assertNull(job("J1004"));
        PollingTest.stopTaxiService(app, service);
    }

    /** the host starts the service MainActivity asked for (foreground service: polling, late pushes) */
    private ServiceController<TaxiService> startTaxiService() {
        // Started services are read from the recorded queue. Non-matching ones are consumed.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (TaxiService.class.getName().equals(i.getComponent().getClassName())) {
                // flags 0, startId 1.
                return Robolectric.buildService(TaxiService.class, i).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("TaxiService was not started");
    }
}
