/*
 * Implements the stop presenter with no state or side effects. Every query reports an empty,
 * unstarted route with zero persons, and getStop returns null for any position, so callers must
 * handle a null stop.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.aststop;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;

public class MockAutoASTStopPresenter implements IAutoASTStopPresenter {
    @Override
    public void reloadStops() {

    }

    @Override
    public int getPersons(RouteStopDTO rs) {
        return 0;
    }

    @Override
    public void handleStopsReceived() {

    }

    @Override
    public boolean isRouteStarted() {
        return false;
    }

    @Override
    public int getNumberOfStops() {
        return 0;
    }

    @Override
    public RouteStopDTO getStop(int position) {
        return null;
    }
}
