/*
 * The contract the chat activity uses: setup once, checkFriends on each resume, getAllFriends to
 * fill the grid, and openMessengerForFriendWithIndex on a tap.
 */
package com.elledor.mytaxidriver.activities.metro.AutoChat;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import java.util.ArrayList;

public interface IAutoChatPresenter {

    void setup(PermissionsData maptalkPermissions);
    void checkFriends(PermissionsData maptalkPermissions);
    public ArrayList<Friend> getAllFriends();
    void openMessengerForFriendWithIndex(int pos);
}
