/*
 * Wraps one HaleLogin in the package-private field login of a message.
 */
package com.elledor.mytaxidriver.helper.myhale;

public class HaleLoginMessage {

	HaleLogin login;
	
}
