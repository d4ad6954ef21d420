/*
 * Declares the Maptalk feature: all friends as a list and as a map, a selected friend, headquarter
 * and at-all entries built from PermissionsData, voice feature dialogs, push-to-talk buttons, and
 * loading and saving of the Maptalk flag and chat sound. It extends NetworkLayer.IMaptalkFriend,
 * from which getSpeakStatus and selectedFriend come; both are declared again here with @Override.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Interface for the Maptalk feature
 */
public interface IMaptalk extends NetworkLayer.IMaptalkFriend {

    public static final String filenameSourcespeech = "test1speech";




    /**
     * Friends are held both as a list and as a map keyed by String. getFriendWithId finds one by
     * id, and setFriendWithIdAsSelected makes it the selected friend.
     */
    public ArrayList<Friend> getArrAllFriends();

    public void setArrAllFriends(ArrayList<Friend> arrAllFriends);

    public Map<String, Friend> getMapAllFriends();

    public void setMapAllFriends(Map<String, Friend> mapAllFriends);

    public Friend getSelectedFriend();

    public void setSelectedFriend(Friend selectedFriend);





    /*
     *  Show and create features
     */
    public void createHeadquarter(final PermissionsData permissions);

    public void createAtAll(final PermissionsData permissions);

    public void showApplyVoiceFeature(final Activity activity);

    public void showNoVoiceFeature(final Activity activity);

    public void showNoVoiceFeature2(final Activity activity);




    // Maptell
    public void sendPushToTalkMailAndShowMessage(Activity activity);

    /**
     * speakButtonDown and speakButtonUp form a pair for pressing and releasing the speak button.
     */
    public void speakButtonDown();

    public void speakButtonUp();



    // Friend
    public Friend getFriendWithId(String id);

    public void setFriendWithIdAsSelected(String userId);

    public void checkFriends(final PermissionsData permissions, final JSONObject jsonObjectResponse);

    @Override
    public boolean getSpeakStatus();

    @Override
    Friend selectedFriend();





    // checker
    public void loadMaptalkFlag();

    public void saveMaptalkFlag();

    public void saveChatsound();
}
