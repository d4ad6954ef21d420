/*
 * Contract for the friend-list screen. setupArrays fills the list from permission data, the count
 * and per-position getters feed the adapter, and the open methods start a channel, chat or phone
 * connection for a position.
 */
package com.elledor.mytaxidriver.activities.maptalk.showfriends;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

public interface IShowFriendsPresenter {

    void setupArrays(PermissionsData maptalkPermissions);

    int getCount();
    int getNumberOfFriends();

    String getFriendName(final int position);
    Friend getFriend(final int position);
    void openChannelToFriend(final int position);
    void openChatWithFriend(final int position);
    void openPhoneConnectionToFriend(final int position);

    String getDriverIdOfFriend(final int position);
    boolean isFriendVisibleOnMap(final String driver);
}
