/*
 * Declares the calls a job screen exposes for its kilometer and fare label, order marker drawing,
 * displayed job, toast permission and countdown, so callers need only this interface.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public interface IPushJobActivity {

	/**
	 * Both label variants take the same six strings: kilometres, waiting time, tariff, a blink
	 * string, order number and fare.
	 */
	public void showNewKilometerLabel(String kmText, String wartezeitText,
									  String tarifText, String compaseringblinkenstr, String auftragsnummerString, String fahrpreisText);

	public void showNewKilometerLabelWithRoundButtons(String kmText,
													  String wartezeitText,
													  String tarifText,
													  String compaseringblinkenstr,
													  String auftragsnummerString,
													  String fahrpreisText);

	public void hideNewKilometerLabel();

	public void hideKilometerLabel();

	/**
	 * The delay is an int; its unit is not stated by the interface.
	 */
	public void hideKilometerLabelAfterDelay(int delay);

	public void hideKilometerLabelAndStopRunnable();

	/**
	 * Takes the order's coordinates and a float rotation angle.
	 */
	public void drawAndCenterOrder(CPoint coords, float drehwinkel);

	public int getHeightOfTopWindow(String strasse, String hausnummer);

	public void allowDisplayToast();

	public void setDisplayedJob(TaxiDriverResponse.Job job);

	public void startCountdown();


}
