/*
 * Callbacks for payment polling and cancel results: success with state, tip and price, or an error
 * message.
 */
package com.elledor.mytaxidriver.helper;

public interface IPollingReceiver {
    public void receiveCancelSuccess(String msg);
    public void receiveCancelError(String msg);
    public void receivePollingSuccess(String state, String tip, String price);
    public void receivePollingError(String errormessage);
}
