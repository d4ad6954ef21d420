/*
 * Keeps one Activity in a static field behind static accessors, so the stored reference is shared
 * whether or not getInstance, which lazily creates the single holder, is ever called.
 * getBaseActivity returns null until it is set.
 */
package com.elledor.mytaxidriver.activities.other;

import android.app.Activity;

public class BaseActivityHolder {

    // Implementiertion als Singleton
    private static BaseActivityHolder instance = null;

    public static BaseActivityHolder getInstance() {
        if(instance == null) {
            instance = new BaseActivityHolder();
        }
        return instance;
    }

    private BaseActivityHolder() {
        // Exist only to defeat instantiation.
    }

    private static Activity mActivity = null;

    static public Activity getBaseActivity() {
        return mActivity;
    }

    static public void setBaseActivity(Activity aActivity) {
        mActivity = aActivity;
    }
}
