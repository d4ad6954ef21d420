/*
 * Intent extra keys under one shared prefix, for a QR code, a PIN code and trip info.
 */
package com.elledor.mytaxidriver.modelLayer.enums;

public class Extras
{
	public final static String QRCODE = "com.elledor.taxibutton.intent.extras.QRCODE";
	public final static String PINCODE = "com.elledor.taxibutton.intent.extras.PINCODE";
	public final static String TRIP_INFO = "com.elledor.taxibutton.intent.extras.TRIP_INFO";
}
