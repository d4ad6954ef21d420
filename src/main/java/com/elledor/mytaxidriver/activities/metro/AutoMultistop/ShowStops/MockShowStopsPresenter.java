/*
 * Presenter that does nothing and returns null, zero or empty for every call, so a stop list built
 * on it shows only the back row because getNumberOfStops gives 0.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class MockShowStopsPresenter implements IShowStopsPresenter {
    @Override
    public void setup(String token) {

    }

    @Override
    public void setOldData(String oldlist) {

    }

    /**
     * Null stop; the activity never asks for one while getNumberOfStops returns 0.
     */
    @Override
    public TaxiDriverResponse.StopData getStop(int index) {
        return null;
    }

    @Override
    public int getNumberOfStops() {
        return 0;
    }

    @Override
    public String getPersonString(String persons) {
        return null;
    }

    @Override
    public String getJobstatus() {
        return null;
    }

    @Override
    public int getLastIndex() {
        return 0;
    }
}
