/*
 * Two tests open the login screen and then hand a push to GCMIntentService, one with the account's
 * right password and one with a wrong one. On success the user is stored, a newdriver request goes
 * out with reactivate "1", and after relaunch the map shows and config is requested for that
 * username. On refusal the password dialog shows, no username is stored and the login screen
 * stays. The push helper locks the keyguard first and then moves the clock one second on so that
 * work posted by the message can run.
 */
package com.elledor.mytaxidriver.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;

import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dispatcher activates the account on the device by a raw push "l". */
public class ActivationPushTest extends StartJobs {

    @Test
    public void pushedAccountIsActivatedAndTheAppRestartsToTheMap() {
        loginScreen();
        push("ben", "fahrer55");
        waitFor("the activation", () -> "ben".equals(DependencyRegistry.getInstance().user().getUsername()));
        assertEquals("1", server.last("newdriver").field("reactivate"));
        // relaunch takes the MainActivity start that the activation queued and fails the test if
        // no such start was queued.
        relaunch();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        assertEquals("ben", server.last("config").field("username"));
    }

    @Test
    public void pushedAccountWithAWrongPasswordIsRefused() {
        loginScreen();
        push("ben", "falsch");
        waitFor("the refusal", () -> dialogText().contains("Das Passwort ist falsch"));
        assertNull(DependencyRegistry.getInstance().user().getUsername());
        assertTrue(screen() instanceof LoginActivity);
    }

    private void push(String username, String password) {
        // the push wakes a locked phone (Robolectric's keyguard can't dismiss an unlocked one without a callback)
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The values go into the JSON unescaped, so test usernames and passwords must not contain
        // quotes or backslashes.
        String raw = "{\"raw\":{\"l\":{\"u\":\"" + username + "\",\"p\":\"" + password + "\"}}}";
        // A new service instance is built for each push and onMessageReceived is called on it
        // directly.
        Robolectric.buildService(GCMIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").addData("raw", raw).build());
        advance(java.time.Duration.ofSeconds(1));
    }
}
