package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

/**
 * Package-private, so only types in maphelper can refer to it.
 */
interface IMapInterface {
	   
	   /**
	    * Adds a v to the list of draw elements
	    * 
	    * @param v
	    */
	   public void addView(View v);
	   
	   /**
	    * Adds a v to the list of draw elements
	    * 
	    * @param v
	    * @param lattitude
	    * @param longitude
	    */
	   public void addView(View v, double lattitude, double longitude, int pointerX, int pointerY);
	   
	   /**
	    * Removes a v from map.
	    * 
	    * @param v
	    */
	   public void removeView(View v);
	   
	   /**
	    * Sets the center for the map.
	    * 
	    * @param lattitude
	    * @param longitude
	    */
	   public void setCenter(double lattitude, double longitude);
	   
	   /**
	    * Moves the view to given coordinates.
	    * 
	    * @param lattitude
	    * @param longitude
	    */
	   public void animateToPoint(double lattitude, double longitude);
	   
	   /**
	    * Centers the map relative to the given point.
	    */
	   public void centerPointBelowPoint(double lattitude, double longitude);
	   
	   /**
	    * Center on cab or customer
	    */
	   public void doCenterMap();
	   
	   /**
	    * Sets currently used zoom level to the given value.
	    * 
	    * @param zoom
	    */
	   public void setCurrentZoom(int zoom);
	   
	   /**
	    * Sets zoom to next allowed level.
	    */
	   public void zoomIn();
	   
	   /**
	    * Sets zoom to next allowed level.
	    */
	   public void zoomOut();
	   
	   /**
	    * Gets current drawing width of map.
	    */
	   public int getWidth();
	   
	   /**
	    * Gets current drawing height of map.
	    */
	   public int getHeight();
	   
	   public void invalidate();
	   
	   /**
	    * Zoom levels are ints throughout, as are the bounds given to setMinZoom and setMaxZoom.
	    */
	   public void setZoom(int level);
	   
	   public void removeAllOffersFromMap();
	   
	   public void removeAllRedJobsFromMap();
	   
	   /**
	    * Only draw the last markersToShow element in the driving route (origin, destination)
	    * 
	    * @param markersToShow
	    */
	   public void setZoomRadius(int markersToShow);
	   
	   public void redrawCabStatus();
	   
	   public void unDimMap();
	   
	   public void setZoomForRadarRadius();
	   
	   public void setZoomToMax();
	   
	   public void setZoomToMin();
	   
	   public void setMinZoom(int min);
	   
	   public void setMaxZoom(int max);
	   
	   public RadarButton createRedTaxiRadarButton(String name);
	   
	   public RadarButton createGreyTaxiRadarButton(String name);
	   
	   public RadarButton createGreenTaxiRadarButton(String name);
	   
	   public void showAllRedButtons();
	   
	   public void showAllGreenButtons();
	   
	   public void showRedButtonForJob(TaxiDriverResponse.Job job);
	   
	   public void showGreenButtonForJob(TaxiDriverResponse.Job job);
	   
	   /**
	    * Call this before getTmpZoom when the zoom to return to must be the current one.
	    */
	   public void setTempZoomToCurrentZoom();
	   
	   public int getTmpZoom();
	   
	   public void makeRouteFromPoints(CPoint start, CPoint end);
	   
	   /**
	    * colorRGB is a packed int colour, not a resource id.
	    */
	   public void drawRouteWithColor(ArrayList<CPoint> points, int colorRGB, float strokeWidth);
	                                                                                             
	   public void hideRoute();
	   
	   /**
	    * Same route drawing as drawRouteWithColor, plus timing and repeat arguments.
	    */
	   public void drawAnimatedRouteWithColor(ArrayList<CPoint> points, int colorRGB, float strokeWidth, int delay, int delayBetweenRoutes, int timesToDraw);
	   
	   public void moveYellowTaxi(double lattitude, double longitude);
	   
	   public void showCustomerPosition(double lattitude, double longitude);
	   
	   public void showCustomerAlphaPosition(double lattitude, double longitude);
	   
	   public void hideCustomerPositionMarker();
	   
	   public void hideCustomerAlphaMarker();
	   
	   public void showTextViewOnRouteWithLength(double distance);
	   
	   public void hideKMLineal();
	   
	   public void makeOwnTaxiYellow();
	   
	   public int getTaxiPixelSizeForCurrentScreenAndDensity();
	   
	   /**
	    * get pixel range after given zoom step
	    * @param zoomDifference
	    * @param lat
	    * @param lon
	    */
	   public int getPixelRange(int zoomDifference, double lat, double lon);
	   
	   public Point pointFromGeoPoint(double latitude, double longitude);
	   
	   public void clearTileCacheFromMemory();
	   
	   public void clearBroadcastReceivers();

	   boolean createMap(ViewGroup viewGroup, Bundle savedInstanceState);

	   double drawAndCenterOrder(CPoint startPoint, float buffer);

	   void makeOwnTaxiRed();
}
