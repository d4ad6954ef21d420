// Stand-in for com.toastfix:toastcompatwrapper (not served by any registry): makes and shows the platform Toast.
package com.toastfix.toastcompatwrapper;

import android.content.Context;
import android.widget.Toast;

public class ToastHandler {

    public static Toast getToastInstance(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void showToast(Context context, String text, int duration) {
        getToastInstance(context, text, duration).show();
    }
}
