/*
 * A presenter that holds no stops: reload and receive calls do nothing. The stop screen then shows
 * only one blank tile.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.busstop;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;

public class MockAutoBUSStopPresenter implements IAutoBUSStopPresenter {
    @Override
    public void reloadStops() {

    }

    @Override
    public void handleStopsReceived() {

    }

    @Override
    public int getNumberOfStops() {
        return 0;
    }

    @Override
    public RouteStopDTO getStop(int schnellnummer) {
        // Always null, because no index is ever in range.
        return null;
    }
}
