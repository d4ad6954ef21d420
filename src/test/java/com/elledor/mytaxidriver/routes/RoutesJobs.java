package com.elledor.mytaxidriver.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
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
import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.Signature.SignatureActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dispatchserver.Received;

/** The driver's hands on the auto-mode screens: tiles, grid cells, dialogs, pushes. */
abstract class RoutesJobs extends AppTest {

    /** anna's app started with stored credentials, then in auto mode [19] */
    Activity autoMode() {
        // The credentials are stored before the app starts, so the start goes on to the map screen
        // without a login in between.
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        return switchTo(19);
    }

    Activity switchTo(int screenId) {
        DependencyRegistry.getInstance().router().switchTo(screenId);
        idle();
        // Fails right here when the router does not land on the asked screen, not later on a
        // screen of the wrong type.
        assertEquals(screenId, DependencyRegistry.getInstance().router().getCurrentScreen());
        return screen();
    }

    /** taps the auto-mode tile labelled {@code label} */
    void tile(int label) {
        View tile = find(screen().findViewById(R.id.llAutoTiles), app.getString(label));
        if (tile == null) fail("no tile " + app.getString(label));
        while (tile.findViewById(R.id.imgKachel1) == null) tile = (View) tile.getParent();
        click(tile.findViewById(R.id.imgKachel1));
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    /** the cell the grid or list shows at {@code position} (its adapter's view when it isn't laid out) */
    View cell(AdapterView<?> grid, int position) {
        // Children are indexed from the first visible item, so position 5 with item 3 at the top
        // is child 2.
        View shown = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (shown != null) return shown;
        grid.getAdapter().getCount();
        // This view is built fresh from the adapter, not one the grid shows. Its texts match the
        // row, but a tap on it reaches only what the adapter wired into it.
        return grid.getAdapter().getView(position, null, (ViewGroup) grid);
    }

    /** the texts under a view, one a line */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Every TextView counts, buttons included, each followed by a newline. So a tile reads
        // like "Linie 3 Blankenese\n" and checks can anchor on the line end.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** the first view whose text is {@code text} */
    static View find(View view, String text) {
        // contentEquals compares against the CharSequence as it is, styled text included. The
        // search is depth-first, so the earliest match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** the dialog shown last, or null */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Robolectric keeps the latest dialog after it is dismissed, so a closed dialog counts as
        // none.
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        Dialog d = dialog();
        // With no dialog this gives an empty string, so a contains check fails instead of
        // throwing.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** a raw push as Firebase hands it to the app */
    void push(String rawJson) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Robolectric.buildService(GCMIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").addData("raw", "{\"raw\":" + rawJson + "}").build());
        // Moves the clock on so work the push scheduled for later gets to run.
        advance(Duration.ofSeconds(1));
    }

    /** the request with exactly this path received last, waited for */
    Received request(String path) {
        waitFor(path, () -> server.requests().stream().anyMatch(r -> r.path.equals(path)));
        // After the wait at least one match exists, so get() cannot fail. reduce keeps the last
        // match.
        return server.requests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).get();
    }

    /** the passengers sign on the signature screen the shown screen opened; it's uploaded to {@code path}, its result handed back */
    void sign(String path) {
        Activity caller = screen();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // the calculator opens it once the fare's reply arrives (on another thread)
        waitFor("the signature screen", () -> (next[0] = shadowOf(caller).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null);
        ShadowActivity.IntentForResult started = next[0];
        assertEquals(SignatureActivity.class.getName(), started.intent.getComponent().getClassName());
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, started.intent).setup().get();
        // the accept button takes a long press
        signature.findViewById(R.id.btnSigAccept).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        advance(Duration.ofMillis(1100));
        request(path);
        waitFor("the signature screen closed", signature::isFinishing);
        // The signature screen was built apart from the caller, so its result has to be handed
        // back by hand.
        shadowOf(caller).receiveResult(started.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        idle();
    }

    /** waits until {@code path} was requested n times, each answered with the broadcast {@code action} */
    void fetched(String path, String action, int n) {
        // Both counts must be exactly n. If a request comes beyond n, this never holds and the
        // wait times out.
        waitFor(path + " answered", () -> server.requests().stream().filter(r -> r.path.equals(path)).count() == n
                && shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count() == n);
    }

    /** the device is at lat/lon; the position service MainActivity started runs as the host runs it */
    ServiceController<TaxiService> startTaxiService(double lat, double lon) {
        return PollingTest.startTaxiService(app, lat, lon);
    }

    void stopTaxiService(ServiceController<TaxiService> service) {
        PollingTest.stopTaxiService(app, service);
    }
}
