package com.elledor.mytaxidriver.extras;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The driver's tools beside the jobs (status, pages, settings, fuel log): anna on the map, TaxiService run by the host. */
abstract class ExtrasAppTest extends AppTest {
    /**
     * The running TaxiService's controller. It stays null until runTaxiService, and stopService
     * skips the stop while it is null.
     */
    ServiceController<TaxiService> service;
    /**
     * Each startCommand takes the next id, as the host would give one per start request.
     */
    private int startId = 1;

    void startOnMap(String user, String password) {
        storeLogin(user, password);
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
    }

    /** the device knows where it is, then the host runs the TaxiService MainActivity started */
    void runTaxiService() {
        // The position is set before the service is built, since the first poll is awaited right
        // after its start.
        position(app, 53.5527, 10.0066);
        // This is null when the app started no TaxiService, and the service is then created with a
        // null intent.
        Intent start = nextServiceIntent();
        service = Robolectric.buildService(TaxiService.class, start).create().startCommand(0, startId++);
        waitFor("the first poll", () -> server.last("polling/1") != null);
    }

    /** the host hands the service the intents the app sent it since */
    void deliverServiceIntents() {
        // Drains every queued TaxiService intent in the order the app sent them, each with a fresh
        // start id.
        for (Intent i = nextServiceIntent(); i != null; i = nextServiceIntent()) service.withIntent(i).startCommand(0, startId++);
    }

    private Intent nextServiceIntent() {
        Intent i = shadowOf(app).getNextStartedService();
        while (i != null && !TaxiService.class.getName().equals(i.getComponent().getClassName())) i = shadowOf(app).getNextStartedService();
        return i;
    }

    @After
    public void stopService() {
        // Ends the foreground service after each test that ran it. The id 99 only has to be a
        // start id.
        if (service != null) service.withIntent(new Intent(app, TaxiService.class).setAction(TaxiService.STOPFOREGROUND_ACTION)).startCommand(0, 99);
    }

    /** a button of the tab bars by its label (MFTab elements listen to touches) */
    void touchTab(String label) {
        // The label's parent is the tab. Every Button inside it gets the touch.
        ViewGroup tab = (ViewGroup) text(main.getWindow().getDecorView(), label).getParent();
        for (View v : views(tab)) {
            if (v instanceof android.widget.Button) {
                // A down and up pair at (1,1), because the tab elements react to touches and not
                // to performClick.
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        idle();
    }

    Activity switchTo(int screenId) {
        DependencyRegistry.getInstance().router().switchTo(screenId);
        idle();
        return screen();
    }

    /** a tile of the auto screen by its label */
    void tapTile(String label) {
        ((View) text(screen().getWindow().getDecorView(), label).getParent()).findViewById(R.id.imgKachel1).performClick();
        idle();
    }

    /** the activity the app started last (outside the tabs), created as the host would */
    <T extends Activity> T started(Class<T> type) {
        Intent i = shadowOf(app).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) i = shadowOf(app).getNextStartedActivity();
        assertTrue(type.getSimpleName() + " started", i != null);
        T a = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return a;
    }

    /** sets a value of the provider's config before the app loads it (section: interval, flags) */
    void config(String section, String key, String value) {
        // Must run before the app starts. A section missing from the config makes addProperty
        // throw a NullPointerException.
        com.google.gson.JsonObject f = server.state().getAsJsonObject("provider").getAsJsonObject("config").getAsJsonObject("functions");
        f.getAsJsonObject(section).addProperty(key, value);
    }

    /** anna's job J1002 accepted in a former session (Jobs.storeJobInPreordersSet); the app re-accepts it at the start */
    void startWithAcceptedJob() {
        // Written before the start, so the app finds the token at launch. commit() writes
        // synchronously.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putStringSet("jobtokens", java.util.Set.of("J1002")).commit();
        startOnMap("anna", "taxi1234");
        waitFor("J1002 in the app", () -> DependencyRegistry.getInstance().jobs().findJobWithToken("J1002") != null);
    }

    /** what a WebView shows: the page at the URL it loaded, fetched as the WebView would */
    static String page(android.webkit.WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Fetches the page over the network from the test server. A failed fetch fails the test
        // with the URL as its message.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    static TextView text(View root, String text) {
        for (View v : views(root)) {
            // Only shown TextViews with exactly this text count. The first one in views() order
            // wins.
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no view shows " + text);
    }

}
