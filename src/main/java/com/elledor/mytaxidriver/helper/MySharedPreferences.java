/*
 * Typed get and set wrappers over three SharedPreferences stores: the app's default preferences, a
 * private file named "MainActivity", and an older private file named by PREFS_NAME. Plain methods
 * use the default store and Main methods the MainActivity file. The remaining methods read and
 * write two fixed keys in the older file, loading their values into the vars object from
 * getVars(). Each family uses its own file, so a key written through one family cannot be read
 * through another. Every setter commits synchronously and discards the success flag.
 */
package com.elledor.mytaxidriver.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;

public class MySharedPreferences extends CommonDeps implements IMySharedPreferences {
    /**
     * Name of the older store used by getOldSharedPreferences; changing it loses access to values
     * already saved there.
     */
    String PREFS_NAME = "MyPrefsFile";
    /*
     * Methode um SharedPreferences setzen zu können
     */

    Context mContext = null;

    /**
     * The context must be non-null, since every method resolves its store through it.
     */
    public MySharedPreferences( Context context ) {
        super();
        this.mContext = context;
    }

    // set, retrieve a string out of the shared preferences
    public String getString( String key ) {
        // A missing key reads as "", not null; use the two-argument overload with a null default
        // to detect absence.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                key, "");
    }

    public String getString( String key, String def ) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                key, def );
    }

    public void setString( String key, String value ) {

        Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putString(key, value);
        // commit writes before returning, so a read right after sees the value; its boolean result
        // is ignored.
        edit.commit();
    }

    // set, retrieve an integer out of the shared preferences
    public int getInteger( String key ) {
        // A missing key reads as 0, which callers cannot tell apart from a stored 0.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, 0);
    }

    public int getInteger( String key, int def ) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key,
                def);
    }

    public void setInteger( String key, int value ) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    // set, retrieve a long integer out of the shared preferences
    public long getLong( String key, long def ) {
        // Unlike the other types, long has no overload without a default, so callers must pass
        // def.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(
                key, def);
    }

    public void setLong( String key, long value ) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    // set, retrieve a float out of the shared preferences
    public float getFloat( String key ) {
        // A missing key reads as 0.0f.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getFloat(key,
                0);
    }

    public float getFloat( String key, float def ) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getFloat(key,
                def);
    }

    public void setFloat( String key, float value ) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    // set, retrieve a boolean out of the shared preferences
    public boolean getBoolean( String key ) {
        // A missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                key, false);
    }

    public boolean getBoolean( String key, boolean def ) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                key, def);
    }

    public void setBoolean( String key, boolean value ) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    // special preferences for MainActivity
    // set, retrieve a string out of the shared preferences
    public String getMainString( String key ) {
        // Same defaults as the default-store getters, but read from the "MainActivity" file in
        // private mode.
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getString(key, "");
    }

    public String getMainString( String key, String def ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getString(key, def);
    }

    public void setMainString( String key, String value ) {
        Editor edit = mContext.getSharedPreferences( "MainActivity",	Context.MODE_PRIVATE ).edit();
        edit.putString(key, value);
        edit.commit();
    }

    // set, retrieve an integer out of the shared preferences
    public int getMainInteger( String key ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getInt(key, 0);
    }

    public int getMainInteger( String key, int def ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getInt(key, def);
    }

    public void setMainInteger( String key, int value ) {
        Editor edit = mContext.getSharedPreferences( "MainActivity", Context.MODE_PRIVATE ).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public float getMainFloat( String key ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getFloat(key, 0);
    }

    public float getMainFloat( String key, float def ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getFloat(key, def);
    }

    public void setMainFloat( String key, float value ) {
        Editor edit = mContext.getSharedPreferences(
                "MainActivity", Context.MODE_PRIVATE ).edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    // set, retrieve a boolean out of the shared preferences
    public boolean getMainBoolean( String key ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getBoolean(key, false);
    }

    public boolean getMainBoolean( String key, boolean def ) {
        return mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).getBoolean(key, def);
    }

    public void setMainBoolean( String key, boolean value ) {
        Editor edit = mContext.getSharedPreferences( "MainActivity",
                Context.MODE_PRIVATE ).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    //MARK: old Sharedpreferences

    private SharedPreferences getOldSharedPreferences(){
        // Mode 0 is the value of Context.MODE_PRIVATE.
        return  mContext.getSharedPreferences(PREFS_NAME, 0);
    }

    public void loadShowOldJobsFlags(){

        SharedPreferences settings = getOldSharedPreferences();

        // The flag is stored into the vars object rather than returned; an absent key gives false.
        getVars().bSwitchOldJobs = settings.getBoolean("oldjobswitch", false);
    }

    public void saveShowOldJobsFlags(boolean value){
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getOldSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("oldjobswitch", value);

        // Commit the edits!
        editor.commit();
    }

    /**
     * Stored under "activejob" in the older file; loadActiveJob reads the same key back into the
     * vars object.
     */
    public void saveActiveJob( String token ){

        SharedPreferences settings = getOldSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("activejob", token);
        editor.commit();
    }

    public void loadActiveJob(){

        SharedPreferences settings = getOldSharedPreferences();
        // An absent key passes null to setActiveJob.
        getVars().setActiveJob( settings.getString("activejob", null ));
    }

}
