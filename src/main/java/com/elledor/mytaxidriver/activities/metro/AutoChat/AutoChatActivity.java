/*
 * Shows the driver's chat contacts as a grid of buttons and opens the messenger for the one
 * tapped. setup fetches permissions asynchronously, and its callback then creates the presenter,
 * sets the layout, attaches CallGridAdapter and wires the cancel button on the UI thread.
 * afterResume fetches permissions again, has the presenter rebuild its list and refreshes the
 * grid. The adapter reads friends from the presenter on every call. afterResume uses the presenter
 * and adapter that the setup callback creates, so that callback must have run first.
 */
package com.elledor.mytaxidriver.activities.metro.AutoChat;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class AutoChatActivity extends AutoBaseActivity
{
    GridView myGridView;
    CallGridAdapter adapter;

    /**
     * Layout for each grid cell; setup switches it to the high-density variant before the adapter
     * inflates any cell.
     */
    int autochatcell = R.layout.autochatcell;
    /**
     * Stays null until the permissions callback in setup assigns it, which is why getCount checks
     * it before reading friends.
     */
    IAutoChatPresenter presenter = null;
    /**
     * Created in setup and disposed in afterDestroy or finishSelf; afterResume calls it without a
     * null check.
     */
    private PermissionsRepository permissionsRepository;

    public void setup() {
        Timber.d("AutoChatActivity :: setup");

        permissionsRepository = new PermissionsRepository(DependencyRegistry.getInstance().activity());
        // The permissions arrive in a callback, and every view change below is posted with
        // runOnUiThread so it happens on the UI thread.
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter = DependencyRegistry.getInstance().getAutoChatPresenter();
                        // The presenter builds its filtered friend list here, before the adapter
                        // exists, so the first getCount already sees it.
                        presenter.setup(maptalkPermissions);

                        // Same screen number that afterResume records in the router history.
                        mScreenNumber = 21;
                        mLayoutIdentifier = R.id.relAutovoice;

                        // requestFeature has to come before setContentView further down, because
                        // Android rejects window features requested after content is set.
                        if (config.getFlagFullscreen())
                        {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        }

                        DisplayMetrics metrics = getResources().getDisplayMetrics();

                        // Both axes must pass: a screen at 320 by 320 dpi gets the high-density
                        // cell, while 320 by 240 keeps the default one.
                        if (metrics.xdpi > 300 && metrics.ydpi > 300)
                        {
                            autochatcell = R.layout.hdpiautochatcell;
                        }

                        setContentView(R.layout.autovoice);
                        SystemTools.updateScreenOrientationForActivity(AutoChatActivity.this);


                        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
                        adapter = new CallGridAdapter();
                        myGridView.setAdapter(adapter);
                        myGridView.setSelector(android.R.color.transparent);


                        Button cancel = (Button) findViewById(R.id.imgCancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel sends the same reset broadcast as a cell tap before
                                // switching back to screen 19.
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                gotoAutoMain();
                            }
                        });
                    }
                });
            }
        });
    }

    public void afterDestroy() {
        if(permissionsRepository != null){
            permissionsRepository.dispose();
        }
    }

    /**
     * Re-reads permissions on every resume so that contacts allowed or revoked in the meantime are
     * added to or dropped from the grid.
     */
    @Override
    public void afterResume()  {
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRouter().addScreenToHistory(21);
                        presenter.checkFriends(maptalkPermissions);
                        // The presenter rebuilt its lists in place, so the adapter only needs to
                        // be told to rebind its rows.
                        adapter.notifyDataSetChanged();
                        SystemTools.updateScreenOrientationForActivity(AutoChatActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void afterPause() {
        // Clears the shared selected friend so that an earlier pick does not carry over after
        // leaving this screen.
        DependencyRegistry.getInstance().maptalk().setSelectedFriend(null);
        hideRoVoiceButton();
        hidePlayButton();
    }

    /**
     * Hands the position back to the calling activity as the "position" extra with RESULT_OK,
     * after releasing the repository.
     */
    public void finishSelf(int postion)
    {
        if(permissionsRepository != null){
            permissionsRepository.dispose();
        }
        Intent conResult = new Intent();
        conResult.putExtra("position", postion);
        setResult(RESULT_OK, conResult);
        finish();
    }

    /**
     * Recovers the friend index from the tag getView put on the cell's button; a missing button or
     * tag falls back to index 0, and a null cell opens nothing. A tap on the third cell carries
     * tag 2 and opens friend 2.
     */
    public void chatPressed(View cellview) {
        Integer position = 0;
        if (cellview != null) {
            Button button = (Button) cellview.findViewById(R.id.imgKachel1);
            if (button != null) {
                position = (Integer) button.getTag();
            }
            if (position == null) {
                position = 0;
            }
            presenter.openMessengerForFriendWithIndex(position);
        }
    }

    public void gotoAutoMain()
    {
        getRouter().switchTo(19);
    }

    /**
     * Items are plain positions; friend data is read from the presenter each time a cell is bound.
     */
    class CallGridAdapter extends BaseAdapter
    {
        public int getCount()
        {
            // Returns 0 both before the presenter exists and when it has no friends, because
            // getAllFriends returns null for an empty list.
            if (presenter != null)
            {
                ArrayList<Friend> friends = presenter.getAllFriends();
                if (friends != null)
                {
                    return friends.size();
                }
            }
            return 0;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        // inflate or reuse a cell showing one friend's name
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final View cellview;
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                cellview = inflater.inflate(autochatcell, null);
            }
            else
            {
                cellview = convertView;
            }

            Friend member = presenter.getAllFriends().get(position);
            String name = member.name;

            Button button1 = (Button) cellview.findViewById(R.id.imgKachel1);
            button1.setBackgroundResource(R.drawable.xmetroblau);
            // Cells are reused, so the tag and click listener are reset on every bind to point at
            // the current position.
            button1.setTag(position);
            button1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    chatPressed(cellview);
                }
            });


            TextView text1 = (TextView) cellview.findViewById(R.id.txtAuto1);
            TextView text2 = (TextView) cellview.findViewById(R.id.txtAuto2);

            text1.setText(name);
            // The second line is cleared so that a reused cell does not keep earlier text.
            text2.setText("");

            return cellview;
        }
    }
}
