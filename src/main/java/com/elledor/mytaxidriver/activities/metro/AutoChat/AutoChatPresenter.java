/*
 * Builds the ordered list of chat contacts from the maptalk friend map, filtered by the
 * permissions it is given. checkFriends empties three parallel lists, calls createHeadquarter and
 * createAtAll, and keeps only permitted friends of group "1". It then sorts them alphabetically
 * and pulls the -1 and -3 entries to the front. getAllFriends serves that list to the grid, and
 * openMessengerForFriendWithIndex selects one entry and opens its chatroom and the messenger.
 */
package com.elledor.mytaxidriver.activities.metro.AutoChat;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;

import java.util.ArrayList;
import java.util.Collections;

public class AutoChatPresenter extends CommonDeps implements IAutoChatPresenter {

    /**
     * elements holds names and allFriendsIDs holds driver ids, both at the same index as the
     * matching entry in allFriends.
     */
    ArrayList<String> elements = new ArrayList<>();
    ArrayList<Friend> allFriends = new ArrayList<>();
    ArrayList<String> allFriendsIDs = new ArrayList<>();

    @Override
    public void setup(PermissionsData maptalkPermissions) {
        elements = new ArrayList<>();
        allFriends = new ArrayList<>();
        allFriendsIDs = new ArrayList<>();
        checkFriends(maptalkPermissions);
    }

    public void checkFriends(PermissionsData maptalkPermissions)
    {
        elements.clear();
        allFriends.clear();
        allFriendsIDs.clear();

        // Dispatcher anlegen
        DependencyRegistry.getInstance().maptalk().createHeadquarter(maptalkPermissions);
        DependencyRegistry.getInstance().maptalk().createAtAll(maptalkPermissions);

        Object[] keys = DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().toArray();

        for (int i = 0; i < keys.length; i++)
        {
            String key = (String) keys[i];
            Friend friend = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(key);
            // A null owngroup or any group other than "1" is skipped. Id -1 needs chat_dispatch,
            // -3 needs chat_all, and any other id needs chat_single and must differ from the
            // driver's own id.
            if (friend.owngroup != null && friend.owngroup.equals("1"))
            {
                if (friend.driverid.equals("-1"))
                {
                    if(maptalkPermissions.chat_dispatch)
                    {
                        allFriends.add(friend);
                    }
                }
                else if (friend.driverid.equals("-3"))
                {
                    if(maptalkPermissions.chat_all) {
                        allFriends.add(friend);
                    }
                }
                else if (!friend.driverid.equals("-1") && !friend.driverid.equals("-3"))
                {
                    if(maptalkPermissions.chat_single) {

                        String exceptDriver = getConfig().getDriverid();
                        if (!friend.driverid.equals(exceptDriver))
                        {
                            allFriends.add(friend);
                        }
                    }
                }
            }
        }


        // Example: sorted [Anna, D(-1), E(-3), Zoe] becomes [E, Anna, D, Zoe] after the first loop
        // and [D, E, Anna, Zoe] after the second. Moving -3 before -1 is what leaves -1 first.
        // Each loop moves only the last match it finds.
        Collections.sort(allFriends, SystemTools.ALPHABETICAL_ORDER);
        for (int i = allFriends.size() - 1; i >= 0; i--)
        {
            Friend f = allFriends.get(i);
            if (f.driverid.equals("-3"))
            {
                allFriends.remove(f);
                allFriends.add(0, f);
                break;
            }
        }

        for (int i = allFriends.size() - 1; i >= 0; i--)
        {
            Friend f = allFriends.get(i);
            if (f.driverid.equals("-1"))
            {
                allFriends.remove(f);
                allFriends.add(0, f);
                break;
            }
        }


        // Filled after the reordering, so ids and names follow the final grid order.
        for (int i = 0; i < allFriends.size(); i++)
        {
            Friend mem = allFriends.get(i);
            allFriendsIDs.add(mem.driverid);
        }

        for (int i = 0; i < allFriends.size(); i++)
        {
            Friend friend = allFriends.get(i);
            String name = friend.name;
            elements.add(name);
        }
    }

    /**
     * Returns null rather than an empty list, so callers have to check for null.
     */
    public ArrayList<Friend> getAllFriends() {

        if(allFriends.size() > 0) {
            return allFriends;
        } else {
            return null;
        }
    }

    public void openMessengerForFriendWithIndex(int pos) {
        // An empty list or an index at or past the end does nothing.
        if(getAllFriends() != null && pos < getAllFriends().size()) {
            DependencyRegistry.getInstance().maptalk().setSelectedFriend(getAllFriends().get(pos));
            DependencyRegistry.getInstance().chatroom().openChatroomWithDriverId( DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
            getRouter().showMessenger();
        }
    }
}
