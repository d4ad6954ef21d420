/*
 * Converts server job times into a preorder decision and display texts. Every method parses
 * through parseJobTime and falls back to false or "---" when a time can't be parsed.
 */
package com.elledor.mytaxidriver.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Utils {

    // a job whose pickup time lies more than 60 minutes ahead is a preorder (Vorbestellung)
    private static final long PREORDER_MINUTES = 60;

    private static Date parseJobTime(String time) throws ParseException {
        // A new formatter per call; pattern Z parses a numeric offset such as +0100.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(time);
    }

    public static boolean checkIfPreorder(TaxiDriverResponse.Job job) {
        if (job == null || job.time == null) return false;
        try {
            // Only more than 60 * 60 * 1000 = 3,600,000 ms ahead counts. Exactly one hour ahead,
            // or a time in the past, gives false.
            return parseJobTime(job.time).getTime() - System.currentTimeMillis() > PREORDER_MINUTES * 60 * 1000;
        } catch (ParseException e) {
            Timber.d("checkIfPreorder: no valid time %s", job.time);
            return false;
        }
    }

    public static boolean isTomorrow(Date date) {
        // Shifting the date back one day and asking isToday is true exactly when the date falls on
        // the next local calendar day.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    // "HH:mm" for today, else "dd.MM. HH:mm"
    public static String getTimeString(String time) {
        try {
            Date dt = parseJobTime(time);
            String pattern = DateUtils.isToday(dt.getTime()) ? "HH:mm" : "dd.MM. HH:mm";
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(dt);
        } catch (ParseException e) {
            return "---";
        }
    }

    // "<Heute|Morgen|dd.MM.yyyy>, HH:mm"
    public static String getTimeString(TaxiDriverResponse.Job job, Context context) {
        try {
            Date dt = parseJobTime(job.time);
            String day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(dt);
            if (DateUtils.isToday(dt.getTime())) day = context.getString(R.string.Day_Today);
            else if (isTomorrow(dt)) day = context.getString(R.string.DAY_TOMORROW);
            return day + ", " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(dt);
        } catch (ParseException | NullPointerException e) {
            return "---";
        }
    }
}
