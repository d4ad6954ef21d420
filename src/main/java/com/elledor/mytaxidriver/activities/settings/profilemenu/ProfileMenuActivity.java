/*
 * Shows the driver's profile settings menu and routes each entry to its own screen or dialog.
 * setup wires the buttons once, and afterResume then rebuilds the state that can change:
 * permission-gated sections, the driver ID line, the news badge, and the sound and navigation-map
 * spinners. Each spinner first shows its stored index with no listener, and the listener is
 * attached after a delay, so that restoring the value does not write it back. Two inline dialogs
 * change settings directly: orientation, which restarts the app, and offer radius, which is saved
 * when the slider is released.
 */
package com.elledor.mytaxidriver.activities.settings.profilemenu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.uielements.VerticalSeekBar;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

import timber.log.Timber;

public class ProfileMenuActivity extends FullActivity implements View.OnClickListener {

    /**
     * Holds only the orientation dialog, so that opening it again can dismiss the previous
     * instance first; the radius dialog is kept in a local variable instead.
     */
    private Dialog dialog;

    /**
     * Assigned in setup and read in afterResume and the sound spinner code, so afterResume depends
     * on setup having run first.
     */
    protected IConfigurator config = null;

    @Override
    public void setup() {
        setContentView(R.layout.profilemenu);
        // Same screen number that afterResume pushes onto the router history.
        mScreenNumber = 5;
        mLayoutIdentifier = R.id.relProfileMenu;
        config = getConfig();
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each lookup is null-checked, so a layout without a given button just skips wiring it.
        Button pmDaten = (Button) findViewById(R.id.pmDaten);
        if (pmDaten != null)
            pmDaten.setOnClickListener(this);
        Button pmMotto = (Button) findViewById(R.id.pmMotto);
        if (pmMotto != null)
            pmMotto.setOnClickListener(this);
        Button pmNews = (Button) findViewById(R.id.pmNews);
        if (pmNews != null)
            pmNews.setOnClickListener(this);
        Button pmColors = (Button) findViewById(R.id.pmColors);
        if (pmColors != null)
            pmColors.setOnClickListener(this);
        Button pmKeyboard = (Button) findViewById(R.id.pmKeyboard);
        if (pmKeyboard != null)
            pmKeyboard.setOnClickListener(this);
        Button screenButton = (Button) findViewById(R.id.pmScreen);
        if (screenButton != null)
            screenButton.setOnClickListener(view -> openOrientationDialog());

        Button radiusButton = (Button) findViewById(R.id.pmRadius);
        if (radiusButton != null)
            radiusButton.setOnClickListener(view -> openRadiusDialog());

        Button bluetoothButton = (Button) findViewById(R.id.pmBluetooth);
        if (bluetoothButton != null)
            bluetoothButton.setOnClickListener(view -> openBluetoothSettings());

        // The news progress indicator starts hidden but keeps its layout space.
        ProgressBar spinner = (ProgressBar) findViewById(R.id.newsspinner);
        if (spinner != null)
            spinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterResume() {
        // screen init
        getRouter().addScreenToHistory(5);

        // Without the settings permission, the personal data and motto/photo rows are removed with
        // GONE, together with their separator lines, so no gaps remain.
        if (!((IConfigurator) config).isPermissionSettings()) {
            RelativeLayout relData = (RelativeLayout) findViewById(R.id.relMyData);
            if (relData != null)
                relData.setVisibility(View.GONE);
            RelativeLayout relDataPhoto = (RelativeLayout) findViewById(R.id.relMottoFoto);
            if (relDataPhoto != null)
                relDataPhoto.setVisibility(View.GONE);
            ImageView redDataLine = (ImageView) findViewById(R.id.imgMottoLine);
            if (redDataLine != null)
                redDataLine.setVisibility(View.GONE);
            ImageView redDataLine2 = (ImageView) findViewById(R.id.imgDataLine);
            if (redDataLine2 != null)
                redDataLine2.setVisibility(View.GONE);
            LinearLayout llDataLine = (LinearLayout) findViewById(R.id.llMottoLine);
            if (llDataLine != null)
                llDataLine.setVisibility(View.GONE);
            LinearLayout llDataLine2 = (LinearLayout) findViewById(R.id.llDataLine);
            if (llDataLine2 != null)
                llDataLine2.setVisibility(View.GONE);
        }
        // Without the news permission, the news row and its separators are removed in the same
        // way.
        if (!((IConfigurator) config).isPermissionNews()) {
            RelativeLayout relDataNews = (RelativeLayout) findViewById(R.id.relDataNews);
            if (relDataNews != null)
                relDataNews.setVisibility(View.GONE);
            ImageView redNewsLine = (ImageView) findViewById(R.id.imgNewsLine);
            if (redNewsLine != null)
                redNewsLine.setVisibility(View.GONE);
            LinearLayout llNewsLine = (LinearLayout) findViewById(R.id.llNewsLine);
            if (llNewsLine != null)
                llNewsLine.setVisibility(View.GONE);
        }

        TextView tvDriverId = (TextView) findViewById(R.id.tvDriverId);
        if (tvDriverId != null) {
            // get active driver name
            String driverName = "()";
            String driverId = getDriver().getActiveIdString();
            if (driverId != null)
                driverName = getDriver().getNameOfDriverWithId(driverId);
            StringBuilder s = new StringBuilder();
            s.append(getResources().getString(R.string.DriverID));
            s.append(" ");
            s.append(config.getDriverid());
            // A null or empty name adds nothing, so the text ends at the ID.
            if (driverName != null && driverName.length() > 0) {
                s.append(" (");
                s.append(driverName);
                s.append(")");
            }
            tvDriverId.setText(s.toString());

        }

        ImageView imgRedbadge = (ImageView) findViewById(R.id.imgRedbadge);
        // INVISIBLE rather than GONE keeps the badge's space, so the menu layout does not shift
        // when the news flag changes.
        if (DependencyRegistry.getInstance().chatroom().getNewsFlag())
            imgRedbadge.setVisibility(View.VISIBLE);
        else
            imgRedbadge.setVisibility(View.INVISIBLE);

        // The order defines the stored index: 0 to 3 are built-in sounds and 4 is the "other"
        // entry, which handleChangeSoundSpinner treats differently.
        String items[] = {
                getResources().getString(R.string.sound_alarm),
                getResources().getString(R.string.sound_dingdingding),
                getResources().getString(R.string.sound_dingdong),
                getResources().getString(R.string.sound_trumpet),
                getResources().getString(R.string.sound_other)
        };
        MySpinner sp = (MySpinner) findViewById(R.id.spinnerSound);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        // The listener is cleared before setSelection, because MySpinner fires it even for an
        // unchanged position; otherwise restoring the stored index would call
        // handleChangeSoundSpinner on every resume.
        sp.setOnItemSelectedEvenIfUnchangedListener(null);
        int item4Idx = ((IConfigurator) config).getDefaultSoundNumber();
        sp.setSelection(item4Idx);
        // After 500 ms the listener is attached on the UI thread, so from then on only later
        // selections reach handleChangeSoundSpinner.
        handler.postDelayed(()
                        -> runOnUiThread(()
                        -> sp.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                handleChangeSoundSpinner(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        })), 500);

        String items2[] = {
                getString(R.string.navgoogle),
                getString(R.string.navsygic),
                getString(R.string.navother)
        };

        // Unlike the sound spinner, this one is null-checked, so a layout without it skips the
        // whole block.
        MySpinner sp2 = (MySpinner) findViewById(R.id.spinnerNavMap);
        if (sp2 != null) {
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items2);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp2.setAdapter(adapter2);
            sp2.setOnItemSelectedEvenIfUnchangedListener(null);
            // The stored index maps onto items2 by position, so reordering that array changes the
            // meaning of values already saved.
            int item4Idx2 = getVars().getEnforcedNavigationMap();
            sp2.setSelection(item4Idx2);
            handler.postDelayed(()
                            -> runOnUiThread(()
                            -> sp2.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    handleNavMapSpinner(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            })), 500);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each menu entry switches the router to a fixed screen number; an ID that matches no
        // branch is ignored.
        if (id == R.id.pmDaten) {
            getRouter().switchTo(7);
        } else if (id == R.id.pmColors) {
            getRouter().switchTo(40);
        } else if (id == R.id.pmMotto) {
            getRouter().switchTo(8);
        } else if (id == R.id.pmSound) {
            getRouter().switchTo(9);
        } else if (id == R.id.pmKeyboard) {
            getRouter().switchTo(55);
        } else if (id == R.id.pmNews) {
            // The news flag is cleared and the badge hidden before leaving, so the badge stays off
            // when this screen resumes.
            DependencyRegistry.getInstance().chatroom().setNewsFlag(false);
            ImageView imgRedbadge = (ImageView) findViewById(R.id.imgRedbadge);
            imgRedbadge.setVisibility(View.INVISIBLE);
            getRouter().switchTo(10);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back is consumed and always routes to screen 3; every other key keeps the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(3);
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    public void handleChangeSoundSpinner(int pos) {
        // Choosing a built-in sound (index 0 to 3) clears the stored "soundtitle" preference;
        // index 4 keeps it.
        if (pos == 0 || pos == 1 || pos == 2 || pos == 3) {
            DependencyRegistry.getInstance().prefs().setMainString("soundtitle", null);
        }
        // Called for every index, including 4, after the preference step above.
        getConfig().changeSoundModus(pos, true);
    }

    public void handleNavMapSpinner(int pos) {
        getVars().setEnforcedNavigationMap(pos);
    }

    public void changeScreenOrientation(String orientation) {
        // The orientation is applied first and the app is then restarted through the parent
        // activity, so this activity must be hosted by a MainActivity parent or the cast fails.
        SystemTools.switchScreenOrientationTo(this, orientation);
        ((MainActivity) getParent()).restartApp();
    }

    public void openOrientationDialog() {

        // open dialog
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            dialog = null;
        }
        // Built with the activity from the dependency registry as its context, while the radius
        // dialog uses this activity.
        dialog = new Dialog(DependencyRegistry.getInstance().activity());
        dialog.setContentView(R.layout.orientationdialog);
        dialog.setTitle(getString(R.string.settings_orientation_title));
        dialog.setCancelable(true);
        // The same variable is reused for each of the four buttons; each orientation button
        // dismisses the dialog before applying its orientation code, and Cancel only dismisses it.
        Button btnBack = (Button) dialog.findViewById(R.id.btnOrientationPortrait);
        if (btnBack != null)
            btnBack.setOnClickListener(view ->
            {
                dialog.dismiss();
                changeScreenOrientation("-1");
            });
        btnBack = (Button) dialog.findViewById(R.id.btnOrientationLandscapeLeft);
        if (btnBack != null)
            btnBack.setOnClickListener(view ->
            {
                dialog.dismiss();
                changeScreenOrientation("1");
            });
        btnBack = (Button) dialog.findViewById(R.id.btnOrientationLandscapeRight);
        if (btnBack != null)
            btnBack.setOnClickListener(view ->
            {
                dialog.dismiss();
                changeScreenOrientation("3");
            });
        btnBack = (Button) dialog.findViewById(R.id.btnOrientationCancel);
        if (btnBack != null)
            btnBack.setOnClickListener(view ->
            {
                dialog.dismiss();
            });

        // Display it on screen
        dialog.show();
    }

    public void openRadiusDialog() {
        final Dialog dialog2 = new Dialog(this);
        dialog2.setContentView(R.layout.sliderdialog);
        dialog2.setTitle(getString(R.string.Title_Radius));
        dialog2.setCancelable(true);
        // Not null-checked, unlike the orientation buttons, so sliderdialog must contain this
        // button and the seek bar below.
        Button btnBack = (Button) dialog2.findViewById(R.id.btnRadiusOk);
        RadiusListener listener = new RadiusListener(dialog2);
        btnBack.setOnClickListener(listener);

        VerticalSeekBar yourSeekbarInThisLayout = (VerticalSeekBar) dialog2.findViewById(R.id.dialogVerticalSeekBar); //find the SeekBar
        // The bar allows 0 to 26, but onProgressChanged clamps every value into 1 to 25.
        yourSeekbarInThisLayout.setMax(26);
        int value = getVars().getIRangeForOffers();
        // Starts at the stored radius, which afterward is rewritten only when a drag ends.
        yourSeekbarInThisLayout.setProgress(value);

        yourSeekbarInThisLayout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 0 becomes 1, 26 becomes 25 and 12 stays 12; the clamped
                // value is pushed back onto the bar.
                int valueMin = (progress < 1) ? 1 : progress;
                valueMin = (valueMin > 25) ? 25 : valueMin;
                VerticalSeekBar seek = (VerticalSeekBar) seekBar;
                seek.setProgressAndThumb(valueMin);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Timber.d("onStartTrackingTouch");

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VerticalSeekBar seek = (VerticalSeekBar) seekBar;
                // The clamped progress is saved only when the touch ends, so intermediate drag
                // values are never stored.
                int value = seek.getProgress();
                getVars().setIRangeForOffers(value);
            }
        });

        // Display it on screen
        dialog2.show();
    }

    public void openBluetoothSettings() {
        getRouter().doStartBluetoothActivity();
    }

    //*************************************************************//
    //* Radius Dialog Button Listener *
    //*************************************************************//
    protected static class RadiusListener implements View.OnClickListener {
        private Dialog dialog;

        public RadiusListener(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * OK only closes the dialog, because the radius is already saved in onStopTrackingTouch; a
         * failed dismiss is logged and ignored.
         */
        @Override
        public void onClick(View arg0) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("main dismiss Exception");
            }

        }
    }

    /**
     * Spinner whose extra listener is called on every setSelection(int) call, even one that
     * repeats the current position.
     */
    public static class MySpinner extends Spinner {

        public MySpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Separate from the listener that Spinner itself manages; null means setSelection notifies
         * no one.
         */
        OnItemSelectedListener listener;

        @Override
        public void setSelection(int position) {
            super.setSelection(position);

            // Called after super.setSelection with a null parent and view and an ID of 0, so a
            // handler may rely only on the position argument.
            if (listener != null)
                listener.onItemSelected(null, null, position, 0);
        }

        /**
         * Passing null turns the notification off; the spinner code in afterResume uses this to
         * restore saved values without side effects.
         */
        public void setOnItemSelectedEvenIfUnchangedListener(
                AdapterView.OnItemSelectedListener listener) {
            this.listener = listener;
        }
    }
}
