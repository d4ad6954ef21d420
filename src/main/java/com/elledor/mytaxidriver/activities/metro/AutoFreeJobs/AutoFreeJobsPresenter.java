/*
 * Holds the job shown on the free-job detail screen. loadJob reads the displayed token from the
 * registry's jobs model and stores the matching new job. getHeadline, getDisplayedJob and
 * yesButtonClicked all read that stored job, so loadJob must run before them. Yes saves the job,
 * starts the accept cascade and switches the router to screen 19, while No only switches.
 */
package com.elledor.mytaxidriver.activities.metro.AutoFreeJobs;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;

public class AutoFreeJobsPresenter extends CommonDeps implements IAutoFreeJobsPresenter
{
	/**
	 * Keeps its previous value when loadJob finds no displayed token.
	 */
	private Job displayedJob = null;

	@Override
	public IJobs getJobs() {
		if(DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
			return DependencyRegistry.getInstance().jobs();
		}
		return null;
	}

	@Override
	public void loadJob() {
		if(DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
			String displayedToken = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
			if( displayedToken != null ) {
				displayedJob = getJobs().findNewJobWithToken( displayedToken );
			}
		}
	}

	@Override
	public String getHeadline() {
		String title = "";

		// Dereferences displayedJob without a null check, so callers must first check
		// getDisplayedJob. For example, a customer named Mustermann gives the title string, a
		// space, then Mustermann; with no customer it ends in " *".
		if(Utils.checkIfPreorder(displayedJob)) {
			title = DependencyRegistry.getInstance().resources().getString(R.string.Title_PreorderFor);

			if(displayedJob.customer != null) {
				title += " " + displayedJob.customer.name;
			} else {
				title += " " + "*";
			}
		} else {
			title = DependencyRegistry.getInstance().resources().getString(R.string.Title_JobFor);

			if (displayedJob.customer != null) {
				title += " " + displayedJob.customer.name;
			} else {
				title += " " + "*";
			}
		}

		return title;
	}

	@Override
	public void noButtonClicked()
	{
		if( DependencyRegistry.getInstance().notNull() && getRouter() != null ) {
			getRouter().switchTo(19);
		}
	}

	@Override
	public void yesButtonClicked()
	{
		// If any dependency is missing, nothing happens, not even the screen switch.
		if( DependencyRegistry.getInstance().notNull()  && DependencyRegistry.getInstance().jobs() != null && getRouter() != null && DependencyRegistry.getInstance().modelLayer() != null ) {
			getJobs().saveHotjob(getContext(), displayedJob );
			DependencyRegistry.getInstance().modelLayer().startAcceptCascade(displayedJob, 0 );
			getRouter().switchTo(19);
		}
	}

	@Override
	public Job getDisplayedJob() {
		return displayedJob;
	}
}
