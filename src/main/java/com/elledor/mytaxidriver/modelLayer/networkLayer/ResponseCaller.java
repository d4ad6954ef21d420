/*
 * Runnable that dismisses a ServerCall's busy dialog only while that call is still the pending
 * one, and then clears the pending reference.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import timber.log.Timber;

public class ResponseCaller implements Runnable {

    public ServerCall serverCall;
    public ServerCall pendingServerCall;

    @Override
    public void run() {
        if (serverCall == null || pendingServerCall == null)
            return;
        // Reference comparison, not equals, so a newer pending call leaves the dialog open.
        if (serverCall == pendingServerCall) {
            if (serverCall.busyDialog != null) {
                try {
                    serverCall.busyDialog.dismiss();
                } catch (Exception e) {
                    Timber.d("ResponseCaller dismiss Exception");
                }
            }
            pendingServerCall = null;
        }
    }
}
