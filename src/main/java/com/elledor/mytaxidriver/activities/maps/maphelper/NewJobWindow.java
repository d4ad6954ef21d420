/*
 * Shows one job as a colored Google Maps marker and registers that marker with the job's token in
 * MarkerDictionary. open creates the marker, setPosition moves it by reopening only while the
 * window is visible, and close removes it. getView exposes the current marker, which is null until
 * open has run with a map.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class NewJobWindow {
    public static final String TAG = "Taxi-eng";

    public TaxiDriverResponse.Job jobdata = null;

    private Marker mMarker;

    protected GoogleMap mMap;
    protected LatLng m_position;
    protected Context context;
    protected boolean mIsVisible;
    protected int m_offsetX;
    protected int m_offsetY;
    private int layoutId;

    public NewJobWindow(Context ctx, int layoutResId, GoogleMap map, TaxiDriverResponse.Job job) {
        mMap=map;
        mIsVisible=false;
        jobdata = job;
        context = ctx;
        layoutId=layoutResId;
    }


    /**
     * A null map leaves everything unchanged. Any previous marker is removed first, so a window
     * holds one marker at a time. The anchor 0.5, 1 puts the bottom center of the icon on the
     * position.
     */
    public void open(GoogleMap map, LatLng position, int offsetX, int offsetY) {
        if (map!=null) {
            m_offsetX = offsetX;
            m_offsetY = offsetY;
            m_position = position;

            mIsVisible = true;
            mMap = map;

            if (mMarker != null) {
                mMarker.remove();
                mMarker = null;
            }

            mMarker = mMap.addMarker(new MarkerOptions()
                    .position(position));

            if ((jobdata != null) && (jobdata.token != null)) {
                MarkerDictionary.getInstance().setMarkerWithToken(mMarker, jobdata.token);
            }

            mMarker.setAnchor(0.5F, 1);

            try {
                // The newjob layout gives a fully opaque green marker and redjob a slightly
                // transparent red one; any other layout keeps the default icon. Exceptions from
                // styling are swallowed, so the marker stays on the map with whatever style was
                // already applied.
                if (layoutId == R.layout.newjob) {
                    mMarker.setAlpha(1);
                    mMarker.setIcon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                } else if (layoutId == R.layout.redjob) {
                    mMarker.setAlpha((float) 0.95);
                    mMarker.setIcon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }

            }
            catch(Exception e) {
                //ignore
            }

        }
    }


    /**
     * Acts only while visible. The marker is removed from the map but the reference is kept, so
     * getView still returns it.
     */
    public void close() {
        if (mIsVisible) {
            mIsVisible=false;
            if (mMarker!=null) mMarker.remove();
        }
    }

    public void setPosition(LatLng position, int offsetX, int offsetY) {
        if (mIsVisible) {
            open(mMap,position, offsetX, offsetY);
        }
    }

    public Marker getView() {
        return mMarker;
    }
}
