// Stand-in for the app's fork of uCrop (com.yalantis:ucrop 2.2.0 is served but pre-AndroidX and lacks the fork's members): the file the camera writes the photo to.
package com.yalantis.ucrop.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapLoadUtils {

    public static String mCurrentPhotoPath;
    public static String mRealPhotoPath;

    public static File createImageFile(Context context) throws IOException {
        String prefix = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File image = File.createTempFile(prefix, ".jpg", context.getExternalCacheDir());
        mCurrentPhotoPath = image.getName();
        mRealPhotoPath = image.getAbsolutePath();
        return image;
    }
}
