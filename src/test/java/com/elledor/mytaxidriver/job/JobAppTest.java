package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.metro.AutoJobs.AutoJobsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The job screens as the driver reaches them: anna with her accepted job J1002 (stops S1, S2) from a former session. */
abstract class JobAppTest extends AppTest {

    /**
     * The default session holds J1002 alone.
     */
    protected void startWithAcceptedJob() {
        startWithAcceptedJob("J1002");
    }

    /** anna's stored login and job tokens (Jobs.storeJobInPreordersSet) -> start -> map; the app re-accepts the jobs */
    protected void startWithAcceptedJob(String... tokens) {
        storeLogin("anna", "taxi1234");
        // commit() writes the set before startApp reads it. Set.of throws on a duplicate or null
        // token, so each token may appear only once.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putStringSet("jobtokens", Set.of(tokens)).commit();
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // The jobs are re-accepted asynchronously, so each token is awaited separately.
        for (String token : tokens) waitFor(token + " in the app", () -> job(token) != null);
    }

    /** ... then on J1002's screen: approach, arrived, trip started */
    protected void startWithStartedJob() {
        startWithAcceptedJob();
        openJob();
        tapStatus("Start");
        // Each step waits for its jobdone value ("3" approach, "4" arrived, "5" started) before
        // the next tap, because tapStatus requires the next button to be enabled.
        waitFor("approach", () -> "3".equals(job("J1002").jobdone));
        tapStatus("Bin da");
        waitFor("arrived", () -> "4".equals(job("J1002").jobdone));
        tapStatus("Fahrtbeginn");
        waitFor("started", () -> "5".equals(job("J1002").jobdone));
    }

    /**
     * Null once the app no longer holds the job, e.g. after a cancel.
     */
    protected TaxiDriverResponse.Job job(String token) {
        return DependencyRegistry.getInstance().jobs().findJobWithToken(token);
    }

    /** touches a tab of the map's tab bar (MFTabButtonElement listens to touches) */
    protected void touchTab(String label) {
        // The label's parent holds the tab's Button. Only Buttons receive the DOWN/UP pair.
        ViewGroup tab = (ViewGroup) text(screen().getWindow().getDecorView(), label).getParent();
        for (View v : views(tab)) {
            if (v instanceof android.widget.Button) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        // The tab's screen or dialog is current only after the looper has run.
        idle();
    }

    protected AutoJobsActivity openJobList() {
        touchTab("Aufträge");
        assertTrue(screen() instanceof AutoJobsActivity);
        return (AutoJobsActivity) screen();
    }

    protected AutoMultistopActivity openJob() {
        // findViewById returns the first btnAutoJob in the tree, i.e. the first cell of the list.
        openJobList().findViewById(R.id.btnAutoJob).performClick();
        idle();
        assertTrue(screen() instanceof AutoMultistopActivity);
        return (AutoMultistopActivity) screen();
    }

    /** the status button of the multistop bar whose label starts with {@code label} */
    protected View statusButton(String label) {
        for (View v : views(screen().getWindow().getDecorView())) {
            // Labels match by prefix, and the first match in tree order wins. The button is looked
            // up within the label's own parent.
            if (v.getId() == R.id.txtMultistop && ((TextView) v).getText().toString().startsWith(label)) {
                return ((ViewGroup) v.getParent()).findViewById(R.id.btnMultistop);
            }
        }
        throw new AssertionError("no status " + label);
    }

    protected void tapStatus(String label) {
        View b = statusButton(label);
        // performClick calls the listener even on a disabled view. The assertion keeps a test from
        // taking a step the screen does not offer.
        assertTrue(label + " enabled", b.isEnabled());
        b.performClick();
        idle();
    }

    /** a tile of the job screen by its label */
    protected void tapTile(String label) {
        ((View) text(screen().getWindow().getDecorView(), label).getParent()).findViewById(R.id.imgKachel1).performClick();
        idle();
    }

    /** types into MainActivity's static dialog and presses its OK button */
    protected void answerStaticDialog(String input) {
        ((TextView) main.findViewById(R.id.etStaticInput)).setText(input);
        main.findViewById(R.id.btnStaticOk).performClick();
        idle();
    }

    /** waits for an alert dialog whose message contains {@code part} (some replies arrive on other threads) */
    protected AlertDialog waitForDialog(String part) {
        // One-element holder, because the lambda can only capture effectively final locals.
        AlertDialog[] d = new AlertDialog[1];
        waitFor("a dialog with " + part, () -> {
            d[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null" instead of throwing.
            return d[0] != null && d[0].isShowing() && String.valueOf(shadowOf(d[0]).getMessage()).contains(part);
        });
        // the payment SDK's thread shows its dialogs and sets their buttons' listeners after: it finishes first
        for (Looper l : ShadowLooper.getAllLoopers()) if ("StripeTerminal".equals(l.getThread().getName()) && l.getThread().isAlive()) shadowOf(l).idle();
        return d[0];
    }

    /** presses a button of the dialog whose message contains {@code part} */
    protected void press(String part, int which) {
        // which is one of DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL.
        waitForDialog(part).getButton(which).performClick();
        idle();
    }

    /** waits until the server received {@code action} on job/token */
    protected dispatchserver.Received waitForAction(String token, String action) {
        waitFor(action + " on " + token, () -> server.requests().stream()
                .anyMatch(r -> r.path.equals("job/" + token) && action.equals(r.field("action"))));
        // The last matching request is returned, so a repeated step yields its latest send.
        return server.requests().stream().filter(r -> r.path.equals("job/" + token) && action.equals(r.field("action")))
                .reduce((a, b) -> b).get();
    }

    /** waits for the next started activity with the action (earlier ones are passed over) */
    protected Intent started(String action) {
        Intent[] found = new Intent[1];
        waitFor("an activity for " + action, () -> {
            // Each poll drains the whole queue and keeps the last matching intent. Any others are
            // consumed and lost to later lookups.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static TextView text(View root, String text) {
        for (View v : views(root)) {
            // Only shown views with exactly this text match, and the first one in tree order is
            // returned.
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no view shows " + text);
    }

}
