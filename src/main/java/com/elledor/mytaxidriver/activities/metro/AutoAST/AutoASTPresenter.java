/*
 * Keeps the screen's list of RouteDTOs for one mode. reloadRoutes empties it and asks the REST
 * layer from the DependencyRegistry for the driver's routes or lines. handleReceivedRoutes, called
 * once the result broadcast arrives, copies the matching list from the stores into it. The view
 * reads it only through getNumberOfRoutes and getRoute.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;

import java.util.ArrayList;

public class AutoASTPresenter implements IAutoASTPresenter {

    /**
     * Own list, so the grid changes only when reloadRoutes empties it or handleReceivedRoutes
     * refills it.
     */
    private ArrayList<RouteDTO> allRoutes = new ArrayList<RouteDTO>();

    @Override
    public void reloadRoutes(int astMode) {
        allRoutes.clear();
        if (astMode == ASTMode.AST) {
            DependencyRegistry.getInstance().rest().requestAllRoutesForDriver();
        } else
            if (astMode == ASTMode.Line) {
            DependencyRegistry.getInstance().rest().requestAllLinesForDriver();
        }
    }


    @Override
    public void handleReceivedRoutes(int astMode) {
        allRoutes.clear();
        if (astMode == ASTMode.AST) {
            if (DependencyRegistry.getInstance().stores().getAllRoutes().size() > 0) {
                allRoutes.addAll(DependencyRegistry.getInstance().stores().getAllRoutes());
            }
        }else
            if (astMode == ASTMode.Line) {
                if (DependencyRegistry.getInstance().stores().getAllLines().size() > 0) {
                    allRoutes.addAll(DependencyRegistry.getInstance().stores().getAllLines());
                }
        }
    }

    @Override
    public int getNumberOfRoutes() {
        return this.allRoutes.size();
    }


    @Override
    public RouteDTO getRoute(int index) {
        // Only indexes at or past the end give null; for example, with 3 routes, index 3 returns
        // null.
        if (allRoutes.size() > index) {
            return allRoutes.get(index) ;
        } else {
            return null;
        }
    }
}
