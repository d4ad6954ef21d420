/*
 * Abstract base for a map item bound to a driver id. The constructors store the context, a layout
 * id, a driver id and, in the second form, a colour code. Subclasses must supply open and redraw,
 * while setPosition and close do nothing unless overridden. It also keeps a busy string and can
 * render any view into a bitmap through createDrawableFromView.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public abstract class RadarButton {

    public static final String TAG = "Taxi-eng";
    protected boolean mIsVisible = false;
    protected int m_offsetX;
    protected int m_offsetY;

    protected Context mContext;

    protected int layoutId;
    public String mDriverid;
    /**
     * Stays null when the three-argument constructor is used.
     */
    public String mColor = null ;
    protected Marker mMarker;
    public String busy=null;
    public TaxiDriverResponse.Job jobdata;


    public RadarButton(int layoutId,final Context context,final String driverid)
    {
        mContext = context;
        this.layoutId=layoutId;
        mDriverid=driverid;
    }
    public RadarButton(int layoutId, final Context context, final String driverid,String colorcode)
    {
        mContext = context;
        this.layoutId=layoutId;
        mDriverid=driverid;
        mColor = colorcode;
    }


    // Compares the new state with the current one and stores it when it differs
    public void setBusy(String b)
    {

        // Returns early only when both values are null or both equal "1". Every other pair is
        // assigned, for example "0" over "0" or null over "1".
        if((busy == null)&&(b==null)) return;

        if(busy!=null && b!=null)
        {
            if(b.equals("1") && busy.equals("1")) return;
        }
        busy = b;
    }
    public String getBusy()
    {
        return busy;
    }
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Raw pixel sizes have their mode bits clear, so they act as UNSPECIFIED specs and the
        // view measures to its own content size, which then sets the bitmap size below.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // Throws IllegalArgumentException when the measured width or height is 0. An ARGB_8888
        // bitmap of 100 by 40 pixels takes 16,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public abstract void open(double lat, double lon, int offsetX, int offsetY, String drawable);
    public void setPosition(double lat, double lon, int offsetX, int offsetY){}
    public abstract void redraw();
    public void close(){}

}
