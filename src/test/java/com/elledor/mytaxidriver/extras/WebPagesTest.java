package com.elledor.mytaxidriver.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.News.NewsActivity;
import com.elledor.mytaxidriver.activities.other.TestdriveActivity;
import com.elledor.mytaxidriver.activities.other.WebcontentActivity;
import com.elledor.mytaxidriver.activities.settings.JavaScriptInterface;
import com.elledor.mytaxidriver.activities.settings.fahrtenbuch.FahrtenbuchActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The web pages (logbook, news, privacy with the DriverApp bridge, test order) from the menu and the auto screen. */
public class WebPagesTest extends ExtrasAppTest {

    @Test
    public void logbookNewsPrivacyAndTestOrder() {
        config("flags", "signhandler", "1");
        server.job("J1002").addProperty("finishedAt", System.currentTimeMillis());
        server.job("J1002").addProperty("price", "18.40");
        server.message("-1", "-3", "Heute Sperrung Jungfernstieg");
        // a password with characters that a URL's query reserves
        server.driver("anna").addProperty("password", "taxi&12+34");
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putStringSet("jobtokens", java.util.Set.of("J1002")).commit();
        startOnMap("anna", "taxi&12+34");
        waitFor("J1002 in the app", () -> DependencyRegistry.getInstance().jobs().findJobWithToken("J1002") != null);
        // news from the profile menu [5]: the dispatcher's messages for anna
        menu(R.id.btnShowMenu);
        screen().findViewById(R.id.pmNews).performClick();
        idle();
        NewsActivity news = started(NewsActivity.class);
        assertTrue(page(news.findViewById(R.id.webviewNews)).contains("<p>Heute Sperrung Jungfernstieg</p>"));
        // the logo opens the menu; privacy: the web content screen [47], whose page closes through the DriverApp bridge
        menu(R.id.btnPrivacy);
        assertTrue(screen() instanceof WebcontentActivity);
        WebView content = screen().findViewById(R.id.webviewWebcontent);
        assertEquals(server.baseUrl() + "privacy", shadowOf(content).getLastLoadedUrl());
        assertTrue(page(content).contains("Taxi Elbe: privacy"));
        // a link to another site opens outside the web view and its DriverApp bridge
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, server.baseUrl() + "driver/info"));
        ((JavaScriptInterface) shadowOf(content).getJavascriptInterface("DriverApp")).close();
        idle();
        assertEquals(19, DependencyRegistry.getInstance().router().getCurrentScreen());
        // the logbook tile: [17] shows driver/protocol with anna's trips; its button leads back
        tapTile("Fahrtenbuch");
        assertTrue(screen() instanceof FahrtenbuchActivity);
        WebView logbook = screen().findViewById(R.id.webviewFahrtenbuch);
        assertTrue(shadowOf(logbook).getLastLoadedUrl().startsWith(server.baseUrl() + "driver/protocol"));
        assertTrue(page(logbook), page(logbook).contains("<td>J1002</td><td>Große Elbstraße 39</td><td>18.40</td>"));
        screen().findViewById(R.id.btnFahrtenbuch).performClick();
        idle();
        assertEquals(19, DependencyRegistry.getInstance().router().getCurrentScreen());
        // the test order tile: the page has the server offer anna a test job
        tapTile("Testfahrt");
        assertTrue(screen() instanceof TestdriveActivity);
        String answer = page(screen().findViewById(R.id.webviewFahrtenbuch));
        assertTrue(answer, answer.matches("(?s).*Testauftrag (T\\d+) wurde an Taxi 101 vermittelt.*"));
        String token = answer.replaceAll("(?s).*Testauftrag (T\\d+) wurde.*", "$1");
        assertEquals("open", server.job(token).get("status").getAsString());
    }

    private void menu(int button) {
        screen().findViewById(R.id.btnTitlebar).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        advance(java.time.Duration.ofSeconds(1));
    }
}
