package com.elledor.mytaxidriver.modelLayer.enums;

public class MapActivityFlags
{
	public static boolean isRunning = false;
	public static boolean instanceCreated = false;
	// push job waiting to be shown when the MapActivity resumes
	public static String jobstringToShow = null;
}
