/*
 * Presenter for detail screens that sends actions on the displayed job to the REST layer from
 * DependencyRegistry and returns the shared jobs interactor.
 */
package com.elledor.mytaxidriver.activities.metro;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class AutoBaseDetailPresenter implements IAutoBaseDetailPresenter {

    /**
     * Starts as null; both job actions pass it to the REST calls as is, including while it is
     * still null.
     */
    protected TaxiDriverResponse.Job displayedJob = null;

    @Override
    public void handleJobEmpty(){
        DependencyRegistry.getInstance().rest().doIssueJobEmpty(displayedJob);
    }

    @Override
    public void handleJobFinished(float finishlick) {
        DependencyRegistry.getInstance().rest().doIssueFinishedMultistop(displayedJob, finishlick, null);
    }

    @Override
    public IJobs getJobs(){
        return DependencyRegistry.getInstance().jobs();
    }

    @Override
    public TaxiDriverResponse.Job getDisplayedJob() {
        return displayedJob;
    }



}
