/*
 * Shows a grid of callable contacts and passes the position of a tapped cell to the presenter,
 * which places the call. setup fetches permissions asynchronously. Only inside that callback, on
 * the UI thread, does it create the presenter, inflate the layout and attach the grid adapter.
 * afterResume fetches permissions again, rebuilds the presenter's list and refreshes the grid. The
 * adapter reads the presenter's list on every getCount and getView call, and it stores each cell's
 * position as the button tag that callPressed reads back. The cancel button and every cell tap
 * first broadcast a reset intent.
 */
package com.elledor.mytaxidriver.activities.metro.AutoCall;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;

import java.util.ArrayList;

import timber.log.Timber;

public class AutoCallActivity extends AutoBaseActivity {

    private GridView myGridView;
    /**
     * Cell layout that getView inflates. setup may swap it for the denser layout, and does so
     * before the adapter exists, so every cell uses the same layout.
     */
    private int autochatcell = R.layout.autochatcell;
    private CallGridAdapter adapter;
    private IAutoCallPresenter presenter;
    private PermissionsRepository permissionsRepository;

    @Override
    public void setup() {

        permissionsRepository = new PermissionsRepository(DependencyRegistry.getInstance().activity());
        // The presenter, layout and adapter are all created inside this callback. Until it runs,
        // the activity has no content view and presenter and adapter are null.
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData permissionsData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter = DependencyRegistry.getInstance().getIAutoCallPresenter();
                        // setup builds the friend list, and the adapter reads that list for its
                        // count.
                        presenter.setup(permissionsData);

                        getRouter();
                        // afterResume adds this same screen number to the router history, so the
                        // two values must be kept in step.
                        setScreenNumber(22);
                        mLayoutIdentifier = R.id.relAutovoice;

                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        // Both densities must exceed 300. For example, xdpi 320 with ydpi 320
                        // picks the dense cell, while 320 with 290 keeps the default.
                        if (metrics.xdpi > 300 && metrics.ydpi > 300) {
                            autochatcell = R.layout.hdpiautochatcell;
                        }
                        // This runs after the cell layout is chosen and before the findViewById
                        // calls below, which need this layout to be inflated.
                        setContentView(R.layout.autovoice);
                        SystemTools.updateScreenOrientationForActivity(AutoCallActivity.this);

                        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
                        adapter = new AutoCallActivity.CallGridAdapter();
                        myGridView.setAdapter(adapter);
                        myGridView.setSelector(android.R.color.transparent);

                        Button mClearButton = (Button) findViewById(R.id.imgCancel);
                        mClearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reset broadcast goes out before leaving for the main screen,
                                // the same as in the cell tap handler.
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                gotoAutoMain();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void afterResume() {
        // This uses the presenter and adapter assigned in setup's callback, so that callback must
        // already have run.
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData permissionsData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRouter().addScreenToHistory(22);
                        // Rebuilds the list from fresh permissions. notifyDataSetChanged then
                        // makes the grid query getCount and getView again.
                        presenter.checkFriends(permissionsData);
                        adapter.notifyDataSetChanged();
                        SystemTools.updateScreenOrientationForActivity(AutoCallActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void afterPause() {
        // Clears the selected friend when the screen is left.
        DependencyRegistry.getInstance().maptalk().setSelectedFriend(null);
        hideRoVoiceButton();
        hidePlayButton();
    }

    @Override
    public void afterDestroy() {}

    /**
     * Returns the given position to the caller as the "position" extra with RESULT_OK, then closes
     * the screen.
     */
    public void finishSelf(int position) {
        Intent intFinish = new Intent();
        intFinish.putExtra("position", position);
        setResult(RESULT_OK, intFinish);
        finish();
    }

    /**
     * Reads the position that getView stored as the button's tag. If the button or tag is missing,
     * it falls back to position 0. A null cell makes no call, and callFriend ignores positions
     * past the end of the list.
     */
    private void callPressed(View cellview) {
        Timber.d("callPressed");
        if (cellview != null) {
            Button button = (Button) cellview.findViewById(R.id.imgKachel1);
            int intpos = 0;
            if (button != null) {
                Integer pos = (Integer) button.getTag();
                if (pos != null) {
                    intpos = pos.intValue();
                    Timber.d("intpos: " + intpos);
                }
            }
            presenter.callFriend(intpos);
        }
    }

    private void gotoAutoMain() {
        getRouter().doStartAutoMain();
    }

    /**
     * The adapter is backed directly by the presenter's current list, so what it shows changes
     * only when checkFriends runs and notifyDataSetChanged follows.
     */
    class CallGridAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. Everything below is set again on each bind because
            // a reused cell may have shown another position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(autochatcell, null);
            }

            // position is always below getCount, which reads this same list, so the index is in
            // range.
            ArrayList<Friend> friends = presenter.getAllFriends();
            String strFriend = friends.get(position).name;
            TextView text1;
            TextView text2;

            final View cellview = convertView;
            Button button = (Button) convertView.findViewById(R.id.imgKachel1);

            if (button != null) {
                button.setBackgroundResource(R.drawable.xmetroorange);
                Integer thisposition = Integer.valueOf(position);
                // The tag carries the position to callPressed. It is set again on each bind so
                // that a recycled cell calls the right friend.
                button.setTag(thisposition);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        callPressed(cellview);
                    }
                });
            }

            text1 = (TextView) convertView.findViewById(R.id.txtAuto1);
            text2 = (TextView) convertView.findViewById(R.id.txtAuto2);

            if (text1 != null) {
                text1.setText(strFriend);
            }
            if (text2 != null) {
                // Cleared so a recycled cell shows no leftover text.
                text2.setText("");
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Friend.
            return position;
        }

        @Override
        public int getCount() {
            return presenter.getAllFriends().size();
        }
    }
}
