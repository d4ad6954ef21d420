/*
 * Builds the ordered list of contacts that the call screen shows, and sends a call broadcast for a
 * chosen entry. setup allocates the lists and then runs checkFriends. That order matters because
 * checkFriends clears those lists. Later checkFriends calls rebuild the same list objects in
 * place, so a caller holding the getAllFriends result sees the new contents. The list joins the
 * latest job's customer with group friends allowed by the permission flags, sorts them, and then
 * moves special entries to the front. callFriend indexes into that same list.
 */
package com.elledor.mytaxidriver.activities.metro.AutoCall;

import android.content.Intent;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class AutoCallPresenter extends CommonDeps implements IAutoCallPresenter {

    /**
     * elements and allFriendsIDs mirror allFriends by name and by driver id, and are filled in the
     * same order.
     */
    private ArrayList<String> elements;
    private ArrayList<Friend> allFriends;
    private ArrayList<String> allFriendsIDs;
    private TaxiDriverResponse.Job lastJob = null;

    @Override
    public ArrayList<Friend> getAllFriends() {
        return allFriends;
    }

    @Override
    public void checkFriends(PermissionsData permissionsData) {
        elements.clear();
        allFriends.clear();
        allFriendsIDs.clear();
        // Reset so that a job from an earlier pass is not reused when the registry has no jobs.
        lastJob = null;

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
            lastJob = DependencyRegistry.getInstance().jobs().getLatestJob();
        }

        // The customer becomes an entry only when both name and phone are present. Its key "-5" is
        // what the last reordering pass matches by driver id.
        if (lastJob != null && lastJob.customer != null && lastJob.customer.name != null && lastJob.customer.phone != null) {
            String key = new String("-5");
            Friend friend = new Friend(key);
            friend.phone = lastJob.customer.phone;
            friend.name = lastJob.customer.name;
            allFriends.add(friend);
        }

        Object[] friendslist = DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().toArray();
        for (int ii = 0; ii < friendslist.length; ii++) {
            String key = (String) friendslist[ii];
            Friend friend = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(key);
            // Only group "1" members with a non-empty phone qualify. Driver id "-1" needs
            // phone_dispatch, "-3" needs phone_all, and any other id needs phone_single and must
            // differ from this driver's own id.
            if (friend.owngroup != null && friend.owngroup.equals("1") && friend.phone != null && friend.phone.length() > 0) {
                if (friend.driverid.equals("-1") && permissionsData.phone_dispatch) {
                    allFriends.add(friend);
                }
                else if (friend.driverid.equals("-3") && permissionsData.phone_all) {
                    allFriends.add(friend);
                }
                else if (!friend.driverid.equals("-1") && !friend.driverid.equals("-3") && permissionsData.phone_single) {

                    String own = getConfig().getDriverid();
                    if (!friend.driverid.equals(own)) {
                        allFriends.add(friend);
                    }
                }
            }
        }

        Collections.sort(allFriends, SystemTools.ALPHABETICAL_ORDER);

        // Searching from the end, this removes the first entry with driver id "-3" and stops, so
        // at most one such entry is dropped.
        for (int ii = allFriends.size() - 1; ii >= 0; ii--) {
            Friend buffer = allFriends.get(ii);
            if (buffer.driverid.equals("-3")) {
                allFriends.remove(buffer);
                break;
            }
        }

        // Moves the "-1" entry to index 0. The "-5" pass runs after it, so "-5" ends up first. For
        // example, if sorting gave [Anna, Dispatch(-1), Ben, Customer(-5)], the result is
        // [Customer, Dispatch, Anna, Ben].
        for (int i = allFriends.size() - 1; i >= 0; i--) {
            Friend buffer = allFriends.get(i);
            if (buffer.driverid.equals("-1")) {
                allFriends.remove(buffer);
                if (buffer.phone != null) {
                    allFriends.add(0, buffer);
                }
                break;
            }
        }
        for (int i = allFriends.size() - 1; i >= 0; i--) {
            Friend buffer2 = allFriends.get(i);
            if (buffer2.driverid.equals("-5")) {
                allFriends.remove(buffer2);
                if (buffer2.phone != null) {
                    allFriends.add(0, buffer2);
                }
                break;
            }
        }

        for (int ii = 0; ii < allFriends.size(); ii++) {
            Friend friend = allFriends.get(ii);
            allFriendsIDs.add(friend.driverid);
        }

        for (int ii = 0; ii < allFriends.size(); ii++) {
            Friend friend = allFriends.get(ii);
            String friendid = friend.name;
            elements.add(friendid);
        }
    }

    @Override
    public void callFriend(int pos) {
        // Positions past the end and entries without a phone are ignored silently, so a stale tap
        // after the list has shrunk does nothing.
        if (pos >= getAllFriends().size()) {
            return;
        }

        Friend item = getAllFriends().get(pos);

        if (item == null || item.phone == null) {
            return;
        }

        // The phone number travels as the "phone" extra. The call itself is placed by whichever
        // receiver handles this action.
        Intent intFriend = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
        intFriend.putExtra("phone", item.phone);
        Timber.d(intFriend.getStringExtra("phone"));
        getContext().sendBroadcast(intFriend);
    }

    @Override
    public void setup(PermissionsData permissionsData) {
        elements = new ArrayList<String>();
        allFriends = new ArrayList<Friend>();
        allFriendsIDs = new ArrayList<String>();
        checkFriends(permissionsData);
    }
}
