/*
 * Checks app-wide rules through the helpers themselves rather than through the screens.
 * Orientation choices are applied to plain Robolectric activities and restored from preferences.
 * Preorder detection and time labels are built from strings in the server's time format. Distance,
 * destination-point, midpoint and zoom arithmetic is checked against known geographic values, and
 * the test also checks the settings a freshly made Vars reads after login. Some checks write
 * static fields (SystemTools.screenOrientation, Vars.currentlocation.latitude) before the calls
 * that read them.
 */
package com.elledor.mytaxidriver.core;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.maps.maphelper.MapTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The rules the jobs rest on: screen orientation, preorder and time strings, map geometry, the values TaxiService reads. */
public class CoreRulesTest extends AppTest {

    @Test
    public void orientationSwitchesAndIsKeptOverARestart() {
        // A bare Activity taken through setup() is enough here, because the test only reads back
        // the orientation SystemTools requested on it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any switch has been made, the applied orientation is portrait.
        SystemTools.updateScreenOrientationForActivity(screen);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // FullActivity.changeScreenOrientation
        SystemTools.switchScreenOrientation(screen);
        // The requested orientation is read only after the update call, so the assertion covers
        // the stored choice being applied to the activity, not only recorded.
        SystemTools.updateScreenOrientationForActivity(screen);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertTrue(SystemTools.isLandscape());

        // a new process: the choice comes back from the preferences, and switching goes back to portrait
        SystemTools.screenOrientation = "-1";
        // With the in-memory value reset to "-1", the landscape result is expected to come from
        // the saved preference, which shows that the earlier switch was persisted.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        SystemTools.updateScreenOrientationForActivity(next);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
        assertTrue(SystemTools.isLandscape());
        // Switching from landscape toggles back to portrait.
        SystemTools.switchScreenOrientation(next);
        SystemTools.updateScreenOrientationForActivity(next);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());

        // the profile menu's choices: upside down is portrait, "3" landscape the other way round
        SystemTools.switchScreenOrientationTo(next, "2");
        // Choice "2" maps to SCREEN_ORIENTATION_REVERSE_PORTRAIT, which isLandscape treats as
        // portrait.
        SystemTools.updateScreenOrientationForActivity(next);
        assertEquals(SCREEN_ORIENTATION_REVERSE_PORTRAIT, next.getRequestedOrientation());
        assertFalse(SystemTools.isLandscape());
        // Choice "3" maps to reverse landscape, which isLandscape counts as landscape.
        SystemTools.switchScreenOrientationTo(next, "3");
        SystemTools.updateScreenOrientationForActivity(next);
        assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, next.getRequestedOrientation());
        assertTrue(SystemTools.isLandscape());
        // Switching from reverse landscape leaves landscape, so isLandscape turns false here even
        // without an update call.
        SystemTools.switchScreenOrientation(next);
        assertFalse(SystemTools.isLandscape());
    }

    @Test
    public void preorderTomorrowAndTimeStrings() {
        // the device's clock (Robolectric's framework clock starts in 1970; DateUtils reads it)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The clock is set before the start, so the day-relative labels below compare against the
        // same date as the JVM-based values the test builds.
        startApp();
        // now comes from the JVM clock, which the SystemClock call above aligned with the
        // framework clock.
        long now = System.currentTimeMillis();
        // the seed's preorder J1004 lies 90 minutes ahead, J1001 15 minutes
        assertTrue(Utils.checkIfPreorder(job(wire(now + 90 * 60000L))));
        // Worked numbers: 90 * 60000 ms is 90 minutes ahead and counts as a preorder, while 15 *
        // 60000 ms is 15 minutes and does not, so the threshold lies between the two.
        assertFalse(Utils.checkIfPreorder(job(wire(now + 15 * 60000L))));
        // A value that is not a date in the server format, such as "sofort", is not a preorder.
        assertFalse(Utils.checkIfPreorder(job("sofort")));

        // at() builds local times relative to today, so the day boundaries are exact: noon today,
        // 08:05 tomorrow and 07:30 three days on.
        Date noon = at(0, 12, 0), tomorrow = at(1, 8, 5), later = at(3, 7, 30);
        // isTomorrow holds only for the next calendar day, not for today and not for three days
        // later.
        assertTrue(Utils.isTomorrow(tomorrow));
        assertFalse(Utils.isTomorrow(noon));
        assertFalse(Utils.isTomorrow(later));

        // Without a job and context, a time today is shown as HH:mm, a later day as dd.MM. plus
        // the time, and a non-date as "---".
        assertEquals("12:00", Utils.getTimeString(wire(noon.getTime())));
        // The expected date prefix is built with the same German pattern, so the assertion does
        // not depend on the day the test runs.
        assertEquals(new SimpleDateFormat("dd.MM.", Locale.GERMANY).format(later) + " 07:30", Utils.getTimeString(wire(later.getTime())));
        assertEquals("---", Utils.getTimeString("sofort"));
        // With the app context the labels gain a day word: "Heute" for today, "Morgen" for
        // tomorrow, and a full dd.MM.yyyy date for other days.
        assertEquals("Heute, 12:00", Utils.getTimeString(job(wire(noon.getTime())), app));
        assertEquals("Morgen, 08:05", Utils.getTimeString(job(wire(tomorrow.getTime())), app));
        String laterDay = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(later);
        assertEquals(laterDay + ", 07:30", Utils.getTimeString(job(wire(later.getTime())), app));
        // the payment screens' form
        assertEquals("Heute, 12:00", ParseTools.getTimeString(job(wire(noon.getTime()))));
        // ParseTools must produce the same three forms as the context-taking Utils variant.
        assertEquals("Morgen, 08:05", ParseTools.getTimeString(job(wire(tomorrow.getTime()))));
        assertEquals(laterDay + ", 07:30", ParseTools.getTimeString(job(wire(later.getTime()))));
    }

    @Test
    public void mapGeometry() {
        // Hamburg Rathaus - Berlin Brandenburger Tor: 255 km
        double km = MapTools.calculatePointDistance(53.5503, 9.9927, 52.5163, 13.3777, "K");
        // The unit letter selects kilometres "K", metres "M" or nautical miles "N"; the kilometre
        // result must be 255 within 1.5 km.
        assertEquals(255.0, km, 1.5);
        // Metres are the kilometre value times 1000 and nautical miles the kilometres divided by
        // 1.852, so all three units describe one distance.
        assertEquals(km * 1000, MapTools.calculatePointDistance(53.5503, 9.9927, 52.5163, 13.3777, "M"), 0.5);
        assertEquals(km / 1.852, MapTools.calculatePointDistance(53.5503, 9.9927, 52.5163, 13.3777, "N"), 0.01);

        LatLng start = new LatLng(53.5503, 9.9927);
        // Bearing 0 moves due north: latitude grows by the arc angle 1000 m / 6371008.8 m (about
        // 0.009 degrees, using the mean Earth radius) while longitude stays fixed.
        LatLng north = MapTools.getDestinationPoint(start, 0, 1000);
        assertEquals(start.latitude + Math.toDegrees(1000 / 6371008.8), north.latitude, 1e-6);
        assertEquals(start.longitude, north.longitude, 1e-9);
        // Bearing 90 goes east: the new point lies 1000 m away by the same distance formula,
        // within 0.1 m, and its longitude is larger.
        LatLng east = MapTools.getDestinationPoint(start, 90, 1000);
        assertEquals(1000, MapTools.calculatePointDistance(start.latitude, start.longitude, east.latitude, east.longitude, "M"), 0.1);
        assertTrue(east.longitude > start.longitude);
        // Bearing 180 with 500 m moves south, so latitude decreases.
        LatLng south = MapTools.getDestinationPoint(start, 180, 500);
        assertTrue(south.latitude < start.latitude);
        // across the date line
        LatLng west = MapTools.getDestinationPoint(new LatLng(0, -179.999), 270, 1000);
        // From -179.999 at the equator, 1000 m west is about 0.009 degrees, so the longitude wraps
        // to about 179.992 instead of -180.008.
        assertEquals(179.992, west.longitude, 0.001);

        // CPoint takes longitude first and latitude second, the reverse of LatLng.
        CPoint hamburg = new CPoint(9.9927, 53.5503), berlin = new CPoint(13.3777, 52.5163);
        CPoint mid = MapTools.midPoint(hamburg, berlin);
        double toMid = MapTools.calculatePointDistance(hamburg.latitude, hamburg.longitude, mid.latitude, mid.longitude, "M");
        double fromMid = MapTools.calculatePointDistance(mid.latitude, mid.longitude, berlin.latitude, berlin.longitude, "M");
        // The midpoint lies half of the distance from each end: km * 500 metres within 1 m, and
        // equally far from both.
        assertEquals(km * 500, toMid, 1);
        assertEquals(toMid, fromMid, 1);

        // at the equator one dp covers 156.5 km at zoom 0; the zoom level MapController picks for 10 km on 1080 px shows them,
        // one level more doesn't
        float density = app.getResources().getDisplayMetrics().density;
        Vars.currentlocation.latitude = 0;
        // Metres per pixel come out divided by the display density, so the expected 156,543 m/px
        // at zoom 0 and its 200 m tolerance are scaled the same way; latitude is set first because
        // getMetersPerPixel reads it from Vars.currentlocation.
        assertEquals(156_543 / density, MapTools.getMetersPerPixel(app, 0), 200 / density);
        // Each zoom level halves the scale, so zoom 10 is the zoom 0 value divided by 2^10 = 1024.
        assertEquals(MapTools.getMetersPerPixel(app, 0) / 1024, MapTools.getMetersPerPixel(app, 10), 1e-9);
        Vars.currentlocation.latitude = 53.55;
        // The argument is pixels per metre, here 1080 px for 10,000 m. The returned zoom is the
        // largest one whose 1080 px still span 10 km, as the next two assertions pin down.
        int zoom = MapTools.getZoomLevelFor(app, 1080 / 10000.0);
        assertTrue(MapTools.getMetersPerPixel(app, zoom) * 1080 >= 10000);
        assertTrue(MapTools.getMetersPerPixel(app, zoom + 1) * 1080 < 10000);
        // Round trip: asking for exactly zoom 12's pixels per metre returns 12, so the boundary
        // value itself is included.
        assertEquals(12, MapTools.getZoomLevelFor(app, 1 / MapTools.getMetersPerPixel(app, 12)));
    }

    /** TaxiService makes its own new Vars(this): what the start and the config put there must reach it. */
    @Test
    public void theServicesVarsSeeWhatTheAppSet() {
        // The credentials are stored before the start so that the app logs in and reaches the map
        // screen.
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // A second Vars built from the application context must read back the server URL, the
        // provider and driver ids and the polling settings as stored values, not through the
        // registry's own Vars instance.
        Vars own = new Vars(app);
        assertEquals(server.baseUrl(), own.getBaseUrl());
        assertEquals("17", own.getPrefsHelper().getString("driver_id"));
        assertEquals("270", own.getPrefsHelper().getString("provider_id"));
        assertEquals(10000, own.getIntervalPositionRequest());
        assertEquals(2, own.getPolling2Factor());
        assertEquals(30, own.getPollingTimeout());
        assertEquals("1", own.getExtended());
        // the driver presses "besetzt" on the map screen
        ((FullActivity) screen()).handleBusyPressed();
        // A fresh Vars is made on each poll, so the check sees the stored cab status rather than a
        // value held in one instance.
        waitFor("the cab status", () -> "busy".equals(new Vars(app).getCabStatus()));
    }

    /**
     * Builds a job with a fixed token; only the time field matters to the time helpers.
     */
    private static TaxiDriverResponse.Job job(String time) {
        TaxiDriverResponse.Job job = new TaxiDriverResponse.Job();
        job.token = "J1";
        job.time = time;
        return job;
    }

    /** the server's time format */
    private static String wire(long millis) {
        // Locale.US keeps the formatting independent of the machine's default locale.
        return new SimpleDateFormat(TaxiDriverResponse.TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    /**
     * Returns today shifted by days, at the given hour and minute with zero seconds and
     * milliseconds, in the default time zone; adding to DAY_OF_MONTH rolls over month and year
     * ends.
     */
    private static Date at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
