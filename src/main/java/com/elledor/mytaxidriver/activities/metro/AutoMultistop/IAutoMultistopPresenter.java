package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public interface IAutoMultistopPresenter
{
    /**
     * Method to craete the stop list for a given {@link com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job}
     * @param displayedJob the displayed job
     * @return the created list
     */
     ArrayList<TaxiDriverResponse.StopData> getStoplistForToken(TaxiDriverResponse.Job displayedJob);
}
