/*
 * Implements IConfigurator with fixed answers. getDriverid returns "ownid", the other String
 * getters and getStore return null, the int getters return 0, and the boolean getters other than
 * isMapFlag return false. The map flag is the only state: setMapFlag writes mMapflag and isMapFlag
 * reads it back. Every other setter, save, load, permit and deny call does nothing.
 */
package com.elledor.mytaxidriver.tests.mocks;

import com.elledor.mytaxidriver.helper.IChangeListener;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockConfigurator implements IConfigurator {
    /**
     * Protected, so a subclass in another package can also read or preset it. It starts false, so
     * isMapFlag returns false until setMapFlag(true) is called.
     */
    protected boolean mMapflag = false;

    /**
     * This fixed id differs from the driver id "1" on MockChatroom's fixture message, so the two
     * never compare equal.
     */
    @Override
    public String getDriverid() {
        return "ownid";
    }

    @Override
    public boolean isPermissionSettings() {
        return false;
    }

    @Override
    public boolean isPermissionNews() {
        return false;
    }

    /**
     * None of the permit_ or deny_ methods changes anything, so isPermissionSettings and
     * isPermissionNews stay false after any of them.
     */
    @Override
    public void permit_userstatuschange_approach() {

    }

    @Override
    public void permit_userstatuschange_iamthere() {

    }

    @Override
    public void permit_userstatuschange_begin() {

    }

    @Override
    public void permit_userstatuschange_busy() {

    }

    @Override
    public void permit_userstatuschange_end() {

    }

    @Override
    public void permit_userstatuschange_all() {

    }

    @Override
    public void deny_userstatuschange_approach() {

    }

    @Override
    public void deny_userstatuschange_iamthere() {

    }

    @Override
    public void deny_userstatuschange_begin() {

    }

    @Override
    public void deny_userstatuschange_busy() {

    }

    @Override
    public void deny_userstatuschange_end() {

    }

    @Override
    public void deny_userstatuschange_all() {

    }

    /**
     * Returns false without reading the JSON string or writing to perm.
     */
    @Override
    public boolean parseWhiteLabelJSON(final PermissionsData perm, final String jsonString) {
        return false;
    }

    @Override
    public void parseFriendsArray(final JSONArray array) {

    }

    @Override
    public void setMaptalkVisible(final boolean maptalkVisible) {

    }

    @Override
    public boolean isMaptalkVisible() {
        return false;
    }

    @Override
    public void saveAutostartflag(final boolean value) {

    }

    @Override
    public void saveSoundModus(final int soundModus) {

    }

    @Override
    public void loadSoundModus() {

    }

    /**
     * Neither the mode nor needsMessage has any effect, and loadSoundModus and saveSoundModus do
     * nothing either.
     */
    @Override
    public void changeSoundModus(final int modus, final boolean needsMessage) {

    }


    @Override
    public void saveNewsFlag(final boolean value) {

    }

    @Override
    public void saveSettingsFlag(final boolean value) {

    }

    @Override
    public void changeNewsFlag(final boolean value) {

    }

    @Override
    public void changeSettingsFlag(final boolean value) {

    }

    /**
     * Always false, even after setChatSoundOn(true), because the setter discards its value.
     */
    @Override
    public boolean isChatSoundOn() {
        return false;
    }

    @Override
    public void setChatSoundOn(final boolean chatSoundOn) {

    }

    /**
     * The listener is not kept, so it is never notified. The same holds for
     * setDriveridChangeListener.
     */
    @Override
    public void setProvideridChangeListener(final IChangeListener providerIdListener) {

    }

    @Override
    public void setDriveridChangeListener(final IChangeListener driverIdListener) {

    }

    @Override
    public void checkUsersStatusControlPermissionsPush(final JSONObject pushObject) {

    }

    @Override
    public void checkUsersStatusControlPermissions(final JSONObject pushObject) {

    }

    @Override
    public void loadNewsFlag() {

    }

    @Override
    public void loadSettingsFlag() {

    }

    @Override
    public void setJarrRegions(final JSONArray userRegions) {

    }

    /**
     * Returns null while getDriverid returns a fixed id, so code that needs both ids only ever
     * gets the driver id.
     */
    @Override
    public String getProviderid() {
        return null;
    }

    @Override
    public void setPhone(final String phoneNumber) {

    }

    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public boolean isAstFlag() {
        return false;
    }

    @Override
    public boolean isLinienFlag() {
        return false;
    }

    /**
     * Returns 0, like every other int getter in this class.
     */
    @Override
    public int getRadarRange() {
        return 0;
    }

    @Override
    public String getMessage() {
        return null;
    }

    /**
     * Returns null, so code that reads the Store through this configurator must handle null.
     * MockChatroom.getStore behaves the same way.
     */
    @Override
    public Store getStore() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getDeadmanIntervall() {
        return 0;
    }

    @Override
    public int getIntervalGPSPolling() {
        return 0;
    }

    @Override
    public int getLongClickDuration() {
        return 0;
    }

    @Override
    public String getCompany() {
        return null;
    }

    @Override
    public String getLogbook() {
        return null;
    }

    @Override
    public int getDefaultSoundNumber() {
        return 0;
    }

    @Override
    public boolean isMapFlag() {
        return mMapflag;
    }

    @Override
    public void saveFullscreenflag() {

    }

    @Override
    public int getAlarmInterval() {
        return 0;
    }

    @Override
    public String getStandbyGPS() {
        return null;
    }

    @Override
    public int getDeadmanWait() {
        return 0;
    }

    @Override
    public int getIntervalLastloc() {
        return 0;
    }

    @Override
    public String getStatus() {
        return null;
    }

    /**
     * getFlagFullscreen stays false, and saveFullscreenflag and loadFullscreenflag do nothing.
     */
    @Override
    public boolean getFlagFullscreen() {
        return false;
    }

    @Override
    public String getScreenDialogShown() {
        return null;
    }

    @Override
    public boolean isFlagTestDrive() {
        return false;
    }

    @Override
    public boolean isFlagPreorder() {
        return false;
    }

    @Override
    public String getDeleteCredentialsFlag() {
        return null;
    }

    @Override
    public boolean isDispatchcentralflag() {
        return false;
    }

    @Override
    public void loadAstflag() {

    }

    @Override
    public void saveAstflag() {

    }

    @Override
    public void loadFullscreenflag() {

    }

    @Override
    public void loadRouteflag() {

    }

    @Override
    public void saveRouteFlag() {

    }

    @Override
    public String getPaymentInfo() {
        return null;
    }

    @Override
    public void setScreenDialogShown(final String screenDialogShown) {

    }

    /**
     * The URL is discarded, and getUrl still returns null afterwards.
     */
    @Override
    public void setUrl(final String newUrl) {

    }

    @Override
    public void setMessage(final String message) {

    }

    @Override
    public void setStatus(final String status) {

    }

    @Override
    public void setCompany(final String company) {

    }

    /**
     * The only setter with an effect: isMapFlag reads the value back.
     */
    @Override
    public void setMapFlag(final boolean mapFlag) {
        mMapflag = mapFlag;
    }

    /**
     * Ignores all three strings, and nothing is stored.
     */
    @Override
    public void doStoreAppData(final String className, final String methodName, final String json) {

    }
}
