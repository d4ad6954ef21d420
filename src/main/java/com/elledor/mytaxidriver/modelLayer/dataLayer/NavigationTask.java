/*
 * Pairs a token with a date and an ignore flag that starts false; the no-argument constructor
 * leaves token and date null.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

import java.util.Date;

public class NavigationTask {
	public String sToken;
	public Date oDate;
	public boolean bIgnore = false;
	public NavigationTask(){}
	public NavigationTask(String token, Date date)
	{
		this.oDate = date;
		this.sToken = token;
	}
	
}
