/*
 * Gives read access to captured bitmaps by item identifier, returning null when none exists.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

import android.graphics.Bitmap

interface BitmapProvider {
    fun getBitmapWithName(identifier: Int): Bitmap?
}
