/*
 * Contract the detail activities use to act on the job on screen and to reach the jobs interactor.
 */
package com.elledor.mytaxidriver.activities.metro;

import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public interface IAutoBaseDetailPresenter {
    void handleJobEmpty();

    void handleJobFinished(float finishlick);

    IJobs getJobs();

    TaxiDriverResponse.Job getDisplayedJob();
}
