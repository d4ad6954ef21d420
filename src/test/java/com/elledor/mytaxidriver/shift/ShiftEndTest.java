/*
 * Drives a logged-in fleet driver through the end of a shift in Robolectric against the test
 * dispatch server. Each test starts with loginJens from ShiftJobs, then acts through the menu
 * broadcast, a pushed shift plan or the back key, and checks the driver/shift and driver/mileage
 * requests the server recorded and the driver administrator's state. pushPlan hands a plan to the
 * messaging service the way a push would. waitForShift polls until the latest shift request
 * carries a given action, and staticDialog and text fill MainActivity's input dialog and read the
 * shift list's rows.
 */
package com.elledor.mytaxidriver.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.activities.metro.AutoLogout.AutoLogoutActivity;
import com.elledor.mytaxidriver.activities.metro.AutoShift.AutoPreviewShiftActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import dispatchserver.DispatchServer;
import dispatchserver.Received;

/** The shift ends on the logout screen [46] (confirmed with expense, or rejected); the pushed shift plan; preview [56]. */
public class ShiftEndTest extends ShiftJobs {

    @Test
    public void shiftEndFromTheMenuIsConfirmedWithExpense() {
        loginJens();
        // The broadcast opens the main menu dialog; its close-app button starts the shift end,
        // which asks for the end mileage first.
        app.sendBroadcast(new Intent("com.elledor.mytaxidriver.intent.action.SHOWMAINMENU"));
        idle();
        dialog().findViewById(R.id.btnCloseApp).performClick();
        idle();
        enter("Kilometerstand", "12400");
        waitFor("the logout screen", () -> screen() instanceof AutoLogoutActivity);
        // The close-app path sends "mileage_end"; the driver change in the last test sends
        // "mileage_shift" instead.
        assertEquals("mileage_end", server.last("driver/mileage").field("action"));
        screen().findViewById(R.id.btnExpense).performClick();
        staticDialog("12,50");
        // The expense keeps the comma as typed, both on the label and in the confirm request's
        // expense field.
        assertEquals("Ausgaben: 12,50", ((TextView) screen().findViewById(R.id.txtExpense)).getText().toString());
        screen().findViewById(R.id.btnConfirm).performClick();
        Received confirm = waitForShift("confirm");
        assertEquals("12,50", confirm.field("expense"));
        // The app closes after a delay, so each poll advances the clock one second until main
        // finishes.
        waitFor("the app closed", () -> { advance(Duration.ofSeconds(1)); return main.isFinishing(); });
        assertNull(driver().getActiveDriver());
    }

    @Test
    public void pushedShiftPlanIsShownRejectedWithAReasonAndPreviewed() {
        loginJens();
        // Times are in seconds: with now at N, the shift runs from N-28800 to N, and the pause
        // from N-14400 to N-12600 (30 minutes); the plan lists start, end, pause start and pause
        // end as strings in that order.
        long now = System.currentTimeMillis() / 1000, start = now - 8 * 3600, pause = now - 4 * 3600;
        String plan = "{\"shiftid\":\"SH42\",\"workinghours\":[\"" + start + "\",\"" + now + "\",\"" + pause + "\",\"" + (pause + 1800)
                + "\"],\"freetext\":\"Bitte Pausen prüfen\"}";
        pushPlan(plan);
        // Expected texts use the default locale, as the rows do; row 0 holds the start, row 1 the
        // free text, row 3 the pause and its start time.
        String day = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault()).format(new Date(start * 1000));
        String pauseStart = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(pause * 1000));
        assertEquals("Beginn: " + day + "|Bitte Pausen prüfen|Pause|von " + pauseStart,
                text(0, R.id.txtAuto2) + "|" + text(1, R.id.txtAuto1) + "|" + text(3, R.id.txtAuto1) + "|" + text(3, R.id.txtAuto2));

        // an empty reason sends nothing
        screen().findViewById(R.id.btnReject).performClick();
        staticDialog("  ");
        // A blank reason sends no request, so the latest shift request is still the login's.
        assertEquals("login", server.last("driver/shift").field("action"));
        screen().findViewById(R.id.btnReject).performClick();
        staticDialog("Pause war kürzer");
        Received reject = waitForShift("reject");
        assertEquals("SH42", reject.field("shiftid"));
        assertEquals("Pause war kürzer", reject.field("message"));
        waitFor("the tiles", () -> DependencyRegistry.getInstance().router().getCurrentScreen() == 19);
        // Rejecting keeps Jens (501) logged in and returns to screen 19.
        assertEquals("501", driver().getActiveDriver());

        // the preview shows the remembered plan; back leads to the map it came from
        DependencyRegistry.getInstance().router().switchTo(3);
        // Screen 3 is set just before, so back from the preview must lead there; the preview still
        // shows the plan from the earlier push.
        DependencyRegistry.getInstance().router().switchTo(Router.AutoShiftPreview);
        idle();
        assertTrue(screen() instanceof AutoPreviewShiftActivity);
        assertEquals("Beginn: " + day, text(0, R.id.txtAuto2));
        screen().findViewById(R.id.btnBack).performClick();
        idle();
        assertEquals(3, DependencyRegistry.getInstance().router().getCurrentScreen());

        // pushed again and confirmed while the server can't be reached: the driver is told, the shift task goes on
        pushPlan(plan);
        // With the server stopped the confirm request fails: the general error toast appears and
        // the app still moves on to screen 19.
        DispatchServer.stop();
        screen().findViewById(R.id.btnConfirm).performClick();
        waitFor("the error", () -> app.getString(R.string.Alert_Message_GeneralError).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the tiles", () -> DependencyRegistry.getInstance().router().getCurrentScreen() == 19);
    }

    private void pushPlan(String plan) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The data wraps the plan as raw.shiftstring inside a "raw" string; a second of clock is
        // then advanced so the delayed handling runs and the logout screen opens.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x")
                .addData("raw", "{\"raw\":{\"shiftstring\":" + plan + "}}").build());
        advance(Duration.ofSeconds(1));
        waitFor("the logout screen", () -> screen() instanceof AutoLogoutActivity);
    }

    @Test
    public void driverChangeEndsTheShiftAndOpensTheChooserAgain() {
        loginJens();
        // Back asks whether to dismiss the driver; confirming leads to the mileage dialog.
        screen().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        click(app.getString(R.string.Title_DismissDriver), AlertDialog.BUTTON_POSITIVE);
        enter("Kilometerstand", "12500");
        waitFor("the logout screen", () -> screen() instanceof AutoLogoutActivity);
        assertEquals("mileage_shift", server.last("driver/mileage").field("action"));
        screen().findViewById(R.id.btnConfirm).performClick();
        // Without the expense button the confirm request has no expense field.
        assertNull(waitForShift("confirm").field("expense"));
        waitFor("the tiles", () -> DependencyRegistry.getInstance().router().getCurrentScreen() == 19);
        assertNull(driver().getActiveDriver());
        // The chooser opens again with the same request code as at login.
        assertEquals(101, pick(null, "Aylin Kaya"));
    }

    /** types into MainActivity's static dialog and sends it */
    private void staticDialog(String text) {
        // Idles first so the dialog opened by the previous click exists before its field is set.
        idle();
        ((TextView) main.findViewById(R.id.etStaticInput)).setText(text);
        main.findViewById(R.id.btnStaticOk).performClick();
        idle();
    }

    private Received waitForShift(String action) {
        // The null check covers the time before any shift request has arrived.
        waitFor(action, () -> server.last("driver/shift") != null && action.equals(server.last("driver/shift").field("action")));
        return server.last("driver/shift");
    }

    /** a text of the shift list's row */
    private String text(int position, int id) {
        ListView list = screen().findViewById(R.id.sectorsList);
        // The row is built from the adapter, so it need not be laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
