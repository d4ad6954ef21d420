package com.elledor.mytaxidriver.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoAST.AutoASTActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.aststop.AutoASTStopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.busstop.AutoBUSStopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.calculator.AutoASTCalcActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared-taxi (AST) routes and bus lines: lists, stops, signatures, earnings, taxameter, pushes. */
public class RoutesTest extends RoutesJobs {

    @Test
    public void astRouteFromOfferToTaxameter() {
        autoMode();
        // a new AST route is offered by push; accepting it opens the route list with both routes
        push("{\"newastjob\":\"AJ800\"}");
        assertTrue(dialogText().contains("Neuer AST-Auftrag"));
        button(DialogInterface.BUTTON_POSITIVE);
        request("ast/accept/AJ800");
        waitFor("the route list", () -> screen() instanceof AutoASTActivity && grid().getAdapter().getCount() == 2);
        // The server's state shows the acceptance on the second route of its AST list.
        assertEquals("17", route("ast", 1).get("driver").getAsString());
        // The cell's texts are the failure message, so a miss shows what the cell actually held.
        assertTrue(texts(cell(grid(), 0)), texts(cell(grid(), 0)).contains("AST 7 Bergedorf\n"));

        // the route's stops: start, two stops, finish
        click(cell(grid(), 0).findViewById(R.id.imgKachel1));
        assertTrue(screen() instanceof AutoASTStopActivity);
        // Four cells: the start at 0, stops at 1 and 2, the finish at 3.
        waitFor("the stops", () -> grid().getAdapter().getCount() == 4);
        assertTrue(texts(cell(grid(), 1)), texts(cell(grid(), 1)).contains("Bergedorf Bahnhof\n2 Personen"));
        // the first stop passed without fare, signed by its passengers
        stopMenu(1, R.id.imgKachel2);
        sign("ast/AS701/signature");
        request("ast/passed/AS701");
        waitFor("the confirmation", () -> "Haltestelle gesendet".equals(ShadowToast.getTextOfLatestToast()));
        // Cell n shows stop n-1 of the route's stops array, because cell 0 is the start.
        assertTrue(route("ast", 0).getAsJsonArray("stops").get(0).getAsJsonObject().get("passed").getAsBoolean());
        // Sending the stop reloads the list, so the cells are waited for again before the next
        // tap.
        waitFor("the stops reloaded", () -> grid().getAdapter().getCount() == 4);
        // the second stop's fare typed on the calculator, then signed
        stopMenu(2, R.id.imgKachel1);
        assertTrue(screen() instanceof AutoASTCalcActivity);
        // The keypad taps 1, 2, point, 5, and the fare is sent exactly as typed.
        typeSum("12.5");
        assertEquals("12.5", request("ast/earning/AS702").field("userdata"));
        sign("ast/AS702/signature");
        assertEquals("{\"signeeName\":\"Sørensen\"}", request("ast/AS702/signature").header("Extras"));
        waitFor("the stops again", () -> screen() instanceof AutoASTStopActivity && grid().getAdapter().getCount() == 4);
        // Formatted in the default locale, as the screen is, so this matches "12.50" or "12,50"
        // alike.
        waitFor("the total", () -> texts(cell(grid(), 3)).contains(String.format("%.2f", 12.5)));

        // every stop served (the one with a fare too): finishing takes the taxameter reading without asking
        click(cell(grid(), 3).findViewById(R.id.imgKachel1));
        assertTrue(dialogText(), screen() instanceof AutoASTCalcActivity);
        typeSum("45");
        // Unlike the earnings, the taxameter goes out as a number: "45" typed is sent as "45.0".
        assertEquals("45.0", request("ast/taxameter/AJ700").field("userdata"));
        waitFor("auto mode", () -> DependencyRegistry.getInstance().router().getCurrentScreen() == 19);
        assertEquals("45.0", route("ast", 0).get("taxameter").getAsString());

        // the dispatcher changes a route (its stops open with a notice), then cancels it (back to the list)
        push("{\"changeaststop\":\"AJ800\"}");
        request("ast/AJ800");
        // A change push opens the route's stops [28]. The cancel below goes back to the list [27].
        assertEquals(28, DependencyRegistry.getInstance().router().getCurrentScreen());
        push("{\"cancelaststop\":\"AJ800\"}");
        assertEquals(27, DependencyRegistry.getInstance().router().getCurrentScreen());
        // a route the server doesn't know can't be fetched: the stops screen offers to retry
        push("{\"changeaststop\":\"AJ999\"}");
        request("ast/AJ999");
        waitFor("the retry button", () -> screen().findViewById(R.id.btnAgain).getVisibility() == View.VISIBLE);
    }

    @Test
    public void busLineStartedAndServed() {
        autoMode();
        tile(R.string.button_transit);
        waitFor("the lines", () -> screen() instanceof AutoASTActivity && grid().getAdapter().getCount() == 1);
        assertTrue(texts(cell(grid(), 0)), texts(cell(grid(), 0)).contains("Linie 3 Blankenese\n"));
        // a new line job is offered by push and accepted
        push("{\"newlinejob\":\"LJ300\"}");
        assertTrue(dialogText(), dialogText().contains("Neue Linienfahrt"));
        button(DialogInterface.BUTTON_POSITIVE);
        request("lines/accept/LJ300");
        // Two loads of the lines: one on opening, one after the accept.
        waitFor("the lines reloaded", () -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER".equals(i.getAction())).count() == 2);

        click(cell(grid(), 0).findViewById(R.id.imgKachel1));
        assertTrue(screen() instanceof AutoBUSStopActivity);
        waitFor("the stops", () -> grid().getAdapter().getCount() == 4);
        assertTrue(texts(cell(grid(), 1)), texts(cell(grid(), 1)).contains("Blankeneser Bahnhofstraße 1 (Frau Jansen)\n"));
        // started, the first stop is served
        click(cell(grid(), 0).findViewById(R.id.imgKachel1));
        request("lines/starting/LJ300");
        stopMenu(1, R.id.imgKachel2);
        request("lines/passed/LS301");
        waitFor("the confirmation", () -> "Haltestelle gesendet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(route("lines", 0).getAsJsonArray("stops").get(0).getAsJsonObject().get("passed").getAsBoolean());
        assertEquals(2, route("lines", 0).get("linestatus").getAsInt());

        // the dispatcher changed the line: it is fetched again
        push("{\"linejobchanged\":\"LJ300\"}");
        // fetched on opening, after the stop and after the push
        fetched("lines/LJ300", "com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER", 3);

        // the next stop with its fare
        stopMenu(2, R.id.imgKachel1);
        assertTrue(screen() instanceof AutoASTCalcActivity);
        typeSum("8.5");
        assertEquals("8.5", request("lines/passed/LS302").field("userdata"));
        waitFor("the stops again", () -> screen() instanceof AutoBUSStopActivity);
        // Typed "8.5" is stored as "8.50", with two decimals.
        assertEquals("8.50", route("lines", 0).getAsJsonArray("stops").get(1).getAsJsonObject().get("earning").getAsString());
    }

    @Test
    public void taxameterLineServedStopByStopKeepsEachFare() {
        // Set before the app starts, so the first fetch of the line already carries the taxameter
        // flag.
        route("lines", 0).addProperty("useTaxameter", true);
        autoMode();
        tile(R.string.button_transit);
        waitFor("the lines", () -> screen() instanceof AutoASTActivity && grid().getAdapter().getCount() == 1);
        click(cell(grid(), 0).findViewById(R.id.imgKachel1));
        waitFor("the stops", () -> screen() instanceof AutoBUSStopActivity && grid().getAdapter().getCount() == 4);
        click(cell(grid(), 0).findViewById(R.id.imgKachel1));
        request("lines/starting/LJ300");

        // each stop's fare typed on the calculator, the stops fetched again after it
        stopMenu(1, R.id.imgKachel1);
        typeSum("7");
        assertEquals("7.0", request("lines/passed/LS301").field("userdata"));
        // Two fetches: one on opening the line, one after the first stop.
        fetched("lines/LJ300", "com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER", 2);
        // the line stays started (no second "Start"), the served stop is done, the next one is offered
        assertFalse(offered(0));
        assertFalse(offered(1));
        assertTrue(offered(2));
        stopMenu(2, R.id.imgKachel1);
        typeSum("8.5");
        assertEquals("8.5", request("lines/passed/LS302").field("userdata"));
        fetched("lines/LJ300", "com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER", 3);

        // Each stop keeps its own fare. The second fare doesn't overwrite the first: 7.00 and
        // 8.50.
        assertEquals("7.00", route("lines", 0).getAsJsonArray("stops").get(0).getAsJsonObject().get("earning").getAsString());
        assertEquals("8.50", route("lines", 0).getAsJsonArray("stops").get(1).getAsJsonObject().get("earning").getAsString());
    }

    /** the cell at {@code position} takes a tap */
    boolean offered(int position) {
        // Done or not-yet-due cells keep the image without a click listener.
        return cell(grid(), position).findViewById(R.id.imgKachel1).hasOnClickListeners();
    }

    GridView grid() {
        // The calculator's keypad is a grid too, so the same helpers can tap its keys.
        return screen().findViewById(screen() instanceof AutoASTCalcActivity ? R.id.gridCalculator : R.id.lvAutoVoice);
    }

    JsonObject route(String list, int index) {
        return server.state().getAsJsonArray(list).get(index).getAsJsonObject();
    }

    void button(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** taps a stop, then a button of the stop's menu */
    void stopMenu(int position, int button) {
        click(cell(grid(), position).findViewById(R.id.imgKachel1));
        click(dialog().findViewById(button));
    }

    /** types a sum on the calculator and sends it */
    void typeSum(String sum) {
        for (char c : sum.toCharArray()) {
            // Keys 1–9 sit in cells 0–8, 0 in cell 9 and the point in cell 10. For example, "12.5"
            // taps cells 0, 1, 10, 4.
            click(cell(grid(), c == '.' ? 10 : c == '0' ? 9 : c - '1').findViewById(R.id.imgKachel1));
        }
        click(screen().findViewById(R.id.btnPaystopOk));
    }
}
