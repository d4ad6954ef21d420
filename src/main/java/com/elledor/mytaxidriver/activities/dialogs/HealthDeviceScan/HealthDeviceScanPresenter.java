/*
 * Keeps found devices in two parallel lists, names and addresses, where the same index belongs to
 * the same device. The address is the key: a null address or one already in the list is rejected,
 * and a missing name is replaced by the address.
 */
package com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan;

import java.util.ArrayList;

public class HealthDeviceScanPresenter implements IHealthDeviceScanPresenter {

    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> addresses = new ArrayList<>();

    @Override
    public void clearDevices() {
        names.clear();
        addresses.clear();
    }

    @Override
    public boolean addDevice(String name, String address) {
        // Adding the same address twice makes the second call return false, and the caller then
        // adds no second label.
        if (address == null || addresses.contains(address)) {
            return false;
        }
        names.add(name != null ? name : address);
        addresses.add(address);
        return true;
    }

    @Override
    public int getNumberOfDevices() {
        return addresses.size();
    }

    @Override
    public String getDeviceName(int index) {
        // Indexes follow insertion order; an index outside 0..getNumberOfDevices()-1 throws
        // IndexOutOfBoundsException from ArrayList.
        return names.get(index);
    }

    @Override
    public String getDeviceAddress(int index) {
        return addresses.get(index);
    }
}
