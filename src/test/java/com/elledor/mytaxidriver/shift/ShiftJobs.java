package com.elledor.mytaxidriver.shift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.ChooseWindowActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The driver's hands in a fleet car: the chooser, the PIN and km dialogs, the dialogs that follow. */
abstract class ShiftJobs extends AppTest {

    /** the fleet account's start: the config's drivers open the driver chooser */
    void startFleet() {
        // These fields are static and outlive a single test; an open-dialog flag or a passenger
        // left by an earlier test would change this start.
        DriverAdministrator.bDriverDialogOpen = false;
        DriverAdministrator.activePassenger = null;
        storeLogin("flotte", "flotte99");
        startApp();
        // storeLogin puts the fleet credentials in place before startApp, so the app skips the
        // login screen and goes straight to the map.
        waitFor("the map screen", () -> screen() instanceof MapActivity);
    }

    /** Jens starts his shift: chooser, PIN, km, then the dialogs that follow the login */
    void loginJens() {
        startFleet();
        pick(null, "Jens Petersen");
        enter("PIN Jens Petersen", "1234");
        enter("Kilometerstand", "12345");
        afterLogin();
    }

    /**
     * These are the four dialogs that follow the km, in the order they appear. Each click waits
     * for its text, so a changed order stalls in waitFor.
     */
    void afterLogin() {
        click("Bildschirmausrichtung", AlertDialog.BUTTON_POSITIVE);
        click("Willkommen", AlertDialog.BUTTON_POSITIVE);
        click("Führerschein", AlertDialog.BUTTON_POSITIVE);
        click("P-Schein", AlertDialog.BUTTON_POSITIVE);
    }

    IDriverAdministrator driver() {
        return DependencyRegistry.getInstance().driver();
    }

    /** the fleet account's shift as the server keeps it */
    JsonObject shift() {
        return server.driver("flotte").getAsJsonObject("shift");
    }

    void flag(String name, String value) {
        server.state().getAsJsonObject("provider").getAsJsonObject("config").getAsJsonObject("functions")
                .getAsJsonObject("flags").addProperty(name, value);
    }

    ShadowActivity host() {
        return shadowOf((Activity) main);
    }

    /** the chooser MainActivity opened for a result: searches (if query), picks the entry shown as name, hands the result back */
    int pick(String query, String name) {
        // Consumes the started-for-result intent, so the next pick sees the next chooser and not
        // this one.
        waitFor("the chooser", () -> host().peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = host().getNextStartedActivityForResult();
        // Built from the very intent the host sent, so its extras decide what the list shows.
        Activity chooser = Robolectric.buildActivity(ChooseWindowActivity.class, started.intent).setup().get();
        // Submit is false, so the query only filters the list, as typing would.
        if (query != null) ((SearchView) chooser.findViewById(R.id.searchDriver)).setQuery(query, false);
        ListView list = chooser.findViewById(R.id.driverListView);
        int position = -1;
        // The last matching entry wins. If no entry equals name, position stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (name.equals(list.getAdapter().getItem(i))) position = i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Hands the chooser's result back as the system would; idle lets the host react to it.
        host().receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        // The request code tells which chooser was open: 101 for drivers, 102 for cars, 103 for
        // passengers.
        return started.requestCode;
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** the texts of the dialog shown last, or "" */
    String dialogText() {
        Dialog d = dialog();
        // A dismissed dialog yields "", so its old text can't satisfy a wait.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** waits for a dialog with input fields and the text, types into its fields in order and clicks OK */
    void enter(String title, String... texts) {
        // Needs the title and at least one input, so a text-only dialog carrying the same words
        // doesn't count.
        waitFor(title, () -> dialogText().contains(title) && !fields(dialog().getWindow().getDecorView()).isEmpty());
        AlertDialog d = (AlertDialog) dialog();
        List<EditText> fields = fields(d.getWindow().getDecorView());
        // Texts go to the fields in tree order. More texts than fields throws; with fewer texts,
        // the rest keep what they had.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    void click(String text, int button) {
        waitFor(text, () -> dialogText().contains(text));
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Depth-first, one line per TextView. Buttons and EditTexts are TextViews too, so their texts
     * count.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * Depth-first, the same order enter() types in.
     */
    private static List<EditText> fields(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(fields(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
