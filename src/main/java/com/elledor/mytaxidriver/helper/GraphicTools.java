/*
 * Holds stateless graphics helpers: dip and pixel conversion, screen size and class checks,
 * gradient text fills, picking a drawable bitmap, rounded corners, system drawables and
 * aspect-preserving scaling. Every method is static and works only on its arguments plus the
 * display or resource data it reads from the given context.
 */
package com.elledor.mytaxidriver.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;

import java.util.Random;

@SuppressWarnings({"unused", "SameParameterValue"})
public class GraphicTools {

    // The result lies in [min, max), with max never returned; max <= min makes nextInt throw
    // IllegalArgumentException.
    public static int getRandomNumberBetween(final int min, final int max) {
        Random rand = new Random();
        return rand.nextInt(max - min) + min;
    }

    // The cast truncates: 10 dips at density 2.625 give 26.25, so 26 px.
    public static int getPixelsFromDips(final Activity activity, int dips) {
        Resources r = activity.getResources();
        int px = (int) (dips * r.getDisplayMetrics().density);
        return px;
    }

    public static int getPixelsFromDips(final Context context, int dips) {
        Resources r = context.getResources();
        int px = (int) (dips * r.getDisplayMetrics().density);
        return px;
    }

    // Also truncates: 100 px at density 2.625 gives 38.09, so 38 dips.
    public static int getDipsFromPixels(final Context context, int pixels) {
        Resources r = context.getResources();

        float dpi = r.getDisplayMetrics().density;

        int dip = (int) ((pixels) / dpi);

        return dip;
    }

    // Rounds, not truncates: 1920 px at density 2.625 gives 731.43, so 731.
    public static int getScreenHeightInDips(final Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.round(dm.heightPixels / dm.density);
    }

    public static int getScreenHeightInPixels(final Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // The gradient runs vertically from y 0 to 20 px, with the middle color at 0.5. CLAMP repeats
    // the last color below 20 px, so taller text is solid color3 below that point.
    public static void fillTextWithGreenGradient(TextView tv) {
        final int color1 = Color.rgb(163, 231, 70);
        final int color2 = Color.rgb(139, 215, 55);
        final int color3 = Color.rgb(111, 186, 59);

        final LinearGradient gradient = new LinearGradient(0, 0, 0,
                20, new int[]{color1, color2, color3}, new float[]{0, 0.5f, 1f},
                Shader.TileMode.CLAMP);

        tv.getPaint().setShader(gradient);
    }

    public static void filltextWithPurpleGradient(TextView tv) {
        final int color1 = Color.rgb(214, 81, 224);
        final int color2 = Color.rgb(185, 72, 230);
        final int color3 = Color.rgb(149, 60, 241);

        final LinearGradient gradient = new LinearGradient(0, 0, 0,
                20, new int[]{color1, color2, color3}, new float[]{0, 0.5f, 1f},
                Shader.TileMode.CLAMP);

        tv.getPaint().setShader(gradient);
    }

    public static void filltextWithRedGradient(TextView tv) {
        final int color1 = Color.rgb(255, 39, 104);
        final int color2 = Color.rgb(248, 49, 70);
        final int color3 = Color.rgb(255, 85, 64);

        final LinearGradient gradient = new LinearGradient(0, 0, 0,
                20, new int[]{color1, color2, color3}, new float[]{0, 0.5f, 1f},
                Shader.TileMode.CLAMP);

        tv.getPaint().setShader(gradient);
    }

    // color1 is used at both 0 and 0.5, so the top half is flat and only the lower half blends
    // toward color2.
    public static void filltextWithTaxiGradient(TextView tv) {
        final int color1 = Color.rgb(255, 228, 1);
        final int color2 = Color.rgb(250, 218, 1);

        final LinearGradient gradient = new LinearGradient(0, 0, 0,
                20, new int[]{color1, color1, color2}, new float[]{0, 0.5f, 1f},
                Shader.TileMode.CLAMP);

        tv.getPaint().setShader(gradient);
    }

    // Only the four listed drawable ids are decoded; any other id returns null. The display
    // metrics read here are not used in choosing or scaling the bitmap.
    public static Bitmap getDensityInependentBitmapFor(final Activity activity, final int one) {

        // getting screen dimensions
        Bitmap toUse = null;
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        if (one == R.drawable.cuspos) {
            toUse = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cuspos);
        } else if (one == R.drawable.cusposwhite) {
            toUse = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cusposwhite);
        } else if (one == R.drawable.ownredtaxi3) {
            toUse = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ownredtaxi3);
        } else if (one == R.drawable.owntaxi2) {
            toUse = BitmapFactory.decodeResource(activity.getResources(), R.drawable.owntaxi2);
        }

        return toUse;
    }

    public static boolean isLargeScreen(Activity activity) {
        if (activity != null) {
            return isLargeScreen(activity.getApplicationContext());
        }

        return false;
    }

    // Returns true for LARGE and for any size class other than NORMAL or SMALL, such as XLARGE or
    // an undefined size; a null context gives false.
    public static boolean isLargeScreen(Context applicationContext) {
        if (applicationContext != null) {
            if ((applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return true;
            } else if ((applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                return false;
            } else if ((applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                return false;
            }
            return true;
        }

        return false;
    }

    public static boolean isSmallScreen(Activity activity) {
        if (activity != null) {
            return isSmallScreen(activity.getApplicationContext());
        }

        return false;
    }

    // Only the SMALL size class gives true; every other class, or a null context, gives false.
    public static boolean isSmallScreen(Context applicationContext) {
        if (applicationContext != null) {
            if ((applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return false;
            } else if ((applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                return false;
            } else if ((applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                return true;
            }
        }

        return false;
    }

    public static BitmapDrawable getBitmapDrawable(final Bitmap taxiOn, final int width, final int height, final boolean smooth) {
        return new BitmapDrawable(Bitmap.createScaledBitmap(taxiOn, width, height, smooth));
    }

    // The opaque rounded rectangle acts as a mask, and SRC_IN then keeps bitmap pixels only where
    // the mask was drawn, so the corners stay transparent. The paint color only matters for its
    // full alpha. The result is a new ARGB_8888 bitmap of the same size.
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, final int pixels) {

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return result;

    }

    // Looks only in the framework's own resources, not the app's; identifier 0 means no such
    // drawable, so null is returned.
    public static Drawable getAndroidDrawable(Context context, String pDrawableName) {
        int resourceId = Resources.getSystem().getIdentifier(pDrawableName, "drawable",
                "android");

        if (resourceId == 0) {
            return null;

        } else {
            return Resources.getSystem().getDrawable(resourceId);
        }
    }

    // Sets the minimum width to 40% of the screen width: 1080 px gives 432. A null button is
    // ignored.
    public static void setButtonSize(final Activity activity, final Button dialog_switch_button) {
        if (dialog_switch_button != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            dialog_switch_button.setMinimumWidth((int) ((metrics.widthPixels * 0.8f) / 2f));
        }
    }

    // Fits the image inside the box while keeping its shape, and scales up as well as down. For
    // example, 4000x3000 into 1000x1000: ratioBitmap 1.33 is not below ratioMax 1.0, so height
    // becomes 1000 / 1.33, which is 750. A non-positive bound returns the original bitmap.
    public static Bitmap resize(final Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            Bitmap pScaledBitmap = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return pScaledBitmap;
        } else {
            return image;
        }
    }
}
