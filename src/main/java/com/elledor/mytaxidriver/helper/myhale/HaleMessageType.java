package com.elledor.mytaxidriver.helper.myhale;

/**
 * Describes the kind of messages received from Hale.
 */
public enum HaleMessageType {
	/**
	 * The starting state before any status message has been handled.
	 */
	NONE,
	FOR_HIRE,
	HIRED,
	STOPPED,
	FINAL_TRIP
}
