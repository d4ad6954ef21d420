/*
 * Lets the driver pick a notification sound from four built-in sounds, followed by every audio
 * file the media store lists on internal and then external storage. setup queries both stores once
 * and keeps the cursors and their row counts in fields. The list adapter and the click listener
 * both read those fields to map a flat list position onto a built-in sound or a cursor row.
 * Choosing a file previews it for at most 2.5 seconds, stores its path under the "soundtitle"
 * preference and shows its short name; choosing a built-in sound clears that preference and sets a
 * sound mode instead.
 */
package com.elledor.mytaxidriver.activities.settings.music;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

public class MusicActivity extends FullActivity
{
    ListView musicgrid;
    Cursor internalCursor;
    Cursor externalCursor;
    /**
     * Scratch column index, overwritten by both the adapter and the click listener just before
     * each cursor read.
     */
    int music_column_index;
    /**
     * Row counts of the two cursors, zero when a query returned null; together with the four fixed
     * rows they set the list length and the split point between the two cursors.
     */
    int internalCount = 0;
    int externalCount = 0;

    @Override
    public void setup() {
        setContentView(R.layout.music);

        mScreenNumber = 9;
        mLayoutIdentifier = R.id.relativeMusic;

        // Keeps the display on while this screen is shown.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The stored value is a full file path, and only its last segment without extension is
        // shown: for example "/sdcard/Music/song.mp3" is shown as "song" in quotes followed by the
        // chosen message. A null value shows the no-sound message.
        String soundtitle = DependencyRegistry.getInstance().prefs().getMainString("soundtitle");

        TextView tvSoundTitle = (TextView)this.findViewById(R.id.tvSound);
        if (tvSoundTitle != null) {
            if (soundtitle == null) {
                tvSoundTitle.setText(this.getText(R.string.Message_NoSoundChosen));
            }
            else {
                String[] parts = soundtitle.split("/");
                if (parts.length > 0) {
                    soundtitle = parts[parts.length-1];
                }

                soundtitle = removeExtension(soundtitle);
                soundtitle = "\"" + soundtitle + "\" " + this.getText(R.string.Message_Chosen);
                tvSoundTitle.setText(soundtitle);
            }
        }

        // Must run after setContentView, because it looks up the list view in this layout.
        this.init_phone_music_grid();
    }

    @Override
    public void afterResume() {
        // Records this screen's number, the same value as mScreenNumber, in the router history on
        // every resume.
        getRouter().addScreenToHistory(9);
    }

    private void init_phone_music_grid() {
        // DATA holds the file path used for playback and saving, while DISPLAY_NAME is the label
        // the adapter shows.
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE};

        internalCount = 0;
        // managedQuery ties the cursor to the activity lifecycle, so it is not closed in this
        // class.
        internalCursor = managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, null, null, null);
        if (internalCursor != null) {
            internalCount = internalCursor.getCount();
        }
        externalCount = 0;
        externalCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (externalCursor != null) {
            externalCount = externalCursor.getCount();
        }

        musicgrid = (ListView) findViewById(R.id.PhoneMusicList);
        musicgrid.setAdapter(new MusicAdapter(getApplicationContext()));

        musicgrid.setOnItemClickListener(musicGridListener);
    }

    /**
     * Click listener for the sound list.
     */
    private final AdapterView.OnItemClickListener musicGridListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
            // Positions 0 to 3 are the built-in sounds and map directly to sound modes 0 to 3;
            // each clears the stored path, labels the sound and returns to screen 5.
            if (position == 0) {
                DependencyRegistry.getInstance().prefs().setMainString("soundtitle", null);
                getConfig().changeSoundModus(0, true);

                String title = MusicActivity.this.getResources().getString(R.string.sound_alarm);
                TextView tvSoundTitle = (TextView)findViewById(R.id.tvSound);
                tvSoundTitle.setText(title);

                getRouter().switchTo(5);
            }
            else if (position == 1) {
                DependencyRegistry.getInstance().prefs().setMainString("soundtitle", null);
                getConfig().changeSoundModus(1, true);

                String title = MusicActivity.this.getResources().getString(R.string.sound_dingdingding);
                TextView tvSoundTitle = (TextView)findViewById(R.id.tvSound);
                tvSoundTitle.setText(title);

                getRouter().switchTo(5);
            }
            else if (position == 2) {
                DependencyRegistry.getInstance().prefs().setMainString("soundtitle", null);
                getConfig().changeSoundModus(2, true);

                String title = MusicActivity.this.getResources().getString(R.string.sound_dingdong);
                TextView tvSoundTitle = (TextView)findViewById(R.id.tvSound);
                tvSoundTitle.setText(title);

                getRouter().switchTo(5);
            }
            else if (position == 3) {
                DependencyRegistry.getInstance().prefs().setMainString("soundtitle", null);
                getConfig().changeSoundModus(3, true);

                String title = MusicActivity.this.getResources().getString(R.string.sound_trumpet);
                TextView tvSoundTitle = (TextView)findViewById(R.id.tvSound);
                tvSoundTitle.setText(title);

                getRouter().switchTo(5);
            }
            else {
                // With no media rows there is no cursor row to look up.
                if ((internalCount == 0) && (externalCount == 0)) {
                    return;
                }

                // Entries after the four built-in sounds: internal media first, then external media
                position -= 4;

                // Positions past the internal rows belong to the external cursor. Example: with 3
                // internal and 5 external files, list position 9 becomes 5 after removing the
                // built-in rows, which is past index 2, so external row 5 - 3 = 2 is used.
                if (position > internalCount-1) {
                    int pos = position - internalCount;
                    music_column_index = externalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    MusicActivity.this.externalCursor.moveToPosition(pos);
                    String filename = MusicActivity.this.externalCursor.getString(music_column_index);

                    // A playback failure is only logged; the file is still saved as the chosen
                    // sound below.
                    try {
                        playMusic(filename);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // playMusic has already asked the router for screen 5 before the title is
                    // saved and shown here.
                    saveAndShowTitle(filename);
                }
                else {
                    music_column_index = internalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    MusicActivity.this.internalCursor.moveToPosition(position);
                    String filename = MusicActivity.this.internalCursor.getString(music_column_index);

                    try {
                        playMusic(filename);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    saveAndShowTitle(filename);
                }
            }
        }
    };

    /**
     * Flat view over four fixed rows plus both cursors, using the same position split as the click
     * listener; item and id are the position itself.
     */
    public class MusicAdapter extends BaseAdapter
    {
        private final Context ctx;

        public MusicAdapter(Context ctx) {
            this.ctx = ctx;
        }

        public int getCount() {
            // Four built-in sounds plus all internal and external media
            return internalCount + externalCount + 4;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built for each row, with 40 text size on large-screen layouts and
            // 24 otherwise.
            TextView tv = new TextView(ctx.getApplicationContext());

            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                tv.setTextSize(40);
            }
            else {
                tv.setTextSize(24);
            }

            if (position == 0) {
                tv.setText(MusicActivity.this.getResources().getString(R.string.sound_alarm));

                return tv;
            }
            else if (position == 1) {
                tv.setText(MusicActivity.this.getResources().getString(R.string.sound_dingdingding));

                return tv;
            }
            else if (position == 2) {
                tv.setText(MusicActivity.this.getResources().getString(R.string.sound_dingdong));

                return tv;
            }
            else if (position == 3) {
                tv.setText(MusicActivity.this.getResources().getString(R.string.sound_trumpet));

                return tv;
            }

            // Same mapping as onItemClick, but it reads the display name instead of the file path.
            position -= 4;

            if (position > internalCount-1) {
                position -= internalCount;

                music_column_index = externalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                externalCursor.moveToPosition(position);
                String filename = externalCursor.getString(music_column_index);
                String fnameshort = removeExtension(filename);
                tv.setText(fnameshort);
            }
            else {
                music_column_index = internalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                internalCursor.moveToPosition(position);
                String filename = internalCursor.getString(music_column_index);
                String fnameshort = removeExtension(filename);
                tv.setText(fnameshort);
            }

            return tv;
        }
    }

    /**
     * Plays a short preview of the given file path and then switches to screen 5, whether or not
     * anything played.
     */
    public void playMusic(String sound) {
        try {
            AudioManager audManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            // No preview while the ringer is silent
            int mode = audManager.getRingerMode();
            if (mode != AudioManager.RINGER_MODE_SILENT) {
                // Create a new MediaPlayer to play this sound
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(sound));

                // MediaPlayer.create returns null when the source cannot be opened, and then
                // nothing is played.
                if (mp != null) {
                    mp.seekTo(0);
                    mp.start();
                    mp.setLooping(false);

                    final int dur = mp.getDuration();
                    // Sounds longer than 2.5 seconds are stopped and released after 2500 ms
                    // through the activity's handler; shorter ones are left to play to their end.
                    if (dur > 2500) {
                        handler.postDelayed(() -> {
                            mp.stop();
                            mp.release();
                        }, 2500);
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        getRouter().switchTo(5);
    }

    /**
     * Strips any path up to the last platform file separator, then everything from the last dot.
     * Example: "dir/b.c.mp3" gives "b.c", and a name without a dot keeps its whole file name. If
     * the separator property is null, the input is returned unchanged.
     */
    public static String removeExtension(String s) {

        String separator = System.getProperty("file.separator");
        String filename;

        if (separator == null) {
            return s;
        }

        // Remove the path upto the filename.
        int lastSeparatorIndex = s.lastIndexOf(separator);
        if (lastSeparatorIndex == -1) {
            filename = s;
        } else {
            filename = s.substring(lastSeparatorIndex + 1);
        }

        // Remove the extension.
        int extensionIndex = filename.lastIndexOf(".");
        if (extensionIndex == -1)
            return filename;

        return filename.substring(0, extensionIndex);
    }

    /**
     * Persists the full path as the chosen sound and shows its short name in quotes with the
     * chosen message, the same format setup builds from the stored value.
     */
    public void saveAndShowTitle(String sound)
    {
        String soundtitle;
        TextView tvSoundTitle;

        DependencyRegistry.getInstance().prefs().setMainString("soundtitle", sound);

        String[] parts = sound.split("/");
        if (parts.length > 0) {
            soundtitle = parts[parts.length-1];
        }
        else {
            soundtitle = sound;
        }

        soundtitle = removeExtension(soundtitle);
        soundtitle = "\"" + soundtitle + "\" " + this.getText(R.string.Message_Chosen);
        tvSoundTitle = (TextView)findViewById(R.id.tvSound);
        tvSoundTitle.setText(soundtitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back always returns to screen 5 and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(5);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }
}
