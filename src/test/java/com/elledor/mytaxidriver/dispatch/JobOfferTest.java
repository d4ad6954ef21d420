/*
 * Sends job offers into the app, either as Firebase pushes or as late pushes carried by
 * TaxiService polls. Each offer is answered on the map's accept window, in PushJobAlert or in the
 * jobs list, and the test checks the requests and job state the test's dispatch server records.
 * mapAs resets process-wide statics, locks the phone, logs in and waits for the map. push turns
 * the offer's JSON into RemoteMessage data and hands it to a newly created GCMIntentService.
 * offerWindow waits until the accept window shows the given street. The tests read the server's
 * job fields (status, driver, rejectedBy) and step the shadow clock with advance for timeouts.
 */
package com.elledor.mytaxidriver.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.PushJobAlert;
import com.elledor.mytaxidriver.activities.dialogs.PushJobHelper;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.metro.AutoFreeJobs.AutoFreeJobsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoJobs.AutoJobsActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import dispatchserver.Received;

/** Job offers by Firebase push and by late push, decided on the map, in PushJobAlert or in the offers list. */
public class JobOfferTest extends AppTest {

    @Test
    public void firebaseOfferAcceptedOnTheMap() {
        mapAs("anna", "taxi1234");
        // server.offer builds the push data for job J1001 addressed to driver id 17.
        push(app, server.offer("J1001", "17"));
        View window = offerWindow("Mönckebergstraße 7");
        // imgRightCircle is the accept side of the offer window, and imgLeftCircle is the "no"
        // side.
        tap(window.findViewById(R.id.imgRightCircle));
        waitFor("the accept", () -> "accepted".equals(server.job("J1001").get("status").getAsString()));
        Received accept = server.last("job/J1001");
        assertEquals("accept", accept.field("action"));
        // An accept from the map sends zero minutes.
        assertEquals("0", accept.field("minutes"));
        assertEquals("17", server.job("J1001").get("driver").getAsString());
        // The job enters the app's store only after the server answers, so this is waited for
        // separately from the server status.
        waitFor("the job in the app", () -> DependencyRegistry.getInstance().jobs().findJobWithToken("J1001") != null);
        // the dispatcher withdraws it: the next poll's mod push tells the driver, who confirms the reassignment
        server.cancel("J1001");
        // Starting the service begins polling. The poll's answer carries the mod push about the
        // cancelled job.
        ServiceController<TaxiService> service = PollingTest.startTaxiService(app, 53.5527, 10.0066);
        waitFor("the withdrawal", () -> DependencyRegistry.getInstance().jobs().findJobWithToken("J1001") == null);
        waitFor("the reassignment shown", () -> sent("displayreassign"));
        // Of all shown dialogs, the withdrawal is the AlertDialog whose message names the job's
        // street.
        AlertDialog withdrawn = (AlertDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("Mönckebergstraße 7"))
                .findFirst().orElseThrow(() -> new AssertionError("no withdrawal dialog"));
        withdrawn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the confirmation", () -> sent("confirmreassign"));
        PollingTest.stopTaxiService(app, service);
    }

    @Test
    public void offerPushedInTheBackgroundIsShownWhenTheAppComesBack() {
        mapAs("anna", "taxi1234");
        // Pausing only after the config request has succeeded keeps the push from arriving while
        // the start is still running.
        waitFor("the start's end", () -> main.allowDrawingAfterSuccessfulConfigRequest);
        mainController.pause();
        push(app, server.offer("J1001", "17"));
        advance(Duration.ofSeconds(1));  // GCMIntentService stores the offer and brings MainActivity to the front
        mainController.resume();
        tap(offerWindow("Mönckebergstraße 7").findViewById(R.id.imgRightCircle));
        waitFor("the accept", () -> "accepted".equals(server.job("J1001").get("status").getAsString()));
    }

    @Test
    public void rejectIgnoreAndAssignedOffers() {
        mapAs("anna", "taxi1234");
        // "no": reject
        push(app, server.offer("J1001", "17"));
        tap(offerWindow("Mönckebergstraße 7").findViewById(R.id.imgLeftCircle));
        waitFor("the reject", () -> server.last("job/J1001") != null);
        assertEquals("reject", server.last("job/J1001").field("action"));
        // A plain reject sends userdata as an empty string. The assigned-job reject below sends no
        // userdata field at all.
        assertEquals("", server.last("job/J1001").field("userdata"));
        assertTrue(server.job("J1001").getAsJsonArray("rejectedBy").toString().contains("17"));
        // no answer within the assigned time (30 s from the config): ignore
        push(app, server.offer("J1004", "17"));
        offerWindow("Flughafenstraße 1");
        // 31 s is one second past the 30 s answer time, so the app must send ignore by itself.
        advance(Duration.ofSeconds(31));
        waitFor("the ignore", () -> server.last("job/J1004") != null);
        assertEquals("ignore", server.last("job/J1004").field("action"));
        // an assigned job (a=1) turned down: reject without answer (no busy dialog, no userdata)
        JsonObject assigned = server.offer("J1001", "17");
        // The job field is itself a JSON string. Replacing "a":"0" with "a":"1" inside it turns
        // the offer into an assigned job.
        assigned.addProperty("job", assigned.get("job").getAsString().replace("\"a\":\"0\"", "\"a\":\"1\""));
        // The request count before the push separates the second reject of J1001 from the first.
        int before = server.requests().size();
        push(app, assigned);
        tap(offerWindow("Mönckebergstraße 7").findViewById(R.id.imgLeftCircle));
        // server.last("job/J1001") already returns the first reject. The latest job/J1001 request
        // must therefore be newer than the last request recorded before this push.
        waitFor("the second reject", () -> server.requests().size() > before && server.last("job/J1001").at > server.requests().get(before - 1).at);
        assertEquals("reject", server.last("job/J1001").field("action"));
        // null here means the field is absent, unlike the empty string of the plain reject.
        assertNull(server.last("job/J1001").field("userdata"));
    }

    @Test
    public void pushJobAlertGetsTheAnswerToItsAccept() {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        JsonObject offer = server.offer("J1001", "17");
        // PushJobAlert is built directly with the offer's job string as an extra, bypassing the
        // push path.
        PushJobAlert alert = Robolectric.buildActivity(PushJobAlert.class,
                new Intent(app, PushJobAlert.class).putExtra("job", offer.get("job").getAsString())).setup().get();
        advance(Duration.ofSeconds(4));
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) question.findViewById(R.id.adlgMessage)).getText().toString().contains("Mönckebergstraße 7"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the accept", () -> "accepted".equals(server.job("J1001").get("status").getAsString()));
        // the answer reaches PushJobAlert's handler: the job is stored and confirmed
        waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != question);
        String confirmation = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(confirmation, confirmation.contains(app.getString(R.string.Alert_Message_ContractAccept2)));
        assertTrue(DependencyRegistry.getInstance().jobs().getAllStoredJobs().stream().anyMatch(j -> "J1001".equals(j.token)));
        assertTrue(alert != null);
    }

    @Test
    public void offersArrivingByPolling() {
        mapAs("anna", "taxi1234");
        JsonObject offer = server.offer("J1004", "17");
        // J1004 exists only on the server, so it reaches the app as a late push in the poll
        // answers.
        ServiceController<TaxiService> service = PollingTest.startTaxiService(app, 53.5527, 10.0066);
        // the offer comes as a late push of both polls; the Firebase push of it comes late as well: shown once
        offerWindow("Flughafenstraße 1");
        waitFor("polling/2", () -> server.last("polling/2") != null);
        // The same offer pushed again through Firebase after polling/2 must not be shown a second
        // time.
        push(app, offer);
        advance(Duration.ofSeconds(2));
        // Exactly one PUSHJOB broadcast is allowed across both polls and the late Firebase push.
        assertEquals(1, PollingTest.count(app, "com.elledor.taxibutton.intent.action.PUSHJOB"));
        tap(screen().findViewById(R.id.relOldAcceptWindow).findViewById(R.id.imgLeftCircle));
        waitFor("the reject", () -> server.last("job/J1004") != null);
        // the offers of polling/2 in the jobs list: J1001 opened [25] and accepted there
        waitFor("the offers", () -> DependencyRegistry.getInstance().jobs().getM_JobOffers().stream().anyMatch(j -> "J1001".equals(j.token)));
        DependencyRegistry.getInstance().router().doStartAutoJobsActivity(); // the "job" tile
        waitFor("the jobs list", () -> screen() instanceof AutoJobsActivity);
        // find searches the jobs list's whole view tree for the cell whose label contains the
        // street.
        Button cell = find(screen().getWindow().getDecorView(), "Mönckebergstraße 7");
        cell.performClick();
        waitFor("the offer's page", () -> screen() instanceof AutoFreeJobsActivity);
        assertEquals("Mönckebergstraße 7", ((TextView) screen().findViewById(R.id.autogreenStrasse)).getText().toString());
        screen().findViewById(R.id.autogreendetailYesButton).performClick();
        waitFor("the accept", () -> "accepted".equals(server.job("J1001").get("status").getAsString()));
        waitFor("the job in the app", () -> DependencyRegistry.getInstance().jobs().findJobWithToken("J1001") != null);
        PollingTest.stopTaxiService(app, service);
    }

    @Test
    public void forcedJobAcceptedOffline() {
        mapAs("ben", "fahrer55");
        ServiceController<TaxiService> service = PollingTest.startTaxiService(app, 53.5505, 9.9360);
        // The forced job is accepted through an offlinejobs request that names its token. The
        // server then marks J1003 accepted.
        waitFor("the offline accept", () -> server.last("offlinejobs") != null);
        assertEquals("J1003", server.last("offlinejobs").field("jsontokens"));
        assertEquals("accepted", server.job("J1003").get("status").getAsString());
        waitFor("the forced job in the app", () -> DependencyRegistry.getInstance().jobs().findJobWithToken("J1003") != null);
        assertTrue(PollingTest.actions(app).contains("com.elledor.taxibutton.intent.action.ACCEPTOFFLINEJOBS"));
        PollingTest.stopTaxiService(app, service);
    }

    /** the button of the jobs list's cell that shows the text */
    private static Button find(View v, String text) {
        // The search is depth-first with children tried first. An outer group's findViewById would
        // return the first txtAuto1 below it, so only the innermost group holding a matching label
        // returns its own btnAutoJob. Non-group views and groups without a match give null.
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            Button b = find(g.getChildAt(i), text);
            if (b != null) return b;
        }
        TextView label = g.findViewById(R.id.txtAuto1);
        return label != null && label.getText().toString().contains(text) ? g.findViewById(R.id.btnAutoJob) : null;
    }

    private void mapAs(String user, String password) {
        // statics of the process that an earlier test left: push ids (the stand-in's restart) and answered offers
        MainActivity.mapLatePushIds.clear();
        PushJobHelper.mapTokenYesNoButtonPress.clear();
        lockPhone(app);
        storeLogin(user, password);
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
    }

    /** the map's accept window once it shows the offer */
    private View offerWindow(String street) {
        // The same window is reused for every offer, so besides being visible its message must
        // name the expected street.
        waitFor("the offer " + street, () -> {
            View w = screen().findViewById(R.id.relOldAcceptWindow);
            return w.findViewById(R.id.relAcceptTop).getVisibility() == View.VISIBLE
                    && ((TextView) w.findViewById(R.id.txtAcceptMessage)).getText().toString().contains(street);
        });
        // The window is looked up again because the check above ran inside a lambda.
        return screen().findViewById(R.id.relOldAcceptWindow);
    }

    /** the phone is locked when an offer comes (Robolectric's requestDismissKeyguard needs a callback when unlocked) */
    static void lockPhone(Application app) {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    /** Firebase delivers the push's data to the app's messaging service */
    static void push(Application app, JsonObject data) {
        Map<String, String> m = new HashMap<>();
        // RemoteMessage data is a map of strings, so each top-level property is stored as its
        // string form. The job's details stay one JSON string in the job field.
        data.entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
        // Each push creates its own service instance and calls onMessageReceived directly.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x").setData(m).build());
    }

    static void tap(View v) {
        // Down and up share the current uptime as their down time and are 80 ms apart, which makes
        // a short tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** the app also updates the job (action accept) while it shows the withdrawal */
    private boolean sent(String action) {
        // Every recorded request is scanned, not only the last one, because later job/J1001
        // requests can follow the one sought.
        return server.requests().stream().anyMatch(r -> r.path.equals("job/J1001") && action.equals(r.field("action")));
    }
}
