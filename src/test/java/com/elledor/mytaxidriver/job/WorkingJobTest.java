package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.ShowStopsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Working a job stop by stop on AutoMultistopActivity [44]. */
public class WorkingJobTest extends JobAppTest {

    @Test
    public void driverWorksTheAcceptedJobThroughItsStopsToTheFixedPrice() {
        startWithAcceptedJob();
        AutoMultistopActivity detail = openJob();
        // text() throws unless the pickup street is shown.
        assertEquals("Hafenstraße 126", text(detail.getWindow().getDecorView(), "Hafenstraße 126").getText().toString());

        tapStatus("Start");
        // Each action names its stop differently: approach in userdata, arrived in stoptoken,
        // starting as stopstatus "5".
        assertEquals("S1", waitForAction("J1002", "approach").field("userdata"));
        waitFor("approach shown", () -> "3".equals(job("J1002").jobdone));

        tapStatus("Bin da");
        assertEquals("S1", waitForAction("J1002", "arrived").field("stoptoken"));
        waitFor("arrived shown", () -> "4".equals(job("J1002").jobdone));

        tapStatus("Fahrtbeginn");
        assertEquals("5", waitForAction("J1002", "starting").field("stopstatus"));
        waitFor("started", () -> "5".equals(job("J1002").jobdone));
        // The cab is busy during the trip and idle again after finishing.
        assertEquals("busy", DependencyRegistry.getInstance().vars().getCabStatus());

        tapStatus("Fahrtende");
        press("24", DialogInterface.BUTTON_POSITIVE);
        // The entered "24" reaches the server as a decimal, "24.0".
        assertEquals("24.0", waitForAction("J1002", "finished").field("userdata"));
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);

        assertEquals("finished", server.job("J1002").get("status").getAsString());
        // The server keeps the stop at "5", while the app's job returns to "1".
        assertEquals("5", server.job("J1002").getAsJsonArray("stops").get(0).getAsJsonObject().get("jobdone").getAsString());
        assertEquals("1", job("J1002").jobdone);
        assertEquals("idle", DependencyRegistry.getInstance().vars().getCabStatus());
    }

    @Test
    public void jobMenuSendsRemarkAndReturnTripCallsTheCustomerShowsStopsAndRoute() {
        startWithAcceptedJob();
        AutoMultistopActivity detail = openJob();

        tapTile("Bemerkung");
        // Blank input counts as empty: nothing is sent and the app asks for all fields.
        answerStaticDialog("   ");
        assertTrue(server.requests().stream().noneMatch(r -> "comment".equals(r.field("action"))));  // an empty remark is not sent
        press("Bitte füllen Sie alle Felder aus", DialogInterface.BUTTON_POSITIVE);
        tapTile("Bemerkung");
        answerStaticDialog("Kunde wartet am Seiteneingang");
        assertEquals("Kunde wartet am Seiteneingang", waitForAction("J1002", "comment").field("userdata"));
        press("Ihre Bemerkung wurde gesendet", DialogInterface.BUTTON_NEGATIVE);  // the reply's "OK"

        tapTile("Rückfahrt");
        press("Rückfahrt anlegen", DialogInterface.BUTTON_NEGATIVE);  // "Ja"
        waitForAction("J1002", "return");
        waitForDialog("Rückfahrt wurde gesendet");
        assertTrue(server.job("J1002").get("returnTrip").getAsBoolean());

        tapTile("Anrufen");
        press("+49 40 5550303", DialogInterface.BUTTON_POSITIVE);  // the customer of the next stop
        Intent call = started(Intent.ACTION_CALL);
        // The number keeps its spaces in the tel: URI.
        assertEquals("tel:+49 40 5550303", call.getDataString());

        tapTile("Stopps");
        // started() consumed the call intent, so the next intent is the stops screen.
        Intent stops = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowStopsActivity.class.getName(), stops.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(ShowStopsActivity.class, stops).setup().get();
        text(list.getWindow().getDecorView(), "Reeperbahn 1");

        tapTile("Route");
        waitFor("the route drawn on the map", () -> screen() instanceof MapActivity && MainActivity.routePoints.size() > 0);
        assertEquals("J1002", server.last("driver/route.json").field("jobtoken"));
        assertEquals(8, MainActivity.routePoints.size());  // car -> pickup -> S1 -> S2 -> destination: four legs, two points each

        // navigation hand-off to the destination, for each navigation app of the profile menu
        String[] expected = {"google.navigation:q=Reeperbahn 1,20359 Hamburg", "http://com.sygic.aura/address||Hamburg|20359|Reeperbahn |1|drive",
                "geo:0,0?q=Reeperbahn+1+20359+Hamburg"};
        // The map index selects the navigation app in the order of expected.
        for (int map = 0; map < 3; map++) {
            DependencyRegistry.getInstance().vars().setEnforcedNavigationMap(map);
            DependencyRegistry.getInstance().rest().doIssueAcceptBeforeNav(job("J1002"));
            assertEquals(expected[map], started(Intent.ACTION_VIEW).getDataString());
        }
    }

    @Test
    public void noShowOnlyAfterArrivalAndARefusedStepCanBeRepeated() {
        startWithAcceptedJob();
        openJob();
        tapTile("Leerfahrt");
        press("erst gemeldet werden, wenn Sie beim Kunden angekommen sind", DialogInterface.BUTTON_POSITIVE);

        // While the job belongs to another driver, the server refuses the approach and jobdone
        // stays "0".
        server.job("J1002").addProperty("driver", "18");  // the dispatcher gave the job to ben meanwhile
        tapStatus("Start");
        waitForAction("J1002", "approach");
        waitFor("Start offered again", () -> statusButton("Start").isEnabled());
        assertEquals("0", job("J1002").jobdone);

        server.job("J1002").addProperty("driver", "17");
        tapStatus("Start");
        waitFor("approach accepted", () -> "3".equals(job("J1002").jobdone));
        tapStatus("Bin da");
        waitFor("arrived", () -> "4".equals(job("J1002").jobdone));
        tapTile("Leerfahrt");
        press("Leerfahrt melden", DialogInterface.BUTTON_POSITIVE);
        waitForAction("J1002", "empty");
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);
        assertEquals("empty", server.job("J1002").get("status").getAsString());
        assertEquals("1", job("J1002").jobdone);
        // The refused no-show before arrival sent nothing, so exactly one empty request reached
        // the server.
        assertEquals(1, server.requests().stream().filter(r -> "empty".equals(r.field("action"))).count());
    }

    @Test
    public void aJobWithoutStopsIsReachedThenReportedAsNoShow() {
        startWithAcceptedJob("J1001");
        openJob();
        tapStatus("Start");
        waitFor("approach", () -> "3".equals(job("J1001").jobdone));
        tapStatus("Bin da");
        assertEquals("-1", waitForAction("J1001", "arrived").field("stoptoken"));  // the app's stop for the job itself
        waitFor("arrived", () -> "4".equals(job("J1001").jobdone));
        assertEquals("arrived", server.job("J1001").get("status").getAsString());
        tapTile("Leerfahrt");
        press("Leerfahrt melden", DialogInterface.BUTTON_POSITIVE);
        waitForAction("J1001", "empty");
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);
        assertEquals("empty", server.job("J1001").get("status").getAsString());
    }

    @Test
    public void aJobWithdrawnByTheDispatcherLeavesTheAppOnTheNextStep() {
        startWithAcceptedJob();
        openJob();
        // Only the server knows of the cancel. The app learns of it when the next step is refused.
        server.cancel("J1002");
        tapStatus("Start");
        press("Große Elbstraße 39", DialogInterface.BUTTON_POSITIVE);  // the cancel message
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);
        assertNull(job("J1002"));
    }
}
