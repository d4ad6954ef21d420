/*
 * Callback that receives either a decoded bitmap or an error message from a fetch.
 */
package com.elledor.mytaxidriver.helper;

import android.graphics.Bitmap;

public interface ImageDelegate {
    public void receiveBitmap(Bitmap bitmap);
    public void receivedBitmapError(String msg);
}
