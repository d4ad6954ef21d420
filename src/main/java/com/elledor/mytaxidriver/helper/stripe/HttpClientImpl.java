/*
 * Each postData call opens a new connection, writes the body and reads the complete reply into
 * memory. The whole exchange blocks the calling thread, so it must not run on Android's main
 * thread.
 */
package com.elledor.mytaxidriver.helper.stripe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * POSTs an XML body to the dispatch server and returns the reply's text, or null on any failure (non-2xx included).
 */
public class HttpClientImpl {

    /**
     * Used as both the connect and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String url;
    private final String body;

    public HttpClientImpl(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String postData() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream os = connection.getOutputStream()) {
                // A null body is sent as an empty request body.
                os.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status outside 200..299 returns null without reading the error body.
            if (code < 200 || code >= 300) {
                Timber.e("HttpClientImpl %s answered %d", url, code);
                return null;
            }
            try (InputStream is = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = is.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Timber.e(e, "HttpClientImpl postData failed for %s", url);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, early returns included, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }
}
