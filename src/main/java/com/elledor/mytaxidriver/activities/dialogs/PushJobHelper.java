/*
 * Turns a JSON job offer pushed to the driver into an accept or reject prompt and routes the
 * driver's answer to the job store and the REST layer. handlePushJob parses the offer, plays a
 * sound, and then either fills one of four in-map accept panels (map flag on, screen not small) or
 * builds an AlertDialog. Every Yes path runs through acceptPushJob, which detours through
 * showConfirmMessage when the last parsed "dc" value is "1". Every No path marks the token in
 * mapTokenYesNoButtonPress and issues a reject. A delayed runnable then calls
 * checkIfJobWasIgnored, which reports an ignore for any offer whose token was not marked "1" by
 * then.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maps.maphelper.MapTools;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.enums.MapActivityFlags;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * All members are static, so the dialogs, the token map and the double-confirm flag are shared by
 * every offer and every caller. A new offer overwrites what the previous one left behind.
 */
public class PushJobHelper extends CommonDeps {
    /**
     * Maps a key to "1" once the driver pressed Yes or No for that job, and to "0" otherwise. The
     * reject and accept methods key it by job token, while handlePushJob seeds it under the whole
     * raw JSON string. checkIfJobWasIgnored reads it by token and resets the entry to "0" after
     * every check.
     */
    public static Map<String, String> mapTokenYesNoButtonPress = new HashMap<String, String>();
    /**
     * Holds the "dc" value of the most recently handled offer. acceptPushJob reads it when Yes is
     * pressed, so a newer push arriving before the driver answers decides whether the older offer
     * gets a second confirmation.
     */
    protected static String doubleconfirm;
    /**
     * Second-step confirmation dialog from showConfirmMessage. Its buttons set it to null, and the
     * delayed show skips a null value.
     */
    public static AlertDialog confirmDialog;
    /**
     * Offer dialog used when the in-map panels are not shown. handlePushJob dismisses any previous
     * one before handling a new offer, and the button handlers and the auto-dismiss timer reset it
     * to null.
     */
    public static AlertDialog contractDialog;

    /**
     * Builds the "are you sure" dialog for a double-confirm offer and shows it one second later on
     * defaultHandlerLooper. The given activity must be embedded in a MainActivity, because its
     * parent is cast to one and used as the dialog context. A Yes answer goes straight to
     * realAcceptPushJob, so this dialog never opens itself again.
     */
    public static void showConfirmMessage(final Activity activity, final IPushJobActivity pushJobActivity, final Handler defaultHandlerLooper, final TaxiDriverResponse.Job pushJob , final String assigned) {
        final MainActivity mainActivity = (MainActivity) activity.getParent();

        // Resource strings are the defaults. A title or message from the static vars replaces them
        // only when it is non-null and non-empty.
        String title = activity.getResources().getString(R.string.doubleconfirm_title);
        String message = activity.getResources().getString(R.string.doubleconfirm_message);
        if(getStaticVars().getDoubleConfirmTitle() != null) {
            if(!getStaticVars().getDoubleConfirmTitle().equals("")) {
                title = getStaticVars().getDoubleConfirmTitle();
            }
        }
        if(getStaticVars().getDoubleConfirmMessage() != null) {
            if(!getStaticVars().getDoubleConfirmMessage().equals("")) {
                message = getStaticVars().getDoubleConfirmMessage();
            }
        }
        // The builder uses the parent MainActivity rather than the child activity as its context.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup customapporderbg = (ViewGroup) inflater.inflate(
                R.layout.pushdlg, null);

        TextView titleTxt = (TextView) customapporderbg
                .findViewById(R.id.adlgTitle);
        TextView msgBgTxt = (TextView) customapporderbg
                .findViewById(R.id.adlgMessage);
        TextView detailBgTxt = (TextView) customapporderbg
                .findViewById(R.id.adlgDetail);

        if (titleTxt != null) {
            titleTxt.setText(title);
        }
        if (msgBgTxt != null) {
            msgBgTxt.setText(message);
        }
        builder.setView(customapporderbg);
        // The positive slot carries the No label and runs the reject path. The negative slot below
        // carries the Yes label and runs the accept path, which is the reverse of the offer dialog
        // in handlePushJob.
        builder.setPositiveButton(R.string.Button_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Every button press sends this broadcast before anything else, including on the
                // reject path.
                mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                // Dismissal is wrapped in a try so that a failing dismiss only logs and the reject
                // below still runs. Clearing the field stops the delayed show from acting on this
                // dialog.
                try {
                    dialog.dismiss();
                    confirmDialog = null;
                } catch (Exception err) {
                    Timber.d("inq hapujob Exception");
                }

                // Assigned jobs ("1") are declined through the no-answer reject call. Offered jobs
                // go through rejectPushJob, which also skips jobs that are already running or
                // cancelled.
                if (assigned != null && assigned.equals("1")) {
                    rejectPushJobWithoutAnswer(pushJob);
                } else {
                    rejectPushJob(pushJob);
                }

                // Lets the activity show toasts again and hides the kilometer label, since the
                // offer is finished from the driver's side.
                pushJobActivity.allowDisplayToast();
                pushJobActivity.hideKilometerLabel();
            }
        });

        // Accepts directly through realAcceptPushJob. That call marks the token as handled, saves
        // the job and starts the accept cascade.
        builder.setNegativeButton(R.string.Button_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                try {
                    dialog.dismiss();
                    confirmDialog = null;
                } catch (Exception err) {
                    Timber.d("inq hapujob2 Exception");
                }
                // The job is handed to the activity as the displayed job before the accept cascade
                // starts.
                pushJobActivity.hideKilometerLabel();
                pushJobActivity.setDisplayedJob(pushJob);
                realAcceptPushJob(activity,pushJob);
            }
        });

        // On small screen layouts the dialog window is pinned to the top centre. Other sizes keep
        // the default window gravity.
        confirmDialog = builder.create();
        int screenLayout = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (confirmDialog != null && screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            WindowManager.LayoutParams wmlp = confirmDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            confirmDialog.getWindow().setAttributes(wmlp);
        }

        // show the dialog after one second
        defaultHandlerLooper.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The static field is read when the runnable fires, one second after
                        // posting. If a button already cleared it, nothing is shown. If another
                        // confirmation replaced it in the meantime, that newer dialog is the one
                        // shown.
                        if(confirmDialog != null) {
                            confirmDialog.show();
                        }
                    }
                }, 1000);
    }

    /**
     * Picks one of the four accept panels from two static flags. Destination window plus big
     * button gives relDestAcceptWindowV2, and destination without big button gives V1. Without
     * destination, a big button gives relNewAcceptWindow and otherwise relOldAcceptWindow. This
     * must stay in step with the same four-way branch in handlePushJob, which shows and wires the
     * matching panel.
     */
    private static RelativeLayout GetUsedView(Activity activity) {
        RelativeLayout old = (RelativeLayout) activity.findViewById(R.id.relNewAcceptWindow);
        RelativeLayout old2 = (RelativeLayout) activity.findViewById(R.id.relOldAcceptWindow);
        RelativeLayout old3 = (RelativeLayout) activity.findViewById(R.id.relDestAcceptWindowV2);
        RelativeLayout old4 = (RelativeLayout) activity.findViewById(R.id.relDestAcceptWindowV1);

        // The initial value is always replaced by one of the four branches below.
        RelativeLayout retval = old;

        if(getStaticVars().isShowAcceptWindowWithDestination()) {
            if(getStaticVars().isFlagShowBigAcceptButton()) {
                retval = old3;
            } else {
                retval = old4;
            }
        } else {
            if (getStaticVars().isFlagShowBigAcceptButton()) {
                retval = old;
            } else {
                retval = old2;
            }
        }

        return retval;
    }


    /**
     * Entry point for one pushed offer. It parses jobstring, resets prior offer state, picks the
     * sound, composes the ticker and message text, and then shows either the in-map accept panel
     * or the offer dialog. In both modes it arms a timer that runs checkIfJobWasIgnored after
     * MainActivity.secondsForAssignedJob seconds. pid is only forwarded, as a broadcast, in dialog
     * mode.
     */
    public static void handlePushJob (final Activity activity, final IPushJobActivity pushJobActivity, final Handler defaultHandlerLooper, String jobstring, String pid) {
        Timber.d("HANDLEPUSHJOB INQUIRIES");
        Timber.d(""+jobstring);

        JSONObject obj;
        // Text that is not a JSON object ends the call here. No sound is played, nothing is shown
        // and no timer is armed.
        try {
            obj = new JSONObject(jobstring);
        } catch (JSONException err) {
            return;
        }

        // Any offer dialog still open from an earlier push is closed first, so at most one offer
        // dialog is tracked. A failing dismiss is ignored and the field is cleared anyway.
        if(contractDialog != null) {
            try {
                contractDialog.dismiss();
            } catch(Exception err) {

            }
            contractDialog = null;
        }

        // Seeds the not-handled marker under the raw job string. The accept and reject methods
        // later write under the token value instead.
        mapTokenYesNoButtonPress.put(jobstring, "0");
        pushJobActivity.hideKilometerLabelAndStopRunnable();

        // Each value is read by its key and checked for null in later code. "t" becomes the job
        // token, "i" the user info, "pt" the job time, and "a" equal to "1" marks an assigned job.
        String t =ParseTools.getJSONString(obj, "t");
        String s =ParseTools.getJSONString(obj, "s");
        String pt =ParseTools.getJSONString(obj, "pt");
        String i =ParseTools.getJSONString(obj, "i");
        String p =ParseTools.getJSONString(obj, "p");
        String ass =ParseTools.getJSONString(obj, "a");
        String type =ParseTools.getJSONString(obj, "m");
        String lt =ParseTools.getJSONString(obj, "lt");
        String ln =ParseTools.getJSONString(obj, "ln");
        String til =ParseTools.getJSONString(obj, "til");
        String d =ParseTools.getJSONString(obj, "d");
        String col =ParseTools.getJSONString(obj, "col");
        // Stored in the static field, so this offer's value governs any later acceptPushJob call
        // until the next push replaces it.
        doubleconfirm =ParseTools.getJSONString(obj, "dc");

        String s2 =ParseTools.getJSONString(obj, "s2");
        String d2 =ParseTools.getJSONString(obj, "d2");

        // The destination variant is only possible when both "s2" and "d2" are non-empty strings.
        boolean newValue = false;
        if(s2 != null && s2.length() > 0) {
            if (d2 != null && d2.length() > 0) {
                newValue = true;
            }
        }

        // Set first from the s2/d2 check, then forced back to false unless "dc" is "1". For
        // example, s2 "X", d2 "2.5" and dc "0" end up false. The empty if-body leaves the flag as
        // set.
        getStaticVars().setShowAcceptWindowWithDestination(newValue);
        String dc = doubleconfirm;
        if(dc != null && dc.equals("1")) {
        } else {
            getStaticVars().setShowAcceptWindowWithDestination(false);
        }

        // Chosen after the destination flag is final, so it matches the panel shown further down.
        RelativeLayout usedView = GetUsedView(activity);
        // Colouring only applies in map mode on non-small screens, where the panels exist.
        if (getStaticConfig().isMapFlag() && !GraphicTools.isSmallScreen(activity)) {
            if (col != null && col.length() > 0) {
                // A hex value such as "ff8800" becomes "#FF8800" and is parsed with
                // Color.parseColor. A coloured arrow background gets black title text, while an
                // unparsable colour falls into the catch and gets a transparent background with
                // white text.
                col = "#" + col.toUpperCase(Locale.getDefault());
                try {
                    int actColInt = Color.parseColor(col);
                    View v = usedView.findViewById(R.id.titleDistanceArrow);
                    if (v != null) {
                        v.setBackgroundColor(actColInt);
                    }
                    TextView tv = (TextView) usedView.findViewById(R.id.txtAcceptTitle);
                    if (tv != null) {
                        tv.setTextColor(Color.BLACK);
                    }
                } catch (Exception err) {
                    View v = usedView.findViewById(R.id.titleDistanceArrow);
                    if (v != null) {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    TextView tv = (TextView) usedView.findViewById(R.id.txtAcceptTitle);
                    if (tv != null) {
                        tv.setTextColor(Color.WHITE);
                    }
                }
            } else {
                // No colour supplied resets the arrow and title to the same transparent/white look
                // as a parse failure, so a colour from a previous offer does not carry over.
                View v = usedView.findViewById(R.id.titleDistanceArrow);
                if (v != null) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                TextView tv = (TextView) usedView.findViewById(R.id.txtAcceptTitle);
                if (tv != null) {
                    tv.setTextColor(Color.WHITE);
                }
            }
        }


        // The job object shared by every handler below carries only token, userinfo and time from
        // the push.
        final TaxiDriverResponse.Job use = new TaxiDriverResponse.Job();

        use.token = t;
        use.userinfo = i;
        // A token equal to MainActivity.tokenFromPush is consumed here and plays no sound. The
        // field is cleared, so a later push with the same token sounds again. Any other push plays
        // the alarm for assigned jobs ("a" is "1") and the bing otherwise.
        if(t != null && MainActivity.tokenFromPush != null && MainActivity.tokenFromPush.equals(t)) {
            MainActivity.tokenFromPush = null; // consumed
        } else {
            if (ass != null && ass.equals("1")) DependencyRegistry.getInstance().sounds().playAlarmSound();
            else DependencyRegistry.getInstance().sounds().playBingSound();
        }

        // Message layout depends on mode and screen. In map mode in portrait, s "Main St 1" and pt
        // "10:30" give "Main St 1\n10:30". Landscape or large screens append the approach distance
        // and the persons count on the same line. Large screens then replace the text with street,
        // approach distance and time, without persons.
        String msg = "";

        if (getStaticConfig().isMapFlag() && !GraphicTools.isSmallScreen(activity)) {
            msg = s + "\n" + pt;
            if ((SystemTools.isLandscape() || GraphicTools.isLargeScreen(activity))) {
                msg += "      "+activity.getResources().getString(R.string.PushJobApproach)+": "+ buildDistanceString(activity, d, false)+"      "+
                activity.getResources().getString(R.string.Job_Persons)+": "+p;
                if(GraphicTools.isLargeScreen(activity)) {
                    msg = s + "      "+activity.getResources().getString(R.string.PushJobApproach)+": "+ buildDistanceString(activity, d, false)+"     "+pt;
                }
            }
        } else {
            // Dialog mode or small screens use three lines (street, time, persons). On a small
            // screen the user info is added as a fourth line.
            msg = new String("");
            msg += s + "\n" + pt + "\n" + activity.getResources().getString(R.string.Job_Persons) + ": " + p;
            if(GraphicTools.isSmallScreen(activity)) {
                msg += "\n" + i;
            }
        }

        // Assigned jobs rebuild msg with the same rules as above, so for them only the ticker
        // changes, to Title_AssignedJob.
        String ticker =  activity.getResources().getString(R.string.Title_Offer);
        if (ass != null && ass.equals("1")) {
            if (getStaticConfig().isMapFlag() && !GraphicTools.isSmallScreen(activity)) {
                msg = s + "\n" + pt;
                if ((SystemTools.isLandscape() || GraphicTools.isLargeScreen(activity))) {
                    msg += "      "+activity.getResources().getString(R.string.PushJobApproach)+": "+ buildDistanceString(activity, d, false)+"      "+
                    activity.getResources().getString(R.string.Job_Persons)+": "+p;
                    if(GraphicTools.isLargeScreen(activity)) {
                        msg = s + "      "+activity.getResources().getString(R.string.PushJobApproach)+": "+ buildDistanceString(activity, d, false)+"     "+pt;
                    }
                }
            } else {
                msg = new String("");
                msg += s + "\n" + pt + "\n" + activity.getResources().getString(R.string.Job_Persons) + ": " + p;
                if(GraphicTools.isSmallScreen(activity)) {
                    msg += "\n" + i;
                }
            }
            ticker =  activity.getResources().getString(R.string.Title_AssignedJob);
        }

        // Small screen layouts whose SystemTools.screenOrientation is neither "-1" nor "2" always
        // get the three-line message, plus the user info line when GraphicTools.isSmallScreen also
        // holds. This overrides every layout chosen above.
        int screenLayout = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL && !SystemTools.screenOrientation.equals("-1") && !SystemTools.screenOrientation.equals("2")) {
            msg = new String(s + "\n" + pt + "\n" + activity.getResources().getString(R.string.Job_Persons) + ": " + p);
            if (ass != null && ass.equals("1")) {
                msg = new String(s + "\n" + pt + "\n" + activity.getResources().getString(R.string.Job_Persons) + ": " + p);
            }
            if(GraphicTools.isSmallScreen(activity)) {
                msg += "\n" + i;
            }
        }

        // Any non-null "til", even an empty string, replaces the ticker chosen above.
        if(til != null) {
            ticker = til;
        }
        use.time = pt;

        // As in showConfirmMessage, the activity must have a MainActivity parent. The button
        // handlers capture it for their broadcasts.
        final MainActivity mainActivity = (MainActivity) activity.getParent();

        // In-map mode. If the map activity is not running, the router switches to screen 3, and
        // backToOldScreen later only switches back while the current screen is 3.
        if(getStaticConfig().isMapFlag() && !GraphicTools.isSmallScreen(activity) ) {
            if(!MapActivityFlags.isRunning) {
                getStaticRouter().switchTo(3);
            }
            final RelativeLayout old = (RelativeLayout) activity.findViewById(R.id.relNewAcceptWindow);
            final RelativeLayout old2 = (RelativeLayout) activity.findViewById(R.id.relOldAcceptWindow);
            final RelativeLayout old3 = (RelativeLayout) activity.findViewById(R.id.relDestAcceptWindowV2);
            final RelativeLayout old4 = (RelativeLayout) activity.findViewById(R.id.relDestAcceptWindowV1);

            // The same four-way flag choice as GetUsedView. Each branch shows one panel of its
            // pair, hides the other, and wires that panel's Yes and No controls.
            if(getStaticVars().isShowAcceptWindowWithDestination()) {
                if(getStaticVars().isFlagShowBigAcceptButton()) {
                    // INVISIBLE hides the other panel while it still takes its space in the
                    // layout.
                    old3.setVisibility(View.VISIBLE);
                    old4.setVisibility(View.INVISIBLE);
                    pushJobActivity.showNewKilometerLabel(ticker, msg, i, type, p, d);

                    // In portrait, the push lines block is resized to the screen height minus 320
                    // dp, or minus 500 dp on large screens. For example, if 320 dp converts to 960
                    // px, a 1920 px tall screen yields a 960 px block. The block keeps its height
                    // if it is not found.
                    if(!SystemTools.isLandscape()) {
                        int screenHeightInPixels = GraphicTools.getScreenHeightInPixels(activity);
                        int newLayoutHeight = screenHeightInPixels - GraphicTools.getPixelsFromDips(activity, 320);
                        if(GraphicTools.isLargeScreen(activity)) {
                            newLayoutHeight = screenHeightInPixels - GraphicTools.getPixelsFromDips(activity, 500);
                        }
                        Timber.d("screenHeightInPixels " + screenHeightInPixels);

                        LinearLayout linPushlines2 = (LinearLayout) activity.findViewById(R.id.linPushlines2);
                        if(linPushlines2 != null) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linPushlines2.getLayoutParams();
                            Timber.d("oldLayoutHeight " + params.height);

                            params.height = newLayoutHeight;
                            linPushlines2.setLayoutParams(params);
                        }
                    }

                    final TextView yourpositiontext = (TextView) old3.findViewById(R.id.yourpositiontext);
                    final TextView customerdistance = (TextView) old3.findViewById(R.id.customerdistance);
                    final TextView streettext = (TextView) old3.findViewById(R.id.streettext);
                    final TextView timetext = (TextView) old3.findViewById(R.id.timetext);
                    final TextView pertext = (TextView) old3.findViewById(R.id.pertext);
                    final TextView destdistance = (TextView) old3.findViewById(R.id.destdistance);
                    final TextView deststreettext = (TextView) old3.findViewById(R.id.deststreettext);
                    final ImageView blueflag = (ImageView) old3.findViewById(R.id.blueflag);
                    final ImageView bluearrow = (ImageView) old3.findViewById(R.id.bluearrow);


                    // Text that is not a number is logged and leaves the distance at 0, which is
                    // then shown as "0.0km".
                    double dd = 0;
                    try {
                        dd = Double.parseDouble(d);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    double dd2 = 0;
                    try {
                        dd2 = Double.parseDouble(d2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // "%.1fkm" uses the default locale, so "2.345" shows as "2.3km", or "2,3km" in
                    // a locale with a decimal comma. The text is only set when the raw value is
                    // non-null.
                    if(customerdistance != null) {
                        if(d != null) {
                            customerdistance.setText(String.format("%.1fkm", dd));
                        }
                    }

                    if(streettext != null) {
                        if(s != null) {
                            streettext.setText(s);
                        }
                    }
                    if(timetext != null) {
                        if(pt != null) {
                            timetext.setText(pt);
                        }
                    }
                    if(pertext != null) {
                        if(p != null) {
                            pertext.setText(p);
                        }
                    }

                    if(destdistance != null) {
                        if(d2 != null) {
                            destdistance.setText(String.format("%.1fkm", dd2));
                        }
                    }
                    if(deststreettext != null) {
                        if(s2 != null) {
                            deststreettext.setText(s2);
                        }
                    }

                    // Uniform auto-sizing lets long street names shrink to fit the fixed panel
                    // fields instead of being cut off.
                    if(streettext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(streettext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(deststreettext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(deststreettext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(yourpositiontext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(yourpositiontext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(customerdistance != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(customerdistance, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(timetext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(timetext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(pertext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(pertext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(destdistance != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(destdistance, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }

                    // The destination distance, flag and arrow are shown only when both d2 and s2
                    // are non-null and non-empty, and hidden with GONE otherwise.
                    if(d2 != null && s2 != null) {
                        if(d2.length() > 0 && s2.length() > 0) {
                            destdistance.setVisibility(View.VISIBLE);
                            blueflag.setVisibility(View.VISIBLE);
                            bluearrow.setVisibility(View.VISIBLE);
                        } else {
                            destdistance.setVisibility(View.GONE);
                            blueflag.setVisibility(View.GONE);
                            bluearrow.setVisibility(View.GONE);
                        }
                    } else {
                        destdistance.setVisibility(View.GONE);
                        blueflag.setVisibility(View.GONE);
                        bluearrow.setVisibility(View.GONE);
                    }

                    // In this panel the touch targets are the surrounding layouts, while the
                    // pressed-state images are swapped on the circle images inside them.
                    RelativeLayout no = (RelativeLayout)old3.findViewById(R.id.relLeftCircle);
                    RelativeLayout yes = (RelativeLayout)old3.findViewById(R.id.relRightCircle);
                    TextView txtYes = (TextView)old3.findViewById(R.id.txtQuestionYes);
                    ImageView imgLeftCircle = (ImageView) old3.findViewById(R.id.imgLeftCircle);
                    ImageView imgRightCircle = (ImageView) old3.findViewById(R.id.imgRightCircle);

                    // Scales the Yes label back and forth without end. The animation is cleared
                    // first so that a panel reused for a second offer does not stack animations.
                    final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.reset();

                    txtYes.clearAnimation();
                    txtYes.startAnimation(anim);

                    final String assigned = ass;
                    final TaxiDriverResponse.Job pushJob = use;

                    // Sends the broadcast on every touch event, including moves. DOWN must return
                    // true so that the view keeps receiving events and the UP arrives. UP restores
                    // the image, rejects as in the dialog, hides the label and returns to the
                    // previous screen. Other events return false, and a cancelled gesture leaves
                    // the pressed image without rejecting.
                    no.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                imgLeftCircle.setImageResource(R.drawable.greennocirclepressed);
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                imgLeftCircle.setImageResource(R.drawable.greennocircle);

                                if (assigned != null && assigned.equals("1")) {
                                    rejectPushJobWithoutAnswer(pushJob);
                                } else {
                                    rejectPushJob(pushJob);
                                }

                                pushJobActivity.allowDisplayToast();
                                pushJobActivity.hideNewKilometerLabel();
                                backToOldScreen();
                                return true;
                            }
                            return false;
                        }
                    });
                    // Yes goes through acceptPushJob, which may open the double-confirm dialog
                    // first. Unlike No, it does not switch back to the previous screen.
                    yes.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                imgRightCircle.setImageResource(R.drawable.greenyescirclepressed);
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                imgRightCircle.setImageResource(R.drawable.greenyescircle);

                                pushJobActivity.hideNewKilometerLabel();
                                pushJobActivity.setDisplayedJob(pushJob);
                                acceptPushJob(activity, pushJobActivity, defaultHandlerLooper, pushJob, assigned);

                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    // Variant with a destination and round buttons, using relDestAcceptWindowV1.
                    old3.setVisibility(View.INVISIBLE);
                    old4.setVisibility(View.VISIBLE);

                    pushJobActivity.showNewKilometerLabelWithRoundButtons(ticker, msg, i, type, p, d);

                    final TextView yourpositiontext = (TextView) old4.findViewById(R.id.yourpositiontext);
                    final TextView customerdistance = (TextView) old4.findViewById(R.id.customerdistance);
                    final TextView streettext = (TextView) old4.findViewById(R.id.streettext);
                    final TextView timetext = (TextView) old4.findViewById(R.id.timetext);
                    final TextView pertext = (TextView) old4.findViewById(R.id.pertext);

                    final TextView destdistance = (TextView) old4.findViewById(R.id.destdistance);
                    final TextView deststreettext = (TextView) old4.findViewById(R.id.deststreettext);
                    final ImageView blueflag = (ImageView) old4.findViewById(R.id.blueflag);
                    final ImageView bluearrow = (ImageView) old4.findViewById(R.id.bluearrow);


                    double dd = 0;
                    try {
                        dd = Double.parseDouble(d);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    double dd2 = 0;
                    try {
                        dd2 = Double.parseDouble(d2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Same portrait resize as the big-button branch, applied here to the
                    // linPushlines block.
                    if(!SystemTools.isLandscape()) {
                        int screenHeightInPixels = GraphicTools.getScreenHeightInPixels(activity);
                        int newLayoutHeight = screenHeightInPixels - GraphicTools.getPixelsFromDips(activity, 320);
                        if (GraphicTools.isLargeScreen(activity)) {
                            newLayoutHeight = screenHeightInPixels - GraphicTools.getPixelsFromDips(activity, 500);
                        }
                        Timber.d("screenHeightInPixels " + screenHeightInPixels);

                        LinearLayout linPushlines = (LinearLayout) activity.findViewById(R.id.linPushlines);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linPushlines.getLayoutParams();
                        Timber.d("oldLayoutHeight " + params.height);

                        params.height = newLayoutHeight;
                        linPushlines.setLayoutParams(params);
                    }

                    if(customerdistance != null) {
                        if(d != null) {
                            customerdistance.setText(String.format("%.1fkm", dd));
                        }
                    }
                    if(streettext != null) {
                        if(s != null) {
                            streettext.setText(s);
                        }
                    }
                    if(timetext != null) {
                        if(pt != null) {
                            timetext.setText(pt);
                        }
                    }
                    if(pertext != null) {
                        if(p != null) {
                            pertext.setText(p);
                        }
                    }
                    // Same one-decimal "km" format as the big-button destination panel.
                    if(destdistance != null) {
                        if(d2 != null) {
                            destdistance.setText(String.format("%.1fkm", dd2));
                        }
                    }
                    if(deststreettext != null) {
                        if(s2 != null) {
                            deststreettext.setText(s2);
                        }
                    }

                    // Here only null checks decide the visibility of the destination row, unlike
                    // the big-button branch, which also requires non-empty strings.
                    if(d2 != null && s2 != null) {
                        destdistance.setVisibility(View.VISIBLE);
                        blueflag.setVisibility(View.VISIBLE);
                        bluearrow.setVisibility(View.VISIBLE);
                    } else {
                        destdistance.setVisibility(View.GONE);
                        blueflag.setVisibility(View.GONE);
                        bluearrow.setVisibility(View.GONE);
                    }

                    if(streettext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(streettext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(deststreettext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(deststreettext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(yourpositiontext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(yourpositiontext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(customerdistance != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(customerdistance, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(timetext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(timetext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(pertext != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(pertext, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    if(destdistance != null) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(destdistance, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }


                    // In this panel the circle images themselves receive the touches and are
                    // swapped between normal and pressed drawables.
                    final ImageView no = (ImageView) old4.findViewById(R.id.imgLeftCircle);
                    final ImageView yes = (ImageView) old4.findViewById(R.id.imgRightCircle);

                    TextView txtYes = (TextView)old4.findViewById(R.id.txtQuestionYes);
                    TextView txtNo = (TextView)old4.findViewById(R.id.txtQuestionNo);

                    final String assigned = ass;
                    final TaxiDriverResponse.Job pushJob = use;

                    // Same DOWN/UP protocol and reject path as the big-button panel: a reject runs
                    // only on UP.
                    no.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            ImageView imgClicked = (ImageView) view;

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                no.setImageResource(R.drawable.greennocirclepressed);
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                no.setImageResource(R.drawable.greennocircle);

                                if (assigned != null && assigned.equals("1")) {
                                    rejectPushJobWithoutAnswer(pushJob);
                                } else {
                                    rejectPushJob(pushJob);
                                }

                                pushJobActivity.allowDisplayToast();
                                pushJobActivity.hideNewKilometerLabel();
                                backToOldScreen();
                                return true;
                            }
                            return false;
                        }
                    });
                    // On UP the image is restored, the job is handed to the activity, and
                    // acceptPushJob decides between an immediate accept and the confirmation
                    // dialog.
                    yes.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            ImageView imgClicked = (ImageView) view;

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                yes.setImageResource(R.drawable.greenyescirclepressed);
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                yes.setImageResource(R.drawable.greenyescircle);

                                pushJobActivity.hideNewKilometerLabel();
                                pushJobActivity.setDisplayedJob(pushJob);
                                acceptPushJob(activity, pushJobActivity, defaultHandlerLooper, pushJob, assigned);

                                return true;
                            }
                            return false;
                        }
                    });
                }
            } else {
                // m2 starts as the user info. Both branches replace it with the message plus the
                // user info, and it only feeds the top window height used to centre the map below.
                String m2 = i;
                if (getStaticVars().isFlagShowBigAcceptButton()) {
                    old.setVisibility(View.VISIBLE);
                    old2.setVisibility(View.INVISIBLE);
                    // The distance is rounded to whole kilometres with a line break before the
                    // unit, so "4.6" shows as "5", a new line, then the unit.
                    TextView titleDistanceArrowText = (TextView)old.findViewById(R.id.titleDistanceArrowText);
                    if(titleDistanceArrowText != null) {
                        titleDistanceArrowText.setText(buildDistanceString(activity, d, true));
                    }
                    pushJobActivity.showNewKilometerLabel(ticker, msg, i, type, p, d);
                    m2 = msg + "\n" + i;

                    RelativeLayout no = (RelativeLayout)old.findViewById(R.id.relLeftCircle);
                    RelativeLayout yes = (RelativeLayout)old.findViewById(R.id.relRightCircle);
                    TextView txtYes = (TextView)old.findViewById(R.id.txtQuestionYes);

                    // Same endless reversing scale pulse on the Yes label as in the destination
                    // panel.
                    final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.reset();

                    txtYes.clearAnimation();
                    txtYes.startAnimation(anim);

                    final String assigned = ass;
                    final TaxiDriverResponse.Job pushJob = use;

                    // The big circles in this panel have no pressed image, so DOWN only claims the
                    // gesture and UP runs the reject.
                    no.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (assigned != null && assigned.equals("1")) {
                                    rejectPushJobWithoutAnswer(pushJob);
                                } else {
                                    rejectPushJob(pushJob);
                                }

                                pushJobActivity.allowDisplayToast();
                                pushJobActivity.hideNewKilometerLabel();
                                backToOldScreen();
                                return true;
                            }
                            return false;
                        }
                    });
                    // The accept path here matches the other panels: hide the label, hand over the
                    // displayed job, then acceptPushJob.
                    yes.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                pushJobActivity.hideNewKilometerLabel();
                                pushJobActivity.setDisplayedJob(pushJob);
                                acceptPushJob(activity, pushJobActivity, defaultHandlerLooper, pushJob, assigned);
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    // Round-button panel without destination. Its labels are painted with purple
                    // and green gradients and turn dark gray while pressed.
                    old.setVisibility(View.INVISIBLE);
                    old2.setVisibility(View.VISIBLE);
                    TextView titleDistanceArrowText = (TextView)old2.findViewById(R.id.titleDistanceArrowText);
                    if(titleDistanceArrowText != null) {
                        titleDistanceArrowText.setText(buildDistanceString(activity, d, true));
                    }
                    pushJobActivity.showNewKilometerLabelWithRoundButtons(ticker, msg, i, type, p, d);
                    m2 = msg + "\n" + i;
                    final ImageView no = (ImageView) old2.findViewById(R.id.imgLeftCircle);
                    final ImageView yes = (ImageView) old2.findViewById(R.id.imgRightCircle);
                    final TextView txtYes = (TextView) old2.findViewById(R.id.txtQuestionYes);
                    final TextView txtNo = (TextView) old2.findViewById(R.id.txtQuestionNo);
                    final String assigned = ass;
                    final TaxiDriverResponse.Job pushJob = use;
                    no.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            ImageView imgClicked = (ImageView) view;

                            // DOWN shows the pressed drawable and a dark gray label. UP restores
                            // the drawable, reapplies the gradient and sets white text before
                            // rejecting.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                imgClicked.setImageResource(R.drawable.circle_purple_pressed);
                                txtNo.setTextColor(activity.getResources().getColor(R.color.darkgray));
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                imgClicked.setImageResource(R.drawable.circle_purple_normal);
                                GraphicTools.filltextWithPurpleGradient(txtNo);
                                txtNo.setTextColor(activity.getResources().getColor(R.color.white));

                                if (assigned != null && assigned.equals("1")) {
                                    rejectPushJobWithoutAnswer(pushJob);
                                } else {
                                    rejectPushJob(pushJob);
                                }

                                pushJobActivity.allowDisplayToast();
                                pushJobActivity.hideNewKilometerLabel();
                                backToOldScreen();
                                return true;
                            }
                            return false;
                        }
                    });
                    yes.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            ImageView imgClicked = (ImageView) view;

                            // The pressed and released states mirror the No button, using the
                            // green drawables and the green gradient.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                imgClicked.setImageResource(R.drawable.circle_green_pressed);
                                txtYes.setTextColor(activity.getResources().getColor(R.color.darkgray));
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                imgClicked.setImageResource(R.drawable.circle_green_normal);
                                GraphicTools.fillTextWithGreenGradient(txtYes);
                                txtYes.setTextColor(activity.getResources().getColor(R.color.white));

                                pushJobActivity.hideNewKilometerLabel();
                                pushJobActivity.setDisplayedJob(pushJob);
                                acceptPushJob(activity, pushJobActivity, defaultHandlerLooper, pushJob, assigned);
                                return true;
                            }
                            return false;
                        }
                    });

                    // The gradients are applied once when the panel is wired, so the labels look
                    // right before any touch.
                    GraphicTools.filltextWithPurpleGradient(txtNo);
                    GraphicTools.fillTextWithGreenGradient(txtYes);
                }

                // Centres the map on the pickup when "lt" and "ln" are present. If "d" is missing,
                // unparsable or 0, the distance is computed from the current location with
                // MapTools in unit "M". Any exception, such as bad coordinates, is swallowed, and
                // the map is then not centred.
                if (lt != null && ln != null) {
                    try {
                        float f1 = Float.parseFloat(lt);
                        float f2 = Float.parseFloat(ln);

                        double p1_lat = Vars.currentlocation.latitude;
                        double p1_lon = Vars.currentlocation.longitude;

                        double dlocal = 0;
                        if(d != null) {
                            try {
                                dlocal = Double.parseDouble(d);
                            } catch (Exception err) {
                                dlocal = 0;
                            }
                        }

                        if(dlocal == 0) {
                            dlocal = MapTools.calculatePointDistance(f1, f2, p1_lat, p1_lon, "M");
                        }

                        int km = Math.round((float)(dlocal / 1000)*10);

                        // The height of the top window is measured from the ticker and m2, so the
                        // order is centred below that window. The CPoint receives "ln" first and
                        // "lt" second.
                        int titleheight = pushJobActivity.getHeightOfTopWindow(ticker, m2);

                        pushJobActivity.drawAndCenterOrder(new CPoint(f2, f1), titleheight);
                    } catch (Exception err) {

                    }
                }
            }

            // Map-mode ignore timer. After MainActivity.secondsForAssignedJob seconds (20 gives
            // 20000 ms), it checks whether the token was marked. The label is told to hide after
            // the same number of seconds, and the countdown starts at once.
            final Activity act = activity;
            final TaxiDriverResponse.Job job = use;

            final Runnable handleTimerIgnoredTimer = new Runnable() {
                @Override
                public void run() {
                    checkIfJobWasIgnored(act, job);
                }
            };

            int assignedSecs = MainActivity.secondsForAssignedJob;
            defaultHandlerLooper.postDelayed(handleTimerIgnoredTimer, assignedSecs * 1000);
            pushJobActivity.hideKilometerLabelAfterDelay(assignedSecs);
            pushJobActivity.startCountdown();
        } else { // not map flag
            final String assigned = ass;
            final TaxiDriverResponse.Job pushJob = use;
            final Activity act = activity;

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewGroup customapporderbg = (ViewGroup) inflater.inflate(R.layout.pushdlg, null);

            TextView titleTxt = (TextView) customapporderbg
                    .findViewById(R.id.adlgTitle);
            TextView msgBgTxt = (TextView) customapporderbg
                    .findViewById(R.id.adlgMessage);
            TextView detailBgTxt = (TextView) customapporderbg
                    .findViewById(R.id.adlgDetail);

            if (titleTxt != null) {
                titleTxt.setText(ticker);
            }
            if (msgBgTxt != null) {
                msgBgTxt.setText(msg);
            }
            // Only this dialog fills the detail field, with the user info. The confirmation dialog
            // leaves it as inflated.
            if (detailBgTxt != null) {
                detailBgTxt.setText(i);
            }
            builder.setView(customapporderbg);

            // Here No sits in the negative slot and Yes in the positive slot. The reject path
            // matches the in-map panels except that it hides the kilometer label and does not
            // switch screens.
            builder.setNegativeButton(R.string.Button_No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    try {
                        dialog.dismiss();
                        contractDialog = null;
                    } catch (Exception err) {
                        Timber.d("inq hapujob Exception");
                    }

                    if (assigned != null && assigned.equals("1")) {
                        rejectPushJobWithoutAnswer(pushJob);
                    } else {
                        rejectPushJob(pushJob);
                    }

                    pushJobActivity.allowDisplayToast();
                    pushJobActivity.hideKilometerLabel();
                }
            });


            // Yes goes through acceptPushJob, so with "dc" equal to "1" the driver sees the
            // confirmation dialog next.
            builder.setPositiveButton(R.string.Button_Yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    try {
                        dialog.dismiss();
                        contractDialog = null;
                    } catch (Exception err) {
                        Timber.d("inq hapujob2 Exception");
                    }

                    pushJobActivity.hideKilometerLabel();
                    pushJobActivity.setDisplayedJob(pushJob);
                    acceptPushJob(act, pushJobActivity, defaultHandlerLooper, pushJob, assigned);
                }
            });

            // offerDialog keeps a reference to this exact dialog. The auto-dismiss timer can then
            // close it even after contractDialog points to a newer offer, and it clears the field
            // only if the field still holds this one.
            contractDialog = builder.create();
            final AlertDialog offerDialog = contractDialog;
            screenLayout = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

            // Small screen layouts pin the dialog to the top centre, as in showConfirmMessage.
            if (contractDialog != null && screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                WindowManager.LayoutParams wmlp = contractDialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                contractDialog.getWindow().setAttributes(wmlp);
            }

            // show the dialog after one second
            defaultHandlerLooper.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the runnable fires, so a dialog already
                            // answered, or replaced by a newer push within the second, is not
                            // shown here.
                            if(contractDialog != null) {
                                contractDialog.show();
                            }
                        }
                    }, 1000);

            // After secondsForAssignedJob seconds, an offer still on screen is dismissed and the
            // kilometer label is hidden. Label hiding runs even when the dialog was already gone,
            // and any failure is swallowed.
            defaultHandlerLooper.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (offerDialog != null) {
                                    if (offerDialog.isShowing()) {
                                        try {
                                            offerDialog.dismiss();
                                            if (contractDialog == offerDialog) {
                                                contractDialog = null;
                                            }
                                        } catch (Exception err) {
                                            Timber.d("hapujob3 Exception");
                                        }
                                    }
                                }
                                pushJobActivity.hideKilometerLabel();
                            } catch (Exception err) {

                            }
                        }
                    }, MainActivity.secondsForAssignedJob * 1000);

            // Same ignore check as in map mode, posted with the same delay as the auto-dismiss.
            final Runnable handleTimerIgnoredTimer = new Runnable() {
                @Override
                public void run() {
                    checkIfJobWasIgnored(act, pushJob);
                }
            };

            int assignedSecs = MainActivity.secondsForAssignedJob;
            defaultHandlerLooper.postDelayed(handleTimerIgnoredTimer, assignedSecs * 1000);
            // The pid broadcast is sent only in dialog mode, only for a non-null pid, and only
            // while MainActivity reports itself as running.
            if(pid != null) {
                if(MainActivity.mainActivityIsRunning) {
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.PID");
                    intent.putExtra("pid", pid);
                    activity.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Rounds the distance to a whole number with Math.round, so "3.5" gives 4 and "2.4" gives 2.
     * The unit follows after a line break or a space depending on stringLineBreak. Null or
     * non-numeric input returns an empty string.
     */
    private static String buildDistanceString(final Context ctx, String distanceString, boolean stringLineBreak) {
        if(distanceString != null) {
            try {
                int dd = (int)Math.round(Double.parseDouble(distanceString));
                if(stringLineBreak) {
                    return String.format("%d\n%s", dd,ctx.getString(R.string.Unit_Kilometers));
                } else {
                    return String.format("%d %s", dd,ctx.getString(R.string.Unit_Kilometers));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Timer callback for one offer. If the driver marked the token with "1", the offer counts as
     * handled. Otherwise an ignore is sent, but only when no running job has that token. The
     * marker is reset to "0" in every case, so a later timer for the same token needs a new press
     * to count as handled.
     */
    protected static void checkIfJobWasIgnored(Activity activity, TaxiDriverResponse.Job job) {
        Timber.d("checkIfJobWasIgnored");
        // Without a jobs store there is nothing to compare against, so no ignore is sent and the
        // marker is left as it is.
        if(DependencyRegistry.getInstance().jobs() == null) return;
        final TaxiDriverResponse.Job runningjob = DependencyRegistry.getInstance().jobs().findJobWithToken(job.token);
        if(job != null) {
            if(job.token != null) {
                if(mapTokenYesNoButtonPress.get(job.token) != null && mapTokenYesNoButtonPress.get(job.token).equals("1")) {
                    Timber.d("Job has been handled by driver");
                    mapTokenYesNoButtonPress.put(job.token, "0");
                } else {
                    Timber.d("Job has been ignored by driver");
                    if(runningjob == null) {
                        DependencyRegistry.getInstance().rest().doIssueIgnore(job);
                    }
                    mapTokenYesNoButtonPress.put(job.token, "0");
                }
            }
        }
    }

    /**
     * Marks the token before any early return, so the ignore timer treats the offer as answered
     * even when no reject is sent. The reject is skipped when the job is already running or
     * already cancelled.
     */
    public static void rejectPushJob(TaxiDriverResponse.Job job) {
        if(job != null) {
            if (job.token != null) {
                mapTokenYesNoButtonPress.put(job.token, "1");
            }

            TaxiDriverResponse.Job runningjob = DependencyRegistry.getInstance().jobs().findJobWithToken(job.token);
            if (runningjob != null) {
                return;
            }

            TaxiDriverResponse.Job cancelledjob = DependencyRegistry.getInstance().jobs().findCancelledJobWithToken(job.token);
            if (cancelledjob != null) {
                return;
            }

            DependencyRegistry.getInstance().rest().doIssueReject(job);
        }
    }

    /**
     * Marks the token like rejectPushJob but always issues the no-answer reject, with no running
     * or cancelled check.
     */
    public static void rejectPushJobWithoutAnswer (TaxiDriverResponse.Job job) {
        if(job != null) {
            if (job.token != null) {
                mapTokenYesNoButtonPress.put(job.token, "1");
            }
        }

        DependencyRegistry.getInstance().rest().doIssueRejectWithoutAnswer(job);
    }

    /**
     * Final accept step. It marks the token as handled, saves the job as the hot job using the
     * application context, and starts the accept cascade with 0 as the second argument.
     */
    protected static void realAcceptPushJob(Activity ctx, final TaxiDriverResponse.Job job) {
        if(job != null) {
            if(job.token != null) {
                mapTokenYesNoButtonPress.put(job.token, "1");
            }
        }
        DependencyRegistry.getInstance().jobs().saveHotjob(ctx.getApplicationContext(), job);
        MainActivity mainActivity = (MainActivity) ctx.getParent();

        DependencyRegistry.getInstance().modelLayer().startAcceptCascade(job, 0);
    }

    /**
     * With "dc" equal to "1", the token stays unmarked until the confirmation is answered. A
     * confirmation left open past the timer therefore lets checkIfJobWasIgnored report the offer,
     * unless the job is running by then. Otherwise it performs the same steps as
     * realAcceptPushJob, using the given activity's application context.
     */
    protected static void acceptPushJob(final Activity activity, final IPushJobActivity pushJobActivity, final Handler defaultHandlerLooper, final TaxiDriverResponse.Job job, final String assigned) {
        String dc = doubleconfirm;
        if(dc != null && dc.equals("1")) {
            showConfirmMessage(activity, pushJobActivity, defaultHandlerLooper, job, assigned);
        } else {
            if(job != null) {
                if (job.token != null) {
                    mapTokenYesNoButtonPress.put(job.token, "1");
                }
            }

            DependencyRegistry.getInstance().jobs().saveHotjob(activity.getApplicationContext(), job);

            DependencyRegistry.getInstance().modelLayer().startAcceptCascade(job, 0);
        }
    }

    /**
     * Leaves the map screen after a reject. It switches back only when the current screen is 3 and
     * the previous screen is 2 or higher. For example, previous 2 and current 3 switch to 2, while
     * previous 1 stays on 3. The registry's activity must be a MainActivity. It then asks that
     * activity to check for an open route whenever it is available.
     */
    public static void backToOldScreen() {
            MainActivity main = (MainActivity) DependencyRegistry.getInstance().activity();
            int befscreen = getStaticRouter().getScreenBeforeActualScreen();
            int actscreen = getStaticRouter().getCurrentScreen();
            if (befscreen >= 0 && befscreen != 0 && befscreen != 1) {
                if (actscreen == 3) {
                    getStaticRouter().switchTo(befscreen);
                }
            }
            if (main != null) {
                main.CheckIfRouteOpen();
            }
    }
}
