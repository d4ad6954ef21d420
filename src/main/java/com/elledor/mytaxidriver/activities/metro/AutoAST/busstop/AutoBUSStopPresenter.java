package com.elledor.mytaxidriver.activities.metro.AutoAST.busstop;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;

import java.util.ArrayList;

/**
 * Holds this screen's own list of the stops copied from the store.
 */
public class AutoBUSStopPresenter extends CommonDeps implements IAutoBUSStopPresenter {

    ArrayList<RouteStopDTO> alleStops = new ArrayList<RouteStopDTO>();

    /**
     * The list is emptied at once, so callers see zero stops until handleStopsReceived runs.
     */
    public void reloadStops() {
        alleStops.clear();
        DependencyRegistry.getInstance().rest().requestLineRouteWithId(getVars().getTmpFetchRouteNumber());
    }

    public void handleStopsReceived() {
        RouteStopDTO    b;

        // Ok, haben wir. Jetzt alle Stops in eine lokale Variable speichen
        // mit update sorgen dass die Liste aktuell bleibt und man kann es
        // zeichnen:
        alleStops.clear();
        // This copies the store's elements into the local list. The stop objects are shared, but
        // indexes stay fixed until the next call.
        if (DependencyRegistry.getInstance().stores().getAllLineStops().size() > 0) {
            for (int i=0; i < DependencyRegistry.getInstance().stores().getAllLineStops().size(); i++) {
                b = (RouteStopDTO) DependencyRegistry.getInstance().stores().getAllLineStops().get(i);
                alleStops.add(b);
            }
        }

    }

    // Gebe Anzahl der Stops zurück
    public int getNumberOfStops() {
        return alleStops.size();
    }

    // Gebe Stop mit Index (ab 0) zurück, if exists, otherwise NULL
    public RouteStopDTO getStop(int schnellnummer) {
        RouteStopDTO    b;

        // An index at or past the size gives null. A negative index still reaches get and throws
        // IndexOutOfBoundsException.
        if (alleStops.size() > schnellnummer) {
            b = alleStops.get(schnellnummer);
            return b;
        } else {
            return null;
        }
    }

}
