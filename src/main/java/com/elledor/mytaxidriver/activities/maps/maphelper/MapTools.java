package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.content.Context;

import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.google.android.gms.maps.model.LatLng;

public class MapTools {

    // WGS84 mean earth radius (R1) in metres
    private static final double EARTH_RADIUS = 6371008.8;
    // Google Maps: the world is 256 dp wide at zoom 0
    private static final double TILE_SIZE_DP = 256.0;
    private static final int MAX_ZOOM = 21;

    /**
     * great circle distance (haversine); unit "K" kilometres, "N" nautical miles, otherwise metres
     */
    public static double calculatePointDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double meters = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if ("K".equals(unit)) return meters / 1000.0;
        if ("N".equals(unit)) return meters / 1852.0;
        return meters;
    }

    // metres of ground covered by one screen pixel at the driver's current latitude
    public static double getMetersPerPixel(Context context, int zoom) {
        return groundWidth() / (TILE_SIZE_DP * context.getResources().getDisplayMetrics().density * Math.pow(2, zoom));
    }

    // highest zoom level at which one metre still covers at least pixelsPerMeter screen pixels
    public static int getZoomLevelFor(Context context, double pixelsPerMeter) {
        double zoom = Math.log(groundWidth() * pixelsPerMeter / (TILE_SIZE_DP * context.getResources().getDisplayMetrics().density)) / Math.log(2);
        return (int) Math.max(0, Math.min(MAX_ZOOM, Math.floor(zoom)));
    }

    /**
     * point reached from start after distance metres on the initial bearing (degrees, 0 = north)
     */
    public static LatLng getDestinationPoint(LatLng start, double bearing, double distance) {
        double d = distance / EARTH_RADIUS;
        double brng = Math.toRadians(bearing);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(brng));
        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), (Math.toDegrees(lon2) + 540) % 360 - 180);
    }

    // geographic mid point on the great circle between p1 and p2
    public static CPoint midPoint(CPoint p1, CPoint p2) {
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double lon1 = Math.toRadians(p1.longitude);
        double dLon = Math.toRadians(p2.longitude - p1.longitude);
        double bx = Math.cos(lat2) * Math.cos(dLon);
        double by = Math.cos(lat2) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + bx) * (Math.cos(lat1) + bx) + by * by));
        double lon3 = lon1 + Math.atan2(by, Math.cos(lat1) + bx);
        return new CPoint((Math.toDegrees(lon3) + 540) % 360 - 180, Math.toDegrees(lat3));
    }

    // length of the circle of latitude the driver is on
    private static double groundWidth() {
        return 2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(Vars.currentlocation.latitude));
    }
}
