/*
 * Defines a key-value preferences store with two parallel families of typed accessors, those with
 * a "Main" prefix and those without, plus load and save calls for the active job and the
 * show-old-jobs flag.
 */
package com.elledor.mytaxidriver.helper;

public interface IMySharedPreferences {

    /**
     * The "Main" accessors form their own family; one-argument getters rely on the
     * implementation's default when the key is absent.
     */
    String getMainString(final String key, final String default_value);

    String getMainString(final String key);

    void setMainString(final String key, final String value);

    boolean getMainBoolean(final String key, final boolean default_value);

    boolean getMainBoolean(final String key);

    void setMainBoolean(final String key, final boolean value);

    int getMainInteger(final String key, final int default_value);

    int getMainInteger(final String key);

    void setMainInteger(final String key, final int value);

    float getMainFloat(final String key, final float default_value);

    float getMainFloat(String string);

    void setMainFloat(String key, float f);

    /**
     * Unprefixed accessors; long has only a getter that takes a default.
     */
    int getInteger(final String key, final int default_int);

    int getInteger(final String key);

    void setInteger(final String key, final int value);

    String getString(final String key, final String default_value);

    String getString(final String key);

    void setString(final String key, final String value);

    boolean getBoolean(final String key, final boolean default_value);

    boolean getBoolean(final String key);

    void setBoolean(final String key, final boolean value);

    long getLong(final String key, final long default_long);

    void setLong(final String key, final long value);

    void setFloat(final String key, final float value);

    float getFloat(String key, float default_float);

    float getFloat(final String key);

    /**
     * These pairs load and save job state rather than a single key.
     */
    void loadActiveJob();

    void saveActiveJob(final String id);

    void saveShowOldJobsFlags(final boolean val);

    void loadShowOldJobsFlags();
}
