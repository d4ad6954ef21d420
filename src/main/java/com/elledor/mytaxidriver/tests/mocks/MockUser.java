/*
 * User double that keeps a real UserStore and records whether temporary credentials were set.
 * setUserStore controls what getUserStore returns: true attaches a prepared UserData, while false
 * drops the store to null. The other methods do nothing or return null or false, so the user reads
 * as unregistered with no username or password.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.elledor.mytaxidriver.modelLayer.dataLayer.User;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;

public class MockUser implements User {
    /**
     * Set to true by setTempUsernameAndPassword and never reset, so a test can assert the call
     * happened at least once.
     */
    public boolean calledTempUser = false;
    private UserStore.UserData userData = new UserStore.UserData();
    private UserStore uStore = new UserStore();

    /**
     * Call with true before any call with false. After false, uStore is null, and a later true
     * dereferences null and throws NullPointerException.
     */
    public void setUserStore(boolean mode) {
        if (mode) {
            uStore.userData = userData;
        }
        else {
            uStore = null;
        }
    }

    @Override
    public UserStore getUserStore() {
        // Returns the field as it stands, either the store built at construction or null after
        // setUserStore(false).
        return uStore;
    }

    @Override
    public void DeleteProfile() {

    }

    @Override
    public void setContext(Context ctx) {

    }

    @Override
    public Context getContext(){
        return null;
    }

    @Override
    public void setTempUsernameAndPassword(String username, String password) {
        calledTempUser = true;
    }

    @Override
    public void saveUsernameAndPassword(String username, String password) {

    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public boolean doCheckIsRegistered() {
        return false;
    }

    @Override
    public void deleteUsernameAndPassword() {

    }

    @Override
    public void doStoreUserData() {

    }

    @Override
    public void saveLicensePlate(String droppedLicensePlate) {

    }

    @Override
    public void saveMeinFoto(String fn) {

    }

    @Override
    public void saveMeinFotoDataStream(byte[] imageData) {

    }

    @Override
    public void loadMeinFoto() {

    }

    @Override
    public void registerReceivers() {

    }

    @Override
    public void safeUnregister(BroadcastReceiver receiver) {

    }

    @Override
    public void unregisterReceivers() {

    }

    @Override
    public void handleRegistrationReceived(String resultstring) {

    }

    @Override
    public void handleActivate(String resultstring) {

    }

    @Override
    public void handleSettingsReceived(String resultstring) {

    }

    @Override
    public void handleActivateFromServer(String resultstring) {

    }
}
