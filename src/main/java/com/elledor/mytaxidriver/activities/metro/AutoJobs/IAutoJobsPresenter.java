package com.elledor.mytaxidriver.activities.metro.AutoJobs;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobContainer;

/**
 * Contract for the jobs screen. Counts, getters and jobsChanged describe the state after the last
 * rebuildContentForListview and route additions. The implementation returns null for an index past
 * the end.
 */
public interface IAutoJobsPresenter
{
	/**
	 * removes all AST routes to create a fresh list
	 *
	 */
	public void clearAllRoutes();

	/**
	 * adds and AST route to the list of routes
	 *
	 */
	public void addRoute(RouteDTO routeDTO);

	/**
	 * removes all AST linejobs to create a fresh list
	 *
	 */
	public void clearAllLineRoutes();

	/**
	 * adds and AST linejob to the list of linejobs
	 *
	 */
	public void addLineRoute(RouteDTO routeDTO);

	/**
	 * clears and compiles a new list of whats behind each element
	 *
	 */
	void rebuildContentForListview();

	/**
	 * checks if the driver is busy assigned
	 *
	 */
	boolean driverHasJobs();

	/**
	 * returns if any open job is set in the model
	 *
	 */
	boolean openJobsExist();

	/**
	 * compares if the old list is identical to the new one and returns false if so
	 *
	 */
	boolean jobsChanged();

	/**
	 * fetches the total number of jobs aka routes
	 *
	 */
	int getTotalNumberOfJobs();

	/**
	 * fetches the number of non line and non AST jobs
	 *
	 */
	int getNumberOfNonASTNonLineJobs();

	/**
	 * fetches the number of AST jobs
	 *
	 */
	int getNumberOfASTJobs();

	/**
	 * fetches the number of line jobs
	 *
	 */
	int getNumberOfLineJobs();

	/**
	 * fetches the number of jobs without the line jobs
	 *
	 */
	int getNumberOfNonLineJobs();

	/**
	 * fetches a specific job
	 *
	 */
	JobContainer getJob(int index);

	/**
	 * fetches a specific route
	 *
	 */
	RouteDTO getRoute(int index);

	/**
	 * fetches a specific line job
	 *
	 */
	public RouteDTO getLineJob( int index );


}
