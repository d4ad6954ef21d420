/*
 * Stands in for IMaptalk by keeping one Friend as the selected friend and exposing it through a
 * one-entry map keyed "test". The voice, chat-sound and permission methods do nothing, and the
 * list and lookup methods return null or false. Tests can only see state through the friend field:
 * setFriend, setSelectedFriend and setMapAllFriends replace it, and selectedFriend,
 * getSelectedFriend and getMapAllFriends read it back.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.interactors.IMaptalk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MockMaptalk implements IMaptalk {
    /**
     * In this class only getMapAllFriends adds to this map, and always under the key "test"; the
     * constructor leaves it empty.
     */
    Map<String, Friend> mapAllFriends = new HashMap<String, Friend>();
    Friend friend;

    public MockMaptalk() {
        friend = new Friend("Test");
    }

    public void clearMapAllFriends() {
        mapAllFriends.clear();
    }

    /**
     * Builds a new friend with fixed placeholder fields and the given driverid, replacing the
     * previous one; lastupdate takes the current time.
     */
    public void setFriend(String driverid) {
        friend = new Friend("Test");
        friend.name = "name";
        friend.busy = "busy";
        friend.cab = "cab";
        friend.driverid = driverid;
        friend.fotourl = "fotourl";
        friend.lastupdate = new Date();
        friend.owngroup = "1";
        friend.phone = "phone";
        friend.plate = "plate";
    }

    /**
     * Each call puts the current friend back under "test", so a call after clearMapAllFriends
     * returns a one-entry map again; if friend is null, that entry holds null.
     */
    public Map<String, Friend> getMapAllFriends() {
        mapAllFriends.put("test", friend);
        return mapAllFriends;
    }

    /**
     * The passed map is not stored. Only its "test" entry becomes the selected friend, so a map
     * without that key leaves friend null.
     */
    public void setMapAllFriends(Map<String, Friend> mapAllFriends) {
        friend = null;
        friend = mapAllFriends.get("test");
    }

    @Override
    public void speakButtonDown() {

    }

    @Override
    public void speakButtonUp() {

    }

    @Override
    public void showApplyVoiceFeature(Activity activity) {

    }

    @Override
    public void showNoVoiceFeature(Activity activity) {

    }

    @Override
    public void showNoVoiceFeature2(Activity activity) {

    }

    @Override
    public void sendPushToTalkMailAndShowMessage(Activity activity) {

    }

    @Override
    public void saveChatsound() {

    }

    @Override
    public void saveMaptalkFlag() {

    }

    @Override
    public void loadMaptalkFlag() {

    }

    @Override
    public boolean getSpeakStatus() {
        return false;
    }

    @Override
    public void setFriendWithIdAsSelected(String driverid) {

    }

    @Override
    public void createAtAll(PermissionsData data) {

    }

    @Override
    public void createHeadquarter(PermissionsData data) {

    }

    @Override
    public ArrayList<Friend> getArrAllFriends() {
        return null;
    }

    @Override
    public void setArrAllFriends(ArrayList<Friend> permissions) {

    }

    @Override
    public Friend selectedFriend() {
        return friend;
    }

    @Override
    public Friend getFriendWithId(String friendid) {
        return null;
    }

    @Override
    public void setSelectedFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public Friend getSelectedFriend() {
        return friend;
    }

    @Override
    public void checkFriends(PermissionsData permissions, JSONObject response) {

    }
}
