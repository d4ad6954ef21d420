/*
 * Declares the configuration the driver app reads and changes: URL, company, message and status
 * strings, feature flags for map, AST, lines, news, settings, fullscreen, preorder and test drive,
 * and load, save and change methods for the persisted ones. It grants or denies user status
 * changes one status at a time or all at once. It parses white-label, friends and region JSON and
 * exposes timing and range values. Observers can register for provider id and driver id changes.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import com.elledor.mytaxidriver.helper.IChangeListener;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IConfigurator {

    public Store getStore();

    public String getUrl();

    public void setUrl(String url);

    public String getCompany();

    public void setCompany(String Company);

    public String getMessage();

    public void setMessage(String Message);

    public String getStatus();

    public void setStatus(String Status);

    /**
     * This flag is restored by loadFullscreenflag and written by saveFullscreenflag; both take no
     * argument, so they work on the value already held.
     */
    public boolean getFlagFullscreen();

    /**
     * No setter for the preorder flag is declared here, unlike the map flag, which has setMapFlag.
     */
    public boolean isFlagPreorder();

    public void setMapFlag(boolean mapFlag);

    /**
     * Parsed die WhiteLabels (System.Users)
     * @param permissions
     * @param theJSON
     * @return boolean return true, wenn alles geklappt hat
     */
    public boolean parseWhiteLabelJSON(final PermissionsData permissions, final String theJSON);

    public boolean isMapFlag();

    public boolean isAstFlag();

    public boolean isLinienFlag();

    public void loadRouteflag();

    public void loadAstflag();

    public void loadNewsFlag();

    public void loadSettingsFlag();

    public void saveSettingsFlag(boolean flag);

    public void loadFullscreenflag();

    public boolean isPermissionNews();

    public boolean isPermissionSettings();

    public void setMaptalkVisible(boolean flag);

    public boolean isMaptalkVisible();

    public void setChatSoundOn(boolean flag);

    public boolean isChatSoundOn();

    /**
     * changeNewsFlag and changeSettingsFlag take the new value directly, as saveNewsFlag and
     * saveSettingsFlag do.
     */
    public void changeNewsFlag(boolean flag);

    public void changeSettingsFlag(boolean settingsFlag);

    /**
     * saveRouteFlag, saveAstflag and saveFullscreenflag take no value and store the flag as
     * currently held, while saveNewsFlag and saveSettingsFlag are handed the value to store.
     */
    public void saveRouteFlag();

    public void saveAstflag();

    public void saveFullscreenflag();

    public void saveNewsFlag(boolean flag);

    /**
     * Each deny_ method has a permit_ counterpart for the same status. The _all variants sit
     * beside the five per-status ones: approach, begin, busy, end and iamthere.
     */
    public void deny_userstatuschange_all();

    public void deny_userstatuschange_approach();

    public void deny_userstatuschange_begin();

    public void deny_userstatuschange_busy();

    public void deny_userstatuschange_end();

    public void deny_userstatuschange_iamthere();

    public void permit_userstatuschange_all();

    public void permit_userstatuschange_approach();

    public void permit_userstatuschange_begin();

    public void permit_userstatuschange_busy();

    public void permit_userstatuschange_end();

    public void permit_userstatuschange_iamthere();

    /**
     * Takes an IChangeListener tied to the provider id, whose current value getProviderid returns;
     * the driver id has a matching setter and getter.
     */
    public void setProvideridChangeListener(IChangeListener providerid_changeListener);

    public void setDriveridChangeListener(IChangeListener driverid_changeListener);

    public String getProviderid();

    public String getDriverid();

    /**
     * Both variants take the same kind of JSONObject; the Push variant is a separate entry point
     * for push payloads.
     */
    public void checkUsersStatusControlPermissions(JSONObject obj);

    public void checkUsersStatusControlPermissionsPush(JSONObject obj);

    public boolean isDispatchcentralflag();

    public String getPaymentInfo();

    public String getLogbook();

    public String getPhone();

    /**
     * Timing and range values come back as ints, while getStandbyGPS and getDeleteCredentialsFlag
     * return Strings even though they also hold settings.
     */
    public int getDeadmanWait();

    public int getDeadmanIntervall();

    public int getIntervalGPSPolling();

    public String getStandbyGPS();

    public int getRadarRange();

    public int getAlarmInterval();

    public int getLongClickDuration();

    public int getIntervalLastloc();

    public String getDeleteCredentialsFlag();

    public void setPhone(String phone);

    public String getScreenDialogShown();

    public void setScreenDialogShown(String screenDialogShown);

    public boolean isFlagTestDrive();

    public void parseFriendsArray(JSONArray arrFriends);

    public void loadSoundModus();

    public void saveSoundModus(int soundModus);

    public void saveAutostartflag(boolean autostartflag);

    /**
     * Takes the id of the pressed button and its state. saveSoundModus and loadSoundModus store
     * and restore the sound mode as an int.
     */
    public void changeSoundModus(int buttonID, boolean flag);

    public int getDefaultSoundNumber();

    /**
     * Liest die Regionen als JSONArray ein
     * @param jarrRegions
     */
    public void setJarrRegions(JSONArray jarrRegions);

    /**
     * Speichert die App Daten
     * @param contextURL
     * @param TAG_ARRAY_REGIONS
     * @param jarrRegions
     */
    void doStoreAppData(String contextURL, String TAG_ARRAY_REGIONS, String jarrRegions);
}
