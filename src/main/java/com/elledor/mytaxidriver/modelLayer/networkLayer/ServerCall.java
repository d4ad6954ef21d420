/*
 * Mutable holder for one server exchange, carrying the request input, raw and parsed results, the
 * transport error, an optional busy dialog and a response handler.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.AlertDialog;

public class ServerCall {
    public ServerResponseHandler responseHandler;
    public TaxiDriverResponse.Job job;
    public NetworkLayer.IHttpRequestDelegate delegate;
    public String postData;
    public String url;
    public String resultstring;
    public String xmlstring;
    public String busyDialogMessage;
    public int busyDialogMessageResId;
    public TaxiDriverResponse responseData;
    public TaxiDriverRequest.RequestBase requestData;
    public int transportError;
    public AlertDialog busyDialog;
    public Object originalRequestData;
    public boolean remote=false;
    public int controlNumber;

    /**
     * Single-method interface whose implementations receive the whole ServerCall, not just the
     * parsed response.
     */
    public interface ServerResponseHandler {
        void handleServerResponse(ServerCall serverCall);
    }


}
