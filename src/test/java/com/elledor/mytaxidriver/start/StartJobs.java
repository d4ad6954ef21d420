/*
 * Helpers shared by the start-screen tests on top of AppTest: entering text, clicking, reading and
 * answering dialogs, and restarting MainActivity. type and click look views up by id in a given
 * activity, and click then idles, so the work posted by the click handler has run before the test
 * goes on. dialogText gathers every TextView text of the latest showing dialog, so tests match it
 * with contains. restartByHand and relaunch both go through destroyMain, which delivers a push
 * token and then destroys the current main activity before a new one is started.
 */
package com.elledor.mytaxidriver.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

/** The driver's hands on the start screens: typing, clicking, reading the dialog shown. */
abstract class StartJobs extends AppTest {

    /**
     * Sets the text directly, without key events.
     */
    void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    LoginActivity loginScreen() {
        startApp();
        waitFor("the login screen", () -> screen() instanceof LoginActivity);
        return (LoginActivity) screen();
    }

    void login(String username, String password) {
        // Assumes the login screen is current; any other screen makes the cast throw.
        LoginActivity login = (LoginActivity) screen();
        type(login, com.elledor.mytaxidriver.R.id.nickET, username);
        type(login, com.elledor.mytaxidriver.R.id.passET, password);
        click(login, com.elledor.mytaxidriver.R.id.BtnLogin);
    }

    Activity switchTo(int screenId) {
        DependencyRegistry.getInstance().router().switchTo(screenId);
        idle();
        // The router must report the requested screen after idling, or the test fails here.
        assertEquals(screenId, DependencyRegistry.getInstance().router().getCurrentScreen());
        return screen();
    }

    /** the texts of the dialog shown last, or "" */
    String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it was dismissed, so a contains check with a
        // non-empty text fails instead of throwing.
        if (d == null || !d.isShowing()) return "";
        StringBuilder out = new StringBuilder();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    void clickDialogButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static void texts(View view, StringBuilder out) {
        // Buttons are TextViews too, so their labels are included. Each text is followed by a
        // newline.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Walks the tree depth-first in child order, so texts appear in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The driver closes the app and starts it again from the launcher. */
    MainActivity restartByHand() {
        destroyMain();
        return startApp();
    }

    /** Firebase has handed the app its push token meanwhile (a later start needn't ask for it), then the activity goes. */
    private void destroyMain() {
        // The token is "fcm-token-" followed by the package name.
        Robolectric.buildService(GCMIntentService.class).create().get().onNewToken("fcm-token-" + app.getPackageName());
        // Lifecycle callbacks must run on the main thread, so the destroy call is run there
        // synchronously.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main));
    }

    /** The host destroys the finished MainActivity and starts the one it asked for, as after a restart. */
    MainActivity relaunch() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Starts of other activities are skipped until the first one aimed at MainActivity.
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        // If no MainActivity start was queued, next is null and the assertion fails with its
        // message.
        assertEquals("MainActivity restarted", MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        destroyMain();
        // The new activity is built from the queued intent, so it sees that intent's extras, and
        // it replaces main.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runStartedForResult(main);
        return main;
    }
}
