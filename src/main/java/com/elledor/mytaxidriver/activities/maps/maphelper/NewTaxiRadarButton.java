/*
 * Draws another taxi on the map as a marker whose icon shows a busy status, using the marker and
 * visibility state inherited from RadarButton. The three status icons are loaded once and cached
 * in static fields shared by every instance. open and redraw both recreate the marker, register
 * the driver id in MarkerDictionary and apply the icon from GetBitmapForStatus. changeBusyStatus
 * only swaps the icon on the existing marker.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import timber.log.Timber;

public class NewTaxiRadarButton extends RadarButton {

    protected GoogleMap mMap;
    public LatLng m_position;
    protected int m_offsetX;
    protected int m_offsetY;
    /**
     * Static caches: the first instance that needs a color loads it from resources, and every
     * later instance reuses the same descriptor.
     */
    public static BitmapDescriptor mRedBitmap = null;
    public static BitmapDescriptor mGreenBitmap = null;
    public static BitmapDescriptor mGreyBitmap = null;

    public TaxiDriverResponse.Job jobdata = null;

    public static final String TAG = "Taxi-eng";
    public String mDriverid;
    public String busy = null;

    public NewTaxiRadarButton(Context ctx, int layoutResId, GoogleMap map, String driverid) {
        super(layoutResId, ctx, driverid);
        mDriverid = driverid;
        mMap = map;
    }

    public NewTaxiRadarButton(Context ctx, int layoutResId, GoogleMap map, String driverid, String colorcode) {
        super(layoutResId, ctx, driverid, colorcode);
        mDriverid = driverid;
        mMap = map;
    }


    /**
     * Skips the icon change when the old and new status are both null or both "1". Any other pair,
     * including "2" to "2", asks GetBitmapForStatus for an icon and sets it on the current marker.
     */
    public void changeBusyStatus(String busy2) {
       if ((busy==null)&&(busy2==null))    {
           return;
       } else
        if ((busy!=null)&&(busy2!=null)&&(busy2.equals("1"))&&(busy.equals("1"))) {
            return;}
        else {
            BitmapDescriptor bm = GetBitmapForStatus(busy2);
            if (bm!=null) {
                mMarker.setIcon(bm);
            }
        }
    }

    /**
     * Also records busy2 as the current status. "1" maps to the red icon, "2" to grey, and
     * anything else, null included, to green. setBusy is called only when that color's icon is
     * loaded for the first time; later calls that hit the cache do not call it.
     */
    public BitmapDescriptor GetBitmapForStatus(String busy2) {
        Timber.d("GetBitmapForStatus"+busy2);
        busy = busy2;
        if ((busy2!=null)&&(busy2.equals("1"))) { //redtaxi
            if (mRedBitmap!=null) {
                return mRedBitmap;
            } else {
                setBusy(busy2);
                return mRedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.radar_red_normal2);
            }
        } else if ((busy2!=null)&&(busy2.equals("2"))) { //greytaxi
            if (mGreyBitmap!=null)
                return mGreyBitmap;
            else {
                setBusy(busy2);
                return mGreyBitmap = BitmapDescriptorFactory.fromResource(R.drawable.radar_grey_normal2);
            }
        } else {
            if (mGreenBitmap!=null) {
                return mGreenBitmap;
            } else {
                setBusy(busy2);
                return mGreenBitmap = BitmapDescriptorFactory.fromResource(R.drawable.radar_green_normal2);
            }
        }
    }

    /**
     * Marks the button visible even when no map is attached. With a map, it replaces any existing
     * marker at the new position, using alpha 0.9 and the icon for busy1.
     */
    @Override
    public void open(double latitude, double longitude, int offsetX, int offsetY, String busy1) {
        if (mMap!=null) {
            m_offsetX = offsetX;
            m_offsetY = offsetY;
            m_position = new LatLng(latitude,longitude);
            mIsVisible = true;

            BitmapDescriptor bm = GetBitmapForStatus(busy1);

            if (mMarker != null) {
                mMarker.remove();
                mMarker = null;
            }

            mMarker = mMap.addMarker(new MarkerOptions() .position(m_position));
            MarkerDictionary.getInstance().setMarkerWithToken(mMarker, mDriverid);
            mMarker.setAnchor(0.5F, 1);
            mMarker.setIcon(bm);
            mMarker.setAlpha((float) 0.9);
        }
        mIsVisible=true;
    }

    public void moveMarker(double latitude, double longitude) {
        if (mMarker!=null) {
            mMarker.setPosition(new LatLng(latitude, longitude));
        }
    }

    /**
     * Rebuilds the marker from the position and status stored earlier, so it relies on m_position
     * having been set by a previous open.
     */
    @Override
    public void redraw() {
        if (mMap!=null) {
            BitmapDescriptor bm = GetBitmapForStatus(busy);
            if (mMarker != null) {
                mMarker.remove();
                mMarker = null;
            }
            mMarker = mMap.addMarker(new MarkerOptions()
                    .position(m_position));

            MarkerDictionary.getInstance().setMarkerWithToken(mMarker,mDriverid);

            mMarker.setAnchor(0.5F, 1);
            mMarker.setIcon(bm);
            mMarker.setAlpha((float) 0.9);


        }
        mIsVisible=true;
    }

    /**
     * Only a visible button removes its marker. The reference is then cleared, so moveMarker does
     * nothing until the marker is recreated.
     */
    @Override
    public void close() {
        Timber.d("NewRadarButton close");
        if (mIsVisible) {
            mIsVisible=false;
            if (mMarker!=null) {
                mMarker.remove();
                mMarker = null;
            }
        }

    }

    @Override
    public String getBusy() {
        return busy;
    }
}
