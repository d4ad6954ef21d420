/*
 * A presenter that does nothing: preparing and sending remarks have no effect, and getSectors
 * returns null, which the sector list shows as empty.
 */
package com.elledor.mytaxidriver.activities.metro.AutoSector;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;

import java.util.ArrayList;

public class MockAutoSectorPresenter implements IAutoSectorPresenter {
    @Override
    public void prepareSectorList() {}

    @Override
    public ArrayList<Store.Sectors> getSectors() {
        return null;
    }

    @Override
    public void startRemark(String message) {
    }
}
