/*
 * Wraps one SimpleHaleProperties object in the package-private properties field of a message.
 */
package com.elledor.mytaxidriver.helper.myhale;

public class SimpleHaleApphandlerMessage {
	
	SimpleHaleProperties properties;
	
}
