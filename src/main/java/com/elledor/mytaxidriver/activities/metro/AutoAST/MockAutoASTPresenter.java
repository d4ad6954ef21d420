/*
 * Meets the presenter contract with no data: it sends no requests, reports zero rows and answers
 * every lookup with null, so a grid bound to it stays empty.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;

public class MockAutoASTPresenter implements IAutoASTPresenter {
    @Override
    public void reloadRoutes(int astMode) {

    }

    @Override
    public void handleReceivedRoutes(int astMode) {

    }

    @Override
    public int getNumberOfRoutes() {
        return 0;
    }

    @Override
    public RouteDTO getRoute(int index) {
        return null;
    }
}
