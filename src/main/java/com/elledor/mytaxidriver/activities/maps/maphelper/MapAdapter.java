/*
 * Gives map screens one facade over a GoogleMapsController, which the constructor creates from the
 * activity and the marker-click listener. Every public method forwards its call unchanged to that
 * controller behind a null check, so markers, routes, zoom and overlay views are kept in the
 * controller, not here. Methods that return a value fall back to a fixed default when no
 * controller exists: -1 for sizes, zoom and pixel ranges, null for points and radar buttons, 0.0
 * for the order zoom and false for map creation.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public class MapAdapter {

    /**
     * Map type codes. The constructor copies its int argument into mapType, but whatever code is
     * passed, every call here still goes to the Google controller.
     */
    public static final int MapType_OSM = 1;
    public static final int MapType_MF = 2;
    public static final int MapType_GOOGLE = 3;

    IMarkerClickListener listener;

    int mapType;

    Activity mActivity;

    GoogleMapsController googleController;
    /**
     * The listener argument is handed to the GoogleMapsController, so the controller is the object
     * that receives it. The activity is also kept in mActivity.
     */
    public MapAdapter(Activity activity, IMarkerClickListener listener, int mt) {
        mActivity = activity;
        mapType = mt;
        googleController = new GoogleMapsController(activity,listener);
    }

    public void unDimMap() {
        if (googleController != null) googleController.unDimMap();
    }

    public void centerPointBelowPoint(double lat, double lon) {
        if (googleController != null) googleController.centerPointBelowPoint(lat,lon);
    }

    public void addView(View view) {
        if (googleController != null) googleController.addView(view);
    }

    public void removeView(View view) {
        if (googleController != null) googleController.removeView(view);
    }

    /**
     * This overload pins a view to a geographic position. offsetX and offsetY are passed on as
     * given, so their units and sign are whatever the controller expects.
     */
    public void addView(View view, double lat, double lon, int offsetX, int offsetY) {
        if (googleController != null) googleController.addView(view,lat,lon,offsetX,offsetY);
    }

    /**
     * The route list and the animation and tick integers are passed straight through. This class
     * neither copies nor checks them, so an empty or null route is left entirely to the
     * controller.
     */
    public void drawAnimatedRouteWithColor(ArrayList<CPoint> route, int color, float width, int anim_Int, int Tick_Int1, int Tick_Int2) {
        if (googleController != null) googleController.drawAnimatedRouteWithColor(route,color,width,anim_Int,Tick_Int1,Tick_Int2);
    }

    /**
     * The name changes on the way through: setZoom forwards to the controller's setCurrentZoom.
     */
    public void setZoom(int zoom) {
        if (googleController != null) googleController.setCurrentZoom(zoom);
    }

    public void setZoomToMin() {
        if (googleController != null) googleController.setZoomToMin();
    }

    public void setZoomToMax() {
        if (googleController != null) googleController.setZoomToMax();
    }

    public void zoomIn() {
        if (googleController != null) googleController.zoomIn();
    }

    public void zoomOut() {
        if (googleController != null) googleController.zoomOut();
    }

    public void setZoomForRadarRadius() {
        if (googleController != null) googleController.setZoomForRadarRadius();
    }

    public void animateToPoint(double latitude, double longiduce) {
        if (googleController != null) googleController.animateToPoint(latitude,longiduce);
    }

    public void closeGreenButtonForJob(TaxiDriverResponse.Job job) {
    }

    public void closeRedButtonForJob(TaxiDriverResponse.Job job) {
    }

    /**
     * Returns false without touching the layout or bundle when there is no controller. Otherwise
     * it returns the controller's own result unchanged.
     */
    public boolean createMap(ViewGroup layout, Bundle bundel) {
        boolean success = false;
        if (googleController != null) success = googleController.createMap(layout,bundel);
        return success;
    }

    /**
     * -1 is the no-controller value for both getWidth and getHeight, so code doing arithmetic with
     * the size has to test for it first.
     */
    public int getWidth() {
       if (googleController!=null) return googleController.getWidth();
       return -1;
    }

    public int getHeight() {
        if (googleController!=null) return googleController.getHeight();
        return -1;
    }

    public void setCenter(double la, double lo) {
        if (googleController!=null) googleController.setCenter(la,lo);
    }



    public void clearTileCacheFromMemory() {
        if (googleController!=null) googleController.clearTileCacheFromMemory();
    }

    public void moveYellowTaxi(double latitude, double longitude) {
        if (googleController!=null) googleController.moveYellowTaxi(latitude,longitude);
    }

    public void showRedButtonForJob(TaxiDriverResponse.Job job) {
        if (googleController!=null) googleController.showRedButtonForJob(job);
    }

    public void showGreenButtonForJob(TaxiDriverResponse.Job job) {
        if (googleController!=null) googleController.showGreenButtonForJob(job);
    }

    public void ShowUserPositions() {
        if (googleController!=null)  googleController.ShowUserPositions();
    }

    public void makeOwnTaxiRed() {
        if (googleController!=null)googleController.makeOwnTaxiRed();
    }

    public void makeOwnTaxiYellow() {
        if (googleController!=null)googleController.makeOwnTaxiYellow();
    }

    public void removeAllRedJobsFromMap() {
        if (googleController!=null)googleController.removeAllRedJobsFromMap();
    }

    public void removeAllOffersFromMap() {
        if (googleController!=null)googleController.removeAllOffersFromMap();
    }

    public void showAllGreenButtons() {
        if (googleController!=null)  googleController.showAllGreenButtons();
    }

    public void showAllRedButtons() {
        if (googleController!=null)  googleController.showAllRedButtons();
    }

    public void setTempZoomToCurrentZoom() {
        if (googleController!=null) googleController.setTempZoomToCurrentZoom();
    }

    /**
     * Returns the controller's value, or -1 when there is no controller, matching the other
     * integer getters here.
     */
    public int getTmpZoom()    {   if (googleController!=null)  return googleController.getTmpZoom();
        return -1;}

    public void showCustomerPosition(double lat, double lon)    {   if (googleController!=null)  googleController.showCustomerPosition(lat,lon);  }

    public void doCenterMap() {
        if (googleController!=null) googleController.doCenterMap();
    }

    /**
     * Returns the controller's Point for the coordinate, or null when there is no controller, so
     * callers must null-check the result.
     */
    public Point pointFromGeoPoint(double lat, double lon) {
        if (googleController!=null) return googleController.pointFromGeoPoint(lat,lon);
        return null;
    }


    public void showTextViewOnRouteWithLength(double pixellaenge) {
        if (googleController!=null) googleController.showTextViewOnRouteWithLength(pixellaenge);
    }

    public void hideKMLineal() {
        if (googleController!=null) googleController.hideKMLineal();
    }

    /**
     * Returns -1 without a controller. Otherwise the pixel distance and the coordinate are
     * forwarded unchanged and the controller's result is returned.
     */
    public int getPixelRange(int pixeldistance, double Latitude1,double Longitude2) {
        if (googleController!=null) return googleController.getPixelRange(pixeldistance,Latitude1,Longitude2);
        return  -1;
    }

    public void drawRouteWithColor(ArrayList<CPoint> route, int color, float width) {
        if (googleController!=null) googleController.drawRouteWithColor(route,color,width);
    }

    public void hideCustomerPositionMarker() {
        if (googleController!=null) googleController.hideCustomerPositionMarker();
    }

    public void hideCustomerAlphaMarker() {
        if (googleController!=null) googleController.hideCustomerAlphaMarker();
    }

    public void hideRoute() {
        if (googleController!=null) googleController.hideRoute();
    }

    /**
     * Each create...RadarButton variant returns null when no controller exists, so a caller that
     * goes on to open the returned button must check for null first.
     */
    public RadarButton createRedTaxiRadarButton(String id) {
        RadarButton newbutton = null;
        if (googleController!=null) newbutton = googleController.createRedTaxiRadarButton(id);
        return newbutton;
    }

    public RadarButton createGreenTaxiRadarButton(String id) {
        RadarButton newbutton = null;
        if (googleController!=null) newbutton = googleController.createGreenTaxiRadarButton(id);
        return newbutton;
    }

    public RadarButton createGreyTaxiRadarButton(String id) {
        RadarButton newbutton = null;
        if (googleController!=null) newbutton = googleController.createGreyTaxiRadarButton(id);
        return newbutton;
    }


    public void invalidate() {
         if (googleController!=null) googleController.invalidate();
    }

    /**
     * Starts from 0.0 and replaces it only with the controller's result, so 0.0 is what callers
     * see when no controller exists.
     */
    public double drawAndCenterOrder(CPoint driverpoint, float min_zoom) {
        double zoom = 0.0;
        if (googleController!=null) zoom = googleController.drawAndCenterOrder(driverpoint, min_zoom);
        return zoom;
    }

    public void clearBroadcastReceivers() {
        if (googleController!=null) googleController.clearBroadcastReceivers();
    }

    /**
     * The map instance and the resume and pause events reach the controller only through these
     * relays, and only when the activity calls them.
     */
    public void handleMapReady(GoogleMap googleMap) {
        if (googleController!=null) googleController.handleMapReady(googleMap);
    }

    public void handleResume() {
        if (googleController!=null) googleController.handleResume();
    }

    public void handlePause() {
        if (googleController!=null) googleController.handlePause();
    }


}
