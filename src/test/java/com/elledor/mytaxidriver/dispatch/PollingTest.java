/*
 * Runs TaxiService against the test's dispatch server and checks what its polls send and what the
 * app does with the answers. startTaxiService can set a GPS position, then takes the TaxiService
 * start intent that MainActivity queued, or builds one, and starts the service. poll issues an
 * extra poll, and stopTaxiService sends the stop action. Assertions read the server's recorded
 * requests and the app's broadcast intents through actions and count. Tests that run the service
 * alone clear MainActivity.mainActivityIsRunning and write the stored settings with prefs instead
 * of starting the app.
 */
package com.elledor.mytaxidriver.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import dispatchserver.Received;

/** TaxiService polls polling/1 and polling/2 with position and status, friends every fifth cycle, and warns. */
public class PollingTest extends AppTest {

    @Test
    public void taxiServicePollsPositionAndStatus() {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        ServiceController<TaxiService> service = startTaxiService(app, 53.5527, 10.0066);
        waitFor("both polls and friends", () -> server.last("polling/2") != null && server.last("friends") != null);
        Received p1 = server.last("polling/1");
        // The path ends with the provider and driver ids, 270 and 17, which are the values prefs
        // stores as provider_id and driver_id.
        assertEquals("polling/1/270/17", p1.path);
        assertEquals("53.5527", p1.field("latitude"));
        assertEquals("idle", p1.field("status"));
        Calendar now = Calendar.getInstance();  // sendtime: day.month. as the dispatcher reads it
        // Calendar.MONTH counts from 0, hence the +1. For example, on the 3rd of March the field
        // must start with "3.3. ".
        assertTrue(p1.field("sendtime").startsWith(now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + ". "));
        assertEquals("polling/2/270/17", server.last("polling/2").path);
        // The server stores the position the poll sent.
        assertEquals(53.5527, server.driver("anna").get("lat").getAsDouble(), 1e-6);
        // polling/1 (POSITIONRESPONSE1): rank and sector; polling/2 (POSITIONRESPONSE2): the offers
        waitFor("the rank", () -> DependencyRegistry.getInstance().driver().getOwnRank() == 2);
        assertEquals("Hauptbahnhof", DependencyRegistry.getInstance().driver().getOwnSectorShortName());
        waitFor("the offers", () -> DependencyRegistry.getInstance().jobs().getM_JobOffers().stream().anyMatch(j -> "J1001".equals(j.token)));
        assertTrue(actions(app).contains("com.elledor.mytaxidriver.intent.action.RANK"));
        assertFalse(actions(app).contains(NONETWORK));
        stopTaxiService(app, service);
    }

    @Test
    public void warningsAndErrorAnswers() {
        // the service on its own (the app not in the foreground), as after an earlier start: no position known yet
        MainActivity.mainActivityIsRunning = false;
        prefs(app, "anna", "taxi1234", server.baseUrl());
        // A sticky battery broadcast with EXTRA_PLUGGED set to AC is what the poll reports as
        // charging=1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // With null coordinates no location is set, so the poll carries invalidposition=1.
        ServiceController<TaxiService> service = startTaxiService(app, null, null);
        waitFor("the first poll", () -> server.last("polling/1") != null);
        Received p1 = server.last("polling/1");
        assertEquals("1", p1.field("invalidposition"));
        assertEquals("1", p1.field("charging"));
        assertFalse(server.driver("anna").get("lat").getAsDouble() == 35.535579);
        waitFor("the GPS warning", () -> actions(app).contains("com.elledor.taxibutton.intent.action.SHOWGPSWARNING"));
        // the charger is pulled: the next poll warns
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // Each extra poll uses a new start id: 2, 3 and 4 here, after 1 at service start.
        poll(service, 2);
        waitFor("the poll unplugged", () -> "0".equals(server.last("polling/1").field("charging")));
        assertTrue(actions(app).contains("com.elledor.taxibutton.intent.action.SHOWBATTERYWARNING"));
        // Every polling/1 and polling/2 request so far must have led to exactly one RANK
        // broadcast.
        long answered = server.requests().stream().filter(r -> r.path.startsWith("polling/")).count();
        waitFor("the answers", () -> count(app, "com.elledor.mytaxidriver.intent.action.RANK") == answered);
        // an error answer of the periodic poll (password changed on the server) is dropped silently
        server.driver("anna").addProperty("password", "neu");
        int ranks = count(app, "com.elledor.mytaxidriver.intent.action.RANK"), polls = server.requests().size();
        poll(service, 3);
        waitFor("the poll with the old password", () -> server.requests().size() > polls);
        long asked = System.currentTimeMillis();
        // An error answer leaves nothing to wait for. 700 ms of wall time after the request lets
        // any RANK or no-network broadcast it would cause appear before the counts are compared.
        waitFor("its answer", () -> System.currentTimeMillis() - asked > 700);
        assertEquals(ranks, count(app, "com.elledor.mytaxidriver.intent.action.RANK"));
        assertFalse(actions(app).contains(NONETWORK));
        // no server at all: the no-network warning
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("baseurl", "http://127.0.0.1:9/").commit();
        poll(service, 4);
        waitFor("the no-network warning", () -> actions(app).contains(NONETWORK));
        stopTaxiService(app, service);
    }

    @Test
    public void friendsEveryFifthCyclePolling2EverySecond() {
        MainActivity.mainActivityIsRunning = false;
        prefs(app, "anna", "taxi1234", server.baseUrl());
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("intervalpositionrequest", 400).putInt("polling2factor", 2).commit();
        ServiceController<TaxiService> service = startTaxiService(app, 53.5527, 10.0066);
        // At one friends request per five cycles, two requests take about ten cycles.
        waitFor("two friends requests", () -> server.requests().stream().filter(r -> r.path.equals("friends")).count() >= 2);
        stopTaxiService(app, service);
        // Removing "/270/17" lets the paths be compared as plain names.
        List<String> seen = server.requests().stream().map(r -> r.path.replaceAll("/270/17", "")).collect(Collectors.toList());
        long cycles = seen.stream().filter("polling/1"::equals).count(), friends = seen.stream().filter("friends"::equals).count();
        // one friends request in five cycles (it follows its cycle by 200 ms, so the count lags by up to one)
        assertTrue(cycles + " cycles, " + friends + " friends", friends * 5 >= cycles - 5 && friends * 5 <= cycles + 5);
        // The polling/2 count may differ from (cycles + 1) / 2 by at most 1. For 11 cycles that is
        // 6, so 5 to 7 pass.
        assertEquals((cycles + 1) / 2.0, seen.stream().filter("polling/2"::equals).count(), 1);
    }

    static final String NONETWORK = "com.elledor.taxibutton.intent.action.SHOW_NONETWORK";

    /** the values an earlier start left for the service: credentials, driver and provider, the server */
    static void prefs(Application app, String user, String password, String baseUrl) {
        app.getSharedPreferences("UserImpl", Context.MODE_PRIVATE).edit().putString("username", user).putString("password", password).commit();
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("baseurl", baseUrl).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("driver_id", "17").putString("provider_id", "270").commit();
    }

    /** the device knows a position (or none), then the service MainActivity started (or the host starts it) runs */
    public static ServiceController<TaxiService> startTaxiService(Application app, Double lat, Double lon) {
        // With no coordinates no location is set, and the service has no position to send.
        if (lat != null) {
            position(app, lat, lon);
        }
        // Start intents queued for other services are skipped until one for TaxiService turns up.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !TaxiService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // When nothing queued a TaxiService start, as when the service runs alone, the start
        // intent is built here.
        if (start == null) start = new Intent(app, TaxiService.class).setAction(TaxiService.STARTFOREGROUND_ACTION);
        assertEquals(TaxiService.STARTFOREGROUND_ACTION, start.getAction());
        // The service is created, then started with start id 1.
        return Robolectric.buildService(TaxiService.class, start).create().startCommand(0, 1);
    }

    /** a poll on request (what CABSTATUS makes MainActivity send) */
    static void poll(ServiceController<TaxiService> service, int id) {
        service.withIntent(new Intent(TaxiService.ISSUEPOSITION1_ACTION)).startCommand(0, id);
    }

    public static void stopTaxiService(Application app, ServiceController<TaxiService> service) {
        // The stop uses start id 99, apart from the ids the polls use.
        service.withIntent(new Intent(app, TaxiService.class).setAction(TaxiService.STOPFOREGROUND_ACTION)).startCommand(0, 99);
    }

    static List<String> actions(Application app) {
        // the app also broadcasts from its network threads
        while (true) try {
            return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        } catch (java.util.ConcurrentModificationException e) { /* read again */ }
    }

    static int count(Application app, String action) {
        return (int) actions(app).stream().filter(action::equals).count();
    }
}
