/*
 * Builds the friend list for the map-talk screen and turns taps on its rows into broadcasts.
 * setupArrays must run first: it copies from the map-talk registry every friend whose owngroup is
 * "1", except the active driver. When the common-features flag is set, it also sorts them
 * alphabetically and lifts the entries with driverid "-1" and "-3" to the top. It then fills
 * elements with the names in the same order. All index-based getters and the open* methods read
 * the resulting alleFreunde list. Each open* method broadcasts an action for one friend and then a
 * second broadcast that centers that friend.
 */
package com.elledor.mytaxidriver.activities.maptalk.showfriends;

import android.content.Intent;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class ShowFriendsPresenter extends CommonDeps implements IShowFriendsPresenter {

	/**
	 * Friend names, filled by setupArrays in the same order as alleFreunde, so index i in both
	 * lists refers to the same friend.
	 */
	ArrayList<String> elements = new ArrayList<String>();
	ArrayList<Friend> alleFreunde = new ArrayList<Friend>();
	ArrayList<String> alleFreundeIDs = new ArrayList<String>();
	IConfigurator config = null;

	public ShowFriendsPresenter() {
	} // constructor

	// ====================================================================================================
	// interface methods
	// ====================================================================================================

	@Override
	public void setupArrays(PermissionsData permissions) {
		// If any dependency is missing, nothing is cleared, and the lists keep whatever an earlier
		// call left in them.
		if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().maptalk() != null && getConfig() != null && getDriver() != null) {
			elements.clear();
			alleFreunde.clear();
			alleFreundeIDs.clear();
			// These two registry calls run before getArrAllFriends is read, on every setup that
			// passes the guard.
			DependencyRegistry.getInstance().maptalk().createHeadquarter(permissions);
			DependencyRegistry.getInstance().maptalk().createAtAll(permissions);
			config = getConfig();

			// Do we have access to all of Maptalk's features
			if (Maptalk.flagAllowCommonMaptalkFeatures) {
				// add the friends of the driver's own group, sorted, with the special entries on top
				if (DependencyRegistry.getInstance().maptalk().getArrAllFriends() != null) {
					// The size is read once, before the loop starts.
					for (int i = 0, count = DependencyRegistry.getInstance().maptalk().getArrAllFriends().size(); i < count; i++) {
						Friend freund = (Friend) DependencyRegistry.getInstance().maptalk().getArrAllFriends().get(i);
						// A null owngroup is skipped. Only the exact string "1" is kept, and the
						// active driver's own entry is dropped by comparing driver ids.
						if (freund.owngroup != null && freund.owngroup.equals("1")) {
							final String xactiveDriverId = getDriver().getActiveIdString();
							String friendsDriverId = freund.driverid;
							if (!friendsDriverId.equals(xactiveDriverId)) {
								alleFreunde.add(freund);
							}
						}
					}
				}

				try {
					// If sorting throws, the failure is only logged, the list stays in registry
					// order, and the moves below still run.
					Collections.sort(alleFreunde, SystemTools.ALPHABETICAL_ORDER);
				} catch (IllegalArgumentException e) {
					Timber.e("Could not sort list");
				}
				// Scans from the end and moves only the first match it finds to index 0. Because
				// the "-1" move runs second, it ends up on top. Example: [A, B, X(-3), Y(-1)]
				// becomes [X, A, B, Y] and then [Y, X, A, B].
				for (int i = alleFreunde.size() - 1; i >= 0; i--) {
					Friend zumVerschieben = alleFreunde.get(i);
					if (zumVerschieben.driverid.equals("-3")) {
						alleFreunde.remove(zumVerschieben);
						alleFreunde.add(0, zumVerschieben);
						break;
					}
				}
				for (int i = alleFreunde.size() - 1; i >= 0; i--) {
					Friend zumVerschieben = alleFreunde.get(i);
					if (zumVerschieben.driverid.equals("-1")) {
						alleFreunde.remove(zumVerschieben);
						alleFreunde.add(0, zumVerschieben);
						break;
					}
				}
			}
			// no access to Maptalk's features!
			else {
				// Mappalk not configered with Maptalk features
				// We have the default Maptalk. Only show driver's group!
				// =====================================
				if (DependencyRegistry.getInstance().maptalk().getArrAllFriends() != null) {
					for (int i = 0, count = DependencyRegistry.getInstance().maptalk().getArrAllFriends().size(); i < count; i++) {
						Friend freund = (Friend) DependencyRegistry.getInstance().maptalk().getArrAllFriends().get(i);
						if (freund.owngroup != null && freund.owngroup.equals("1")) {
							final String xactiveDriverId = getDriver().getActiveIdString();
							String friendsDriverId = freund.driverid;
							if (!friendsDriverId.equals(xactiveDriverId)) {
								alleFreunde.add(freund);
							}
						}
					}
				}
				// =====================================
			}

			// Copies the names after all reordering, so elements matches the final order of
			// alleFreunde.
			for (int i = 0; i < alleFreunde.size(); i++) {
				final Friend freund = alleFreunde.get(i);
				final String name = freund.name;
				elements.add(name);
			}
		}
	}

	@Override
	public int getNumberOfFriends() {
		return alleFreunde.size();
	}

	@Override
	public Friend getFriend(int index) {
		// Only the upper bound is checked; an index at or past the end returns null.
		if (alleFreunde != null && alleFreunde.size() > index) {
			return alleFreunde.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		// Reports one more than the number of friends, so with 3 friends the count is 4.
		return alleFreunde.size() + 1;
	}

	@Override
	public boolean isFriendVisibleOnMap(String xfriendid) {
		// An id that is not in the map yields a null Friend. Dereferencing it throws, which the
		// catch swallows, so the result is false; only online equal to "1" gives true.
		if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().maptalk() != null && DependencyRegistry.getInstance().maptalk().getMapAllFriends() != null) {
			try {
				final Friend friend = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(xfriendid);
				final String driverIsOnline = friend.online;
				if (driverIsOnline != null && driverIsOnline.equals("1")) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public String getFriendName(int index) {
		if (alleFreunde != null && alleFreunde.size() > index) {
			return alleFreunde.get(index).name;
		} else {
			return "";
		}
	}

	@Override
	public String getDriverIdOfFriend(int index) {
		if (alleFreunde != null && alleFreunde.size() > index) {
			return alleFreunde.get(index).driverid;
		} else {
			return null;
		}
	}

	@Override
	public void openChannelToFriend(int index) {
		// Needs the router and the context. It switches the router to screen 3 before sending the
		// voice broadcast and then the centering broadcast, both carrying the friend's driverid.
		if (getFriend(index) != null && DependencyRegistry.getInstance().notNull() && getRouter() != null && getContext() != null) {
			Friend friend = getFriend(index);
			getRouter().switchTo(3);
			Intent stervoice = new Intent("com.elledor.taxibutton.intent.action.DIRECTVOICE");
			stervoice.putExtra("driverid", friend.driverid);
			getContext().sendBroadcast(stervoice);
			// ##################################
			// Centering
			Intent intent = new Intent("com.elledor.taxibutton.intent.action.CENTERFRIEND");
			intent.putExtra("driverid", friend.driverid);
			getContext().sendBroadcast(intent);
			// ##################################
		}
	}

	@Override
	public void openChatWithFriend(int index) {
		// An index past the end of the list gives null, and nothing is sent.
		Friend friend = getFriend(index);
		if (friend == null) {
			return;
		}
		Intent stermessage = new Intent("com.elledor.taxibutton.intent.action.MESSENGERFRIEND");
		stermessage.putExtra("driverid", friend.driverid);
		getContext().sendBroadcast(stermessage);
		// ##################################
		// Centering
		Intent intent = new Intent("com.elledor.taxibutton.intent.action.CENTERFRIEND");
		intent.putExtra("driverid", friend.driverid);
		getContext().sendBroadcast(intent);
		// ##################################
	}

	@Override
	public void openPhoneConnectionToFriend(int index) {
		Friend friend = getFriend(index);
		// The call broadcast carries the phone number and is skipped when it is null. The
		// centering broadcast still uses the driverid.
		if (friend != null && friend.phone != null) {
			Intent stercall = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
			stercall.putExtra("phone", friend.phone);
			getContext().sendBroadcast(stercall);
			// ##################################
			// Centering
			Intent intent = new Intent("com.elledor.taxibutton.intent.action.CENTERFRIEND");
			intent.putExtra("driverid", friend.driverid);
			getContext().sendBroadcast(intent);
			// ##################################
		}
	}

}
