package com.elledor.mytaxidriver.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.dispatch.PollingTest;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** anna (17) on the map near the Hauptbahnhof, her colleagues ben (18) and carla (19) around; TaxiService polling. */
abstract class TalkApp extends AppTest {
    /**
     * Null until startOnMap has started the service, so stopService does nothing for a test that
     * failed before that point.
     */
    ServiceController<TaxiService> service;
    /**
     * Start ids for the ISSUEPOSITION2 commands. They begin at 10 and count up, so no two polls
     * share an id; the stop command uses 99.
     */
    private int polls = 10;

    void startOnMap() {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // the device knows its position; TaxiService (started by MainActivity) keeps it for the radar
        service = PollingTest.startTaxiService(app, 53.5527, 10.0066);
        // the radar's next round (radarinterval 30 s) asks with that position
        advance(Duration.ofSeconds(31));
        // The map keeps colleagues by driver id, so "18" appears only after a radar answer has
        // been processed.
        waitFor("the colleagues from the radar", () -> DependencyRegistry.getInstance().maptalk().getMapAllFriends().containsKey("18"));
    }

    @After
    public void stopService() {
        if (service != null) service.withIntent(new Intent(app, TaxiService.class).setAction(TaxiService.STOPFOREGROUND_ACTION)).startCommand(0, 99);
    }

    /** the service's next polling/2 cycle, asked for now instead of after its interval */
    void poll2() {
        // Polls already sent are counted first, so the wait below needs a new polling/2 request
        // and cannot be satisfied by an earlier one.
        int before = (int) server.requests().stream().filter(r -> r.path.startsWith("polling/2")).count();
        service.withIntent(new Intent(TaxiService.ISSUEPOSITION2_ACTION)).startCommand(0, polls++);
        waitFor("polling/2", () -> server.requests().stream().filter(r -> r.path.startsWith("polling/2")).count() > before);
    }

    Activity switchTo(int screenId) {
        DependencyRegistry.getInstance().router().switchTo(screenId);
        idle();
        assertEquals(screenId, DependencyRegistry.getInstance().router().getCurrentScreen());
        return screen();
    }

    /** the view {@code targetId} in the list cell whose view {@code labelId} shows {@code label} */
    View cell(Activity screen, int labelId, String label, int targetId) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        waitFor(label + " listed", () -> {
            for (View v : views(screen.getWindow().getDecorView())) {
                if (v.getId() == labelId && label.contentEquals(((TextView) v).getText())) {
                    // Walks up from the label, starting with the label itself. The first ancestor
                    // that contains targetId wins, which keeps the target in the same cell as the
                    // label.
                    for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                        if ((found[0] = p.findViewById(targetId)) != null) return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** the texts of the views {@code id} on the screen, top to bottom */
    List<String> texts(Activity screen, int id) {
        List<String> out = new ArrayList<>();
        // Views that are not shown are skipped. Order follows the traversal of views().
        for (View v : views(screen.getWindow().getDecorView())) if (v.getId() == id && v.isShown()) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** the row of a list (as its adapter makes it) whose view {@code labelId} shows {@code label} */
    View row(AdapterView<?> list, int labelId, String label) {
        View[] found = new View[1];
        waitFor(label + " in the list", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // With a null convertView the adapter builds a new row, not the one on screen.
                // Clicks on it reach only the listeners the adapter sets.
                View r = list.getAdapter().getView(i, null, (ViewGroup) list);
                // The assignment stores the row; r is never null here, so this returns true.
                if (label.contentEquals(((TextView) r.findViewById(labelId)).getText())) return (found[0] = r) != null;
            }
            return false;
        });
        return found[0];
    }

    /** the texts of the views {@code id} in all rows of a list */
    List<String> rowTexts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(id)).getText().toString());
        }
        return out;
    }

    void touch(View v, int action) {
        // One fixed event at (1, 1) with down and event time 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    void click(View v) {
        v.performClick();
        idle();
    }

}
