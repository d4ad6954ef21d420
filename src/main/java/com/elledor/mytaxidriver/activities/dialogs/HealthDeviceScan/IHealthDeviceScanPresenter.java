package com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan;

/*
 * IHealthDeviceScanPresenter - Interface for the found card readers. Used for Mocking
 */
public interface IHealthDeviceScanPresenter {
    /*
     * clearDevices - forgets the devices of an earlier scan
     */
    void clearDevices();

    /*
     * addDevice - adds a found device, returns false if it is known already
     */
    boolean addDevice(String name, String address);

    int getNumberOfDevices();

    String getDeviceName(int index);

    String getDeviceAddress(int index);
}
