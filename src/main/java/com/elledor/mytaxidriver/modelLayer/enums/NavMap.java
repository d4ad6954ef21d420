package com.elledor.mytaxidriver.modelLayer.enums;

// Positions of the navigation app spinner (ProfileMenuActivity): Google, Sygic, other
public class NavMap
{
	public final static int Google = 0;
	public final static int Sygic = 1;
}
