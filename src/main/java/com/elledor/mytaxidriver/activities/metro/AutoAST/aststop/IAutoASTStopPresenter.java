/*
 * Contract for the stop presenter: reloadStops starts a fetch, handleStopsReceived rebuilds the
 * list, and the rest read it.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.aststop;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;

public interface IAutoASTStopPresenter {

    void reloadStops();
    int getPersons(RouteStopDTO rs);
    void handleStopsReceived();
    boolean isRouteStarted();
    int getNumberOfStops();
    RouteStopDTO getStop(int position);

}
