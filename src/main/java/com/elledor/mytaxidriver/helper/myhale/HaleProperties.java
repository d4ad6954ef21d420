/*
 * Holds a trip id and an apphandler flag, which the constructor sets true.
 */
package com.elledor.mytaxidriver.helper.myhale;

public class HaleProperties {
	
	public int tripId;
	public boolean apphandler;
	
	public HaleProperties() {
		super();
		apphandler= true;
		
	}
	
	

	
}
