package com.elledor.mytaxidriver.helper.myhale;

public class HaleApphandlerMessage2 {
	
	SimpleHaleProperties properties;
	
}
