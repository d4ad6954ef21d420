/*
 * Contract between the call screen and its presenter: setup and then checkFriends build the list,
 * getAllFriends reads it, and callFriend calls by list position.
 */
package com.elledor.mytaxidriver.activities.metro.AutoCall;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import java.util.ArrayList;

public interface IAutoCallPresenter {
     void setup(PermissionsData permissionsData);
     void callFriend(int pos);
     void checkFriends(PermissionsData permissionsData);
     ArrayList<Friend> getAllFriends();
}
