/*
 * Steers the app with raw pushes and checks the effects on the server, the app's stored jobs and
 * variables, dialogs, broadcasts, and started activities or services. Each command is wrapped as
 * {"raw":...} in the data's raw field with a fresh pid. It is sent through JobOfferTest.push, and
 * then 800 ms pass on the shadow clock so the command is handled before the next assertion. start
 * clears the late push ids, locks the phone, logs in and waits for the map. jobs and vars read the
 * current job store and app variables from DependencyRegistry.
 */
package com.elledor.mytaxidriver.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The server steers the app by raw pushes (MainPresenter.handleRawPushMessage). */
public class RemoteControlTest extends AppTest {
    /**
     * Gives each raw push of a test its own pid: R1, R2 and so on. appCommands relies on its first
     * push being R1.
     */
    private int pid;

    @Test
    public void jobCommands() {
        start();
        // accepttoken: the app accepts the job itself
        raw("{\"accepttoken\":\"J1001\"}");
        waitFor("the accept", () -> "accepted".equals(server.job("J1001").get("status").getAsString()));
        waitFor("the job in the app", () -> jobs().findJobWithToken("J1001") != null);
        advance(Duration.ofSeconds(2)); // the accept flow's retry finds it and stops
        // triggerapproach (with destsector): the app reports the approach
        raw("{\"triggerapproach\":\"J1001\",\"destsector\":\"2\"}");
        waitFor("the approach", () -> "approach".equals(server.job("J1001").get("status").getAsString()));
        // The app resolves destination sector 2 to the short name Altona.
        assertEquals("Altona", DependencyRegistry.getInstance().driver().getDestinationSectorShortName());
        // triggerbusy, radius
        raw("{\"triggerbusy\":\"busy\",\"radius\":\"25\"}");
        advance(Duration.ofSeconds(1));
        assertEquals("busy", vars().getCabStatus());
        // The radius command sets the range for offers to 25.
        assertEquals(25, vars().getIRangeForOffers());
        // a mod push by Firebase only wakes the app (the poll's late push carries it: JobOfferTest)
        int voice = PollingTest.count(app, "com.elledor.taxibutton.intent.action.PUSHVOICE");
        // Drains the started-activity queue, so the next read shows only what the mod push starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        raw("{\"mod\":{\"token\":\"J1001\",\"action\":\"update\"}}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The mod push must not add a PUSHVOICE broadcast.
        assertEquals(voice, PollingTest.count(app, "com.elledor.taxibutton.intent.action.PUSHVOICE"));
        // deletejob
        raw("{\"deletejob\":\"J1001\"}");
        waitFor("the job deleted", () -> jobs().findJobWithToken("J1001") == null);
        // return ok: the return trip booked, the job dropped
        raw("{\"accepttoken\":\"J1004\"}");
        waitFor("the second job", () -> jobs().findJobWithToken("J1004") != null);
        advance(Duration.ofSeconds(2)); // the accept flow's retry finds it and stops
        raw("{\"return\":{\"status\":\"ok\",\"token\":\"J1004\"}}");
        waitFor("the return", () -> jobs().findJobWithToken("J1004") == null);
        // An ok return for the stored job removes it and broadcasts the second step of the
        // return's success.
        assertTrue(PollingTest.actions(app).contains("com.elledor.taxibutton.intent.action.RESPONSE_RETOURSUCCESSSTEP2"));
        // clearjobs
        raw("{\"accepttoken\":\"J1001\"}");
        waitFor("the third job", () -> jobs().findJobWithToken("J1001") != null);
        advance(Duration.ofSeconds(2)); // the accept flow's retry finds it and stops
        raw("{\"clearjobs\":\"1\"}");
        // clearjobs empties the whole store, not only J1001.
        waitFor("no jobs", () -> jobs().getAllStoredJobs().isEmpty());
    }

    @Test
    public void appCommands() {
        start();
        ServiceController<TaxiService> service = PollingTest.startTaxiService(app, 53.5527, 10.0066);
        waitFor("the first poll", () -> server.last("polling/1") != null);
        // newinfostring: the info dialog; the push id is acknowledged by the next poll (readpush)
        raw("{\"newinfostring\":\"1\"}");
        assertEquals(app.getString(R.string.new_info), message());
        assertTrue(vars().isNewInfoAvailable());
        PollingTest.poll(service, 2);
        // A later request must send that pid back in its readpush field.
        waitFor("the acknowledgement", () -> server.requests().stream().anyMatch(r -> "R1".equals(r.field("readpush"))));
        // updateapp: the update dialog opens the store
        raw("{\"updateapp\":\"1\"}");
        assertEquals(app.getString(R.string.upd_message), message());
        // Drains the started-activity queue so the store intent is the next one read.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // hint, approachdialog
        raw("{\"hint\":{\"title\":\"Hinweis\",\"message\":\"Bitte an Halle 3 warten\"}}");
        assertEquals("Bitte an Halle 3 warten", message());
        raw("{\"approachdialog\":\"1\"}");
        assertEquals(app.getString(R.string.userwaitinghere), message());
        // penaltytime shown, then withdrawn
        raw("{\"penaltytime\":\"5\"}");
        TextView penalty = main.findViewById(R.id.txtPenaltyTime);
        assertEquals(View.VISIBLE, penalty.getVisibility());
        assertTrue(penalty.getText().toString().contains("5"));
        // A penalty time of 0 hides the field again.
        raw("{\"penaltytime\":\"0\"}");
        assertEquals(View.GONE, penalty.getVisibility());
        // initiatepayment: the driver agrees, the mobile payment opens for the job
        raw("{\"initiatepayment\":\"J1002\"}");
        assertEquals(app.getString(R.string.startmobilepayment), message());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The payment dialog's positive button selects J1002 as the job shown in the small detail.
        assertEquals("J1002", jobs().getDisplayedTokenForSmallDetail());
        assertTrue(PollingTest.actions(app).contains("com.elledor.taxibutton.intent.action.OPENINAPPPAYMENT"));
        // destsector: the next poll names it
        raw("{\"destsector\":\"3\"}");
        assertEquals("Flughafen", DependencyRegistry.getInstance().driver().getDestinationSectorShortName());
        PollingTest.poll(service, 3);
        // The next poll sends destination sector 3.
        waitFor("the poll with the destination sector", () -> "3".equals(server.last("polling/1").field("destsector")));
        // shiftstring: the shift-end screen
        raw("{\"shiftstring\":\"{\\\"shiftid\\\":\\\"S9\\\",\\\"freetext\\\":\\\"Schichtende\\\"}\"}");
        assertEquals(46, DependencyRegistry.getInstance().router().getCurrentScreen());
        // newconfig: the app restarts; closeapp: it ends, going on standby and stopping the service
        while (shadowOf(app).getNextStartedActivity() != null) { }
        raw("{\"newconfig\":\"1\"}");
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        raw("{\"closeapp\":\"1\"}");
        // closeapp reports standby to the server before stopping.
        waitFor("the standby", () -> server.last("standby") != null);
        Intent stop = shadowOf(app).getNextStartedService();
        while (stop != null && !TaxiService.STOPFOREGROUND_ACTION.equals(stop.getAction())) stop = shadowOf(app).getNextStartedService();
        assertTrue("the service is stopped", stop != null);
        PollingTest.stopTaxiService(app, service);
    }

    @Test
    public void denyAndPermitStatusChanges() {
        start();
        // denybusy 1 blocks the switch to busy.
        raw("{\"denybusy\":\"1\"}");
        advance(Duration.ofSeconds(1));
        // The busypressed broadcast is what the busy tab sends.
        app.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.busypressed")); // the busy tab
        advance(Duration.ofSeconds(1));
        // The blocked press leaves the status idle.
        assertEquals("idle", vars().getCabStatus());
        raw("{\"denybusy\":\"0\"}");
        advance(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.busypressed"));
        // With denybusy 0 the same broadcast switches the status to busy.
        waitFor("busy", () -> "busy".equals(vars().getCabStatus()));
    }

    private String message() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void start() {
        MainActivity.mapLatePushIds.clear();
        JobOfferTest.lockPhone(app);
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
    }

    /** a raw push from the server: data "raw" holds {"raw":{...}} */
    private void raw(String command) {
        JsonObject data = new JsonObject();
        data.addProperty("pid", "R" + (++pid));
        // The command is placed into the text verbatim, so it must itself be valid JSON.
        data.addProperty("raw", "{\"raw\":" + command + "}");
        JobOfferTest.push(app, data);
        // 800 ms on the shadow clock lets the command's dialogs, requests and broadcasts take
        // place before the caller checks them.
        advance(Duration.ofMillis(800));
    }

    private static com.elledor.mytaxidriver.modelLayer.interactors.IJobs jobs() {
        return DependencyRegistry.getInstance().jobs();
    }

    private static com.elledor.mytaxidriver.modelLayer.enums.Vars vars() {
        return DependencyRegistry.getInstance().vars();
    }
}
