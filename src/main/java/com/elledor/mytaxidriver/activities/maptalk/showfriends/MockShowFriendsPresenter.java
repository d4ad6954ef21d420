/*
 * Presenter that satisfies the interface with no data: both counts are 0, every lookup returns
 * null or false, and the setup and open methods do nothing. If ShowFriendsActivity is given this
 * presenter, its getCount of 0 leaves the list with no rows at all, not even the back row, so none
 * of the button handlers can be reached.
 */
package com.elledor.mytaxidriver.activities.maptalk.showfriends;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

public class MockShowFriendsPresenter implements IShowFriendsPresenter {

    @Override
    public void setupArrays(final PermissionsData maptalkPermissions) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getNumberOfFriends() {
        return 0;
    }

    @Override
    public String getFriendName(final int position) {
        return null;
    }

    @Override
    public Friend getFriend(final int position) {
        return null;
    }

    @Override
    public void openChannelToFriend(final int position) {

    }

    @Override
    public void openChatWithFriend(final int position) {

    }

    @Override
    public void openPhoneConnectionToFriend(final int position) {

    }

    @Override
    public String getDriverIdOfFriend(final int position) {
        return null;
    }

    @Override
    public boolean isFriendVisibleOnMap(final String friendid) {
        return false;
    }
}
