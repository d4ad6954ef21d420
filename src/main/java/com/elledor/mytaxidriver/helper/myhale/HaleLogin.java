/*
 * Carries driver id, password and vehicle id as public string fields.
 */
package com.elledor.mytaxidriver.helper.myhale;

public class HaleLogin {
	public String driverId;
	public String driverPassword;
	public String vehicleId;
}
