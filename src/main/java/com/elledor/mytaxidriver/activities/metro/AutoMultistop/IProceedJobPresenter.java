/*
 * Exposes a shared map from job token to that job's stop list, with a setter that replaces the
 * whole map.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.List;
import java.util.Map;

public interface IProceedJobPresenter
{
    Map<String, List<TaxiDriverResponse.StopData>> getMapJobTokenToMissingList();
    void setMapJobTokenToMissingList(Map<String, List<TaxiDriverResponse.StopData>> map);
}
