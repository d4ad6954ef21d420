/*
 * Holds the token-to-stop-list map in one field that starts as an empty HashMap. The getter
 * returns that same map so callers edit it in place, and the setter swaps in a different map.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProceedJobPresenter implements IProceedJobPresenter
{
    private Map<String, List<TaxiDriverResponse.StopData>> mapJobTokenToMissingList = new HashMap<>();

    @Override
    public Map<String, List<TaxiDriverResponse.StopData>> getMapJobTokenToMissingList() {
        return mapJobTokenToMissingList;
    }

    /**
     * Method to set the object {@link #mapJobTokenToMissingList}.
     * @param map
     */
    @Override
    public void setMapJobTokenToMissingList(Map<String, List<TaxiDriverResponse.StopData>> map) {
        mapJobTokenToMissingList = map;
    }
}
