/*
 * Defines how the stop screen reloads the stops, takes in received stops, and reads the current
 * route's stops by index.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.busstop;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;

public interface IAutoBUSStopPresenter {

    public void reloadStops();
    // Callbacks
    public void handleStopsReceived();
    public int getNumberOfStops();
    public RouteStopDTO getStop(int schnellnummer);

}
