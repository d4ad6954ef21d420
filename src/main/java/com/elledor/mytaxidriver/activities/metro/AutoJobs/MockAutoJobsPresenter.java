/*
 * Implements the jobs presenter with no state. The add and clear methods ignore their input, every
 * count is 0, every check returns false and every getter returns null, so a list driven by it
 * shows no rows.
 */
package com.elledor.mytaxidriver.activities.metro.AutoJobs;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobContainer;

public class MockAutoJobsPresenter implements IAutoJobsPresenter
{
	@Override
	public void clearAllRoutes()
	{

	}

	@Override
	public void addRoute( RouteDTO routeDTO )
	{

	}

	@Override
	public void clearAllLineRoutes()
	{

	}

	@Override
	public void addLineRoute( RouteDTO routeDTO )
	{

	}

	@Override
	public void rebuildContentForListview()
	{

	}

	@Override
	public boolean driverHasJobs()
	{
		return false;
	}

	@Override
	public boolean openJobsExist()
	{
		return false;
	}

	@Override
	public boolean jobsChanged()
	{
		// Always reports no change, so a caller that redraws only on change never redraws.
		return false;
	}

	@Override
	public int getTotalNumberOfJobs()
	{
		// Because every count is 0, a caller that keeps indexes below these counts never calls the
		// index getters below.
		return 0;
	}

	@Override
	public int getNumberOfNonASTNonLineJobs()
	{
		return 0;
	}

	@Override
	public int getNumberOfASTJobs()
	{
		return 0;
	}

	@Override
	public int getNumberOfLineJobs()
	{
		return 0;
	}

	@Override
	public int getNumberOfNonLineJobs()
	{
		return 0;
	}

	@Override
	public JobContainer getJob( int index )
	{
		// Returns null for every index, which is also what AutoJobsPresenter returns for an index
		// past its list.
		return null;
	}

	@Override
	public RouteDTO getRoute( int index )
	{
		return null;
	}

	@Override
	public RouteDTO getLineJob( int index )
	{
		return null;
	}
}
