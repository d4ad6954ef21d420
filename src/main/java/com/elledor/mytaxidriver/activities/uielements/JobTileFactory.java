/*
 * Builds and caches the tile views shown for job actions, one cached View per tile type. Each
 * getter inflates the jobtile or metrotile layout only on its first call, then sets the
 * background, icon and label of that layout's fixed child ids. Later calls return that same View
 * whatever Activity is passed in. deleteTiles drops every cached reference, so the next getter
 * call builds a fresh tile. setClickListenerFor attaches a listener to the imgKachel1 button of
 * any tile.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import java.util.Optional;

public class JobTileFactory {
    /**
     * Each field caches one tile; null means it has not been built yet or was cleared by
     * deleteTiles.
     */
    private View mapTile = null;
    private View callTile = null;
    private View routeTile = null;
    private View retourTile = null;
    private View trashTile = null;
    private View commentTile = null;
    private View signatureTile = null;
    private View qrTile = null;
    private View printerTile = null;
    private View stationTile = null;
    private View cardPaymentTile = null;
    private View tapToPayTile = null;
    private View healthTile = null;
    private View mobilePayTile = null;
    private View lockScreenTile = null;
    private View logbookTile =null;
    private View proceedTile =null;
    private View medcamTile = null;

    /**
     * A null tile, or a tile without an imgKachel1 button, is silently ignored. The listener goes
     * on the inner button and not on the tile root.
     */
    public void setClickListenerFor(View v, View.OnClickListener listener) {
        if(v!=null) {
            Button btnKachel1 = v.findViewById(R.id.imgKachel1);
            if (btnKachel1 != null)
                btnKachel1.setOnClickListener(listener);
        }
    }

    /**
     * The Activity is used only on the first call, for the inflater and resources. The inflated
     * layout must contain imgKachel1, imgSymbol1 and txtAuto1, because the lookups below are not
     * null-checked.
     */
    public View getMapTile(Activity activity) {
        if(mapTile==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout parameters take effect only once the
            // caller adds the tile to a container.
            mapTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = mapTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrolila);
            ImageView symbol1 = mapTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_back));
            TextView autoText1 = mapTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.autored_back));
        }
        return mapTile;
    }

    /**
     * Built the same way as the map tile, with its own background, forward icon and proceed_tour
     * label.
     */
    public View getProceedTile(Activity activity) {
        if(proceedTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            proceedTile= inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = proceedTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroanthrazit);
            ImageView symbol1 = proceedTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_forward));
            TextView autoText1 = proceedTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.proceed_tour));
        }
        return proceedTile;
    }

    /**
     * Uses the metrotile layout instead of jobtile and also sets the label text color to white,
     * which the jobtile getters leave as the layout defines.
     */
    public View getLogbookTile(Activity activity) {
        if(logbookTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            logbookTile= inflater2.inflate(R.layout.metrotile, null);
            Button kachel1 = logbookTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroblau);
            ImageView symbol1 = logbookTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_logbook));
            TextView autoText1 = logbookTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.Logbook));
            autoText1.setTextColor(activity.getResources().getColor(R.color.white));
        }
        return logbookTile;
    }

    /**
     * Also built from metrotile with a white label; no drawable is assigned to the symbol view
     * here, so it shows whatever the layout gives it.
     */
    public View getLockScreen(Activity activity) {
        if(lockScreenTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            lockScreenTile= inflater2.inflate(R.layout.metrotile, null);
            Button kachel1 = lockScreenTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrored);
            ImageView symbol1 = lockScreenTile.findViewById(R.id.imgSymbol1);
            TextView autoText1 = lockScreenTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.lockscreen));
            autoText1.setTextColor(activity.getResources().getColor(R.color.white));
        }
        return(lockScreenTile);
    }

    /**
     * Shares the aicon_cardpay icon with the card payment and TapToPay tiles; the background and
     * label tell them apart.
     */
    public View getMobilePayTile(Activity activity) {
        if(mobilePayTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mobilePayTile= inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = mobilePayTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrogreen );
            ImageView symbol1 = mobilePayTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_cardpay));
            TextView autoText1 = mobilePayTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.menu_mobilepay));
            autoText1.setTextColor(activity.getResources().getColor(R.color.white));
        }
        return mobilePayTile;
    }



    /**
     * Cached like the others, so the label is read from resources once; later locale changes show
     * up only after deleteTiles.
     */
    public View getCallTile(Activity activity) {
        if(callTile==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            callTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = callTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroorange);
            ImageView symbol1 = callTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_phone));
            TextView autoText1 = callTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.autored_call));
        }
        return callTile;
    }

    /**
     * Uses the same background drawable as the QR, printer, station and medcam tiles.
     */
    public View getRouteTile(Activity activity) {
        if(routeTile==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            routeTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = routeTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroblau);
            ImageView symbol1 = routeTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_route));
            TextView autoText1 = routeTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.autored_route));
        }
        return routeTile;
    }

    /**
     * Shares its background drawable with the signature tile and the lock screen tile.
     */
    public View getRetourTile(Activity activity) {
        if(retourTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            retourTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = retourTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrored);
            ImageView symbol1 = retourTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_retour));
            TextView autoText1 = retourTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.autored_return));
        }
        return retourTile;
    }

    /**
     * Built from jobtile with the pencil icon and autored_signature label.
     */
    public View getSignatureTile(Activity activity) {
        if(signatureTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            signatureTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = signatureTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrored);
            ImageView symbol1 = signatureTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_pencil));
            TextView autoText1 = signatureTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.autored_signature));
        }
        return signatureTile;
    }

    public View getQrTile(Activity activity) {
        if(qrTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            qrTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = qrTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroblau);
            ImageView symbol1 = qrTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_qr));
            TextView autoText1 = qrTile.findViewById(R.id.txtAuto1);

            // The default label is button_qr. When multipleQROptionsAvailable() is false, the
            // first value yielded by getQROptions().values() replaces it if one exists. Example: a
            // map with one entry gives that entry's value as the label, and an empty map keeps
            // button_qr. When multiple options are available, the default is kept.
            String qrOptionTitle = activity.getResources().getString(R.string.button_qr);
            if(!DependencyRegistry.getInstance().vars().multipleQROptionsAvailable()){
                Optional<String> titleFromQROptions = DependencyRegistry.getInstance().vars().getQROptions().values().stream().findFirst();
                if(titleFromQROptions.isPresent()){
                    qrOptionTitle = titleFromQROptions.get();
                }
            }

            // The label is fixed when the tile is first built; a later change to the QR options is
            // not reflected until deleteTiles clears the cache.
            autoText1.setText(qrOptionTitle);
        }
        return qrTile;
    }

    /**
     * Built from jobtile with the printer icon and button_printer label.
     */
    public View getPrinterTile(Activity activity) {
        if(printerTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            printerTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = printerTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroblau);
            ImageView symbol1 = printerTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_printer));
            TextView autoText1 = printerTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.button_printer));
        }
        return printerTile;
    }

    /**
     * The label comes from button_wirecard; the icon is shared with the mobile pay and TapToPay
     * tiles.
     */
    public View getCardpaymentTile(Activity activity) {
        if(cardPaymentTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            cardPaymentTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = cardPaymentTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrogrey);
            ImageView symbol1 = cardPaymentTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_cardpay));
            TextView autoText1 = cardPaymentTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.button_wirecard));
        }
        return cardPaymentTile;
    }

    /**
     * The label is the literal "TapToPay" and not a string resource, so it does not change with
     * the app's language.
     */
    public View getTapToPayPaymentTile(Activity activity) {
        if(tapToPayTile==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            tapToPayTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = tapToPayTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrogrey);
            ImageView symbol1 = tapToPayTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_cardpay));
            TextView autoText1 = tapToPayTile.findViewById(R.id.txtAuto1);
            autoText1.setText("TapToPay");
        }
        return tapToPayTile;
    }

    /**
     * Shares its background drawable with the card payment, TapToPay and comment tiles.
     */
    public View getTrashTile(Activity activity) {
        if(trashTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            trashTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = trashTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrogrey);
            ImageView symbol1 = trashTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_trash));
            TextView autoText1 = trashTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.autored_trash));
        }
        return trashTile;
    }

    /**
     * Built from jobtile with the chat icon and button_remark label.
     */
    public View getCommentTile(Activity activity) {
        if(commentTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            commentTile= inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = commentTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrogrey);
            ImageView symbol1 = commentTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_chat));
            TextView autoText1 = commentTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.button_remark));
        }
        return commentTile;
    }

    /**
     * Built from jobtile with the busstop icon and ShowStops label.
     */
    public View getStationTile(Activity activity) {
        if(stationTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            stationTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = stationTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroblau);
            ImageView symbol1 = stationTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_busstop));
            TextView autoText1 = stationTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.ShowStops));
        }
        return stationTile;
    }

    /**
     * Uses the same background drawable as the mobile pay tile, with the health icon and egk
     * label.
     */
    public View getHealthTile(Activity activity){
        if(healthTile ==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            healthTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = healthTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetrogreen);
            ImageView symbol1 = healthTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_health));
            TextView autoText1 = healthTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.egk));
        }
        return healthTile;
    }

    /**
     * Built from jobtile with the medcamera icon and Button_MedCam label.
     */
    public View getMedcamTile(Activity activity) {
        if(medcamTile==null) {
            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            medcamTile = inflater2.inflate(R.layout.jobtile, null);
            Button kachel1 = medcamTile.findViewById(R.id.imgKachel1);
            kachel1.setBackgroundResource(R.drawable.xmetroblau);
            ImageView symbol1 = medcamTile.findViewById(R.id.imgSymbol1);
            symbol1.setImageDrawable(activity.getResources().getDrawable(R.drawable.aicon_medcamera));
            TextView autoText1 = medcamTile.findViewById(R.id.txtAuto1);
            autoText1.setText(activity.getResources().getString(R.string.Button_MedCam));
        }
        return medcamTile;
    }

    /**
     * alle Views werden auf null gesetzt
     */
    public void deleteTiles() {
        // Only the factory's references are dropped: a tile already added to a layout stays there
        // and keeps its listener. Example: calling getCallTile, then deleteTiles, then getCallTile
        // again returns a newly inflated View that is not the first one.
        mapTile = null;
        callTile = null;
        routeTile = null;
        retourTile = null;
        trashTile = null;
        commentTile = null;
        signatureTile = null;
        qrTile = null;
        printerTile = null;
        cardPaymentTile = null;
        tapToPayTile = null;
        stationTile = null;
        healthTile =null;
        mobilePayTile =null;
        lockScreenTile =null;
        logbookTile =null;
        proceedTile=null;
        medcamTile = null;
    }

}
