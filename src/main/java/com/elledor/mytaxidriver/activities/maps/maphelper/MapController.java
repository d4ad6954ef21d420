/*
 * Geometry helpers that turn a rectangle of map coordinates and the device display into a zoom
 * level or a diagonal length, plus a check of whether a job is already known or blacklisted. getC
 * and getNewZoomLevel measure the usable pixel area with getPixelWidth and getPixelHeight, which
 * subtract fixed room for tool bars. They measure the real-world span with getXMeters and
 * getYMeters, which measure the top and left edges of the rectangle. isButtonOnMap reads stored
 * and blacklisted jobs from the dependency registry and compares tokens.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public class MapController {
    protected Activity mActivity;

    public MapController(Activity activity){
        this.mActivity=activity;
    }

    /**
     * Returns 0.0 when either usable pixel dimension, multiplied by pixelsForMeter, is not
     * positive. Otherwise it returns the Pythagorean length of the two ratio terms.
     */
    public double getC(double pixelsForMeter, CPoint lefttop, CPoint bottomright) {
        //get Screen Size
        double width = getPixelWidth(lefttop,bottomright);
        double height = getPixelHeight(lefttop,bottomright);

        //calculate width & height in Meters
        int xmeters = getXMeters(lefttop,bottomright);
        int ymeters = getYMeters(lefttop,bottomright);

        //check that width & height has reasonable sizes

        if ((height*pixelsForMeter<=0.0)||(width*pixelsForMeter<=0.0)) {
            return 0.0;
        }

        // Each term divides the pixel size by the metre span and multiplies it back. Its result
        // feeds the diagonal: terms of 600 and 800 give sqrt(360000 + 640000) = 1000.
        double ratio_width = (width / xmeters) * xmeters;
        double ratio_height = (height / ymeters) * ymeters;

        //diagonal length
        double desired_length = Math.sqrt(ratio_width*ratio_width + ratio_height*ratio_height);
        return desired_length;
    }

    /**
     * Asks MapTools for one zoom level from pixels per metre across the width and another from
     * pixels per metre across the height, then keeps the smaller. For example, a width level of 14
     * and a height level of 12 give 12, and a large screen in landscape gives 11.
     */
    public double getNewZoomLevel(double pixelsForMeter, CPoint lefttop, CPoint bottomright) {
        //returns Zoom for Meters

        //get Screen Size
        double width = getPixelWidth(lefttop, bottomright);
        double height = getPixelHeight(lefttop, bottomright);

        //calculate width & height in Meters
        int xmeters = getXMeters(lefttop, bottomright);
        int ymeters = getYMeters(lefttop, bottomright);

        //check that width & height has reasonable sizes

        if ((height * pixelsForMeter <= 0.0) || (width * pixelsForMeter <= 0.0)) {
            return 0.0;
        }

        int desired_length_by_Zoom_width = MapTools.getZoomLevelFor(mActivity.getApplicationContext(), width/xmeters);
        int desired_length_by_Zoom_height = MapTools.getZoomLevelFor(mActivity.getApplicationContext(), height/ymeters);

        //go for smallest Zoom Level
        double desired_length = 0.0;
        if (desired_length_by_Zoom_width > desired_length_by_Zoom_height) {
            desired_length=desired_length_by_Zoom_height;
        } else {
            desired_length = desired_length_by_Zoom_width;
        }

        // Only when both conditions hold is one extra level subtracted. A small landscape screen
        // or a large portrait screen keeps the smaller level.
        if ((SystemTools.isLandscape()) && (GraphicTools.isLargeScreen(mActivity))) {
            desired_length=desired_length-1;
        }

        return desired_length;
    }

    /**
     * Measures the top edge. A helper point built from bottomright's longitude and lefttop's
     * latitude is passed with lefttop to MapTools.calculatePointDistance with unit "M". The result
     * is truncated to int, so 1234.9 becomes 1234.
     */
    public int getXMeters(CPoint lefttop, CPoint bottomright) {
        //calculate width in Meters
        CPoint tmpC=new CPoint(bottomright.longitude,lefttop.latitude);
        double xmeters = MapTools.calculatePointDistance(lefttop.latitude,lefttop.longitude,tmpC.latitude,tmpC.longitude,"M");
        return (int)xmeters;
    }

    /**
     * Same as getXMeters but along the left edge, using lefttop's longitude with bottomright's
     * latitude.
     */
    public int getYMeters(CPoint lefttop, CPoint bottomright) {
        CPoint tmpC=new CPoint(lefttop.longitude,bottomright.latitude);
        double ymeters = MapTools.calculatePointDistance(lefttop.latitude,lefttop.longitude,tmpC.latitude,tmpC.longitude,"M");
        return (int)ymeters;
    }

    /**
     * The result depends only on the display metrics, not on the corners. A display at least 600
     * pixels wide reserves 200 pixels for tools instead of 150, so a 1080-pixel display yields
     * 1080 minus 200 minus the pixel value of 0 dips.
     */
    public double getPixelWidth(CPoint lefttop, CPoint bottomright) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double width=metrics.widthPixels;
        double toolsWidth = 150; //darf nicht von scale abhängen
        if (width>=600) {
            toolsWidth=200; //darf nicht von scale abhängen
        }
        width = metrics.widthPixels - (GraphicTools.getPixelsFromDips(mActivity,0) + toolsWidth);
        return width;
    }


    /**
     * Reserves 150 dips, or 400 dips on a large screen in portrait, converted to pixels plus a
     * fixed 200 pixels. On a small screen in landscape nothing is reserved and the full display
     * height is returned.
     */
    public double getPixelHeight(CPoint lefttop, CPoint bottomright) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double height = metrics.heightPixels;
        double toolsWidth = 150;
        if ((GraphicTools.isLargeScreen(mActivity)) && (!SystemTools.isLandscape())){
            toolsWidth = toolsWidth+250;
        }
        double toptoolsWidth = GraphicTools.getPixelsFromDips(mActivity, (int) toolsWidth) + 200;
        if (SystemTools.isLandscape() && (!GraphicTools.isLargeScreen(mActivity))) {
            toptoolsWidth = 0;
        }
        height = metrics.heightPixels - (toptoolsWidth);


        return height;
    }

    /**
     * True when the job's token matches a blacklisted job's token or, only if no blacklist entry
     * matches, a stored job's token. A null job gives false. Tokens are compared with equals, so
     * two job objects with equal tokens count as the same job.
     */
    public boolean isButtonOnMap(TaxiDriverResponse.Job job) {
        boolean hasBlackListedJobs=false;
        boolean hasAllStoredJobs=false;
        ArrayList<TaxiDriverResponse.Job> mJobsToShow;
        ArrayList<TaxiDriverResponse.Job> mBlacklistedJobs;
        mJobsToShow=DependencyRegistry.getInstance().jobs().getAllStoredJobs();
        mBlacklistedJobs=DependencyRegistry.getInstance().jobs().getM_Blacklist();

        TaxiDriverResponse.Job jobToCheck = job;
        if (job!=null) {

            if ((mBlacklistedJobs!=null)&&(mBlacklistedJobs.size()>0)) {

                for (int i=0;i<mBlacklistedJobs.size();i++) {
                    TaxiDriverResponse.Job JobInList = mBlacklistedJobs.get(i);
                    if ((JobInList!=null)&&(jobToCheck!=null)&&(JobInList.token!=null)&&(jobToCheck.token!=null)) {
                    if (JobInList.token.equals(jobToCheck.token)) {
                        //blacklisted
                        hasBlackListedJobs =true;
                    }}
                }
            }

            // The stored-jobs scan is skipped after a blacklist hit, because the result is already
            // true.
            if ((mJobsToShow!=null)&&(hasBlackListedJobs==false)) {
                for (int i=0;i<mJobsToShow.size();i++){
                    TaxiDriverResponse.Job JobInList = mJobsToShow.get(i);
                    if (JobInList.token.equals(jobToCheck.token)) {
                        //job already known
                        hasAllStoredJobs =true;
                    }
                }
            }
        }

        return (hasBlackListedJobs||hasAllStoredJobs);
    }
}
