/*
 * Logs a driver into a fleet account's shift under Robolectric against the test dispatch server,
 * using ShiftJobs' helpers: startFleet, then pick in the chooser, enter in the PIN and mileage
 * dialogs and click for the dialogs that follow. Each test checks the requests the server
 * received, the shift record it keeps for the fleet account and the active driver, car or
 * passenger in the driver administrator. Flags set before startFleet change the flow: extra
 * mileage fields, a PIN before the chooser, a second PIN for a passenger. Dialogs are found by
 * their text, so each step must match the next dialog the app shows.
 */
package com.elledor.mytaxidriver.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A fleet car's driver logs in for his shift (chooser, PIN, km) and is reminded of his papers. */
public class ShiftLoginTest extends ShiftJobs {

    @Test
    public void driverPicksHisNameTypesPinAndKmAndIsRemindedOfHisPapers() {
        startFleet();
        // the chooser lists the names sorted (Aylin before Jens); Jens' entry must log in Jens
        assertEquals(101, pick(null, "Jens Petersen"));
        enter("PIN Jens Petersen", "1234");
        enter("Kilometerstand", "12345");
        // Waits for the mileage request before checking the shift on the server and the active
        // driver.
        waitFor("the km", () -> server.last("driver/mileage") != null);
        assertEquals("501", server.last("driver/shift").field("driverid"));
        assertEquals("501", shift().get("driver").getAsString());
        assertEquals("12345", shift().get("mileage_begin").getAsString());
        assertEquals("501", driver().getActiveDriver());
        click("Bildschirmausrichtung", AlertDialog.BUTTON_POSITIVE);
        click("Willkommen, Jens Petersen", AlertDialog.BUTTON_POSITIVE);
        // Both reminder texts come from string resources filled with the expiry dates, so the
        // checks follow the resource wording.
        click(app.getString(R.string.licenseExpiration, "2027-05-31"), AlertDialog.BUTTON_POSITIVE);
        click(app.getString(R.string.pScheinExpiration, "2026-09-30"), AlertDialog.BUTTON_POSITIVE);

        // the taxi menu keeps both reminders
        app.sendBroadcast(new Intent("com.elledor.mytaxidriver.intent.action.SHOWMAINMENU"));
        idle();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.btnPScheinUpdate).getVisibility());
        // The license button opens a dialog that shows the license date again.
        dialog().findViewById(R.id.btnLicenseUpdate).performClick();
        idle();
        assertTrue(dialogText().contains("2027-05-31"));
    }

    @Test
    public void wrongPinCancelAndWrongKmLeadBack() {
        // km with the configured extra fields (cash, bridge fee) at the shift start
        flag("mileageplustax", "1");
        // The flags pair up by position: keys cash and bridge, both numbers, shown only at the
        // start, so the mileage dialog has three fields: km, cash, bridge.
        flag("mileagepluskey", "cash;bridge");
        flag("mileageplustype", "number;number");
        flag("mileageplusvisibility", "start");
        startFleet();
        pick(null, "Aylin Kaya");
        enter("PIN Aylin Kaya", "1234");
        // Aylin's PIN 1234 is refused with a toast naming driver 502, and no driver becomes
        // active.
        waitFor("the refusal", () -> "Die PIN passt nicht zum Fahrer 502".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(driver().getActiveDriver());
        // the chooser opens again; the PIN dialog's cancel opens it once more
        pick(null, "Jens Petersen");
        // Cancelling the PIN dialog reopens the chooser, so the next pick finds it.
        click("PIN Jens Petersen", AlertDialog.BUTTON_NEGATIVE);
        pick(null, "Aylin Kaya");
        enter("PIN Aylin Kaya", "5678");
        // A blank km gives "km?" and a cash of "12,5x" gives "cash?"; neither sends a mileage
        // request.
        enter("Kilometerstand", " ", "5");
        assertEquals("km?", ShadowToast.getTextOfLatestToast());
        enter("Kilometerstand", "800", "12,5x");
        assertEquals("cash?", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("driver/mileage"));
        enter("Kilometerstand", "800", "12,50", "3");
        waitFor("the km", () -> server.last("driver/mileage") != null);
        assertEquals("502", driver().getActiveDriver());
        // The comma in "12,50" reaches the server as "12.50"; bridge stays "3".
        assertEquals("800|12.50|3", shift().get("mileage_begin").getAsString() + "|" + shift().get("cash").getAsString()
                + "|" + shift().get("bridge").getAsString());
    }

    @Test
    public void fleetWithoutDriversLogsInTheCar() {
        // An empty driver list makes the chooser list cars; the added car also matches "hh", so
        // picking HH-TE 202 from the filtered, sorted list must still log in C2.
        server.state().add("shiftdrivers", new JsonArray());
        JsonObject car = new JsonObject();
        car.addProperty("id", "C3");
        car.addProperty("name", "HH-TE 200");
        server.state().getAsJsonArray("cars").add(car);
        startFleet();
        // found by searching: the filtered, sorted list must still log in the car picked
        assertEquals(102, pick("hh", "HH-TE 202"));
        enter("Kilometerstand", "70000");
        waitFor("the km", () -> server.last("driver/mileage") != null);
        assertEquals("C2", server.last("driver/shift").field("car"));
        assertEquals("C2", shift().get("car").getAsString());
        assertEquals("C2", driver().getActiveCar());
        // Logging in a car leaves no active driver.
        assertNull(driver().getActiveDriver());
    }

    @Test
    public void pinFirstWithSecondPinThenPassengerSwitch() {
        flag("pinfirst", "1");
        // pinfirst asks for a PIN before any chooser; doublelogin then asks for a second PIN that
        // logs in a passenger while 502 stays driver.
        flag("doublelogin", "1");
        startFleet();
        enter("PIN", "5678");
        waitFor("the first PIN", () -> "502".equals(driver().getActiveDriver()));
        assertEquals("loginpin", server.last("driver/shift").field("action"));
        enter("PIN 2", "0000");
        waitFor("the refusal", () -> "Die PIN ist ungültig".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal of "0000" the second PIN dialog appears again.
        enter("PIN 2", "1234");
        waitFor("the second PIN", () -> "501".equals(DriverAdministrator.activePassenger));
        assertEquals("loginpin2", server.last("driver/shift").field("action"));
        assertEquals("501", shift().get("passenger").getAsString());
        enter("Kilometerstand", "100");
        afterLogin();

        // the passenger tile: logs the passenger out, then in again through the passenger chooser
        main.handlePassengerSwitch();
        click(app.getString(R.string.passenger_logout_question), AlertDialog.BUTTON_POSITIVE);
        waitFor("the passenger logout", () -> DriverAdministrator.activePassenger == null);
        assertFalse(shift().has("passenger"));
        main.handlePassengerSwitch();
        assertEquals(103, pick(null, "Jens Petersen"));
        enter("PIN Jens Petersen", "1234");
        waitFor("the passenger login", () -> "501".equals(DriverAdministrator.activePassenger));
        assertEquals("login2", server.last("driver/shift").field("action"));
        assertEquals("502", shift().get("driver").getAsString());
        // found by searching: the passenger list has no cancel row, its last entry is still the driver it shows
        main.handlePassengerSwitch();
        click(app.getString(R.string.passenger_logout_question), AlertDialog.BUTTON_POSITIVE);
        waitFor("the passenger logout", () -> DriverAdministrator.activePassenger == null);
        main.handlePassengerSwitch();
        // Filtering by "je" must still map the picked row to Jens.
        assertEquals(103, pick("je", "Jens Petersen"));
        enter("PIN Jens Petersen", "1234");
        waitFor("the passenger login", () -> "501".equals(DriverAdministrator.activePassenger));
    }
}
