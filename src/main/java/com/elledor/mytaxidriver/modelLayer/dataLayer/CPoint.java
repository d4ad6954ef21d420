/*
 * Holds a longitude and latitude pair; the constructor takes longitude first, then latitude.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

public class CPoint {
    public double longitude;
    public double latitude;

    public CPoint(double lng, double lat)
    {
        longitude = lng;
        latitude = lat;
    }
}
