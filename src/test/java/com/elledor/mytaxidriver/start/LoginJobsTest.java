/*
 * These tests cover the login screen: a login that reaches the map, the lost-password request, and
 * three kinds of refusal. A successful login is seen from three sides: the newdriver request with
 * reactivate "1", the config request for the username, and the password and last name held by the
 * user store. The lost-password mode reuses the nickET field and the BtnLogin button after
 * BtnLostPassword is clicked. The entered mail then goes to driver/password, and the server
 * records a passwordmail event.
 */
package com.elledor.mytaxidriver.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;

/** The driver logs in on the login screen [1], or asks for a new password. */
public class LoginJobsTest extends StartJobs {

    @Test
    public void loginLeadsToTheMap() {
        loginScreen();
        login("anna", "taxi1234");
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        assertEquals("1", server.last("newdriver").field("reactivate"));
        assertEquals("anna", server.last("config").field("username"));
        assertEquals("taxi1234", DependencyRegistry.getInstance().user().getPassword());
        assertEquals("Berger", DependencyRegistry.getInstance().user().getUserStore().userData.lastname);
    }

    @Test
    public void lostPasswordSendsTheMail() {
        LoginActivity login = loginScreen();
        click(login, R.id.BtnLostPassword);
        type(login, R.id.nickET, "anna@taxi-elbe.example");
        click(login, R.id.BtnLogin);
        waitFor("the password reply", () -> dialogText().contains(app.getString(R.string.LostPassword_Success)));
        assertEquals("anna@taxi-elbe.example", server.last("driver/password").field("email"));
        assertTrue(server.state().getAsJsonArray("events").toString().contains("passwordmail"));
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownMailAreRefused() {
        LoginActivity login = loginScreen();
        // A password of one space counts as missing: the incomplete alert is there right after the
        // click, without waitFor, and no newdriver request is sent.
        login("anna", " ");
        assertTrue(dialogText().contains(app.getString(R.string.Alert_Message_Uncomplete)));
        assertNull(server.last("newdriver"));

        login("anna", "falsch");
        waitFor("the refusal", () -> dialogText().contains("Das Passwort ist falsch"));
        assertNull(DependencyRegistry.getInstance().user().getUsername());
        assertTrue(screen() instanceof LoginActivity);
        // A refused login never reaches the config request.
        assertNull(server.last("config"));

        // The same LoginActivity instance is reused for the lost-password step.
        click(login, R.id.BtnLostPassword);
        type(login, R.id.nickET, "niemand@example.org");
        click(login, R.id.BtnLogin);
        // An address the server doesn't know gets the failure text instead of the success text.
        waitFor("the password reply", () -> dialogText().contains(app.getString(R.string.LostPassword_Failure)));
    }
}
