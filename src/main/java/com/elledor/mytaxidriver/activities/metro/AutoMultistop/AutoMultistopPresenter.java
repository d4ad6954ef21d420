/*
 * Builds the stop list for a job. It asks the job store in the dependency registry for the stops
 * recorded under the job's token. If the registry check fails, there is no job store, or no stops
 * are returned, it falls back to two placeholder stops copied from the job itself, so a stop list
 * can still be created for a job without stops.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public class AutoMultistopPresenter implements IAutoMultistopPresenter
{
    /**
     * Method to craete the stop list for a given {@link com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job}
     * @param displayedJob the displayed job
     * @return the created list
     */
    @Override
    public ArrayList<TaxiDriverResponse.StopData> getStoplistForToken(TaxiDriverResponse.Job displayedJob)
    {
        //check for other stops for this token = a list of stops. If there are none, create 2 "fake" stopdata
        //objects for the case that the user wants to create a stop list
        ArrayList<TaxiDriverResponse.StopData> stoponlist;

        // If either check fails, the store lookup is skipped and the else branch builds the
        // placeholders.
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null)
        {
            stoponlist = DependencyRegistry.getInstance().jobs().findStopList(displayedJob.token);

            // An empty result is treated like a missing one, so the returned list is never null or
            // empty.
            if (stoponlist == null || stoponlist.size() == 0)
            {
                stoponlist = new ArrayList<>();
                // Two separate calls create two distinct objects, so editing one placeholder stop
                // does not change the other.
                TaxiDriverResponse.StopData stopdata1 = createStopDataForJob(displayedJob);
                stoponlist.add(stopdata1);

                TaxiDriverResponse.StopData stopdata2 = createStopDataForJob(displayedJob);
                stoponlist.add(stopdata2);
            }
        }
        else
        {
            stoponlist = new ArrayList<>();
            TaxiDriverResponse.StopData stopdata1 = createStopDataForJob(displayedJob);
            stoponlist.add(stopdata1);

            TaxiDriverResponse.StopData stopdata2 = createStopDataForJob(displayedJob);
            stoponlist.add(stopdata2);
        }
        return stoponlist;
    }

    /**
     * Copies the job's token, address, coordinates, time, size, done flag, user info and distance
     * into a new stop; its stop token is set to "-1" instead of a store value.
     */
    private TaxiDriverResponse.StopData createStopDataForJob(TaxiDriverResponse.Job displayedJob)
    {
        TaxiDriverResponse.StopData stopdata1 = new TaxiDriverResponse.StopData();
        stopdata1.stoptoken = "-1";
        stopdata1.token = displayedJob.token;
        stopdata1.street = displayedJob.street;
        stopdata1.city = displayedJob.city;
        stopdata1.longitude = displayedJob.longitude;
        stopdata1.latitude = displayedJob.latitude;
        stopdata1.time = displayedJob.time;
        stopdata1.taxisize = displayedJob.taxisize;
        stopdata1.plz = displayedJob.plz;
        stopdata1.jobdone = displayedJob.jobdone;
        stopdata1.userinfo = displayedJob.userinfo;
        stopdata1.distance = displayedJob.distance;
        // A new Customer is always attached, so the stop has a non-null customer even when the job
        // has none; only name and phone are copied.
        stopdata1.customer = new TaxiDriverResponse.Customer();

        if(displayedJob.customer != null) {
            stopdata1.customer.name = displayedJob.customer.name;
            stopdata1.customer.phone = displayedJob.customer.phone;
        }
        return stopdata1;
    }
}
