package com.elledor.mytaxidriver.activities.metro.AutoAST;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;

// The AutoASTPresenter requests new data from the REST-Service
// and reads the received data from the stores for the view.
public interface IAutoASTPresenter {
    /**
     * astMode is ASTMode.AST or ASTMode.Line. Results are readable only after
     * handleReceivedRoutes.
     */
    void reloadRoutes(int astMode);
    void handleReceivedRoutes(int astMode);
    int getNumberOfRoutes();
    RouteDTO getRoute(int index);


}
