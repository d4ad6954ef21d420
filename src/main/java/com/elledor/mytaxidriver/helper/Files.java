/*
 * Reads a raw app resource as text line by line.
 */
package com.elledor.mytaxidriver.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Files {
    Context mContext;

    public Files(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Adds '\n' after every line, so non-empty text always ends in a newline; an empty resource
     * gives "", and an IOException gives null.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }
}
