package com.elledor.mytaxidriver.modelLayer.networkLayer;

/**
 * The dispatch server as seen by the request code: a ResponseHandler is the ServerCall.ServerResponseHandler
 * written as handle(ServerCall), so it can be put into ServerCall.responseHandler directly.
 */
public class TaxiDriverServer {

    public interface ResponseHandler extends ServerCall.ServerResponseHandler {
        void handle(ServerCall serverCall);

        @Override
        default void handleServerResponse(ServerCall serverCall) {
            handle(serverCall);
        }
    }
}
