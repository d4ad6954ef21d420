/*
 * Displays an updated job. Each refresh looks up the job whose token the jobs store marks for
 * update and fills in the title, time, street, city, passengers, distance and details. It also
 * draws a coloured circle from the job's additional data and paints changed fields yellow, using
 * the store's change map. Three not-exported receivers on the application context drive the
 * screen: job-deleted switches to screen 19, job-update reruns refreshScreen, and finish-self ends
 * the activity. afterDestroy unregisters all three. Almost every view sends the reset broadcast
 * and returns to screen 19 when tapped, while the hardware back key returns to 19 without the
 * broadcast.
 */
package com.elledor.mytaxidriver.activities.metro.AutoUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobChange;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

/**
 * This screen shows an update of an already displayed job.
 */
public class AutoUpdateActivity extends AutoBaseActivity implements View.OnClickListener {
    /**
     * Holds the job found by the last refresh. It is null when no job matched the token, and in
     * that case the views keep whatever they showed before.
     */
    TaxiDriverResponse.Job displayedJob = null;

    /**
     * Each receiver field is initialised here and never reassigned, so the null checks in
     * afterDestroy always pass.
     */
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getRouter().switchTo(19);
        }
    };

    private BroadcastReceiver mUpdateJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refreshScreen touches views, so it is routed through runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshScreen();
                }
            });
        }
    };

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }
    };

    @Override
    public void setup() {
        // The same screen number is pushed to the router history in afterResume.
        mScreenNumber = 31;
        mLayoutIdentifier = R.id.relAutoUpdateJob;

        // requestFeature must run before setContentView, which is why this block comes first;
        // calling it afterwards makes the framework throw.
        if (config.getFlagFullscreen()) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.autoupdatejob);

        SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The views looked up in setup are not null-checked, so these IDs must exist in the layout
        // or setup fails with a NullPointerException.
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        RelativeLayout relHeader = (RelativeLayout) findViewById(R.id.relTitle);
        relHeader.setOnClickListener(this);

        LinearLayout relatDispatch = (LinearLayout) findViewById(R.id.llautoredDetail);
        relatDispatch.setOnClickListener(this);

        ScrollView scroll = (ScrollView) findViewById(R.id.scrollautoredDetail);
        // Tapping the scroll area only sends the reset broadcast and does not navigate away,
        // unlike the views that use this activity's onClick.
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            }
        });

        View t; // <- re-use this variable
        t = (TextView) findViewById(R.id.autoredTitle);
        t.setOnClickListener(this);

        t = (RelativeLayout) findViewById(R.id.relZeit);
        t.setOnClickListener(this);
        t = (TextView) findViewById(R.id.autoredZeit);
        t.setOnClickListener(this);

        t = (RelativeLayout) findViewById(R.id.relStrasse);
        t.setOnClickListener(this);
        t = (TextView) findViewById(R.id.autoredStrasse);
        t.setOnClickListener(this);

        t = (RelativeLayout) findViewById(R.id.relOrt);
        t.setOnClickListener(this);
        t = (TextView) findViewById(R.id.autoredOrt);
        t.setOnClickListener(this);

        t = (RelativeLayout) findViewById(R.id.relPers);
        t.setOnClickListener(this);
        t = (TextView) findViewById(R.id.autoredPers);
        t.setOnClickListener(this);

        t = (TextView) findViewById(R.id.autoredEntf);
        t.setOnClickListener(this);

        t = (RelativeLayout) findViewById(R.id.relMehr);
        t.setOnClickListener(this);
        t = (TextView) findViewById(R.id.autoredMehr);
        t.setOnClickListener(this);

        // setting up various listeners
        IntentFilter filter = new IntentFilter(
                "com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered on the application context, so afterDestroy must unregister it with that same
        // context or it outlives the activity.
        ContextCompat.registerReceiver(getApplicationContext(), this.mFinishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter delete = new IntentFilter(
                "com.elledor.taxibutton.intent.action.JOBDELETED");
        ContextCompat.registerReceiver(getApplicationContext(), this.mDeleteJobReceiver,
                delete, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter update = new IntentFilter(
                "com.elledor.taxibutton.intent.action.JOBUPDATE");
        ContextCompat.registerReceiver(getApplicationContext(), this.mUpdateJobReceiver,
                update, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    @Override
    public void afterResume() {
        // The screen is refreshed first, then this screen is recorded in the router history.
        refreshScreen();
        getRouter().addScreenToHistory(31);
    }

    /**
     * A null or empty colour string does nothing, leaving the circle view as it was. Both
     * dimensions are twice the configured radius converted from dips, so the bitmap is square. For
     * example, if the conversion gives 40 px, the circle is drawn at (20, 20) with radius 20 and
     * fills the bitmap.
     */
    public void drawColoredCircle(String hexcolor) {
        if ((hexcolor != null) && (hexcolor.length() > 0)) {
            int size = GraphicTools.getPixelsFromDips(this, getVars()
                    .getCircleRadius() * 2);
            int circleradius_px = GraphicTools.getPixelsFromDips(this, getVars()
                    .getCircleRadius() * 2);
            // Create the bitmap
            Bitmap output = Bitmap.createBitmap(size, circleradius_px,
                    Bitmap.Config.ARGB_8888);
            // Create the canvas
            Canvas c = new Canvas(output);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // the catch then hides the circle view instead of showing it.
            try {
                paint.setColor(Color.parseColor(hexcolor));
                c.drawCircle(size / 2, circleradius_px / 2, size / 2, paint);

                ImageView imgCircle = (ImageView) findViewById(R.id.imgCircle);
                if (imgCircle != null)
                    imgCircle.setBackgroundDrawable(new BitmapDrawable(output));
            } catch (Exception ex) {
                ImageView imgCircle = (ImageView) findViewById(R.id.imgCircle);
                if (imgCircle != null)
                    imgCircle.setVisibility(View.GONE);
            }
        }
    }

    public void hideColoredCircle() {
        ImageView imgCircle = (ImageView) findViewById(R.id.imgCircle);
        if (imgCircle != null)
            imgCircle.setVisibility(View.GONE);
    }

    public void refreshScreen() {
        // The jobs store supplies the token; findJobWithToken may return null, which skips all of
        // the job rendering below.
        String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForUpdate();
        displayedJob = DependencyRegistry.getInstance().jobs().findJobWithToken(
                token);

        SystemTools.updateScreenOrientationForActivity(this);

        Button btnCancel = (Button) findViewById(R.id.imgCancel);
        if (btnCancel != null) {
            // A new listener is set on every refresh and replaces the previous one.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getRouter().doStartMultiStopActivity();
                }
            });
        }

        // printing out job info
        if (displayedJob != null) {
            // additional data stuff...
            TaxiDriverResponse.JobData2 jobdata2 = DependencyRegistry
                    .getInstance().jobs().findAdditionalDataForJob2(
                            displayedJob.token);
            // A non-empty free6 value in the job's additional data is used as the circle colour.
            // Without additional data, or with an empty value, the circle is hidden.
            if ((jobdata2 != null) && (!(jobdata2.free6.equals(""))))
                drawColoredCircle(jobdata2.free6);
            else
                hideColoredCircle();

            TextView name = (TextView) findViewById(R.id.autoredTitle);
            TextView time = (TextView) findViewById(R.id.autoredZeit);
            TextView street = (TextView) findViewById(R.id.autoredStrasse);
            TextView city = (TextView) findViewById(R.id.autoredOrt);
            TextView pass = (TextView) findViewById(R.id.autoredPers);
            TextView meters = (TextView) findViewById(R.id.autoredEntf);
            TextView info = (TextView) findViewById(R.id.autoredMehr);

            // The title template depends on whether the job counts as a preorder, and "*" stands
            // in for the name when there is no customer object.
            if (Utils.checkIfPreorder(displayedJob)) {
                String templateHeader = getString(R.string.Title_PreorderFor);
                if (displayedJob.customer != null)
                    name.setText(templateHeader + " " + displayedJob.customer.name);
                else name.setText(templateHeader + " *");
            } else {
                String templateHeader = getString(R.string.Title_JobFor);
                if (displayedJob.customer != null)
                    name.setText(templateHeader + " " + displayedJob.customer.name);
                else name.setText(templateHeader + " *");
            }
            street.setText("" + displayedJob.street);
            city.setText("" + displayedJob.city);
            info.setText(displayedJob.userinfo);
            // The passenger count is shown after a " :" prefix.
            pass.setText(" :" + displayedJob.taxisize);
            time.setText(Utils.getTimeString(displayedJob, this));

            // The distance view is the only field that is null-checked, so the layout may leave it
            // out.
            if (meters != null)
                meters.setText(displayedJob.distance + " " + getString(R.string.Unit_Kilometers));

            // highlight new changes value!
            JobChange change = (JobChange) DependencyRegistry.getInstance().jobs()
                    .getMapJobChanges().get(displayedJob.token);
            // Without a change entry for this token, the text colours are left as they were last
            // set.
            if (change != null) {
                // Each change flag picks the same two colours: yellow5 when the field changed,
                // white when it did not.
                if (change.namechanged)
                    name.setTextColor(getResources().getColor(R.color.yellow5));
                else
                    name.setTextColor(getResources().getColor(R.color.white));

                if (change.streetchanged)
                    street.setTextColor(getResources().getColor(R.color.yellow5));
                else
                    street.setTextColor(getResources().getColor(R.color.white));

                if (change.citychanged)
                    city.setTextColor(getResources().getColor(R.color.yellow5));
                else
                    city.setTextColor(getResources().getColor(R.color.white));

                if (change.detailschanged)
                    info.setTextColor(getResources().getColor(R.color.yellow5));
                else
                    info.setTextColor(getResources().getColor(R.color.white));

                if (change.passengerschanged)
                    pass.setTextColor(getResources().getColor(R.color.yellow5));
                else
                    pass.setTextColor(getResources().getColor(R.color.white));

                if (change.timechanged)
                    time.setTextColor(getResources().getColor(R.color.yellow5));
                else
                    time.setTextColor(getResources().getColor(R.color.white));

                if (meters != null) {
                    if (change.distancechanged)
                        meters.setTextColor(getResources().getColor(R.color.yellow5));
                    else
                        meters.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Unregisters through the application context, matching where setup registered all three
     * receivers.
     */
    @Override
    public void afterDestroy() {
        // unregister all receivers
        if (mFinishReceiver != null)
            getApplicationContext().unregisterReceiver(this.mFinishReceiver);
        if (mDeleteJobReceiver != null)
            getApplicationContext().unregisterReceiver(this.mDeleteJobReceiver);
        if (mUpdateJobReceiver != null)
            getApplicationContext().unregisterReceiver(this.mUpdateJobReceiver);
    }

    public void finishSelf() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener shares the same action, so taps cannot be told
        // apart here.
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        getRouter().switchTo(19);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike onClick, the back key goes to screen 19 without sending the reset broadcast.
            getRouter().switchTo(19);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
