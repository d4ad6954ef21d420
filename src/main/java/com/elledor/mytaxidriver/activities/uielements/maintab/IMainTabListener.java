/*
 * Callbacks a host implements to react to presses on each main tab button and to open the main
 * menu.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

public interface IMainTabListener {
	public void tabMicroButtonPressed();
	public void tabMapButtonPressed();
	public void tabJobsButtonPressed();
	public void tabBusyPressed();
	public void tabPayButtonPressed();
	public void showMainMenu();
}
