/*
 * Drives the fuel log form and the issue report through the app to the test dispatch server, then
 * checks what the server received and stored. Both tests start on the map as anna. The fuel test
 * first submits without mileage to prove nothing is sent, then adds it and checks the request
 * fields, the server's event log and the app's confirmation.
 */
package com.elledor.mytaxidriver.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.Received;

/** Fuel log from the auto screen's tile; diagnostics (report, Sentry and Crashlytics without their servers). */
public class FuelAndReportTest extends ExtrasAppTest {

    @Test
    public void fuelLogEntryGoesToTheServer() {
        startOnMap("anna", "taxi1234");
        touchTab("Automodus");
        tapTile("Tankstelle");
        // the mileage is missing: the app says so and sends nothing
        type(R.id.etGasPricePerLiter, "1,799");
        // Values are typed with German decimal commas, so the asserts below show the app sends
        // them with points.
        type(R.id.etGasPrice, "62,40");
        main.findViewById(R.id.btnGasStationOk).performClick();
        idle();
        assertEquals("Bitte geben Sie einen gültigen Preis ein.", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("gasstation"));
        type(R.id.etGasMileage, "152340");
        main.findViewById(R.id.btnGasStationOk).performClick();
        idle();
        waitFor("the fuel entry", () -> server.last("gasstation") != null);
        Received r = server.last("gasstation");
        assertEquals("1.799", r.field("pricePerLitre"));
        assertEquals("62.40", r.field("price"));
        assertEquals("152340", r.field("mileage"));
        // The entry must also be the newest item in the server's event log, not only a received
        // request.
        assertEquals("gasstation", server.state().getAsJsonArray("events").get(server.state().getAsJsonArray("events").size() - 1)
                .getAsJsonObject().get("type").getAsString());
        waitFor("the confirmation", () -> "Einnahmen gesendet".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, the form's button is no longer in the main window.
        assertTrue(main.findViewById(R.id.btnGasStationOk) == null);
    }

    @Test
    public void reportAndCrashReportersWithoutTheirServers() {
        startOnMap("anna", "taxi1234");
        // the config load set the Crashlytics keys, Sentry isn't set up: both run without their servers
        assertFalse(io.sentry.Sentry.isEnabled());
        // Sentry is disabled here, so this capture must return without a server and without
        // throwing.
        io.sentry.Sentry.captureMessage("Tried doHandleResponse_Position, when basicRestService was null");
        DependencyRegistry.getInstance().rest().doIssueReport("GPS lost 12:01-12:05");
        waitFor("the report", () -> server.last("report") != null);
        assertEquals("GPS lost 12:01-12:05", server.last("report").field("event"));
    }

    /**
     * Sets the text directly, with no key events, so any check runs only on the OK click.
     */
    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }
}
