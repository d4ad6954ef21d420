/*
 * Shows a list of friends with call, chat and phone buttons on each row, where each button is
 * shown or hidden by permission flags fetched in the background. onCreate takes the presenter from
 * DependencyRegistry or creates one, then fetches permissions. When the permissions arrive, it
 * fills the presenter's arrays, attaches a FriendAdapter and registers friendsReceiver for the
 * FRIENDSRELOADED broadcast. onResume and the refresh button request a new friend list. Each
 * reload broadcast fetches permissions again, rebuilds the presenter data and redraws the adapter.
 * Row buttons store their list position in the view tag, so the handlers can pass that index to
 * the presenter and then close the screen.
 */
package com.elledor.mytaxidriver.activities.maptalk.showfriends;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;

import timber.log.Timber;

public class ShowFriendsActivity extends Activity {

    /**
     * Stays null until the first permissions callback runs on the UI thread, which is why
     * friendsReceiver checks it before use.
     */
    ListView myListView;
    /**
     * When the registry is initialized, the presenter is stored there, so a later instance of this
     * activity gets the same object back instead of a new one.
     */
    IShowFriendsPresenter presenter = null;

    private PermissionsRepository permissionsRepository;

    /**
     * Registration happens only inside the asynchronous permissions callback, so onDestroy needs
     * this flag to know whether there is anything to unregister; Android throws
     * IllegalArgumentException when unregistering a receiver that was never registered.
     */
    private boolean friendsReceiverRegistered = false;


    /**
     * Finishes the activity for any position at or past the friend count, meaning the trailing
     * back row; friend rows are ignored here and handled by their own buttons.
     */
    private AdapterView.OnItemClickListener driveritemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (position >= presenter.getNumberOfFriends()) {
                ShowFriendsActivity.this.finish();
            }
        }
    };

    /**
     * Refetches permissions on every reload broadcast, because the visible buttons depend on both
     * the new friend data and the current flags.
     */
    BroadcastReceiver friendsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context,final Intent intent) {
            permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                @Override
                public void onPermissions(final PermissionsData maptalkPermissions) {
                    // View and adapter updates have to run on the main thread, so the result of
                    // the repository callback is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter != null) {
                                presenter.setupArrays(maptalkPermissions);
                                // The instanceof test also fails when no adapter has been set yet,
                                // so a broadcast that arrives before setup only updates the
                                // presenter.
                                if (myListView != null && myListView.getAdapter() instanceof FriendAdapter) {
                                    FriendAdapter adapter = (FriendAdapter) myListView.getAdapter();
                                    adapter.setMaptalkPermissions(maptalkPermissions);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * The list, the receiver and the refresh button are all wired up inside the permissions
     * callback, so the screen shows no rows until the first permissions result arrives.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.choosefriend);
        SystemTools.updateScreenOrientationForActivity(this);

        // Reuses a presenter already held by an initialized registry. Otherwise it creates a fresh
        // one and stores it, but only if the registry is initialized.
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().getShowFriendsPresenter() != null) {
            presenter = DependencyRegistry.getInstance().getShowFriendsPresenter();
        } else {
            presenter = new ShowFriendsPresenter();
            if(DependencyRegistry.getInstance().notNull()) {
                DependencyRegistry.getInstance().setShowFriendsPresenter(presenter);
            }
        }

        permissionsRepository = new PermissionsRepository(DependencyRegistry.getInstance().activity());

        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This must run before setAdapter, because the adapter's getCount and
                        // getView read their rows straight from the presenter.
                        presenter.setupArrays(maptalkPermissions);
                        myListView = (ListView) findViewById(R.id.friendListView);
                        FriendAdapter adapter = new FriendAdapter(maptalkPermissions);
                        myListView.setAdapter(adapter);

                        // The receiver is registered on the application context, so onDestroy
                        // unregisters it on that same context. RECEIVER_NOT_EXPORTED means only
                        // broadcasts sent from within this app reach it.
                        IntentFilter f = new IntentFilter("com.elledor.taxibutton.intent.action.FRIENDSRELOADED");
                        ContextCompat.registerReceiver(getApplicationContext(), friendsReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
                        friendsReceiverRegistered = true;

                        // The layout may lack the refresh button, so the listener is attached only
                        // when findViewById finds it.
                        Button buttonrefresh = (Button) findViewById(R.id.btnReloadFriends);
                        if (buttonrefresh != null) {
                            buttonrefresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    triggerRefresh();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Each return to the foreground asks for a new friend list. The list on screen changes only
     * when friendsReceiver handles the reload broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SystemTools.updateScreenOrientationForActivity(this);
        triggerRefresh();
    }

    /**
     * Unregisters before super.onDestroy and clears the flag, so a second call cannot unregister
     * twice.
     */
    @Override
    protected void onDestroy() {
        if (friendsReceiverRegistered) {
            getApplicationContext().unregisterReceiver(friendsReceiver);
            friendsReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Disposes the repository first, then hands the chosen position back to the caller as the
     * "position" extra with RESULT_OK before closing.
     */
    public void finishSelf(int position) {
        if (permissionsRepository != null) {
            permissionsRepository.dispose();
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing when the registry is not initialized or has no rest object, so a refresh can be
     * lost silently in that state.
     */
    private void triggerRefresh() {
        Timber.d("ShowFriendsActivity :. triggerRefresh");
        if(DependencyRegistry.getInstance().notNull()&& DependencyRegistry.getInstance().rest()!=null) {
            DependencyRegistry.getInstance().rest().doIssueFriendsRequest();
        }
    }

    /**
     * Keeps no row data of its own: the count and every row come from the presenter, and only the
     * permissions object is stored here. Positions below getNumberOfFriends() become friend rows,
     * and any later position becomes a back row. For example, with 3 friends and a count of 4,
     * positions 0 to 2 are friends and 3 is the back row.
     */
    public class FriendAdapter extends BaseAdapter {

        private PermissionsData maptalkPermissions;

        public FriendAdapter(final PermissionsData maptalkPermissions) {
            this.maptalkPermissions = maptalkPermissions;
        }

        public int getCount() {
            return presenter.getCount();
        }

        /**
         * Both the item and its id are just the position, because handlers look up friend data in
         * the presenter by index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the flags read by later getView calls; rows already on screen change only after
         * notifyDataSetChanged.
         */
        public void setMaptalkPermissions(final PermissionsData maptalkPermissions) {
            this.maptalkPermissions = maptalkPermissions;
        }

        /**
         * convertView is ignored, so every call inflates a new row and the per-row listeners are
         * always bound to the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            if (position < presenter.getNumberOfFriends()) {
                return getViewForPosition(position, maptalkPermissions);
            } else {
                // The back row reuses the btnFriendBack id, but here its click closes the screen
                // without selecting anyone.
                View row = inflater.inflate(R.layout.friendcellback, null);
                TextView tvdriver = (TextView) row.findViewById(R.id.tvDriver2);
                if (tvdriver != null) tvdriver.setText(getResources().getString(R.string.Button_Back));
                Button button = (Button) row.findViewById(R.id.btnFriendBack);
                if (tvdriver != null) tvdriver.setTextColor(getResources().getColor(R.color.black));
                button.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        ShowFriendsActivity.this.finish();
                    }
                });
                return row;
            }
        }
    }


    /**
     * Builds one friend row. Each of the three coloured buttons and the name button is tagged with
     * the position, and every handler reads that tag back to choose the friend.
     */
    public View getViewForPosition(final int position, final PermissionsData maptalkPermissions) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.friendcell, null);
        String drivername = presenter.getFriendName(position);
        TextView tvdriver = (TextView) row.findViewById(R.id.tvDriver);
        if (tvdriver != null) tvdriver.setText(drivername);

        if (tvdriver != null) {
            tvdriver.setTextColor(getResources().getColor(R.color.black));
        }

        // Each colour has two views: the image draws the normal or pressed state, and a separate
        // view takes the touches and carries the tag.
        final ImageView blueImage = (ImageView) row.findViewById(R.id.imgSmallBlue);
        final ImageView blueButton = (ImageView) row.findViewById(R.id.btnSmallBlue);
        {
            blueButton.setTag(position);
            // Sends DEADMAN_RESET on every touch event, including moves, before checking the
            // action. Returning true on ACTION_DOWN is required for Android to deliver the
            // matching ACTION_UP. On ACTION_UP the normal image is restored and the chat action
            // runs; any other action returns false.
            blueButton.setOnTouchListener(new Button.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    if ((event.getAction() == event.ACTION_DOWN)) {

                        blueImage.setImageResource(R.drawable.small_blue_pressed);
                        return true;
                    }
                    if ((event.getAction() == event.ACTION_UP)) {
                        blueImage.setImageResource(R.drawable.small_blue_normal);
                        blueButtonPressed(v);
                        return true;
                    }
                    return false;
                }

            });
        }

        // Uses the same touch pattern as the blue button, but its release opens a channel to the
        // friend.
        final ImageView greenImage = (ImageView) row.findViewById(R.id.imgSmallGreen);
        final ImageView greenButton = (ImageView) row.findViewById(R.id.btnSmallGreen);
        {

            greenButton.setTag(position);
            greenButton.setOnTouchListener(new Button.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    if ((event.getAction() == event.ACTION_DOWN)) {

                        greenImage.setImageResource(R.drawable.small_green_pressed);
                        return true;
                    }
                    if ((event.getAction() == event.ACTION_UP)) {
                        greenImage.setImageResource(R.drawable.small_green_normal);
                        greenButtonPressed(v);
                        return true;
                    }
                    return false;
                }

            });
        }

        // Uses the same touch pattern again; its release opens a phone connection to the friend.
        final ImageView orangeImage = (ImageView) row.findViewById(R.id.imgSmallOrange);
        final ImageView orangeButton = (ImageView) row.findViewById(R.id.btnSmallOrange);
        {

            orangeButton.setTag(position);
            orangeButton.setOnTouchListener(new Button.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    if ((event.getAction() == event.ACTION_DOWN)) {

                        orangeImage.setImageResource(R.drawable.small_orange_pressed);
                        return true;
                    }
                    if ((event.getAction() == event.ACTION_UP)) {
                        orangeImage.setImageResource(R.drawable.small_orange_normal);
                        orangeButtonPressed(v);
                        return true;
                    }
                    return false;
                }

            });
        }


        // In a friend row, this button selects the friend by name instead of going back, although
        // it shares its id with the back row.
        Button button = (Button) row.findViewById(R.id.btnFriendBack);
        button.setTag(position);

        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                nameButtonPressed(v);
            }
        });

        // "-1" is the dispatch entry, "-3" the entry for all drivers, anything else a single friend.
        // Single friends shown on the map appear in black, the others in light grey.
        String driverid = presenter.getDriverIdOfFriend(position);
        // With a null id, no branch runs: the three buttons keep the visibility the layout
        // inflated them with, and the name keeps the black colour set above.
        if (driverid != null) {
            switch (driverid) {
                case "-1":
                    // GONE rather than INVISIBLE lets the remaining buttons close up, so a
                    // dispatch row with only chat allowed shows a single blue button.
                    if (maptalkPermissions.phone_dispatch) {
                        orangeButton.setVisibility(View.VISIBLE);
                        orangeImage.setVisibility(View.VISIBLE);
                    } else {
                        orangeButton.setVisibility(View.GONE);
                        orangeImage.setVisibility(View.GONE);
                    }
                    if (maptalkPermissions.chat_dispatch) {
                        blueButton.setVisibility(View.VISIBLE);
                        blueImage.setVisibility(View.VISIBLE);
                    } else {
                        blueButton.setVisibility(View.GONE);
                        blueImage.setVisibility(View.GONE);
                    }
                    if (maptalkPermissions.voice_dispatch) {
                        greenButton.setVisibility(View.VISIBLE);
                        greenImage.setVisibility(View.VISIBLE);
                    } else {
                        greenButton.setVisibility(View.GONE);
                        greenImage.setVisibility(View.GONE);
                    }
                    if (tvdriver != null) {
                        tvdriver.setTextColor(getResources().getColor(R.color.black));
                    }
                    return row;

                case "-3":

                    // The all-drivers entry uses the _all flags instead of the _dispatch flags,
                    // and its name is always black.
                    if (maptalkPermissions.phone_all) {
                        orangeButton.setVisibility(View.VISIBLE);
                        orangeImage.setVisibility(View.VISIBLE);
                    } else {
                        orangeButton.setVisibility(View.GONE);
                        orangeImage.setVisibility(View.GONE);
                    }
                    if (maptalkPermissions.chat_all) {
                        blueButton.setVisibility(View.VISIBLE);
                        blueImage.setVisibility(View.VISIBLE);
                    } else {
                        blueButton.setVisibility(View.GONE);
                        blueImage.setVisibility(View.GONE);
                    }
                    if (maptalkPermissions.voice_all) {
                        greenButton.setVisibility(View.VISIBLE);
                        greenImage.setVisibility(View.VISIBLE);
                    } else {
                        greenButton.setVisibility(View.GONE);
                        greenImage.setVisibility(View.GONE);
                    }
                    if (tvdriver != null) {
                        tvdriver.setTextColor(getResources().getColor(R.color.black));
                    }

                    return row;

                default:
                    // Single friends use the _single flags, and only these rows take their name
                    // colour from the friend's visibility on the map.
                    if (maptalkPermissions.phone_single) {
                        orangeButton.setVisibility(View.VISIBLE);
                        orangeImage.setVisibility(View.VISIBLE);
                    } else {
                        orangeButton.setVisibility(View.GONE);
                        orangeImage.setVisibility(View.GONE);
                    }
                    if (maptalkPermissions.chat_single) {
                        blueButton.setVisibility(View.VISIBLE);
                        blueImage.setVisibility(View.VISIBLE);
                    } else {
                        blueButton.setVisibility(View.GONE);
                        blueImage.setVisibility(View.GONE);
                    }
                    if (maptalkPermissions.voice_single) {
                        greenButton.setVisibility(View.VISIBLE);
                        greenImage.setVisibility(View.VISIBLE);
                    } else {
                        greenButton.setVisibility(View.GONE);
                        greenImage.setVisibility(View.GONE);
                    }

                    // The lookup is by driver id, not by position.
                    if (presenter.isFriendVisibleOnMap(driverid)) {
                        if (tvdriver != null) {
                            tvdriver.setTextColor(getResources().getColor(R.color.black));
                        }
                    } else {
                        if (tvdriver != null) {
                            tvdriver.setTextColor(getResources().getColor(R.color.lightgrey));
                        }
                    }
            }
        }

        return row;
    }

    /**
     * The position guard means only friend rows act. Opens the same channel as the green button,
     * then closes the screen.
     */
    public void nameButtonPressed(View v) {
        int position = (Integer) v.getTag();
        if (position < presenter.getNumberOfFriends()) {
            presenter.openChannelToFriend(position);
            finish();
        }
    }

    /**
     * Starts a chat with the tagged friend and closes the screen; positions at or past the friend
     * count do nothing.
     */
    public void blueButtonPressed(View v) {
        int position = (Integer) v.getTag();
        if (position < presenter.getNumberOfFriends()) {

            presenter.openChatWithFriend(position);
            finish();
        }
    }

    /**
     * Opens a channel to the tagged friend, the same presenter call the name button makes, then
     * closes the screen.
     */
    public void greenButtonPressed(View v) {
        int position = (Integer) v.getTag();
        if (position < presenter.getNumberOfFriends()) {
            presenter.openChannelToFriend(position);
            finish();
        }
    }

    /**
     * Opens a phone connection to the tagged friend and closes the screen, again only for
     * positions below the friend count.
     */
    public void orangeButtonPressed(View v) {
        int position = (Integer) v.getTag();
        if (position < presenter.getNumberOfFriends()) {
            presenter.openPhoneConnectionToFriend(position);
            finish();
        }
    }


}
