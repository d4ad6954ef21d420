package com.elledor.mytaxidriver.activities.settings;

/**
 * Notified by JavaScriptInterface.close() on the WebView bridge thread, before navigation is
 * posted.
 */
public interface HaleCloseListener {

    /**
     * Invoked when the web page asks to close the web window.
     */
    void handleClosed();
}
