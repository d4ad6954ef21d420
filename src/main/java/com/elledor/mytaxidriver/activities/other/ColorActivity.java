/*
 * Shows the stored color profiles as up to six preview tiles and lets the user commit one or edit
 * background and text colors. setup wires the buttons, fills the tiles from the ColorStore and
 * hides the sliders and button row; afterResume then calls reload, which copies the current
 * profile into the back_* and text_* fields and repaints the example rectangle and text. The first
 * tap on a tile previews that profile; a second tap on a tile with the same name makes it the
 * store's current profile and leaves. Slider listeners, the presets dialog and
 * saveValuesInUserProfile share viewedProfile, flagDirty and ausgewaehlteVorlage. Those decide
 * whether saving writes a "user" profile or only switches the current name.
 */
package com.elledor.mytaxidriver.activities.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.uielements.RoundedRectangleView;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ColorStore;
import com.elledor.mytaxidriver.modelLayer.interactors.IColorStoreManager;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Handles clicks for the cancel, profiles and save buttons through onClick; the tile buttons get
 * their own anonymous listeners in prepareTiles instead.
 */
public class ColorActivity extends FullActivity implements View.OnClickListener {
    /**
     * When true, loadViewedProfile and refreshExampleView write each color channel as a number
     * into the six value labels beside the sliders.
     */
    public boolean TEST_FLAG = true;
    /**
     * Background channels of the example view, starting as opaque black; loadColors, vorlageLaden
     * and the background slider listeners set them, and refreshExampleView and
     * saveValuesInUserProfile read them. Only loadColors assigns back_alpha.
     */
    int back_alpha = 0xFF;
    int back_red = 0x00;
    int back_green = 0x00;
    int back_blue = 0x00;

    /**
     * Text channels, starting as opaque white; text_alpha is the alpha used for the example text
     * color in both loadViewedProfile and refreshExampleView.
     */
    int text_alpha = 0xFF;
    int text_red = 0xFF;
    int text_green = 0xFF;
    int text_blue = 0xFF;

    RelativeLayout relCoproHeader;
    TextView tvCoproText;
    /**
     * The three sliders and labels without a suffix hold the background color; the set suffixed 2
     * below holds the text color.
     */
    SeekBar seekCoproRed;
    SeekBar seekCoproGreen;
    SeekBar seekCoproBlue;
    TextView tvBackRed;
    TextView tvBackGreen;
    TextView tvBackBlue;

    SeekBar seekCoproRed2;
    SeekBar seekCoproGreen2;
    SeekBar seekCoproBlue2;
    TextView tvBackRed2;
    TextView tvBackGreen2;
    TextView tvBackBlue2;

    Button btnCancel;
    Button btnProfiles;
    Button btnSave;


    /**
     * Filled by createListeners, attached by registerSeekbarListeners and detached by
     * unregisterSeekbarListeners; while still null, registering them attaches no listener.
     */
    SeekBar.OnSeekBarChangeListener listener_backred = null;
    SeekBar.OnSeekBarChangeListener listener_backgreen = null;
    SeekBar.OnSeekBarChangeListener listener_backblue = null;
    SeekBar.OnSeekBarChangeListener listener_textred = null;
    SeekBar.OnSeekBarChangeListener listener_textgreen = null;
    SeekBar.OnSeekBarChangeListener listener_textblue = null;

    /**
     * Profile of the last tapped tile; useColorProfile compares the next tap against its name to
     * detect the second tap. afterPause clears it, so the first tap after returning to the screen
     * is again only a preview.
     */
    ColorStore.MyColorProfile viewedProfile = null;

    /**
     * Set by every slider listener and read by saveValuesInUserProfile to choose between writing a
     * "user" profile and committing a preset name. reload clears it at once; loadViewedProfile and
     * vorlageLaden clear it after a 500 ms delay.
     */
    boolean flagDirty = false;
    /**
     * Holds the name of the preset picked by a tile or the presets dialog; saveValuesInUserProfile
     * makes it current only when flagDirty is false. leave, reload, afterPause and a successful
     * commit reset it to null.
     */
    String ausgewaehlteVorlage = null;//für den Fall, dass abgebrochen wird

    /**
     * Assigned in setup before prepareTiles, because prepareTiles already reads the store through
     * it.
     */
    IColorStoreManager colorStoreManager;

    @Override
    public void setup() {
        Timber.d("setup");

        setContentView(R.layout.colorprofiles);

        mScreenNumber = 40;
        mLayoutIdentifier = R.id.relColorProfiles;

        relCoproHeader = (RelativeLayout) findViewById(R.id.relCoproHeader);
        tvCoproText = (TextView) findViewById(R.id.tvCoproText);
        seekCoproRed = (SeekBar) findViewById(R.id.seekCoproRed);
        seekCoproGreen = (SeekBar) findViewById(R.id.seekCoproGreen);
        seekCoproBlue = (SeekBar) findViewById(R.id.seekCoproBlue);
        tvBackRed = (TextView) findViewById(R.id.tvCoproRed);
        tvBackGreen = (TextView) findViewById(R.id.tvCoproGreen);
        tvBackBlue = (TextView) findViewById(R.id.tvCoproBlue);


        seekCoproRed2 = (SeekBar) findViewById(R.id.seekCoproRed2);
        seekCoproGreen2 = (SeekBar) findViewById(R.id.seekCoproGreen2);
        seekCoproBlue2 = (SeekBar) findViewById(R.id.seekCoproBlue2);
        tvBackRed2 = (TextView) findViewById(R.id.tvCoproRed2);
        tvBackGreen2 = (TextView) findViewById(R.id.tvCoproGreen2);
        tvBackBlue2 = (TextView) findViewById(R.id.tvCoproBlue2);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnProfiles = (Button) findViewById(R.id.btnProfiles);
        btnSave = (Button) findViewById(R.id.btnSave);

        // Each button is null-checked so a layout without it still works. setAlpha only exists
        // from API level 11, hence the version check, and any exception leaves the button fully
        // opaque.
        if (null != btnCancel) {
            btnCancel.setOnClickListener(this);
            if (true == SystemTools.isApiVersionAtLeast11()) {
                try {
                    btnCancel.setAlpha(0.7f);
                } catch (Exception e) {
                }
            }
        }
        if (null != btnSave) {
            btnSave.setOnClickListener(this);
            if (true == SystemTools.isApiVersionAtLeast11()) {
                try {
                    btnSave.setAlpha(0.7f);
                } catch (Exception e) {
                }
            }
        }
        if (null != btnProfiles) {
            btnProfiles.setOnClickListener(this);
            if (true == SystemTools.isApiVersionAtLeast11()) {
                try {
                    btnProfiles.setAlpha(0.7f);
                } catch (Exception e) {
                }
            }
        }

        // Must come before prepareTiles, which calls getColorStore on this manager.
        colorStoreManager = DependencyRegistry.getInstance().colorStoreManager();

        prepareTiles();

        // The buttons keep their click listeners but, being GONE, cannot be tapped until something
        // makes them visible again.
        hideSeekersAndButtons();

        // Both images are made INVISIBLE, so they keep their space in the layout but are not
        // drawn.
        ImageView imgLiOb = (ImageView) findViewById(R.id.imgLiOb);
        ImageView imgReOb = (ImageView) findViewById(R.id.imgReOb);

        if (null != imgLiOb) {
            imgLiOb.setVisibility(View.INVISIBLE);
        }
        if (null != imgReOb) {
            imgReOb.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterResume() {

        reload();

    }

    public void hideSeekersAndButtons() {
        // Looks every slider, label and button up again and stores them in the fields before
        // setting them GONE, so they take no space in the layout. The llCoproButtons row is hidden
        // as well; each view is null-checked, so missing ids are skipped.
        Timber.d("hideSeekersAndButtons");
        seekCoproRed = (SeekBar) findViewById(R.id.seekCoproRed);
        seekCoproGreen = (SeekBar) findViewById(R.id.seekCoproGreen);
        seekCoproBlue = (SeekBar) findViewById(R.id.seekCoproBlue);
        tvBackRed = (TextView) findViewById(R.id.tvCoproRed);
        tvBackGreen = (TextView) findViewById(R.id.tvCoproGreen);
        tvBackBlue = (TextView) findViewById(R.id.tvCoproBlue);

        seekCoproRed2 = (SeekBar) findViewById(R.id.seekCoproRed2);
        seekCoproGreen2 = (SeekBar) findViewById(R.id.seekCoproGreen2);
        seekCoproBlue2 = (SeekBar) findViewById(R.id.seekCoproBlue2);
        tvBackRed2 = (TextView) findViewById(R.id.tvCoproRed2);
        tvBackGreen2 = (TextView) findViewById(R.id.tvCoproGreen2);
        tvBackBlue2 = (TextView) findViewById(R.id.tvCoproBlue2);

        LinearLayout ll = (LinearLayout) findViewById(R.id.llCoproButtons);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnProfiles = (Button) findViewById(R.id.btnProfiles);
        btnSave = (Button) findViewById(R.id.btnSave);

        if (null != ll) {
            ll.setVisibility(View.GONE);
        }

        if (null != seekCoproRed) {
            seekCoproRed.setVisibility(View.GONE);
        }
        if (null != seekCoproGreen) {
            seekCoproGreen.setVisibility(View.GONE);
        }
        if (null != seekCoproBlue) {
            seekCoproBlue.setVisibility(View.GONE);
        }
        if (null != tvBackRed) {
            tvBackRed.setVisibility(View.GONE);
        }
        if (null != tvBackGreen) {
            tvBackGreen.setVisibility(View.GONE);
        }
        if (null != tvBackBlue) {
            tvBackBlue.setVisibility(View.GONE);
        }

        if (null != seekCoproRed2) {
            seekCoproRed2.setVisibility(View.GONE);
        }
        if (null != seekCoproGreen2) {
            seekCoproGreen2.setVisibility(View.GONE);
        }
        if (null != seekCoproBlue2) {
            seekCoproBlue2.setVisibility(View.GONE);
        }
        if (null != tvBackRed2) {
            tvBackRed2.setVisibility(View.GONE);
        }
        if (null != tvBackGreen2) {
            tvBackGreen2.setVisibility(View.GONE);
        }
        if (null != tvBackBlue2) {
            tvBackBlue2.setVisibility(View.GONE);
        }

        if (null != btnCancel) {
            btnCancel.setVisibility(View.GONE);
        }
        if (null != btnProfiles) {
            btnProfiles.setVisibility(View.GONE);
        }
        if (null != btnSave) {
            btnSave.setVisibility(View.GONE);
        }
    }

    public void useColorProfile(ColorStore.MyColorProfile p) {
        // Two-tap logic, matched by name only. First tap on "Night" with viewedProfile null or
        // different: viewedProfile becomes that profile and loadViewedProfile previews it. A
        // second tap on "Night" finds equal names, writes "Night" as the store's current profile,
        // persists it and leaves. A profile or name that is null is ignored.
        Timber.d("useColorProfile");
        if (null != p && null != p.sName) {
            if ((null != viewedProfile && null != viewedProfile.sName) && viewedProfile.sName.equals(p.sName)) {
                // Commit path: fetch the store, change its current name, hand it back with
                // setColorStore, then persist with doStoreColorData, the same sequence
                // saveValuesInUserProfile uses.
                flagDirty = false;
                ausgewaehlteVorlage = null;
                ColorStore colorStore = colorStoreManager.getColorStore(this);
                colorStore.current = p.sName;
                colorStoreManager.setColorStore(colorStore);
                colorStoreManager.doStoreColorData(this);
                leave();
            } else {
                viewedProfile = p;
                loadViewedProfile();
            }
        }
    }

    public void useProfileForTile(ColorStore.MyColorProfile cprof, RoundedRectangleView rv, TextView tv) {
        // Paints one tile from the profile's "detailback" and "detailtext" colors and writes its
        // name. If either color or either view is missing, the tile keeps its layout look; the
        // text is always opaque, whatever alpha the stored color has.
        final ColorStore.MyColorProfile p2 = cprof;
        ColorStore.MyColor cb = p2.hashColors.get("detailback");
        ColorStore.MyColor ct = p2.hashColors.get("detailtext");

        if (cb != null && ct != null) {
            if (rv != null && tv != null) {
                rv.red_value = cb.red;
                rv.green_value = cb.green;
                rv.blue_value = cb.blue;

                tv.setTextColor(Color.argb(0xFF, ct.red, ct.green, ct.blue));
                tv.setText(p2.sName);
            }
        }

    }


    public void prepareTiles() {
        // Maps the six fixed tiles to profiles 0 to 5 in list order. A tile is painted and gets a
        // click listener only when its three views exist and the list has more entries than its
        // index. Example: with 4 profiles, tiles 1 to 4 are wired and tiles 5 and 6 keep their
        // layout defaults without a listener.
        RoundedRectangleView rv = null;
        Button btn = null;
        TextView tv = null;
        ColorStore colorStore = colorStoreManager.getColorStore(this);

        //tile 1
        rv = (RoundedRectangleView) findViewById(R.id.roundedRectTile1);
        btn = (Button) findViewById(R.id.btnTile1);
        tv = (TextView) findViewById(R.id.txtTile1a);

        if (rv != null && btn != null && tv != null) {
            if (null != colorStore && colorStore.arrColorProfiles.size() > 0) {
                // Declared final so the anonymous listener can capture it; each tile's listener
                // keeps its own profile, not the reused rv, btn and tv locals.
                final ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(0);
                useProfileForTile(p, rv, tv);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useColorProfile(p);
                    }
                });
            }
        }
        //tile 2
        rv = (RoundedRectangleView) findViewById(R.id.roundedRectTile2);
        btn = (Button) findViewById(R.id.btnTile2);
        tv = (TextView) findViewById(R.id.txtTile2a);

        if (rv != null && btn != null && tv != null) {
            if (null != colorStore && colorStore.arrColorProfiles.size() > 1) {
                final ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(1);
                useProfileForTile(p, rv, tv);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useColorProfile(p);
                    }
                });
            }
        }
        //tile 3
        rv = (RoundedRectangleView) findViewById(R.id.roundedRectTile3);
        btn = (Button) findViewById(R.id.btnTile3);
        tv = (TextView) findViewById(R.id.txtTile3a);

        if (rv != null && btn != null && tv != null) {
            if (null != colorStore && colorStore.arrColorProfiles.size() > 2) {
                final ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(2);
                useProfileForTile(p, rv, tv);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useColorProfile(p);
                    }
                });
            }
        }
        //tile 4
        rv = (RoundedRectangleView) findViewById(R.id.roundedRectTile4);
        btn = (Button) findViewById(R.id.btnTile4);
        tv = (TextView) findViewById(R.id.txtTile4a);

        if (rv != null && btn != null && tv != null) {
            if (null != colorStore && colorStore.arrColorProfiles.size() > 3) {
                final ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(3);
                useProfileForTile(p, rv, tv);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useColorProfile(p);
                    }
                });
            }
        }
        //tile 5
        rv = (RoundedRectangleView) findViewById(R.id.roundedRectTile5);
        btn = (Button) findViewById(R.id.btnTile5);
        tv = (TextView) findViewById(R.id.txtTile5a);

        if (rv != null && btn != null && tv != null) {
            if (null != colorStore && colorStore.arrColorProfiles.size() > 4) {
                final ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(4);
                useProfileForTile(p, rv, tv);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useColorProfile(p);
                    }
                });
            }
        }
        //tile 6
        rv = (RoundedRectangleView) findViewById(R.id.roundedRectTile6);
        btn = (Button) findViewById(R.id.btnTile6);
        tv = (TextView) findViewById(R.id.txtTile6a);

        if (rv != null && btn != null && tv != null) {
            // Last tile; profiles after the sixth get no tile and can only be reached through the
            // presets dialog, which lists all of them.
            if (null != colorStore && colorStore.arrColorProfiles.size() > 5) {
                final ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(5);
                useProfileForTile(p, rv, tv);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useColorProfile(p);
                    }
                });
            }
        }

    }

    /**
     * Lade Farben aus Vorlage (nicht user) in die Schieberegler
     */
    public void loadViewedProfile() {
        // Unlike vorlageLaden, it does not assign back_* or text_* itself. It pushes the preset's
        // colors straight into the sliders, the example rectangle, the example text and the value
        // labels.
        RoundedRectangleView rv;

        if (null != viewedProfile) {
            // The name is recorded before hashColors is checked, so even a profile without a color
            // map becomes the pending preset.
            ausgewaehlteVorlage = viewedProfile.sName;

            if (viewedProfile.hashColors != null) {
                Timber.d("found colorprofile: " + viewedProfile.sName);
                ColorStore.MyColor colorBar = viewedProfile.hashColors.get("detailback");
                ColorStore.MyColor colorText = viewedProfile.hashColors.get("detailtext");


                // A color missing from the map falls back to the manager's defaults, here and in
                // loadColors, so the code below never meets a null color.
                if (null == colorBar) {
                    colorBar = colorStoreManager.getDefaultBackgroundColor();
                }
                if (null == colorText) {
                    colorText = colorStoreManager.getDefaultTextColor();
                }

                if (null != seekCoproRed) {
                    seekCoproRed.setProgress(colorBar.red);
                }
                if (null != seekCoproGreen) {
                    seekCoproGreen.setProgress(colorBar.green);
                }
                if (null != seekCoproBlue) {
                    seekCoproBlue.setProgress(colorBar.blue);
                }
                if (null != seekCoproRed2) {
                    seekCoproRed2.setProgress(colorText.red);
                }
                if (null != seekCoproGreen2) {
                    seekCoproGreen2.setProgress(colorText.green);
                }
                if (null != seekCoproBlue2) {
                    seekCoproBlue2.setProgress(colorText.blue);
                }

                rv = (RoundedRectangleView) findViewById(R.id.roundedRectView);
                if (null != rv) {
                    Timber.d("found roundedRectView");
                    rv.red_value = colorBar.red;
                    rv.green_value = colorBar.green;
                    rv.blue_value = colorBar.blue;
                    rv.invalidate();
                }
                TextView tv=(TextView) findViewById(R.id.tvCoproText);
                if(tv!=null){
                    // The alpha comes from the field text_alpha, not from colorText.alpha.
                    tv.setTextColor(Color.argb(text_alpha, colorText.red, colorText.green, colorText.blue));
                    // Shows the colors_presstwice string; refreshExampleView shows color_text
                    // instead, so the label tells whether a preview from a tile or the edited
                    // values is displayed.
                    tv.setText(getString(R.string.colors_presstwice));
                }

                //TEST
                if (true == TEST_FLAG) {
                    if (null != tvBackRed) {
                        tvBackRed.setText(new String("" + colorBar.red));
                    }
                    if (null != tvBackGreen) {
                        tvBackGreen.setText(new String("" + colorBar.green));
                    }
                    if (null != tvBackBlue) {
                        tvBackBlue.setText(new String("" + colorBar.blue));
                    }
                    if (null != tvBackRed2) {
                        tvBackRed2.setText(new String("" + colorText.red));
                    }
                    if (null != tvBackGreen2) {
                        tvBackGreen2.setText(new String("" + colorText.green));
                    }
                    if (null != tvBackBlue2) {
                        tvBackBlue2.setText(new String("" + colorText.blue));
                    }
                }//TEST

                //setProgress kann die Seekbar-Listener auslösen, die flagDirty setzen;
                //   deshalb wird das Flag verzögert zurückgesetzt.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flagDirty = false;
                    }
                }, 500);
            }
        }
    }

    /**
     * Lade Farben aus Profil in die Schieberegler
     */
    public void loadColors() {
        // Reads the current profile through the manager and copies both colors, alpha included,
        // into the fields, then moves the sliders to match. It does not repaint; reload calls
        // refreshExampleView next. With no current profile or a null color map, the fields keep
        // their earlier values, which on first start are the black and white defaults.
        ColorStore.MyColorProfile currentColorProfile;


        currentColorProfile = colorStoreManager.getCurrentColorProfile(this);

        if (null != currentColorProfile) {
            if (currentColorProfile.hashColors != null) {
                Timber.d("found colorprofile: " + currentColorProfile.sName);
                ColorStore.MyColor colorBar = currentColorProfile.hashColors.get("detailback");
                ColorStore.MyColor colorText = currentColorProfile.hashColors.get("detailtext");


                if (null == colorBar) {
                    colorBar = colorStoreManager.getDefaultBackgroundColor();
                }
                if (null == colorText) {
                    colorText = colorStoreManager.getDefaultTextColor();
                }

                back_red = colorBar.red;
                back_green = colorBar.green;
                back_blue = colorBar.blue;
                back_alpha = colorBar.alpha;

                text_red = colorText.red;
                text_green = colorText.green;
                text_blue = colorText.blue;
                text_alpha = colorText.alpha;

                if (null != seekCoproRed) {
                    seekCoproRed.setProgress(back_red);
                }
                if (null != seekCoproGreen) {
                    seekCoproGreen.setProgress(back_green);
                }
                if (null != seekCoproBlue) {
                    seekCoproBlue.setProgress(back_blue);
                }
                if (null != seekCoproRed2) {
                    seekCoproRed2.setProgress(text_red);
                }
                if (null != seekCoproGreen2) {
                    seekCoproGreen2.setProgress(text_green);
                }
                if (null != seekCoproBlue2) {
                    seekCoproBlue2.setProgress(text_blue);
                }

            }
        }
    }

    protected void reload() {
        // Order matters: the fields are loaded first, then the example is painted from them, and
        // the flags are cleared last. That way any flagDirty set by listeners fired from the
        // setProgress calls in loadColors is wiped.
        loadColors();
        refreshExampleView();
        flagDirty = false;
        ausgewaehlteVorlage = null;
    }

    protected void refreshExampleView() {

        RoundedRectangleView rv;

        rv = (RoundedRectangleView) findViewById(R.id.roundedRectView);

        if (null != rv) {
            rv.red_value = back_red;
            rv.green_value = back_green;
            rv.blue_value = back_blue;
            rv.invalidate();
        }

        TextView tv=(TextView) findViewById(R.id.tvCoproText);
        if(tv!=null){
            // Example: text_alpha 0xFF with text channels 255, 255, 255 gives opaque white text.
            tv.setTextColor(Color.argb(text_alpha, text_red, text_green, text_blue));
            tv.setText(getString(R.string.color_text));
        }


        //TEST
        if (true == TEST_FLAG) {
            if (null != tvBackRed) {
                tvBackRed.setText(new String("" + back_red));
            }
            if (null != tvBackGreen) {
                tvBackGreen.setText(new String("" + back_green));
            }
            if (null != tvBackBlue) {
                tvBackBlue.setText(new String("" + back_blue));
            }
            if (null != tvBackRed2) {
                tvBackRed2.setText(new String("" + text_red));
            }
            if (null != tvBackGreen2) {
                tvBackGreen2.setText(new String("" + text_green));
            }
            if (null != tvBackBlue2) {
                tvBackBlue2.setText(new String("" + text_blue));
            }
        }
    }


    public void openPresets() {
        // Builds one dialog entry per profile in store order: the profile named "user" is shown as
        // the colors_user string and a null name as color_noname. Cancel is appended last, so an
        // item's index equals its profile index and Cancel's index equals the list size. With a
        // null or empty store the dialog has no entries.
        ArrayList<String> items = new ArrayList<String>();
        ColorStore colorStore = colorStoreManager.getColorStore(this);

        if (null != colorStore && null != colorStore.arrColorProfiles && colorStore.arrColorProfiles.size() > 0) {
            //füge alle Profile in die Auswahlmöglichkeit
            for (int iPreset = 0; iPreset < colorStore.arrColorProfiles.size(); iPreset++) {
                ColorStore.MyColorProfile p = colorStore.arrColorProfiles.get(iPreset);

                if (p.sName != null) {
                    Timber.d("" + p.sName);
                    if (true == p.sName.equals("user")) {
                        items.add(getString(R.string.colors_user));
                    } else {
                        items.add(p.sName);
                    }
                } else {

                    items.add(getString(R.string.color_noname));
                }
            }
            items.add(getString(R.string.Button_Cancel));
        }

        // setItems takes an array, so the list is copied into a CharSequence array in the same
        // order, keeping the index mapping.
        CharSequence[] cs = new CharSequence[items.size()];

        for (int i = 0; i < items.size(); i++) {
            cs[i] = items.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.color_presets));
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // vorlageLaden runs before dismiss; for the Cancel entry it has already switched
                // screens by then.
                vorlageLaden(item);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void vorlageLaden(int iChoice) {
        // Loads a preset chosen in the dialog into the fields and sliders and repaints the
        // example. It writes into the profile object itself: a null name is replaced by
        // color_noname, and missing colors are inserted from the manager's defaults.
        ColorStore colorStore;
        ColorStore.MyColorProfile p;

        colorStore = colorStoreManager.getColorStore(this);

        if (null != colorStore && null != colorStore.arrColorProfiles) {
            // An index past the last profile can only be the appended Cancel entry. Example: with
            // 3 profiles, Cancel has index 3, 3 > 2 holds, and the router switches to 5.
            if (iChoice > colorStore.arrColorProfiles.size() - 1) {//Button Cancel (Abbrechen)
                getRouter().switchTo(5);
            } else {
                p = colorStore.arrColorProfiles.get(iChoice);

                if (null == p.sName) {
                    p.sName = getString(R.string.color_noname);
                }

                // Stays pending; saveValuesInUserProfile commits this name if no slider sets
                // flagDirty afterwards.
                ausgewaehlteVorlage = p.sName;
                ColorStore.MyColor parambar = p.hashColors.get("detailback");
                ColorStore.MyColor paramText = p.hashColors.get("detailtext");


                if (parambar == null) {
                    parambar = colorStoreManager.getDefaultBackgroundColor();
                    p.hashColors.put("detailback", parambar);
                }
                if (paramText == null) {
                    paramText = colorStoreManager.getDefaultTextColor();
                    p.hashColors.put("detailtext", paramText);
                }

                back_red = parambar.red;
                back_green = parambar.green;
                back_blue = parambar.blue;

                text_red = paramText.red;
                text_green = paramText.green;
                text_blue = paramText.blue;

                if (null != seekCoproRed) {
                    seekCoproRed.setProgress(parambar.red);
                }
                if (null != seekCoproGreen) {
                    seekCoproGreen.setProgress(parambar.green);
                }
                if (null != seekCoproBlue) {
                    seekCoproBlue.setProgress(parambar.blue);
                }
                if (null != seekCoproRed2) {
                    seekCoproRed2.setProgress(paramText.red);
                }
                if (null != seekCoproGreen2) {
                    seekCoproGreen2.setProgress(paramText.green);
                }
                if (null != seekCoproBlue2) {
                    seekCoproBlue2.setProgress(paramText.blue);
                }

                refreshExampleView();

                // Same delayed reset as in loadViewedProfile, clearing a flagDirty set by the
                // setProgress calls above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flagDirty = false;
                    }
                }, 500);

            }
        }
    }


    public void saveValuesInUserProfile() {
        // With flagDirty set, it stores the field colors in the profile named "user", creating it
        // if needed, and makes "user" current. Otherwise it only commits the pending preset name.
        // With neither an edit nor a pending preset, nothing is written.
        ColorStore colorStore;
        ColorStore.MyColor col;

        if (flagDirty) {
            colorStore = colorStoreManager.getColorStore(this);
            ColorStore.MyColorProfile p = colorStoreManager.getUserDefinedColorProfile(this);
            if (p == null) {
                // With no user profile yet, the current profile from the registry's manager is
                // renamed "user" and appended to the store's list.
                p = DependencyRegistry.getInstance().colorStoreManager().getCurrentColorProfile(getContext());
                p.sName = "user";
                colorStore.arrColorProfiles.add(p);
            }

            // Replacing the map drops any keys other than "detailback" and "detailtext". The new
            // MyColor objects get only red, green and blue; their alpha is left at MyColor's
            // default.
            p.hashColors = new HashMap<String, ColorStore.MyColor>();

            col = new ColorStore.MyColor();
            col.red = back_red;
            col.green = back_green;
            col.blue = back_blue;
            p.hashColors.put("detailback", col);

            col = new ColorStore.MyColor();
            col.red = text_red;
            col.green = text_green;
            col.blue = text_blue;
            p.hashColors.put("detailtext", col);

            colorStore.current = "user";
            colorStoreManager.setColorStore(colorStore);
            colorStoreManager.doStoreColorData(this);
        } else {
            // Example: the user picks a preset in the dialog and moves no slider, so
            // ausgewaehlteVorlage holds its name. That name becomes current and is persisted, then
            // cleared.
            if (null != ausgewaehlteVorlage) {
                colorStore = colorStoreManager.getColorStore(this);
                colorStore.current = ausgewaehlteVorlage;
                colorStoreManager.setColorStore(colorStore);
                colorStoreManager.doStoreColorData(this);
                ausgewaehlteVorlage = null;
            }
        }
    }


    protected void createListeners() {
        // erstelle 'onProgress' listener für rot
        listener_backred = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int prg, boolean param3) {
                back_red = prg;
                refreshExampleView();
                flagDirty = true;
            }
        };
        // erstelle 'onProgress' listener für grün
        listener_backgreen = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int prg, boolean param3) {
                back_green = prg;
                refreshExampleView();
                flagDirty = true;
            }
        };
        // erstelle 'onProgress' listener für blau
        listener_backblue = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int prg, boolean param3) {
                back_blue = prg;
                refreshExampleView();
                flagDirty = true;
            }
        };
        // erstelle 'onProgress' listener für rot
        listener_textred = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int prg, boolean param3) {
                text_red = prg;
                refreshExampleView();
                flagDirty = true;
            }
        };
        // erstelle 'onProgress' listener für grün
        listener_textgreen = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int prg, boolean param3) {
                text_green = prg;
                refreshExampleView();
                flagDirty = true;
            }
        };
        // erstelle 'onProgress' listener für blau
        listener_textblue = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int prg, boolean param3) {
                text_blue = prg;
                refreshExampleView();
                flagDirty = true;
            }
        };
    }

    protected void registerSeekbarListeners() {
        // Must run after createListeners; before that, every field is null and the sliders get no
        // listener.
        if (null != seekCoproRed) {
            seekCoproRed.setOnSeekBarChangeListener(listener_backred);
        }
        if (null != seekCoproGreen) {
            seekCoproGreen.setOnSeekBarChangeListener(listener_backgreen);
        }
        if (null != seekCoproBlue) {
            seekCoproBlue.setOnSeekBarChangeListener(listener_backblue);
        }
        if (null != seekCoproRed2) {
            seekCoproRed2.setOnSeekBarChangeListener(listener_textred);
        }
        if (null != seekCoproGreen2) {
            seekCoproGreen2.setOnSeekBarChangeListener(listener_textgreen);
        }
        if (null != seekCoproBlue2) {
            seekCoproBlue2.setOnSeekBarChangeListener(listener_textblue);
        }
    }

    public void unregisterSeekbarListeners() {
        // Detaches all six listeners, so later setProgress calls change neither the fields nor
        // flagDirty.
        if (null != seekCoproRed) {
            seekCoproRed.setOnSeekBarChangeListener(null);
        }
        if (null != seekCoproGreen) {
            seekCoproGreen.setOnSeekBarChangeListener(null);
        }
        if (null != seekCoproBlue) {
            seekCoproBlue.setOnSeekBarChangeListener(null);
        }
        if (null != seekCoproRed2) {
            seekCoproRed2.setOnSeekBarChangeListener(null);
        }
        if (null != seekCoproGreen2) {
            seekCoproGreen2.setOnSeekBarChangeListener(null);
        }
        if (null != seekCoproBlue2) {
            seekCoproBlue2.setOnSeekBarChangeListener(null);
        }
    }

    public void leave() {
        // Drops the pending preset and switches the router to screen 3. Slider edits not yet saved
        // are discarded; viewedProfile is kept until afterPause.
        ausgewaehlteVorlage = null;
        getRouter().switchTo(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel://CANCEL
                leave();
                break;
            case R.id.btnProfiles:
                openPresets();
                break;
            case R.id.btnSave:
                saveValuesInUserProfile();
                leave();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TextEditImpl tv = (TextEditImpl) findViewById(R.id.Motto_etMotto);
            if (tv != null) {
                tv.setVisibility(View.INVISIBLE);
            }
            leave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void afterPause() {
        ausgewaehlteVorlage = null;
        viewedProfile = null;
    }


}
