/*
 * Implements the presenter contract without touching any shared state: every method except
 * getAllFriends is empty, and that one builds its list on each call.
 */
package com.elledor.mytaxidriver.activities.metro.AutoChat;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import java.util.ArrayList;

public class MockAutoChatPresenter implements IAutoChatPresenter {

    @Override
    public void setup(PermissionsData maptalkPermissions) {
    }

    @Override
    public void checkFriends(PermissionsData maptalkPermissions) {

    }

    /**
     * Each call returns a new list of three friends with ids "1" to "3", so the grid always shows
     * three cells and indices 0 to 2 are valid.
     */
    @Override
    public ArrayList<Friend> getAllFriends() {
        ArrayList<Friend> list = new ArrayList<Friend>();
        Friend mockFriend1 = new Friend("1");
        mockFriend1.name = "Tick";
        Friend mockFriend2 = new Friend("2");
        mockFriend2.name = "Trick";
        Friend mockFriend3 = new Friend("3");
        mockFriend3.name = "Track";
        list.add(mockFriend1);
        list.add(mockFriend2);
        list.add(mockFriend3);
        return list;
    }

    @Override
    public void openMessengerForFriendWithIndex(int pos) {

    }
}
