/*
 * Contract between a voice-recipient screen and its presenter: checkFriends fills the list from
 * permissions, and the other methods read it by count, position and lookup.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoice;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

public interface IAutoVoicePresenter {
    Friend getFriend(int position);

    void checkFriends(PermissionsData maptalkPermissions);

    int getNumberOfFriends();
    int getPosOfFriend(Friend friend);

}
