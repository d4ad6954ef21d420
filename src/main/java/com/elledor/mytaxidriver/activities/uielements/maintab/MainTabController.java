/*
 * Drives the main screen's centred sign, title button, maptalk button row and break tile inside a
 * given RelativeLayout. The constructor registers receivers on the application context: a
 * cab-status update calls updateBusyTile, which shows or hides the break tile from the stored cab
 * status, and a forced-time broadcast shows the tile. addFunctionalityToMainTabBar is a separate
 * call that builds the bottom bar through TaxiTabController and styles the sign. doDelete tears
 * down the bottom bar and unregisters the receivers; the application context outlives the
 * activity, so the receivers stay registered until doDelete runs.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.uielements.TaxiTabController;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;

import timber.log.Timber;

public class MainTabController extends CommonDeps {
    RelativeLayout relLayout;
    /**
     * Null until addFunctionalityToMainTabBar builds it; doDelete checks for that.
     */
    TaxiTabController extendedTab = null;
    Activity mActivity;

    IntentFilter busyIntentFilter = null;
    private BroadcastReceiver mBusyReceiver = null;
    PermissionsRepository permissionsRepository;
    IMainTabListener listener;

    /**
     * Created by a field initializer, so it exists before the constructor registers it; doDelete
     * sets it to null after unregistering.
     */
    private BroadcastReceiver newForcedTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleNewForcedTimeReceiver();
        }
    };

    public void handleNewForcedTimeReceiver() {
        MainTabController.this.showBigCoffeeIcon();
    }

    public MainTabController(Activity activity, RelativeLayout relLayout, int screennumber) {
        this.relLayout = relLayout;
        this.mActivity = activity;
        this.permissionsRepository = new PermissionsRepository(activity);

        // runOnUiThread makes sure the view changes in updateBusyTile happen on the UI thread.
        mBusyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainTabController.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainTabController.this.updateBusyTile();
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
        // Registered on the application context, so the unregister in doDelete has to use that
        // same context.
        ContextCompat.registerReceiver(this.mActivity.getApplicationContext(), mBusyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
        ContextCompat.registerReceiver(this.mActivity.getApplicationContext(), mBusyReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter5 = new IntentFilter("com.elledor.taxibutton.intent.action.NEWFORCEDTIME");
        ContextCompat.registerReceiver(this.mActivity.getApplicationContext(), newForcedTimeReceiver, filter5, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Screen 3 takes the variant that passes true to
     * TaxiTabController.addFunctionalityToMainTabBar; other screens pass false. On both paths the
     * sign and title button are then styled for this screen number.
     */
    public void addFunctionalityToMainTabBar(int screennumber) {
        RelativeLayout relBottomBar = (RelativeLayout)relLayout.findViewById(R.id.relMainBar);
        this.extendedTab = new TaxiTabController(this.mActivity, relBottomBar, screennumber);

        if(screennumber == 3) {
            addFunctionalityToMainTabBarWithLocateButton(screennumber);
        } else {
            this.extendedTab.addFunctionalityToMainTabBar(false);
        }

        prepareTaxiSign(screennumber);
    }

    private void addFunctionalityToMainTabBarWithLocateButton(int screennumber) {
        RelativeLayout relBottomBar = (RelativeLayout)this.relLayout.findViewById(R.id.relMainBar);
        this.extendedTab = new TaxiTabController(this.mActivity, relBottomBar, screennumber);
        this.extendedTab.addFunctionalityToMainTabBar(true);

        prepareTaxiSign(screennumber);
    }

    public void prepareTaxiSign(int screennumber) {
        if(this.relLayout != null) {
            ImageView centeredtaxisign = (ImageView)this.relLayout.findViewById(R.id.centeredTaxiSign);
            Button btnTitlebar = (Button)this.relLayout.findViewById(R.id.btnTitlebar);
            // Graphic set 1 uses the taxi sign scaled by screen size; any other value uses the
            // cloud set with a fixed sign size.
            int style = this.getVars().getGraphicSet();
            if (style == 1) {
                centeredtaxisign.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.schildtaxi2));
                RelativeLayout.LayoutParams signparams = (RelativeLayout.LayoutParams) centeredtaxisign.getLayoutParams();
                // Example: on a large screen the sign becomes 400 x 74 dp, double the 200 x 37 dp
                // used otherwise, so the aspect ratio stays the same.
                if (GraphicTools.isLargeScreen(mActivity) == true) {
                    signparams.width = GraphicTools.getPixelsFromDips(mActivity, 400);
                    signparams.height = GraphicTools.getPixelsFromDips(mActivity, 74);
                } else {
                    signparams.width = GraphicTools.getPixelsFromDips(mActivity, 200);
                    signparams.height = GraphicTools.getPixelsFromDips(mActivity, 37);
                }
                centeredtaxisign.setLayoutParams(signparams);

                btnTitlebar.setBackgroundDrawable(this.mActivity.getResources().getDrawable(R.drawable.xtaximenu));
            } else {
                centeredtaxisign.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.wolke_normal));
                RelativeLayout.LayoutParams signparams = (RelativeLayout.LayoutParams) centeredtaxisign.getLayoutParams();
                signparams.width = GraphicTools.getPixelsFromDips(this.mActivity, 96);
                signparams.height = GraphicTools.getPixelsFromDips(this.mActivity, 72);
                centeredtaxisign.setLayoutParams(signparams);

                // The xcloud title button is used on screen 3 in portrait, or on screen 3 in
                // landscape when the screen is large. Every other case swaps the sign to emptyhome
                // and uses xcloud2; for example, screen 3 in landscape on a small screen falls
                // through to that last branch.
                if(screennumber == 3 && SystemTools.isLandscape() == false) {
                    btnTitlebar.setBackgroundDrawable(this.mActivity.getResources().getDrawable(R.drawable.xcloud));
                } else if(GraphicTools.isLargeScreen(mActivity) == true && screennumber == 3) {
                    btnTitlebar.setBackgroundDrawable(this.mActivity.getResources().getDrawable(R.drawable.xcloud));
                } else {
                    centeredtaxisign.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.emptyhome));
                    btnTitlebar.setBackgroundDrawable(this.mActivity.getResources().getDrawable(R.drawable.xcloud2));
                }
            }

            btnTitlebar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reset broadcast goes out on every tap, before the menu or the screen
                    // switch.
                    if(mActivity != null) {
                        mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    }

                    // Logo handling 1 opens the main menu by broadcast. Any other value toggles
                    // the screen: while screen 3 is not active the tap goes to 3, and from 3 it
                    // goes to 19.
                    if(MainTabController.this.getVars().getLogoIconHandling() == 1) {
                        //    bring up the main menu
                        Intent showmenuintent = new Intent("com.elledor.mytaxidriver.intent.action.SHOWMAINMENU");
                        MainTabController.this.mActivity.sendBroadcast(showmenuintent);
                    } else {
                        if(MainTabController.this.getRouter().isScreenActive(3) == false) {
                            MainTabController.this.getRouter().switchTo(3);
                        } else {
                            MainTabController.this.getRouter().switchTo(19);
                        }
                    }
                }
            });
            // The button stays invisible after setup until showTaxiSign makes it visible.
            btnTitlebar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each receiver field is set to null after unregistering, so a second doDelete skips the
     * unregister calls rather than throwing for a receiver that is no longer registered.
     */
    public void doDelete() {
        if(this.extendedTab != null) {
            this.extendedTab.doDelete();
        }
        if(this.mBusyReceiver != null) {
            this.mActivity.getApplicationContext().unregisterReceiver(this.mBusyReceiver);
            this.mBusyReceiver = null;
        }
        if(this.newForcedTimeReceiver != null) {
            this.mActivity.getApplicationContext().unregisterReceiver(this.newForcedTimeReceiver);
            this.newForcedTimeReceiver = null;
        }
    }

    /**
     * GONE, unlike INVISIBLE, lets the layout reclaim the views' space; each view is looked up on
     * every call and null-checked, so a layout that lacks one of them is tolerated.
     */
    public void hideTaxiSign() {
        if(this.relLayout != null) {
            ImageView centeredtaxisign = (ImageView)this.relLayout.findViewById(R.id.centeredTaxiSign);
            Button btnTitlebar = (Button)this.relLayout.findViewById(R.id.btnTitlebar);
            if(centeredtaxisign != null) {
                centeredtaxisign.setVisibility(View.GONE);
            }
            if(btnTitlebar != null) {
                btnTitlebar.setVisibility(View.GONE);
            }
        }
    }

    public void showTaxiSign() {
        if(this.relLayout != null) {
            ImageView centeredtaxisign = (ImageView)this.relLayout.findViewById(R.id.centeredTaxiSign);
            Button btnTitlebar = (Button)this.relLayout.findViewById(R.id.btnTitlebar);
            if(centeredtaxisign != null) {
                centeredtaxisign.setVisibility(View.VISIBLE);
            }
            if(btnTitlebar != null) {
                btnTitlebar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies to the whole container, not just the sign; a null layout makes this a no-op.
     */
    public void setVisibility(int visibility) {
        if(this.relLayout != null) {
            this.relLayout.setVisibility(visibility);
        }
    }

    public void closeMaptalkBar() {
        RelativeLayout relMaptalk = (RelativeLayout)relLayout.findViewById(R.id.relMaptalk);
        if(relMaptalk != null) {
            relMaptalk.setVisibility(View.GONE);
        }
    }

    /**
     * The permissions arrive through a callback that may run off the UI thread, so all view work
     * is posted with runOnUiThread. The bar itself is shown even when driverid is null or a button
     * is missing; only the per-button visibility is skipped then.
     */
    public void showMaptalkButtons(final String driverid) {
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData data) {
                if (mActivity == null) return;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout relMaptalk = relLayout.findViewById(R.id.relMaptalk);
                        relMaptalk.setVisibility(View.VISIBLE);

                        Button btnPhone = relMaptalk.findViewById(R.id.btnMainOrange);
                        Button btnMicro = relMaptalk.findViewById(R.id.btnMainGreen);
                        Button btnChat = relMaptalk.findViewById(R.id.btnMainBlue);
                        if(driverid != null && btnPhone != null && btnMicro != null && btnChat != null) {
                            // Driver id "-3" uses the *_all permission flags, "-1" the *_dispatch
                            // flags, and any other id the *_single flags; each button is shown
                            // exactly when its flag is true.
                            if(driverid.equals("-3")) {
                                // INVISIBLE rather than GONE keeps a hidden button's space, so the
                                // remaining buttons do not shift.
                                if (data.phone_all) btnPhone.setVisibility(View.VISIBLE);
                                else btnPhone.setVisibility(View.INVISIBLE);

                                if (data.chat_all) btnChat.setVisibility(View.VISIBLE);
                                else btnChat.setVisibility(View.INVISIBLE);

                                if (data.voice_all) btnMicro.setVisibility(View.VISIBLE);
                                else btnMicro.setVisibility(View.INVISIBLE);
                            } else if(driverid.equals("-1")) {
                                if (data.phone_dispatch) btnPhone.setVisibility(View.VISIBLE);
                                else btnPhone.setVisibility(View.INVISIBLE);

                                if (data.chat_dispatch) btnChat.setVisibility(View.VISIBLE);
                                else btnChat.setVisibility(View.INVISIBLE);

                                if (data.voice_dispatch) btnMicro.setVisibility(View.VISIBLE);
                                else btnMicro.setVisibility(View.INVISIBLE);
                            } else {
                                if (data.phone_single) btnPhone.setVisibility(View.VISIBLE);
                                else btnPhone.setVisibility(View.INVISIBLE);

                                if (data.chat_single) btnChat.setVisibility(View.VISIBLE);
                                else btnChat.setVisibility(View.INVISIBLE);

                                if (data.voice_single) btnMicro.setVisibility(View.VISIBLE);
                                else btnMicro.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The GONE broadcast is sent even when relLayout is null, so registered receivers get the
     * state change whatever the view state is.
     */
    public void hideBigCoffeeIcon() {
        if(this.relLayout != null) {
            RelativeLayout relBreak = (RelativeLayout)this.relLayout.findViewById(R.id.relBreak);
            if(relBreak != null) {
                relBreak.setVisibility(View.GONE);
            }
            ImageView imgWhiteRadial = (ImageView)this.relLayout.findViewById(R.id.imgWhiteRadial);
            if(imgWhiteRadial != null) {
                imgWhiteRadial.setVisibility(View.GONE);
            }
            TextView txtBreak = (TextView)this.relLayout.findViewById(R.id.txtBreak);
            if(txtBreak != null) {
                txtBreak.setVisibility(View.GONE);
                // Clearing the text matters: showBigCoffeeIcon reuses a start time from existing
                // text, so an empty text makes the next show start from the current time.
                txtBreak.setText("");
            }
        }

        mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.BIGCOFFEEICONGONE"));
    }

    public void showBigCoffeeIcon() {
        if(this.relLayout != null) {
            RelativeLayout relBreak = (RelativeLayout)this.relLayout.findViewById(R.id.relBreak);
            if(relBreak != null) {
                relBreak.setVisibility(View.VISIBLE);
            }
            ImageView imgWhiteRadial = (ImageView)this.relLayout.findViewById(R.id.imgWhiteRadial);
            if(imgWhiteRadial != null) {
                imgWhiteRadial.setVisibility(View.VISIBLE);
            }
            TextView txtBreak = (TextView)this.relLayout.findViewById(R.id.txtBreak);
            if(txtBreak != null) {
                txtBreak.setVisibility(View.VISIBLE);

                // A forced break with a non-empty forced time formats until_time with a start time
                // and the forced end time; otherwise from_time gets only the start time.
                if(getVars().isFlagForcedBreak() == true && getVars().getFlagForcedTime() != null &&
                        getVars().getFlagForcedTime().length() > 0 ) {
                    String beginTimeToCompare = SystemTools.getActualTimeAsString();
                    // If the tile already shows text of at least 10 characters, the characters at
                    // indexes 5 to 9 replace the current time as the start, so repeated calls
                    // during one break keep the first start time. Example: for a 12-character
                    // text, substring(5, 10) returns the five characters beginning at index 5; a
                    // text of 2 to 9 characters falls back to the current time.
                    if(txtBreak.getText().toString().length() > 1) {
                        String curBreakText = txtBreak.getText().toString();
                        if(curBreakText != null && curBreakText.length() > 9) {
                            beginTimeToCompare = curBreakText.substring(5, 10);
                        }
                    }
                    String text = String.format(mActivity.getString(R.string.until_time), beginTimeToCompare, getVars().getFlagForcedTime());
                    txtBreak.setText(text);
                } else {
                    String beginTimeToCompare = SystemTools.getActualTimeAsString();
                    if(txtBreak.getText().toString().length() > 1) {
                        String curBreakText = txtBreak.getText().toString();
                        if(curBreakText != null && curBreakText.length() > 9) {
                            beginTimeToCompare = curBreakText.substring(5, 10);
                        }
                    }
                    String text = String.format(mActivity.getString(R.string.from_time), beginTimeToCompare);
                    txtBreak.setText(text);
                }
            }
        }

        // Sent on every call, also when the tile was already visible.
        mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.BIGCOFFEEICONVISIBLE"));
    }

    /**
     * Only an exact "break" cab status shows the tile; every other status hides it and clears the
     * break text.
     */
    public void updateBusyTile() {
        Timber.d("updateBusyTile");

        String cabstatus = this.getVars().getCabStatus();
        if(cabstatus.equals("break")) {
            this.showBigCoffeeIcon();
        } else {
            this.hideBigCoffeeIcon();
        }
    }

    public void setListener(IMainTabListener l) {
        listener = l;
    }
}
