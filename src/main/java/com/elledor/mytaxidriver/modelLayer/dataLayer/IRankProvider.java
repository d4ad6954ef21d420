/*
 * Reports the number of drivers, the driver's own rank and a text for display.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

public interface IRankProvider {
    public int getNumberOfDrivers();
               
    
    public int getOwnRank();

    public String getInfoForDisplay();
}
