package com.elledor.mytaxidriver.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.other.WebcontentActivity;
import com.elledor.mytaxidriver.activities.settings.JavaScriptInterface;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import dispatchserver.Received;

/** The Hale taximeter app talks to the app by broadcasts; the app reports each message to driver/hale and works the job. */
public class HaleTest extends ExtrasAppTest {

    @Test
    public void haleTripRunsTheAcceptedJob() {
        // Set before the start, so the app loads the myhale flag with the config.
        config("flags", "myhale", "1");
        // The page that opens once the job is finished.
        server.job("J1002").addProperty("contextweburl", server.baseUrl() + "help");
        startWithAcceptedJob();
        // the app starts the Hale connection service
        Intent hale = shadowOf(app).getNextStartedService();
        while (hale != null && !"at.hale.cashregister".equals(hale.getComponent().getPackageName())) hale = shadowOf(app).getNextStartedService();
        assertEquals("at.hale.cashregister.ConnectionService", hale.getComponent().getClassName());
        // the driver reaches the customer (job list, job, Start, Bin da), then switches the meter on: the job starts, the app takes the trip over (apphandler)
        touchTab("Aufträge");
        screen().findViewById(R.id.btnAutoJob).performClick();
        idle();
        tapStatus("Start");
        // jobdone is a string: "3" after Start, "4" after Bin da.
        waitFor("approach", () -> "3".equals(DependencyRegistry.getInstance().jobs().findJobWithToken("J1002").jobdone));
        tapStatus("Bin da");
        waitFor("arrived", () -> "4".equals(DependencyRegistry.getInstance().jobs().findJobWithToken("J1002").jobdone));
        fromHale("{\"status\":\"HIRED\"}");
        waitFor("J1002 starting", () -> "starting".equals(server.job("J1002").get("status").getAsString()));
        // driver/hale carries each meter message Base64-encoded in its "data" field.
        assertEquals("{\"status\":\"HIRED\"}", haleData(server.last("driver/hale")));
        assertTrue(toHale().contains("{\"properties\":{\"apphandler\":true}}"));
        // the app asks for the destination sector
        waitFor("the sector dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Zielsektor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Item 1 is the second entry, which stores destination sector "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("2", DependencyRegistry.getInstance().driver().getDestSector());
        // stopped, then the final trip: the job ends with the meter's fare, the job's web page opens
        fromHale("{\"status\":\"STOPPED\"}");
        // (the meter's last field is a number: it ends with the message's braces)
        fromHale("{\"trip\":{\"tripId\":4711,\"fare\":2350,\"distance\":7400,\"finalized\":true,\"extras\":0}}");
        // the price dialog shows the meter's fare; the driver sends it
        waitFor("the price dialog", () -> main.findViewById(R.id.relStaticDialog).getVisibility() == View.VISIBLE);
        // The meter's fare is in cents: 2350 becomes "23.50".
        assertEquals("23.50", ((TextView) main.findViewById(R.id.etStaticInput)).getText().toString());
        main.findViewById(R.id.btnStaticOk).performClick();
        idle();
        waitFor("J1002 finished", () -> "finished".equals(server.job("J1002").get("status").getAsString()));
        assertEquals("23.50", server.job("J1002").get("price").getAsString());
        // The job update's userdata carries 23.5 without the trailing zero, while the job's price
        // keeps "23.50".
        assertEquals("23.5", server.last("job/J1002").field("userdata"));
        List<String> reported = server.requests().stream().filter(r -> r.path.equals("driver/hale")).map(HaleTest::haleData).collect(Collectors.toList());
        // Only checks that both messages were reported, not their order.
        assertTrue(reported.toString(), reported.contains("{\"status\":\"STOPPED\"}") && reported.stream().anyMatch(m -> m.contains("\"tripId\":4711")));
        assertEquals("J1002", server.last("driver/hale").field("jobToken"));
        waitFor("the job's page", () -> screen() instanceof WebcontentActivity);
        WebView page = screen().findViewById(R.id.webviewWebcontent);
        // the page closes: the trip data go to job/J1002/properties and the server's answer on to the meter
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("DriverApp")).close();
        waitFor("the trip data", () -> server.job("J1002").has("properties"));
        // Only tripId, distance and extras of the trip message reach the properties. Fare and
        // finalized do not.
        assertEquals("{ \"tripId\": 4711, \"distance\": 7400, \"extras\": 0 }", server.job("J1002").get("properties").getAsString());
        waitFor("the answer to the meter", () -> toHale().stream().anyMatch(m -> m.contains("<status>ok</status>")));
        // The stored trip id is back at -1 once the meter has its answer.
        assertEquals(-1, DependencyRegistry.getInstance().vars().getHaleTripId());
    }

    /** the status button of the job screen's multistop bar whose label starts with {@code label} */
    private void tapStatus(String label) {
        for (View v : views(screen().getWindow().getDecorView())) {
            // Matched by prefix, so labels with more text after the status still count.
            if (v.getId() == R.id.txtMultistop && ((TextView) v).getText().toString().startsWith(label)) {
                ((ViewGroup) v.getParent()).findViewById(R.id.btnMultistop).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no status " + label);
    }

    /** the Hale app's broadcast to the app */
    private void fromHale(String message) {
        app.sendBroadcast(new Intent("at.hale.cashregister.MyHaleBroadcast.Client").putExtra("at.hale.cashregister.MyHaleMessage", message));
        idle();
    }

    /** the messages the app broadcast to the Hale app */
    private List<String> toHale() {
        // All broadcasts to the Hale package since the start, oldest first.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "at.hale.cashregister".equals(i.getPackage()))
                .map(i -> i.getStringExtra("at.hale.cashregister.MyHaleMessage")).collect(Collectors.toList());
    }

    private static String haleData(Received r) {
        // "data" is decoded with Base64.DEFAULT and read as UTF-8.
        return new String(Base64.decode(r.field("data"), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
