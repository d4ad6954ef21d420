/*
 * Declares the calls the stop list screen makes on its presenter: setup by job token, marking the
 * earlier list, stop lookup and text formatting.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public interface IShowStopsPresenter {
    void setup(String token);
    void setOldData(String oldlist);
    TaxiDriverResponse.StopData getStop(int index);
    int getNumberOfStops();
    String getPersonString(String persons);
    String getJobstatus();
    int getLastIndex();
}
