/*
 * Draws the PIN screen and takes touch input for TuiActivity, with drawing, touch handling, pause,
 * resume, teardown and error signalling all native. The static initializer loads the securepin_
 * library and runs a native init before any instance exists. A native static builds an argument
 * array from the parent activity, the private constructor hands one entry to View as its Context,
 * and a second native call applies the rest.
 */
package com.selrifen.securepin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import securepin_.Loader;

class TuiView extends View {

    static {
        System.loadLibrary("securepin_");
        Loader.l(-923331620);
        $securepin_$COI();
    }

    private static native void $securepin_$COI();
    private static native Object[] $securepin_$B456633b1(final TuiActivity parent);
    private static native void $securepin_$E456633b1(Object thiz, Object args);
    public TuiView(final TuiActivity parent) {
        this($securepin_$B456633b1(parent));
    }

    // args[5] holds the Context passed to View
    private TuiView(Object[] args) {
        // super must be the first statement, so the Context is taken from the already built array,
        // and the native apply runs only once View is constructed.
        super((Context) args[5]);
        $securepin_$E456633b1(this, args);
    }
    public static String LOG_TAG;

    private boolean paused;

    private Bitmap mBitmapFront;
    private Point displaySize;
    native Bitmap getRenderSurface();
    private TuiActivity mActivity;
    private long timeDelta;
    public static int DOWN, MOVE, UP;

    @Override
    protected native void onDraw(Canvas canvas);

    @Override
    public native boolean onTouchEvent(MotionEvent ev);

    native void pause();

    public native void renderUI(final Bitmap bitmap);

    native void resume();

    private Integer activePointerId;

    native void destroy();

    native void signalError(int errorCode, int errorType, int key, final long ts);
}
