package com.elledor.mytaxidriver.helper.myhale;

public interface HaleServiceI {

    /*
    Starts the HaleCashRegister service on the device if Hale mode is active
     */
    void startServiceFlow();

    void getStatus();

    void dummyLogin();

    void sendTripDetails(int tripId, int vehicleNumber);

    void login(String vehicleNumber, String password, String personalNumber);

    void logout();

    void getAppTraits();

    void startTrip();

    /*
    Sends the apphandler flag to the Hale cash register app
    */
    void sendApphandlerMessage(boolean set);

    /**
     * paymentComplete is sent as the apphandler value together with the trip id.
     */
    void sendApphandlerMessage(int tripId, boolean paymentComplete);

    void sendTripProperties(String msg);
}
