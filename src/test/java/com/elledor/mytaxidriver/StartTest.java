/*
 * Starts the app through AppTest's launcher flow and waits for the screen it settles on. With
 * nothing stored it must reach LoginActivity; with stored credentials it must reach MapActivity
 * after the server received a config request carrying that username. Each test then prints the
 * texts visible in the shown window.
 */
package com.elledor.mytaxidriver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;

/** The app's start (README: mvn -B test -Dtest=StartTest prints what the screen shows). */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsLogin() {
        startApp();
        waitFor("the login screen", () -> screen() instanceof LoginActivity);
        print();
        // Checked after the wait, so the router's own screen record must agree with the tab
        // content.
        assertEquals(1, DependencyRegistry.getInstance().router().getCurrentScreen());
    }

    @Test
    public void storedCredentialsLeadToTheMapAfterTheConfigRequest() {
        // Stored before startApp, so the preferences already hold the login when the app first
        // reads them.
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        print();
        // Takes the config request the server recorded and checks its username field.
        assertEquals("anna", server.last("config").fields.get("username"));
    }

    private void print() {
        Activity shown = screen();
        StringBuilder out = new StringBuilder("Screen: " + shown.getClass().getSimpleName());
        texts(shown.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, even if its children are marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped so that only lines with content are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
