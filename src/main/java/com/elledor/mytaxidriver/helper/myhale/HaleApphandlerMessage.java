/*
 * Wraps one HaleProperties object as the public properties field of a message.
 */
package com.elledor.mytaxidriver.helper.myhale;

public class HaleApphandlerMessage {
	
	public HaleProperties properties;
	
}
