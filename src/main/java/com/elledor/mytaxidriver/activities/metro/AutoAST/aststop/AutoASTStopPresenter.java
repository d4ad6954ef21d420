/*
 * Filters the route stops held in the store into a presenter-owned list, and answers count,
 * position and started-state queries from that list. reloadStops empties the list and asks the
 * rest dependency to fetch the route whose number getVars holds. handleStopsReceived then rebuilds
 * the list from the store, dropping stops with no persons while the hide-empty flag is set.
 * Between the two calls, every query sees an empty list.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.aststop;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.interactors.IStoreAdministrator;

import java.util.ArrayList;

import timber.log.Timber;

public class AutoASTStopPresenter extends CommonDeps implements IAutoASTStopPresenter {

    private ArrayList<RouteStopDTO> allStops= new ArrayList<>();



    @Override
    public void reloadStops() {
            allStops.clear();
            DependencyRegistry.getInstance().rest().requestFetchRouteWithId(getVars().getTmpFetchRouteNumber());

    }

    @Override
    public int getPersons(RouteStopDTO rs){
        String x= rs.passengers;

        int persons =0;
        int time;

        if(x!=null){
            try{
                time= Integer.parseInt(x);
            }
            catch (Exception e){
                // An unparsable value that contains ":" becomes -1 so it is counted as a list
                // below; any other unparsable value counts as 0.
                time= x.contains(":")?-1:0;
                Timber.d("test");
            }

        }else{

            time=0;
        }


        // -1 means the passengers field holds a ":"-separated list instead of a count
        if(time==-1){
            String[] parts= x.split(":");
            // For example "a:b:c" gives 3; split drops trailing empties, so "a::" gives 1.
            persons= parts.length>0?parts.length:0;
        }else{
            persons=time;
        }

        return persons;
    }

    @Override
    public void handleStopsReceived() {
        allStops.clear();
        IStoreAdministrator stores= DependencyRegistry.getInstance().stores();
        if(stores.getAllStops().size()>0){
            int persons;
            for(int i=0; i< stores.getAllStops().size(); i++){
                persons= getPersons((RouteStopDTO) stores.getAllStops().get(i));
                // The flag is read once per stop, and stops whose count is 0 or below are dropped.
                if(getVars().isFlagHideEmptyStops()){
                    if(persons >0){
                        allStops.add((RouteStopDTO) stores.getAllStops().get(i));
                    }

                }else{
                    allStops.add((RouteStopDTO) stores.getAllStops().get(i));
                }
            }
        }
    }


    @Override
    public boolean isRouteStarted() {
        boolean isStarted=false;
        for(int i=0; i<allStops.size(); i++){
            // Only kept stops count, so a passed stop hidden as empty does not mark the route
            // started.
            if(allStops.get(i).passed)
                isStarted=true;
        }

        return isStarted;
    }

    @Override
    public int getNumberOfStops() {
        return allStops.size();
    }

    @Override
    public RouteStopDTO getStop(int position) {
        // A position at or past the end returns null instead of throwing.
        if(allStops.size()>position && allStops!=null){
            return allStops.get(position);
        }else{
            return null;
        }
    }
}
