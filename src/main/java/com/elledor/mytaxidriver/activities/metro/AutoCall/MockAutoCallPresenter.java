/*
 * Presenter that serves a fixed list of three named friends whatever the permissions are. setup
 * and checkFriends do nothing, so the list never changes. callFriend applies the same guards as
 * AutoCallPresenter before broadcasting.
 */
package com.elledor.mytaxidriver.activities.metro.AutoCall;

import android.content.Intent;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import java.util.ArrayList;

public class MockAutoCallPresenter extends CommonDeps implements IAutoCallPresenter {
    @Override
    public void callFriend(int pos) {
        // Each getAllFriends call here builds a fresh list, so the bounds check and the lookup
        // below work on separate copies.
        if (pos >= getAllFriends().size()) return;
        Friend item = getAllFriends().get(pos);
        if (item == null || item.phone == null) return;
        Intent intFriend = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
        intFriend.putExtra("phone", item.phone);
        getContext().sendBroadcast(intFriend);
    }

    @Override
    public ArrayList<Friend> getAllFriends() {
        // Builds a new list on each call, with names set and no phone assigned here. The adapter's
        // count and cells therefore always show these three entries.
        ArrayList<Friend> res = new ArrayList<>();
        Friend f1 = new Friend("1");
        f1.name = "Tick";
        Friend f2 = new Friend("2");
        f2.name = "Trick";
        Friend f3 = new Friend("3");
        f3.name = "Track";
        res.add(f1);
        res.add(f2);
        res.add(f3);
        return res;
    }

    @Override
    public void setup(PermissionsData permissionsData) {

    }

    @Override
    public void checkFriends(PermissionsData permissionsData) {

    }
}
