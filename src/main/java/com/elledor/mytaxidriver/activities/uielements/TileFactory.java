/*
 * Builds the tiles of a tile menu from one shared layout, R.layout.metrotile, by inflating it and
 * then setting three parts: the background of the imgKachel1 button, the icon of imgSymbol1 and
 * the label of txtAuto1. Every public getter except getUndefinedTile inflates its tile only while
 * the matching field is null, stores the view there and returns that same view on later calls, so
 * its look is fixed when it is built until deleteTiles nulls every field. There are a few
 * exceptions: getInfoTile recolours and animates on every call from
 * getVars().isNewInfoAvailable(), and the five getters taking p_shadow switch between a normal and
 * a darker background on calls after the first. The free, busy and pause tiles start from
 * preparedBusyIndicatorTile, which switches the layout to its two text lines txtAuto5 and
 * txtAuto6. Click handling is attached afterwards through setClickListenerFor, which targets the
 * inner button rather than the tile root.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import timber.log.Timber;

/**
 * Keeps one View reference per tile kind. getVars() is not declared here, so it comes from
 * CommonDeps; it supplies the QR options, the new-info flag and the forced-break data. A cached
 * view keeps the Activity whose inflater and resources built it as its context, so a later
 * Activity receives the earlier one's views until deleteTiles runs.
 */
public class TileFactory extends CommonDeps {

    /**
     * Each tile field stays null until its getter first runs and is set back to null by
     * deleteTiles. A non-null field means the stored view is returned without reading strings,
     * colors or getVars() state again, except for the info tile and the background switch of the
     * shadow variants.
     */
    private View jobTile = null;
    private View chatTile = null;
    private View callTile = null;
    private View voiceTile = null;
    private View freeTile = null;
    private View busyTile = null;
    private View pauseTile = null;
    private View rankTile = null;
    private View mapTile = null;
    private View moreTile = null;
    private View preorderTile = null;
    private View testdriveTile = null;
    private View pauseBlueTile = null;
    private View pauseRedTile = null;
    private View astTile = null;
    private View busstopTile = null;
    private View qrTile = null;
    private View printerTile = null;
    private View bluetoothTile = null;
    private View logoutTile = null;
    private View alarmTile = null;
    private View cardPaymentTile = null;
    private View tapToPayTile = null;
    private View infoTile = null;
    private View healthTile = null;
    private View passengerTile = null;
    private View tankTile = null;
    private View cameraTile = null;
    private View mobilePayTile = null;
    private View lockScreenTile = null;
    private View logbookTile = null;
    private View medCamTile = null;
    private View pScheinCameraTile = null;
    /**
     * Replaced by a newly loaded scale3 animation each time getInfoTile finds new info; only the
     * latest instance is kept, and deleteTiles does not clear it.
     */
    protected Animation infoglowAnimation;

    public TileFactory() {
        super();
    }

    /**
     * Builds a new, uncached tile on every call: grey background, an INVISIBLE icon that still
     * takes its space, and an empty label. Nothing stores it, so it never matches a field in
     * setClickListenerFor and is handled there by the final branch.
     */
    public View getUndefinedTile(Activity p_activity) {
        LayoutInflater inflater;
        View dummytile;

        inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root returns a view with no parent and drops the XML root's
        // layout_ attributes; the container the caller adds it to supplies the layout params. The
        // getters below inflate the same way.
        dummytile = inflater.inflate(R.layout.metrotile, null);

        Button button = dummytile.findViewById(R.id.imgKachel1);

        button.setBackgroundResource(R.drawable.xmetrogrey);

        ImageView imgView = dummytile.findViewById(R.id.imgSymbol1);

        imgView.setVisibility(ImageView.INVISIBLE);

        TextView textView = dummytile.findViewById(R.id.txtAuto1);

        textView.setText("");

        return dummytile;
    }

    /**
     * Attaches _listener to the tile's inner imgKachel1 button, so only taps on that button fire
     * it; the tile root gets no listener. A null tile is ignored, as is a tile in which the button
     * is not found.
     */
    public void setClickListenerFor(View _tile, View.OnClickListener _listener) {
        Button listenerButton;

        if (_tile != null) {
            // Each identity branch looks the button up in the field it just compared equal to,
            // which is the same object as _tile. Any tile therefore ends with the listener on its
            // own button, whether it is cached, comes from getUndefinedTile or was dropped by
            // deleteTiles and so only reaches the last branch.
            if (_tile == jobTile) {
                listenerButton = jobTile.findViewById(R.id.imgKachel1);
                if (listenerButton != null) listenerButton.setOnClickListener(_listener);
            } else if (_tile == chatTile) {
                listenerButton = chatTile.findViewById(R.id.imgKachel1);
                if (listenerButton != null) listenerButton.setOnClickListener(_listener);
            } else if (_tile == voiceTile) {
                listenerButton = voiceTile.findViewById(R.id.imgKachel1);
                if (listenerButton != null) listenerButton.setOnClickListener(_listener);
            } else if (_tile == callTile) {
                listenerButton = callTile.findViewById(R.id.imgKachel1);
                if (listenerButton != null) listenerButton.setOnClickListener(_listener);
            } else {
                listenerButton = _tile.findViewById(R.id.imgKachel1);
                if (listenerButton != null) listenerButton.setOnClickListener(_listener);
            }
        }
    }

    public View getQrTile(Activity p_activity) {
        LayoutInflater inflater;

        // Logged on every call, including calls that only return the cached view.
        Timber.d("TILEFACTORY getQRTile");

        // The label below is chosen only while building, so later changes to the QR options show
        // up only after deleteTiles and a new call.
        if (qrTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            qrTile = inflater.inflate(R.layout.metrotile, null);

            // imgKachel1 carries the background and receives clicks, imgSymbol1 shows the icon and
            // txtAuto1 the label; every metrotile-based getter uses these three ids.
            Button button = qrTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            ImageView imgView = qrTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_qr);
            imgView.setImageDrawable(d3);

            TextView textView = qrTile.findViewById(R.id.txtAuto1);

            // with a single QR option its label replaces the default text
            String text = p_activity.getResources().getString(R.string.button_qr);
            // If multipleQROptionsAvailable() is true, or getQROptions() yields no values, the
            // button_qr text stays. Otherwise the loop copies the first value the values()
            // iteration yields and stops, so a single option valued "Card" makes the label "Card".
            if (!getVars().multipleQROptionsAvailable()) {
                if (getVars().getQROptions().values().size() > 0) {
                    for (String opt : getVars().getQROptions().values()) {
                        text = opt;
                        break;
                    }
                }
            }
            textView.setText(text);
        }

        return qrTile;
    }

    /**
     * Orange tile with a bell icon. Like the gas station, passenger, camera, mobile pay, lock
     * screen and logbook tiles, it forces white label text; the other tiles keep the text color
     * defined in metrotile.
     */
    public View getAlarmTile(Activity p_activity) {
        LayoutInflater inflater;
        Timber.d("TILEFACTORY getAlarmTile");

        if (alarmTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            alarmTile = inflater.inflate(R.layout.metrotile, null);

            Button button = alarmTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroorange);

            ImageView imgView = alarmTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_bell);
            imgView.setImageDrawable(d3);

            TextView textView = alarmTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Alarm));
            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return alarmTile;
    }

    /**
     * Stored in tankTile and built once: blue background, gas station icon and white
     * Button_Gas_Station label.
     */
    public View getGasStationTile(Activity p_activity) {
        LayoutInflater inflater;

        if (tankTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            tankTile = inflater.inflate(R.layout.metrotile, null);

            Button button = tankTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            ImageView imgView = tankTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.gas_station_white_fin);
            imgView.setImageDrawable(d3);

            TextView textView = tankTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Gas_Station));
            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return tankTile;
    }

    /**
     * Light blue tile with the aicon_passenger icon, built once and then returned unchanged.
     */
    public View getPassengerTile(Activity p_activity) {
        LayoutInflater inflater;
        Timber.d("TILEFACTORY getPassengerTile");

        if (passengerTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            passengerTile = inflater.inflate(R.layout.metrotile, null);

            Button button = passengerTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrolightblue);

            ImageView imgView = passengerTile.findViewById(R.id.imgSymbol1);
            Drawable d6 = p_activity.getResources().getDrawable(R.drawable.aicon_passenger);
            imgView.setImageDrawable(d6);

            TextView textView = passengerTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Passenger));
            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return passengerTile;
    }

    /**
     * Grey tile labelled from menu_camera, distinct from the MedCam and PSchein camera tiles
     * further down, which have their own fields and icons.
     */
    public View getCameraTile(Activity p_activity) {
        LayoutInflater inflater;

        if (cameraTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            cameraTile = inflater.inflate(R.layout.metrotile, null);

            Button button = cameraTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = cameraTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_camera);
            imgView.setImageDrawable(d3);

            TextView textView = cameraTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.menu_camera));
            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return cameraTile;
    }

    /**
     * Green tile that shares the aicon_cardpay icon with the card payment and TapToPay tiles. The
     * background sets it apart from those two, which are both grey and differ only by label.
     */
    public View getMobilePayTile(Activity p_activity) {
        LayoutInflater inflater;

        if (mobilePayTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mobilePayTile = inflater.inflate(R.layout.metrotile, null);

            Button button = mobilePayTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogreen);

            ImageView imgView = mobilePayTile.findViewById(R.id.imgSymbol1);
            Drawable d4 = p_activity.getResources().getDrawable(R.drawable.aicon_cardpay);
            imgView.setImageDrawable(d4);

            TextView textView = mobilePayTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.menu_mobilepay));
            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return mobilePayTile;
    }

    /**
     * Blue tile; the debug log runs on every call, the inflation only on the first.
     */
    public View getBluetoothTile(Activity p_activity) {
        LayoutInflater inflater;

        Timber.d("TILEFACTORY getBluetoothTile");

        if (bluetoothTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            bluetoothTile = inflater.inflate(R.layout.metrotile, null);

            Button button = bluetoothTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            ImageView imgView = bluetoothTile.findViewById(R.id.imgSymbol1);
            Drawable d6 = p_activity.getResources().getDrawable(R.drawable.aicon_bluetooth);
            imgView.setImageDrawable(d6);

            TextView textView = bluetoothTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_bluetooth));
        }

        return bluetoothTile;
    }

    /**
     * Blue printer tile, built the same way as the Bluetooth tile.
     */
    public View getPrinterTile(Activity p_activity) {
        LayoutInflater inflater;

        Timber.d("TILEFACTORY getPrinterTile");

        if (printerTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            printerTile = inflater.inflate(R.layout.metrotile, null);

            Button button = printerTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            ImageView imgView = printerTile.findViewById(R.id.imgSymbol1);
            Drawable d6 = p_activity.getResources().getDrawable(R.drawable.aicon_printer);
            imgView.setImageDrawable(d6);

            TextView textView = printerTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_printer));
        }

        return printerTile;
    }

    /**
     * Red tile with the aicon_exit icon and the metro_logout label.
     */
    public View getLogoutTile(Activity p_activity) {
        LayoutInflater inflater;

        if (logoutTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            logoutTile = inflater.inflate(R.layout.metrotile, null);

            Button button = logoutTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrored);

            ImageView imgView = logoutTile.findViewById(R.id.imgSymbol1);
            Drawable d6 = p_activity.getResources().getDrawable(R.drawable.aicon_exit);
            imgView.setImageDrawable(d6);

            TextView textView = logoutTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.metro_logout));
        }

        return logoutTile;
    }

    /**
     * Returns the tile stored in lockScreenTile: red background, aicon_cry2 icon and white
     * lockscreen label.
     */
    public View getLockScreen(Activity p_activity) {
        LayoutInflater inflater;

        if (lockScreenTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            lockScreenTile = inflater.inflate(R.layout.metrotile, null);

            Button button = lockScreenTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrored);

            ImageView imgView = lockScreenTile.findViewById(R.id.imgSymbol1);
            Drawable d6 = p_activity.getResources().getDrawable(R.drawable.aicon_cry2);
            imgView.setImageDrawable(d6);

            TextView textView = lockScreenTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.lockscreen));
            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return lockScreenTile;
    }

    /**
     * Green tile with the aicon_busstop icon and the button_transit label.
     */
    public View getBusstopTile(Activity p_activity) {
        LayoutInflater inflater;

        if (busstopTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            busstopTile = inflater.inflate(R.layout.metrotile, null);

            Button button = busstopTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogreen);

            ImageView imgView = busstopTile.findViewById(R.id.imgSymbol1);
            Drawable d5 = p_activity.getResources().getDrawable(R.drawable.aicon_busstop);
            imgView.setImageDrawable(d5);

            TextView textView = busstopTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_transit));
        }

        return busstopTile;
    }

    /**
     * Blue tile with the aicon_logbook icon; the white text color is set after the label, which
     * makes no difference to the result.
     */
    public View getLogbookTile(Activity p_activity) {
        LayoutInflater inflater;

        if (logbookTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            logbookTile = inflater.inflate(R.layout.metrotile, null);

            Button button = logbookTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            ImageView imgView = logbookTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_logbook);
            imgView.setImageDrawable(d3);

            TextView textView = logbookTile.findViewById(R.id.txtAuto1);
            textView.setText(p_activity.getResources().getString(R.string.Logbook));

            textView.setTextColor(p_activity.getResources().getColor(R.color.white));
        }

        return logbookTile;
    }

    /**
     * Grey tile with the aicon_ast icon and the Button_AST label.
     */
    public View getASTTile(Activity p_activity) {
        LayoutInflater inflater;

        if (astTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            astTile = inflater.inflate(R.layout.metrotile, null);

            Button button = astTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = astTile.findViewById(R.id.imgSymbol1);
            Drawable d5 = p_activity.getResources().getDrawable(R.drawable.aicon_ast);
            imgView.setImageDrawable(d5);

            TextView textView = astTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_AST));
        }

        return astTile;
    }

    /**
     * Shares icon and Button_Break label with getRedPauseTile but has its own field, so the two
     * are separate views that can be shown at the same time. Only their backgrounds differ, and
     * neither is the two-line tile from getPauseTile.
     */
    public View getBluePauseTile(Activity p_activity) {
        LayoutInflater inflater;

        if (pauseBlueTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            pauseBlueTile = inflater.inflate(R.layout.metrotile, null);

            Button button = pauseBlueTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            ImageView imgView = pauseBlueTile.findViewById(R.id.imgSymbol1);
            Drawable d2 = p_activity.getResources().getDrawable(R.drawable.aicon_pause);
            imgView.setImageDrawable(d2);

            TextView textView = pauseBlueTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Break));
        }

        return pauseBlueTile;
    }

    /**
     * Red counterpart of getBluePauseTile, cached in pauseRedTile.
     */
    public View getRedPauseTile(Activity p_activity) {
        LayoutInflater inflater;

        if (pauseRedTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            pauseRedTile = inflater.inflate(R.layout.metrotile, null);

            Button button = pauseRedTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrored);

            ImageView imgView = pauseRedTile.findViewById(R.id.imgSymbol1);
            Drawable d2 = p_activity.getResources().getDrawable(R.drawable.aicon_pause);
            imgView.setImageDrawable(d2);

            TextView textView = pauseRedTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Break));
        }

        return pauseRedTile;
    }

    /**
     * Map tile on the xmetrolila background with the Tab_Map label.
     */
    public View getMapTile(Activity p_activity) {
        LayoutInflater inflater;

        if (mapTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mapTile = inflater.inflate(R.layout.metrotile, null);

            Button button = mapTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrolila);

            ImageView imgView = mapTile.findViewById(R.id.imgSymbol1);
            Drawable d2 = p_activity.getResources().getDrawable(R.drawable.aicon_map);
            imgView.setImageDrawable(d2);

            TextView textView = mapTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Tab_Map));
        }

        return mapTile;
    }

    /**
     * Grey tile with the aicon_down icon and the button_more label.
     */
    public View getMoreTile(Activity p_activity) {
        LayoutInflater inflater;

        if (moreTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            moreTile = inflater.inflate(R.layout.metrotile, null);

            Button button = moreTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = moreTile.findViewById(R.id.imgSymbol1);
            Drawable d4 = p_activity.getResources().getDrawable(R.drawable.aicon_down);
            imgView.setImageDrawable(d4);

            TextView textView = moreTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_more));
        }

        return moreTile;
    }

    /**
     * Inflation, icon and label run once, but background and animation follow
     * getVars().isNewInfoAvailable() on every call. Calling this again therefore refreshes the
     * cached tile in place.
     */
    public View getInfoTile(Activity p_activity) {
        LayoutInflater inflater;
        Button button;

        Timber.d("TILEFACTORY getInfoTile");

        if (infoTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            infoTile = inflater.inflate(R.layout.metrotile, null);

            button = infoTile.findViewById(R.id.imgKachel1);

            ImageView imgView = infoTile.findViewById(R.id.imgSymbol1);
            Drawable d6 = p_activity.getResources().getDrawable(R.drawable.aicon_info);
            imgView.setImageDrawable(d6);

            TextView textView = infoTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_info));

            // With new info the background turns red and the scale3 animation starts;
            // setRepeatCount(1) plays it twice in all, and setFillAfter(true) keeps the final
            // transformation on the button after it ends.
            if (getVars().isNewInfoAvailable()) {
                button.setBackgroundResource(R.drawable.xmetrored);

                infoglowAnimation = AnimationUtils.loadAnimation(p_activity, R.anim.scale3);
                infoglowAnimation.setRepeatCount(1);
                infoglowAnimation.setFillAfter(true);
                button.startAnimation(infoglowAnimation);
            } else {
                // Without new info the background is blue, and clearAnimation stops any glow left
                // from an earlier call on the same button.
                button.setBackgroundResource(R.drawable.xmetroblau);
                button.clearAnimation();
            }
        } else {
            button = infoTile.findViewById(R.id.imgKachel1);
            // The two branches below set the background again either way, so the flag alone
            // decides the final look.
            button.setBackgroundResource(R.drawable.xmetrored);
            if (getVars().isNewInfoAvailable()) {
                button.setBackgroundResource(R.drawable.xmetrored);

                // Each call with new info loads a fresh Animation, replacing the reference in
                // infoglowAnimation and restarting the glow from the beginning.
                infoglowAnimation = AnimationUtils.loadAnimation(p_activity, R.anim.scale3);
                infoglowAnimation.setRepeatCount(1);
                infoglowAnimation.setFillAfter(true);
                button.startAnimation(infoglowAnimation);
            } else {
                button.setBackgroundResource(R.drawable.xmetroblau);
                button.clearAnimation();
            }
        }

        return infoTile;
    }

    /**
     * Grey tile with the aicon_clock icon and the button_preorders label.
     */
    public View getPreorderTile(Activity p_activity) {
        LayoutInflater inflater;

        if (preorderTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            preorderTile = inflater.inflate(R.layout.metrotile, null);

            Button button = preorderTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = preorderTile.findViewById(R.id.imgSymbol1);
            Drawable d4 = p_activity.getResources().getDrawable(R.drawable.aicon_clock);
            imgView.setImageDrawable(d4);

            TextView textView = preorderTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_preorders));
        }

        return preorderTile;
    }

    /**
     * Grey tile with the aicon_droid icon and the button_testdrive label.
     */
    public View getTestdriveTile(Activity p_activity) {
        LayoutInflater inflater;

        if (testdriveTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            testdriveTile = inflater.inflate(R.layout.metrotile, null);

            Button button = testdriveTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = testdriveTile.findViewById(R.id.imgSymbol1);
            Drawable d4 = p_activity.getResources().getDrawable(R.drawable.aicon_droid);
            imgView.setImageDrawable(d4);

            TextView textView = testdriveTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_testdrive));
        }

        return testdriveTile;
    }

    /**
     * Grey tile with the aicon_cardpay icon, labelled from button_wirecard.
     */
    public View getCardPaymentTile(Activity p_activity) {
        LayoutInflater inflater;

        if (cardPaymentTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            cardPaymentTile = inflater.inflate(R.layout.metrotile, null);

            Button button = cardPaymentTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = cardPaymentTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_cardpay);
            imgView.setImageDrawable(d3);

            TextView textView = cardPaymentTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.button_wirecard));
        }

        return cardPaymentTile;
    }


    /**
     * Same grey background and icon as getCardPaymentTile. The label is the literal "TapToPay"
     * rather than a string resource, so it reads the same in every language.
     */
    public View getTapToPayPaymentTile(Activity p_activity) {
        LayoutInflater inflater;

        if (tapToPayTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            tapToPayTile = inflater.inflate(R.layout.metrotile, null);

            Button button = tapToPayTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            ImageView imgView = tapToPayTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_cardpay);
            imgView.setImageDrawable(d3);

            TextView textView = tapToPayTile.findViewById(R.id.txtAuto1);

            textView.setText("TapToPay");
        }

        return tapToPayTile;
    }

    /**
     * Besides the usual setup, the rank tile explicitly makes its button and icon VISIBLE and
     * hides the txtAutoSektoren line.
     */
    public View getRankTile(Activity p_activity) {
        Button button;
        LayoutInflater inflater;
        ImageView imgView;
        TextView textView;

        if (rankTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rankTile = inflater.inflate(R.layout.metrotile, null);

            button = rankTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            button.setBackgroundResource(R.drawable.xmetrogrey);

            imgView = rankTile.findViewById(R.id.imgSymbol1);
            Drawable d4 = p_activity.getResources().getDrawable(R.drawable.aicon_rank);
            imgView.setImageDrawable(d4);
            imgView.setVisibility(View.VISIBLE);

            textView = rankTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Rank));

            // The textView variable is reused for a second view. INVISIBLE keeps txtAutoSektoren's
            // space in the layout, which GONE would release.
            textView = rankTile.findViewById(R.id.txtAutoSektoren);
            textView.setVisibility(View.INVISIBLE);
        }

        return rankTile;
    }

    /**
     * Uncached base shared by the free, busy and pause tiles: it hides the icon, empties the main
     * label and makes the two lines txtAuto5 and txtAuto6 visible. It sets no background; each
     * caller sets its own color right after.
     */
    private View preparedBusyIndicatorTile(Activity p_activity) {
        LayoutInflater inflater;
        View dummytile;

        inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dummytile = inflater.inflate(R.layout.metrotile, null);

        ImageView imgView = dummytile.findViewById(R.id.imgSymbol1);

        imgView.setVisibility(ImageView.INVISIBLE);

        TextView textView = dummytile.findViewById(R.id.txtAuto1);

        textView.setText("");

        TextView textView5 = dummytile.findViewById(R.id.txtAuto5);
        TextView textView6 = dummytile.findViewById(R.id.txtAuto6);

        textView5.setVisibility(View.VISIBLE);
        textView6.setVisibility(View.VISIBLE);

        return dummytile;
    }


    /**
     * Green two-line tile: the first line is auto_free, the second auto_freenext, or empty on a
     * small screen.
     */
    public View getFreeTile(Activity p_activity) {
        Button button;
        TextView textView5;
        TextView textView6;

        if (freeTile == null) {
            // The new view from preparedBusyIndicatorTile is stored at once, so every later call
            // returns this same instance.
            freeTile = preparedBusyIndicatorTile(p_activity);

            textView5 = freeTile.findViewById(R.id.txtAuto5);
            textView6 = freeTile.findViewById(R.id.txtAuto6);

            button = freeTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrogreen);

            textView5.setText(p_activity.getString(R.string.auto_free));

            // The screen size is checked only while building; a tile made on a small screen keeps
            // its empty second line until deleteTiles.
            if (GraphicTools.isSmallScreen(p_activity)) {
                textView6.setText("");
            } else {
                textView6.setText(p_activity.getString(R.string.auto_freenext));
            }
        }

        return freeTile;
    }


    /**
     * Red two-line tile built like getFreeTile, with the auto_busy and auto_busynext strings.
     */
    public View getBusyTile(Activity p_activity) {
        Button button;
        TextView textView5;
        TextView textView6;

        if (busyTile == null) {
            busyTile = preparedBusyIndicatorTile(p_activity);

            textView5 = busyTile.findViewById(R.id.txtAuto5);
            textView6 = busyTile.findViewById(R.id.txtAuto6);

            button = busyTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrored);

            textView5.setText(p_activity.getString(R.string.auto_busy));

            if (GraphicTools.isSmallScreen(p_activity)) {
                textView6.setText("");
            } else {
                textView6.setText(p_activity.getString(R.string.auto_busynext));
            }
        }

        return busyTile;
    }

    /**
     * Red two-line pause tile. Its second line holds a time captured when the tile is built, so it
     * changes only after deleteTiles and a new call.
     */
    public View getPauseTile(Activity p_activity) {
        Button button;
        TextView textView5;
        TextView textView6;
        String firstline;
        boolean flag_displaypauseinsteadofcome = false;

        if (pauseTile == null) {
            pauseTile = preparedBusyIndicatorTile(p_activity);

            textView5 = pauseTile.findViewById(R.id.txtAuto5);
            textView6 = pauseTile.findViewById(R.id.txtAuto6);

            button = pauseTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrored);

            firstline = p_activity.getString(R.string.auto_pause);

            // This reads txtAuto5 as it comes from the fresh inflation, before this method writes
            // to it; the flag is true only if that text already equals the auto_pause string.
            if (textView5.getText().toString().equals(firstline)) {
                flag_displaypauseinsteadofcome = true;
            }

            textView5.setText(p_activity.getString(R.string.auto_pause));

            // On a small screen the second line is empty, and the forced-break and time handling
            // is skipped.
            if (GraphicTools.isSmallScreen(p_activity)) {
                textView6.setText("");
            } else {
                // The forced-break form needs the flag set and a non-empty forced time; a null or
                // empty time falls through to the plain from_time form.
                if ((getVars().isFlagForcedBreak())
                        && (getVars().getFlagForcedTime() != null)
                        && (getVars().getFlagForcedTime().length() > 0)) {
                    // curtime starts as the current time from SystemTools and stays so unless the
                    // flag branch reuses the time already on the tile.
                    String curtime = SystemTools.getActualTimeAsString();
                    // keep the start time already shown in the second line
                    if (flag_displaypauseinsteadofcome) {
                        String second = textView6.getText().toString();
                        if (second != null) {
                            // Only lines longer than 9 characters are read, which guarantees end
                            // index 10 exists. For a line such as "from 14:30", characters 5 to 9
                            // give "14:30"; shorter lines keep the current time.
                            if (second.length() > 9) {
                                curtime = second.substring(5, 10);
                            }
                        }
                    }
                    // until_time is formatted with two arguments in this order: curtime, then
                    // getFlagForcedTime().
                    String second = String.format(p_activity.getString(R.string.until_time), curtime, getVars().getFlagForcedTime());
                    textView6.setText(second);
                } else {
                    String curtime = SystemTools.getActualTimeAsString();
                    if (flag_displaypauseinsteadofcome) {
                        String second = textView6.getText().toString();
                        if (second != null) {
                            if (second.length() > 9) {
                                curtime = second.substring(5, 10);
                            }
                        }
                    }
                    // from_time is formatted with curtime only.
                    String second = String.format(p_activity.getString(R.string.from_time), curtime);
                    textView6.setText(second);
                }
            }
        }

        return pauseTile;
    }


    /**
     * The first call builds the tile blue without reading p_shadow. Later calls force the button
     * visible and choose backmetrodarkblue when p_shadow is true and xmetroblau otherwise.
     */
    public View getVoiceTitle(Activity p_activity, boolean p_shadow) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (voiceTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            voiceTile = inflater.inflate(R.layout.metrotile, null);

            button = voiceTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            button.setBackgroundResource(R.drawable.xmetroblau);

            imgView = voiceTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_voice);
            imgView.setImageDrawable(d3);

            textView = voiceTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_MicroOff));
        } else {
            button = voiceTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            if (p_shadow) {
                button.setBackgroundResource(R.drawable.backmetrodarkblue);
            } else {
                button.setBackgroundResource(R.drawable.xmetroblau);
            }
        }

        return voiceTile;
    }


    /**
     * Same two-phase behaviour as getVoiceTitle with orange colours: the build uses xmetroorange
     * whatever p_shadow is, and later calls choose backmetrodarkorange or xmetroorange.
     */
    public View getCallTile(Activity p_activity, boolean p_shadow) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (callTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            callTile = inflater.inflate(R.layout.metrotile, null);

            button = callTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            button.setBackgroundResource(R.drawable.xmetroorange);

            imgView = callTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_phone);
            imgView.setImageDrawable(d3);

            textView = callTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_Anrufen));
        } else {
            button = callTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            if (p_shadow) {
                button.setBackgroundResource(R.drawable.backmetrodarkorange);
            } else {
                button.setBackgroundResource(R.drawable.xmetroorange);
            }
        }

        return callTile;
    }


    /**
     * Same two-phase behaviour as getVoiceTitle with the same blue backgrounds, but with the
     * aicon_chat icon and the chat_title label.
     */
    public View getChatTile(Activity p_activity, boolean p_shadow) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (chatTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            chatTile = inflater.inflate(R.layout.metrotile, null);

            button = chatTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            button.setBackgroundResource(R.drawable.xmetroblau);

            imgView = chatTile.findViewById(R.id.imgSymbol1);
            Drawable d3 = p_activity.getResources().getDrawable(R.drawable.aicon_chat);
            imgView.setImageDrawable(d3);

            textView = chatTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.chat_title));
        } else {
            button = chatTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            if (p_shadow) {
                button.setBackgroundResource(R.drawable.backmetrodarkblue);
            } else {
                button.setBackgroundResource(R.drawable.xmetroblau);
            }
        }

        return chatTile;
    }


    /**
     * Yellow job tile with the same two-phase pattern: it is built with xmetroyellow, and later
     * calls choose backmetrodarkyellow when p_shadow is true. jobTile is one of the fields
     * setClickListenerFor compares against.
     */
    public View getJobTile(Activity p_activity, boolean p_shadow) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (jobTile == null) {

            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            jobTile = inflater.inflate(R.layout.metrotile, null);

            button = jobTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            button.setBackgroundResource(R.drawable.xmetroyellow);

            imgView = jobTile.findViewById(R.id.imgSymbol1);
            Drawable d5 = p_activity.getResources().getDrawable(R.drawable.aicon_taxi);
            imgView.setImageDrawable(d5);

            textView = jobTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.auto_jobs));

        } else {

            button = jobTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            if (p_shadow) {
                button.setBackgroundResource(R.drawable.backmetrodarkyellow);
            } else {
                button.setBackgroundResource(R.drawable.xmetroyellow);
            }
        }

        return jobTile;
    }


    /**
     * Green tile labelled from egk with the same two-phase pattern: it is built with xmetrogreen,
     * and later calls choose backmetrodarkgreen when p_shadow is true.
     */
    public View getHealthTile(Activity p_activity, boolean p_shadow) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (healthTile == null) {

            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            healthTile = inflater.inflate(R.layout.metrotile, null);

            button = healthTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            button.setBackgroundResource(R.drawable.xmetrogreen);

            imgView = healthTile.findViewById(R.id.imgSymbol1);
            Drawable d5 = p_activity.getResources().getDrawable(R.drawable.aicon_health);
            imgView.setImageDrawable(d5);

            textView = healthTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.egk));
        } else {

            button = healthTile.findViewById(R.id.imgKachel1);
            button.setVisibility(Button.VISIBLE);
            if (p_shadow) {
                button.setBackgroundResource(R.drawable.backmetrodarkgreen);
            } else {
                button.setBackgroundResource(R.drawable.xmetrogreen);
            }
        }

        return healthTile;
    }

    /**
     * Blue tile with the aicon_medcamera icon and the Button_MedCam label, built once.
     */
    public View getMedCamTile(Activity p_activity) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (medCamTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            medCamTile = inflater.inflate(R.layout.metrotile, null);

            button = medCamTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetroblau);

            imgView = medCamTile.findViewById(R.id.imgSymbol1);
            Drawable d5 = p_activity.getResources().getDrawable(R.drawable.aicon_medcamera);
            imgView.setImageDrawable(d5);

            textView = medCamTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_MedCam));
        }

        return medCamTile;
    }

    /**
     * Light blue tile with the aicon_camera_pschein icon and the Button_PScheinCam label, built
     * once.
     */
    public View getPScheinCameraTile(Activity p_activity) {
        LayoutInflater inflater;
        Button button;
        ImageView imgView;
        TextView textView;

        if (pScheinCameraTile == null) {
            inflater = (LayoutInflater) p_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            pScheinCameraTile = inflater.inflate(R.layout.metrotile, null);

            button = pScheinCameraTile.findViewById(R.id.imgKachel1);
            button.setBackgroundResource(R.drawable.xmetrolightblue);

            imgView = pScheinCameraTile.findViewById(R.id.imgSymbol1);
            Drawable d5 = p_activity.getResources().getDrawable(R.drawable.aicon_camera_pschein);
            imgView.setImageDrawable(d5);

            textView = pScheinCameraTile.findViewById(R.id.txtAuto1);

            textView.setText(p_activity.getResources().getString(R.string.Button_PScheinCam));
        }

        return pScheinCameraTile;
    }


    // drops all cached tiles so they are built anew on the next request
    public void deleteTiles() {
        // Only the references are dropped: views already handed out stay in their containers with
        // their listeners and current look, and infoglowAnimation is left as it is. The next
        // getter call inflates a new view, which the caller must add and wire up again with
        // setClickListenerFor.
        logoutTile = null;

        jobTile = null;
        chatTile = null;
        callTile = null;
        voiceTile = null;
        freeTile = null;
        busyTile = null;
        pauseTile = null;
        rankTile = null;
        mapTile = null;
        moreTile = null;
        preorderTile = null;
        pauseBlueTile = null;
        pauseRedTile = null;
        astTile = null;
        busstopTile = null;
        qrTile = null;
        printerTile = null;
        testdriveTile = null;
        alarmTile = null;
        cardPaymentTile = null;
        infoTile = null;
        healthTile = null;
        passengerTile = null;
        mobilePayTile = null;
        lockScreenTile = null;
        logbookTile = null;
        medCamTile = null;
        pScheinCameraTile = null;
        bluetoothTile = null;
        tankTile = null;
        cameraTile = null;
        tapToPayTile = null;
    }
}
