/*
 * Implements IAutoVoicePresenter with no data: the list is always empty, getFriend always returns
 * null and checkFriends does nothing.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoice;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

public class MockAutoVoicePresenter implements IAutoVoicePresenter {
    @Override
    public Friend getFriend(int position) {
        return null;
    }

    @Override
    public void checkFriends(PermissionsData maptalkPermissions) {

    }

    @Override
    public int getNumberOfFriends() {
        return 0;
    }

    @Override
    public int getPosOfFriend(Friend friend) {
        // Returns 0 for any input, where the real presenter returns -1 when no friend matches.
        return 0;
    }
}
