/*
 * Persists nothing for IMySharedPreferences: every setter and every load or save method is empty,
 * and every getter returns the zero value of its type (0, 0f, false or null). The default
 * arguments are ignored, so code under test sees the same result whether or not a key was set and
 * whether or not a default was given.
 */
package com.elledor.mytaxidriver.tests.mocks;

import com.elledor.mytaxidriver.helper.IMySharedPreferences;

public class MockMySharedPreferences implements IMySharedPreferences {

    @Override
    public void loadShowOldJobsFlags() {

    }

    @Override
    public void saveShowOldJobsFlags(boolean showOldJobs) {

    }

    @Override
    public void loadActiveJob() {

    }

    @Override
    public void saveActiveJob(String jobid) {
    }

    @Override
    public int getMainInteger(String name) {
        return 0;
    }

    /**
     * The def argument is not returned: getMainInteger("x", 5) yields 0, so code that expects its
     * fallback value gets zero instead.
     */
    @Override
    public int getMainInteger(String name, int def) {
        return 0;
    }

    @Override
    public int getInteger(String name) {
        return 0;
    }

    @Override
    public int getInteger(String name, int def) {
        return 0;
    }

    @Override
    public String getMainString(String name) {
        return null;
    }

    /**
     * Returns null even when a non-null default is given, so a caller that uses the result without
     * a null check throws NullPointerException.
     */
    @Override
    public String getMainString(String name, String def) {
        return null;
    }

    @Override
    public String getString(String name) {
        return null;
    }

    @Override
    public String getString(String name, String def) {
        return null;
    }

    @Override
    public float getMainFloat(String name) {
        return 0;
    }

    @Override
    public float getMainFloat(String name, float value) {
        return 0;
    }

    @Override
    public float getFloat(String name) {
        return 0;
    }

    @Override
    public float getFloat(String name, float value) {
        return 0;
    }

    @Override
    public boolean getMainBoolean(String name) {
        return false;
    }

    @Override
    public boolean getMainBoolean(String name, boolean value) {
        return false;
    }

    @Override
    public boolean getBoolean(String name) {
        return false;
    }

    @Override
    public boolean getBoolean(String name, boolean value) {
        return false;
    }

    /**
     * As with the other getters, the default is dropped and nothing written by setLong is kept, so
     * setLong("d", 7) followed by getLong("d", 3) gives 0.
     */
    @Override
    public long getLong(String name, long def) {
        return 0;
    }

    @Override
    public void setMainInteger(String name, int value) {
    }

    @Override
    public void setMainString(String name, String value) {
    }

    @Override
    public void setMainFloat(String name, float value) {
    }

    @Override
    public void setMainBoolean(String name, boolean value) {
    }

    @Override
    public void setInteger(String name, int value) {
    }

    @Override
    public void setString(String name, String value) {
    }

    @Override
    public void setFloat(String name, float value) {
    }

    @Override
    public void setBoolean(String name, boolean value) {
    }

    @Override
    public void setLong(String name, long date) {
    }

}
