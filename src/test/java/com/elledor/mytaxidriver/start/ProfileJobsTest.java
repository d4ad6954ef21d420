/*
 * These tests cover registration on screen 2 and the profile and motto screens, which are reached
 * from screen 5 through its pmDaten and pmMotto buttons. fillRegistration fills every registration
 * field with fixed data except name, both passwords and car model. typeMotto opens the motto
 * input, types, presses Enter and advances the clock around these steps. Results are checked both
 * in the app's user store and in the server's driver records, and newdriver requests are told
 * apart by their update field. Changing the motto to one of the two diagnose codes logs the user
 * out and, after a restart and login, switches the path prefix of later requests.
 */
package com.elledor.mytaxidriver.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.settings.motto.MottoActivity;
import com.elledor.mytaxidriver.activities.settings.profile.ProfileActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Registration [2], profile [7], photo and motto [8], the diagnose motto codes. */
public class ProfileJobsTest extends StartJobs {

    @Test
    public void registrationCreatesTheDriverAndLogsIn() {
        loginScreen();
        Activity reg = fillRegistration("dora", "dora2025", "dora2025", "Passat");
        // Each registration attempt clicks btnRegisterWirecard before button1 submits the form.
        click(reg, R.id.btnRegisterWirecard);
        click(reg, R.id.button1);
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        JsonObject dora = server.driver("dora");
        assertEquals("dora2025", dora.get("password").getAsString());
        assertEquals("Passat", dora.get("carmodel").getAsString());
        assertEquals("dora", server.last("config").field("username"));
        assertEquals("Weiss", DependencyRegistry.getInstance().user().getUserStore().userData.lastname);
    }

    @Test
    public void registrationRefusesMissingFieldsOtherPasswordsAndATakenName() {
        loginScreen();
        Activity reg = fillRegistration("dora", "dora2025", "dora2025", "");
        click(reg, R.id.btnRegisterWirecard);
        click(reg, R.id.button1);
        // An empty car model is refused at once with the incomplete alert, before any request.
        assertTrue(dialogText().contains(app.getString(R.string.Alert_Message_Uncomplete)));
        type(reg, R.id.EditText14, "Passat");
        type(reg, R.id.regPassword2, "dora2026");
        click(reg, R.id.button1);
        // The password repeat is compared only once all fields are filled, and still no newdriver
        // request has gone out.
        assertTrue(dialogText().contains(app.getString(R.string.Alert_Message_PasswordMatch)));
        assertNull(server.last("newdriver"));
        type(reg, R.id.regPassword2, "dora2025");
        type(reg, R.id.regEdit1, "ben");
        click(reg, R.id.button1);
        // The name ben already exists on the server, so the registration is refused there.
        waitFor("the refusal", () -> dialogText().contains("Der Benutzername ben ist bereits vergeben"));
        // The existing account keeps its password, so the refused registration left it untouched.
        assertEquals("fahrer55", server.driver("ben").get("password").getAsString());
    }

    @Test
    public void profileChangesAreSaved() {
        loginToMap();
        click(switchTo(5), R.id.pmDaten);
        Activity profile = screen();
        assertTrue(profile instanceof ProfileActivity);
        assertEquals("Elbchaussee", text(profile, R.id.profStreet));
        type(profile, R.id.profStreet, "Palmaille");
        click(profile, R.id.profBtnSave);
        waitFor("the saved profile", () -> "Palmaille".equals(DependencyRegistry.getInstance().user().getUserStore().userData.street));
        // Profile saves send update "1"; the motto sends update "2".
        assertEquals("1", server.last("newdriver").field("update"));
        assertEquals("Palmaille", server.driver("anna").get("street").getAsString());

        type(profile, R.id.profStreet, " ");
        type(profile, R.id.profPassword2, "anders");
        click(profile, R.id.profBtnSave);
        // A blank street together with a wrong repeat shows the incomplete alert first, so
        // completeness is checked before the passwords.
        assertTrue(dialogText().contains(app.getString(R.string.Alert_Message_Uncomplete)));
        type(profile, R.id.profStreet, "Palmaille");
        click(profile, R.id.profBtnSave);
        assertTrue(dialogText().contains(app.getString(R.string.Alert_Message_PasswordMatch)));
    }

    @Test
    public void mottoAndPhotoAreSent() {
        loginToMap();
        click(switchTo(5), R.id.pmMotto);
        MottoActivity motto = (MottoActivity) screen();
        typeMotto(motto, "Sicher ans Ziel");
        waitFor("the motto", () -> "Sicher ans Ziel".equals(server.driver("anna").get("motto").getAsString()));
        assertEquals("2", server.last("newdriver").field("update"));
        assertEquals("Sicher ans Ziel", text(motto, R.id.Motto_lblMotto));

        click(motto, R.id.Motto_btnFoto);
        // The camera intent is only recorded. The test answers it with a 120×160 bitmap in the
        // "data" extra, and that answer leads to the imagedata upload.
        Intent camera = shadowOf(motto).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        shadowOf(motto).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor("the photo", () -> server.driver("anna").has("photo"));
        assertNotNull(server.last("newdriver").field("imagedata"));
    }

    @Test
    public void diagnoseMottoCodesSwitchTheServer() {
        loginToMap();
        click(switchTo(5), R.id.pmMotto);
        typeMotto((MottoActivity) screen(), "diagnosemodus83");
        // The diagnose code logs the user out right away, before any restart.
        assertNull(DependencyRegistry.getInstance().user().getUsername());

        restartByHand();
        waitFor("the login screen", () -> screen() instanceof LoginActivity);
        login("anna", "taxi1234");
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // After the restart and login, both newdriver and config go out with the "loktunnel/"
        // prefix.
        assertEquals("loktunnel/", server.last("newdriver").prefix);
        assertEquals("loktunnel/", server.last("config").prefix);

        click(switchTo(5), R.id.pmMotto);
        typeMotto((MottoActivity) screen(), "diagnosemodusprod");
        restartByHand();
        waitFor("the login screen", () -> screen() instanceof LoginActivity);
        login("anna", "taxi1234");
        // The "diagnosemodusprod" code brings config requests back to the empty prefix.
        waitFor("the config request", () -> server.last("config") != null && "".equals(server.last("config").prefix));
    }

    private void loginToMap() {
        loginScreen();
        login("anna", "taxi1234");
        waitFor("the map screen", () -> screen() instanceof MapActivity);
    }

    private void typeMotto(MottoActivity motto, String text) {
        click(motto, R.id.Motto_btnMotto);
        // The clock is moved on after opening the input and again after Enter, so the screen's
        // delayed handling runs before the next step.
        advance(java.time.Duration.ofMillis(600));
        TextView et = motto.findViewById(R.id.Motto_etMotto);
        et.setText(text);
        // Only the ACTION_DOWN of Enter is sent, and the motto is submitted on it.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        advance(java.time.Duration.ofMillis(1100));
    }

    private Activity fillRegistration(String name, String password, String repeat, String carModel) {
        Activity reg = switchTo(2);
        type(reg, R.id.regEdit1, name);
        type(reg, R.id.regPassword1, password);
        type(reg, R.id.regPassword2, repeat);
        type(reg, R.id.EditText02, "+49 170 4444444");
        type(reg, R.id.EditText04, "Dora");
        type(reg, R.id.EditText05, "Weiss");
        type(reg, R.id.EditText06, "Mönckebergstraße");
        type(reg, R.id.EditText07, "7");
        type(reg, R.id.EditText08, "20095");
        type(reg, R.id.EditText09, "Hamburg");
        type(reg, R.id.EditText11, "104");
        type(reg, R.id.EditText12, "Taxi Elbe");
        type(reg, R.id.EditText13, "4");
        type(reg, R.id.etLicensePlate, "HH-TE 104");
        type(reg, R.id.EditText14, carModel);
        return reg;
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
