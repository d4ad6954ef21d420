package com.elledor.mytaxidriver.activities.metro.AutoJobs;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobContainer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the list entries in order: own jobs (kind 2), then external offers (kind 1), then
 * blacklisted jobs (kind 3) when bSwitchOldJobs is set. AST routes and line jobs are kept apart
 * and only counted.
 */
public class AutoJobsPresenter extends CommonDeps implements IAutoJobsPresenter
{
	private ArrayList<Job> myJobs = new ArrayList<Job>();
	private ArrayList<Job> oldJobs = new ArrayList<Job>();
	private ArrayList<JobContainer> allJobsInList = new ArrayList<JobContainer>();

	private ArrayList<String> oldJobsTokenList = new ArrayList<String>();

	private ArrayList<RouteDTO> alleRouten = new ArrayList<RouteDTO>();
	private ArrayList<RouteDTO> alleLinienfahrten = new ArrayList<RouteDTO>();

	/**
	 * removes all AST routes to create a fresh list
	 *
	 */
	@Override
	public void clearAllRoutes()
	{
		alleRouten.clear();
	}

	/**
	 * adds and AST route to the list of routes
	 *
	 */
	@Override
	public void addRoute(RouteDTO routeDTO)
	{
		alleRouten.add(routeDTO);
	}

	/**
	 * removes all AST linejobs to create a fresh list
	 *
	 */
	@Override
	public void clearAllLineRoutes()
	{
		alleLinienfahrten.clear();
	}

	/**
	 * adds and AST linejob to the list of linejobs
	 *
	 */
	@Override
	public void addLineRoute(RouteDTO routeDTO)
	{
		alleLinienfahrten.add(routeDTO);
	}

	/**
	 * clears and compiles a new list of whats behind each element
	 *
	 */
	@Override
	public void rebuildContentForListview()
	{
		/** check if sort is override or not*/
		if(getVars().isOverrideSort() == false){
			// Skipped when the sort is overridden, so the current order is kept.
			Collections.sort(DependencyRegistry.getInstance().jobs().getAllStoredJobs());
		}

		// Tokens of the previous list are saved before the list is cleared below, because
		// jobsChanged compares the new list against them.
		oldJobsTokenList = new ArrayList<String>();

		if (allJobsInList != null && allJobsInList.size() > 0)
		{
			for (int index = 0; index < allJobsInList.size(); index++)
			{
				JobContainer item = allJobsInList.get(index);
				if(item != null && item.job != null && item.job.token != null) {
					oldJobsTokenList.add(item.job.token);
				}
			}
		}
		myJobs = new ArrayList<Job>();
		oldJobs = new ArrayList<Job>();

		ArrayList<Job> savedJobs = DependencyRegistry.getInstance().jobs().getAllStoredJobs();
		ArrayList<Job> blacklistedJobs = DependencyRegistry.getInstance().jobs().getM_RedBlacklist();

		if (savedJobs != null && savedJobs.size() > 0)
		{
			// check all stored jobs if they are mine or if they appeared in the red blacklist --> if so they display in the sublist
			for (int index = savedJobs.size() - 1; index >= 0; index--)
			{
				Job job = savedJobs.get(index);
				boolean bJobInOldJobs = false;
				if (blacklistedJobs != null && blacklistedJobs.size() > 0)
				{
					for (int index2 = 0; index2 < blacklistedJobs.size(); index2++)
					{
						if (blacklistedJobs.get(index2) != null)
						{
							Job jobToCheck = blacklistedJobs.get(index2);
							if (jobToCheck.token != null && job.token != null && jobToCheck.token.equals(job.token))
							{
								bJobInOldJobs = true;
							}
						}
					}

				}

				if (bJobInOldJobs)
				{
					oldJobs.add(job);
				} else
				{
					myJobs.add(job);
				}
			}
		}
		// The list may only be cleared after the old tokens have been captured.
		allJobsInList.clear();

		// all new external jobs
		ArrayList<Job> allExternalJobs = new ArrayList<Job>();

		// The offers list is dereferenced here without a null check.
		ArrayList<Job> openjobs = DependencyRegistry.getInstance().jobs().getM_JobOffers();

		for (int j = 0; j < openjobs.size(); j++)
		{
			Job openJob = openjobs.get(j);
			// Offers the model already knows by token are skipped, so only external ones remain.
			Job internalJob = DependencyRegistry.getInstance().jobs().findJobWithToken(openJob.token);
			if (internalJob == null)
			{
				allExternalJobs.add(openJob);
			}
		}

		/** check if sort is override or not*/
		if(getVars().isOverrideSort() == false){
			Collections.sort(allExternalJobs);
		}

		/** check if sort is override or not*/
		if(getVars().isOverrideSort() == false) {
			Collections.sort(myJobs);
		}

		if (myJobs != null && myJobs.size() > 0)
		{
			for (int index = 0; index < myJobs.size(); index++)
			{
				Job job = myJobs.get(index);
				// kind 2: own job
				JobContainer item = new JobContainer(2, job);
				allJobsInList.add(item);
			}
		}

		// now add external jobs to END of list
		if (allExternalJobs.size() > 0)
		{
			for (int index = 0; index < allExternalJobs.size(); index++)
			{
				Job job = allExternalJobs.get(index);
				if (allJobsInList.size() > 0)
				{
					boolean jobExists = false;
					for (int index2 = 0; index2 < allJobsInList.size(); index2++)
					{
						JobContainer checkItem = allJobsInList.get(index2);
						// kind 1: free job
						if (checkItem.kindOfJob == 1)
						{
							if (checkItem.job.token != null && checkItem.job.token.equals(job.token))
							{
								jobExists = true;
							}
						}
					}
					if (jobExists == false)
					{
						JobContainer item = new JobContainer(1, job);
						allJobsInList.add(item);
					}
				} else
				{
					JobContainer item = new JobContainer(1, job);
					allJobsInList.add(item);
				}
			}
		}

		/** check if sort is override or not*/
		if(getVars().isOverrideSort() == false){
			Collections.sort(oldJobs);
		}

		// Blacklisted jobs are appended only when bSwitchOldJobs is set, and always last.
		if (oldJobs != null && oldJobs.size() > 0 && getVars().bSwitchOldJobs ) {
			for (int index = 0; index < oldJobs.size(); index++) {
				Job job = oldJobs.get(index);
				// kind 3: old (blacklisted) job
				JobContainer item = new JobContainer(3, job);
				allJobsInList.add(item);
			}
		}
	}

	/**
	 * checks if the driver is busy assigned
	 *
	 */
	@Override
	public boolean driverHasJobs()
	{
		if(myJobs != null && myJobs.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * returns if any open job is set in the model
	 *
	 */
	@Override
	public boolean openJobsExist()
	{
		if(DependencyRegistry.getInstance().jobs().getM_JobOffers() == null || DependencyRegistry.getInstance().jobs().getM_JobOffers().size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * compares if the old list is identical to the new one and returns false if so
	 *
	 */
	@Override
	public boolean jobsChanged()
	{
		// Reports a change when the token at any position differs or the lengths differ. For
		// example, old [A,B] and new [A,B,C] counts as changed by length. Every entry's token is
		// dereferenced.
		boolean jobsRemoved = false;
		for (int i = 0; i < allJobsInList.size(); i++)
		{
			JobContainer currentJob = allJobsInList.get(i);

			if(oldJobsTokenList.size() > i) {
				String deletedJob = oldJobsTokenList.get(i);
				if (!currentJob.job.token.equals(deletedJob))
				{
					jobsRemoved = true;
					break;
				}
			}
		}

		if(oldJobsTokenList.size() != allJobsInList.size()) {
			jobsRemoved = true;
		}

		return jobsRemoved;
	}

	/**
	 * fetches the total number of jobs aka routes
	 *
	 */
	@Override
	public int getTotalNumberOfJobs()
	{
		int number = 0;

		if(allJobsInList != null) {
			number += allJobsInList.size();
		}

		if(alleRouten != null) {
			number += alleRouten.size();
		}

		if(alleLinienfahrten != null) {
			number += alleLinienfahrten.size();
		}
		return number;
	}

	/**
	 * fetches the number of non line and non AST jobs
	 *
	 */
	@Override
	public int getNumberOfNonASTNonLineJobs()
	{
		int number = 0;

		if(allJobsInList != null) {
			number += allJobsInList.size();
		}
		return number;
	}

	/**
	 * fetches the number of AST jobs
	 *
	 */
	@Override
	public int getNumberOfASTJobs()
	{
		int number = 0;

		if(alleRouten != null) {
			number += alleRouten.size();
		}
		return number;
	}


	/**
	 * fetches the number of line jobs
	 *
	 */
	@Override
	public int getNumberOfLineJobs()
	{
		int number = 0;

		if(alleLinienfahrten != null) {
			number += alleLinienfahrten.size();
		}
		return number;
	}

	/**
	 * fetches the number of jobs without the line jobs
	 *
	 */
	@Override
	public int getNumberOfNonLineJobs()
	{
		int number = 0;

		if(allJobsInList != null) {
			number += allJobsInList.size();
		}
		if(alleRouten != null) {
			number += alleRouten.size();
		}
		return number;
	}

	/**
	 * fetches a specific job
	 *
	 */
	@Override
	public JobContainer getJob( int index )
	{
		if(allJobsInList != null && allJobsInList.size() > index) {
			return allJobsInList.get(index);
		}
		return null;
	}

	/**
	 * fetches a specific route
	 *
	 */
	@Override
	public RouteDTO getRoute( int index )
	{
		if(alleRouten != null && alleRouten.size() > index) {
			return alleRouten.get(index);
		}
		return null;
	}

	/**
	 * fetches a specific line job
	 *
	 */
	@Override
	public RouteDTO getLineJob( int index )
	{
		if(alleLinienfahrten != null && alleLinienfahrten.size() > index) {
			return alleLinienfahrten.get(index);
		}
		return null;
	}
}
