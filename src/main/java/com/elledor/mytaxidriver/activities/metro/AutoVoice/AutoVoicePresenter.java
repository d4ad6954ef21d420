/*
 * Builds and holds the ordered recipient list for voice messages: checkFriends reads the friend
 * map from the registry's maptalk object, keeps own-group entries that the permission flags allow,
 * and fills three parallel lists (Friend objects, their driver ids, their names) in one shared
 * order. The other methods read only allFriends, so callers must run checkFriends first and run it
 * again when permissions or friends change; until then the list is empty. Positions returned by
 * getPosOfFriend are the same indexes getFriend accepts.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoice;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

import java.util.ArrayList;
import java.util.Collections;

public class AutoVoicePresenter extends CommonDeps implements IAutoVoicePresenter  {

    /**
     * Display names, index-aligned with allFriends; filled only in the last loop of checkFriends.
     */
    ArrayList<String> elements = new ArrayList<>();
    ArrayList<Friend> allFriends = new ArrayList<>();
    /**
     * Driver ids, index-aligned with allFriends and elements.
     */
    ArrayList<String> allFriendsIDs = new ArrayList<>();

    /**
     * Read once when the presenter is created; checkFriends uses it to leave out the own driver
     * id.
     */
    IConfigurator config = getConfig();


    /**
     * Rebuilds the list of voice recipients from all friends of the own group,
     * filtered by the given permissions. Dispatch ("-1") comes first, "all" ("-3") second,
     * the rest alphabetically; the own driver is left out.
     */
    @Override
    public void checkFriends(PermissionsData maptalkPermissions) {
        if (maptalkPermissions==null) {
            return;
        }

        if (!DependencyRegistry.getInstance().notNull()) {
            return;
        }

        // The early returns above keep the previous contents; from here on the lists are rebuilt
        // from scratch, so entries never pile up across calls.
        elements.clear();
        allFriends.clear();
        allFriendsIDs.clear();


        // Starts as an empty key array, so the loop below runs zero times when no friend map is
        // available.
        Object[] allD = new ArrayList().toArray();

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().maptalk()!=null &&  DependencyRegistry.getInstance().maptalk().getMapAllFriends()!=null) {
            allD = DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().toArray();
        }

        // Create Headquarters
        DependencyRegistry.getInstance().maptalk().createHeadquarter(maptalkPermissions);

        // Create All
        DependencyRegistry.getInstance().maptalk().createAtAll(maptalkPermissions);

        for (int i=0;i<allD.length;i++) {

            String driverid = (String) allD[i];
            Friend friendItem = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(driverid);
            if (friendItem !=null) {
                if (friendItem.owngroup !=null) {
                    // Only friends whose owngroup is exactly the string "1" are considered; null
                    // or any other value is skipped.
                    if (friendItem.owngroup.equals("1")) {
                        // A special id is kept only when its own flag is set; for example "-1"
                        // with voice_dispatch false fails this branch and is also excluded by the
                        // third branch, so it is dropped.
                        if (friendItem.driverid.equals("-1") && maptalkPermissions.voice_dispatch) {
                            allFriends.add(friendItem);
                        } else if (friendItem.driverid.equals("-3") && maptalkPermissions.voice_all) {
                                allFriends.add(friendItem);
                        } else if (!friendItem.driverid.equals("-1") && !friendItem.driverid.equals("-3")) {
                            if (maptalkPermissions.voice_single) {
                                // For example, with voice_single true and an own id of "42", a
                                // friend with id "42" is dropped and one with id "43" is kept.
                                String myDriverID = config.getDriverid();

                                if (!friendItem.driverid.equals(myDriverID)) {
                                    allFriends.add(friendItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Sorting first puts the ordinary drivers in order; the two passes below lift the special
        // entries to the front without disturbing that order.
        Collections.sort(allFriends, SystemTools.ALPHABETICAL_ORDER);


        // Scanning from the end and stopping at the first match moves at most one "-3" entry to
        // index 0.
        for (int i=allFriends.size()-1;i>=0;i--) {
            Friend realfriend = (Friend) allFriends.get(i);

            // Move the "all" entry to the top
            if (realfriend.driverid.equals("-3")) {
                allFriends.remove(realfriend);
                allFriends.add(0,realfriend);
                break;
            }

        }


        // Runs after the "-3" pass, so inserting "-1" at index 0 pushes "-3" to index 1: sorted
        // ids [7, -3, 9, -1] become [-3, 7, 9, -1] and then [-1, -3, 7, 9].
        for (int i=allFriends.size()-1;i>=0;i--) {
            Friend realfriend = (Friend) allFriends.get(i);

            //Disposition immer nach oben schieben
            if (realfriend.driverid.equals("-1")) {
                allFriends.remove(realfriend);
                allFriends.add(0,realfriend);
                break;
            }

        }


        // Ids and names are appended in the final order, so index i in allFriends, allFriendsIDs
        // and elements refers to the same friend.
        for (int i=0;i<allFriends.size();i++) {
            Friend realfriend = (Friend) allFriends.get(i);
            allFriendsIDs.add(realfriend.driverid);
        }

        for (int i=0;i<allFriends.size();i++) {
            Friend realfriend = (Friend) allFriends.get(i);
            String driveridtext = realfriend.name;

            elements.add(driveridtext);
        }

    }

    @Override
    public int getNumberOfFriends() {
        return allFriends.size();
    }

    @Override
    public Friend getFriend(int position) {
        // Returns null only when the field itself is null; a position outside 0 to size-1 throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (allFriends!=null) {
            return allFriends.get(position);
        } else {
            return null;
        }
    }

    /**
     * Matches by driverid rather than object identity, so another Friend instance with the same id
     * is found; returns -1 for null input, an empty list or no match.
     */
    @Override
    public int getPosOfFriend(Friend friend) {
        if (friend==null) {
            return -1;
        }

        int number = getNumberOfFriends();
        if (number<=0) {
            return -1;
        }

        for (int i=0;i<number;i++) {
            Friend f = getFriend(i);
            if (f==null || f.driverid==null) {
                continue;
            }

            if (f.driverid.equals(friend.driverid)) {
                return i;
            }
        }

        return -1;
    }

}
