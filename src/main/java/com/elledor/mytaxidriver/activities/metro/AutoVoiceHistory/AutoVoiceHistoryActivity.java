/*
 * Shows the voice message history as a grid of tiles and plays a message when its tile is tapped.
 * setup and afterResume set the shared VoiceDataRepository to show all items, reset its history
 * cache position and refresh it for the current driver. The repository's LiveData observer then
 * stores the new list and calls checkList, which redraws the grid and marks entries as seen while
 * the history screen is the current one. The grid reads counts, names, timestamps and URLs from a
 * HistoryPresenter, not from voiceList. Playback goes through one MediaPlayer field, which is
 * released if still playing and then replaced on each request.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maptalk.voicehistory.HistoryPresenter;
import com.elledor.mytaxidriver.activities.maptalk.voicehistory.IHistoryPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.VoiceDataHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AutoVoiceHistoryActivity extends AutoBaseActivity {
    GridView myGridView;

    CallGridAdapter adapter;

    /**
     * Day, abbreviated month, hour and minute in the device locale, for example "05.Mar, 14:30" in
     * English.
     */
    SimpleDateFormat curFormatter = new SimpleDateFormat("dd.MMM, HH:mm", Locale.getDefault());

    // Presenter
    IHistoryPresenter presenter = null;
    MediaPlayer mPlayer = null;

    // Modules
    private VoiceDataRepository voiceDataRepository;
    List<VoiceData> voiceList;
    /**
     * Registered with observeForever, which is not tied to the activity lifecycle, so afterDestroy
     * has to remove it or the repository keeps calling into this activity.
     */
    private final Observer<List<VoiceData>> voiceListObserver = voiceList -> {
        this.voiceList = voiceList;
        checkList();
    };

    @Override
    public void setup() {
        mScreenNumber = 33;
        mLayoutIdentifier = R.id.autovoicehistory;

        // requestFeature has to run before setContentView, so the fullscreen branch comes first.
        if (config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.autovoicehistory);

        SystemTools.updateScreenOrientationForActivity(this);


        presenter = new HistoryPresenter();

        voiceList = new ArrayList<>();

        voiceDataRepository = VoiceDataHistoryManager.mVoiceDataRepository;
        voiceDataRepository.setShouldShowAllItems(true); //History Activity
        VoiceDataRepository.HISTORYCACHE = 0; // Reset positon
        voiceDataRepository.updateObservablesWithCurrentDriverId(); // Repository update for history view

        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
        adapter = new CallGridAdapter();
        myGridView.setAdapter(adapter);


        // A transparent selector hides the default highlight when a tile is pressed.
        myGridView.setSelector(android.R.color.transparent);


        voiceDataRepository.getVoiceDataLiveList()
        .observeForever(voiceListObserver);

        // Refreshes the grid right after setup, even when the LiveData has not delivered a value
        // yet.
        checkList();

        Button cancel = (Button) findViewById(R.id.imgCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves through the router instead of finish().
                getRouter().switchTo(20);
            }
        });
    }

    @Override
    public void afterResume() {
        getRouter().addScreenToHistory(33);
        voiceDataRepository.setShouldShowAllItems(true);
        VoiceDataRepository.HISTORYCACHE = 0; // Reset positon
        // The same repository refresh as in setup, repeated on each resume so data changed while
        // paused is shown.
        voiceDataRepository.updateObservablesWithCurrentDriverId();

        presenter.addScreenToHistory();

        checkList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        SystemTools.updateScreenOrientationForActivity(this);
    }

    private void checkList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (presenter!=null) {
            // Entries are marked as seen only while the router's current screen is the voice
            // history screen, so an update that arrives while another screen is shown leaves them
            // unseen.
            if (presenter.getCurrentScreen() != -1 && presenter.getCurrentScreen() == presenter.getRouterVoiceHistory()) {
                presenter.markEntriesAsSeen();
            }
        }
    }



    @Override
    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    @Override
    public void afterDestroy() {
        // Pairs with observeForever in setup.
        voiceDataRepository.getVoiceDataLiveList().removeObserver(voiceListObserver);
    }


    /**
     * Returns the chosen position to the calling activity in the result intent under the key
     * "position".
     */
    public void finishSelf(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * synchronized keeps two playback requests from replacing mPlayer at the same time.
     */
    private synchronized void playVoiceData(final String voiceurl) {
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
            } catch (Exception e) {
                // If isPlaying or stop throws, the player is released anyway so a new one can be
                // created below.
                e.printStackTrace();
                mPlayer.release();
                mPlayer = null;
            }
        }

        mPlayer = new MediaPlayer();

        try {
            // The completion and error listeners release the player they receive once playback
            // ends or fails.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();
                }
            });
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(voiceurl);
            // Preparation runs in the background; playback starts from the prepared listener set
            // next, not here.
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.stop();
                    mp.release();
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // setDataSource throws for an unusable source; the half-configured player is reset,
            // released and the field cleared.
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer=null;
            }
        }
    }

    public void playVoiceAtPosition(int position) {
        // Positions at or past the history size are ignored.
        if (position < presenter.getVoiceDataHistoryListSize()) {
            String voiceUrl = presenter.getUrlOfVoiceAtIndex(position);
            playVoiceData(voiceUrl);
        }
    }

    public void dataButtonPressed(View cellview) {
        if (cellview != null) {
            Button dataOfButton = (Button) cellview.findViewById(R.id.imgKachel1);

            // Falls back to position 0 when the cell has no tile button or the button has no tag.
            int index = 0;
            if (dataOfButton != null) {
                // The tag is the Integer position set in getView, so the played item matches the
                // tile's row in the presenter's list.
                Integer tag = (Integer) dataOfButton.getTag();
                if (tag != null) {
                    index = tag;
                }
            }

            playVoiceAtPosition(index);
        }
    }

    public void reloadListOnMainThread() {
        // Posting to the UI thread lets handleRovoiceReceived be called from any thread, since
        // views may only be touched on the UI thread.
        runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        reloadList();
                    }
                }
        );
    }

    public void reloadList() {

        checkList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void handleRovoiceReceived() {
        reloadListOnMainThread();
    }



    class CallGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid size comes from the presenter, so voiceList only triggers redraws and is
            // not read here.
            return presenter.getVoiceDataHistoryListSize();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getView fetches every value from the
            // presenter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Recycled cells are reused, so every value of the cell, including the tag and click
            // listener, is set again on each call.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.autocachecell, null);

            String nameOrID = presenter.getNameOfVoiceAtIndex(position);
            String timestampOfVoice = presenter.getTimestampOfVoiceAtIndex(position);

            String datetimeText = "";
            try { // timestamp may be empty or not a number
                // The timestamp is read as epoch milliseconds; when parsing fails the date line
                // stays empty.
                long time = Long.parseLong(timestampOfVoice);
                Date date = new Date(time);
                datetimeText = curFormatter.format(date);
            } catch (Exception e) {
                ;
            }

            Button img1 = (Button) convertView.findViewById(R.id.imgKachel1);
            img1.setBackgroundResource(R.drawable.xmetrogreen);
            // Storing the position on the button lets dataButtonPressed read it back from a
            // recycled cell.
            img1.setTag(Integer.valueOf(position));
            final View cellview = convertView;
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataButtonPressed(cellview);
                }
            });

            TextView t = (TextView) convertView.findViewById(R.id.txtAuto1);
            TextView t2 = (TextView) convertView.findViewById(R.id.txtAuto2);
            t.setText(nameOrID);
            t2.setText(datetimeText);

            return convertView;
        }

    }


}
