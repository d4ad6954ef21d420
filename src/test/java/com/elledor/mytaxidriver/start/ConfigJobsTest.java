/*
 * These tests start the app with stored credentials and check how the core.status of the config
 * reply steers the start. The status "active" leads to the map, and the configurator then holds
 * the ids from the reply. With "inactive" the message shows and the main activity finishes. With
 * "deprecated" the message's positive button opens the url. A stored password the server refuses
 * wipes the credentials and leads back to login. core() gives the tests the server-state object
 * they change before startApp, and the next config reply carries that change.
 */
package com.elledor.mytaxidriver.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The config download after the start with stored credentials, and what its core.status decides. */
public class ConfigJobsTest extends StartJobs {

    @Test
    public void activeConfigIsReadAndTheMapShown() {
        storeLogin("carla", "elbe2024");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        IConfigurator config = DependencyRegistry.getInstance().configurator();
        assertEquals("active", config.getStatus());
        assertEquals("19", config.getDriverid());
        assertEquals("270", config.getProviderid());
        // The config request is checked for the devicetype value the app sends, "2".
        assertEquals("2", server.last("config").field("devicetype"));
    }

    @Test
    public void inactiveShowsItsMessageAndFinishesDeprecatedOpensTheUrl() {
        core().addProperty("status", "inactive");
        core().addProperty("message", "Ihr Zugang ist gesperrt");
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the message", () -> dialogText().contains("Ihr Zugang ist gesperrt"));
        // The main activity is already finishing while the inactive message is still shown.
        assertTrue(main.isFinishing());

        // The server is reset between the two halves, so the deprecated case sets its status,
        // message and url afresh.
        server.reset();
        core().addProperty("status", "deprecated");
        core().addProperty("message", "Bitte die neue Version installieren");
        core().addProperty("url", "https://store.example/mytaxidriver");
        startApp();
        waitFor("the message", () -> dialogText().contains("Bitte die neue Version installieren"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction())) opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://store.example/mytaxidriver", opened.getDataString());
    }

    @Test
    public void refusedStoredPasswordWipesTheCredentialsAndRestartsToLogin() {
        storeLogin("anna", "altesPasswort");
        startApp();
        waitFor("the message", () -> dialogText().contains("Das Passwort ist falsch"));
        // The credentials are already gone before the dialog is acknowledged, so the relaunch that
        // follows finds no stored login.
        assertNull(DependencyRegistry.getInstance().user().getUsername());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        relaunch();
        waitFor("the login screen", () -> screen() instanceof LoginActivity);
    }

    /**
     * The tests change the object returned here and expect the following config reply to use it.
     */
    private JsonObject core() {
        return server.state().getAsJsonObject("provider").getAsJsonObject("config").getAsJsonObject("core");
    }
}
