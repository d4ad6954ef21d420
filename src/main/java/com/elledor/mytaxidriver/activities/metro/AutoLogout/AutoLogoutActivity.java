/*
 * Runs the screen at the end of an automatic shift, where the driver confirms the shift, rejects
 * it with a typed reason, or enters an expense amount first. setup fetches the presenter from
 * DependencyRegistry, hands it to an AutoShiftInfo helper that draws the list, and wires three
 * buttons. Each button click and each dialog send path first broadcasts a DEADMAN_RESET intent.
 * The expense text is kept in sExpenses and later passed to presenter.confirm. A receiver on the
 * application context closes the screen when a FINISHSELF broadcast arrives, and afterDestroy
 * unregisters it. Dialogs are opened through the MainActivity taken from the registry, not through
 * this activity.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLogout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.activities.metro.AutoShift.AutoShiftInfo;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

public class AutoLogoutActivity extends AutoBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Expense text that Confirm sends to the presenter. It stays empty until saveExpenses runs,
     * and resetExpenseButtonText empties it on each afterResume, so an amount typed before the
     * screen went to the background is dropped.
     */
    String sExpenses = "";
    /**
     * Closes this screen from outside. setup registers it and afterDestroy unregisters it.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Created in setup. afterResume and afterDestroy call it without a null check, so they rely on
     * setup having run first.
     */
    private AutoShiftInfo uiHelper;
    IAutoLogoutPresenter presenter;

    @Override
    public void setup() {
        mScreenNumber = 46;
        setContentView(R.layout.autologout);
        SystemTools.updateScreenOrientationForActivity (this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The presenter must be assigned before the helper is built, because the helper receives
        // it in its constructor.
        presenter = DependencyRegistry.getInstance().getAutoLogoutPresenter();

        // prepare the UI helper
        uiHelper = new AutoShiftInfo(this, presenter);

        // draw the list
        uiHelper.redrawList();

        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends whatever sExpenses holds at that moment, which is "" if no expense
                // was saved since the last resume.
                sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                presenter.confirm(sExpenses);
            }
        });

        Button btnReject = (Button) findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                openComplainDialogue ();
            }
        });

        Button btnExpense = (Button) findViewById(R.id.btnExpense);
        btnExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                openExpenseDialogue ();
            }
        });

        // show the icon on this screen
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.relAutoicon3);
        rel.setVisibility(RelativeLayout.VISIBLE);

        IntentFilter intentf = new IntentFilter ("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered on the application context and not exported, so only this app's broadcasts
        // reach it. Unregistering must use the same context, as afterDestroy does.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, intentf, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void afterResume() {
        SystemTools.updateScreenOrientationForActivity (this);

        // redraw list
        uiHelper.redrawList();

        // reset expense button text
        resetExpenseButtonText();
    }

    @Override
    public void afterPause() {

    }

    @Override
    public void afterDestroy() {
        // Uses the same application context as the registration in setup. Without this call the
        // receiver would stay registered after the activity is gone.
        if (mFinishReceiver != null) getApplicationContext().unregisterReceiver(mFinishReceiver);

        uiHelper.afterDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is consumed, so the driver cannot leave this screen without using one of
        // its buttons. Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }

            default: {
                return super.onKeyDown(keyCode, event);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // clicking an element does nothing
    }

    /**
     * Hides the detail button pad and opens a free-text dialog on MainActivity. The Send button,
     * the Enter key and the final callback all run the same blank check and then call
     * presenter.startRejection. Cancel only closes the dialog. If the registry holds no activity,
     * nothing opens.
     */
    public void openComplainDialogue () {
        // reset detail button pad
        LinearLayout llbtns = (LinearLayout) findViewById(R.id.lldetailButtons);
        if (llbtns != null) llbtns.setVisibility(LinearLayout.GONE);

        final MainActivity activity = (MainActivity)DependencyRegistry.getInstance().activity();
        if (activity != null) {
            activity.openStaticDialog(getString(R.string.shift_reject),
                    null,
                    getString(R.string.Button_Cancel), getString(R.string.Button_Send),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // do nothing, only close the dialog
                        }
                    },
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            String sInput = activity.getDialogInputText().trim();
                            String sNoSpaceInput = sInput.replace(" ","");
                            // A reason is sent only when some text remains after trimming. For
                            // example, "  late  " becomes "late" and starts a rejection, while "
                            // " becomes "" and nothing is sent.
                            if ((sInput.equals("") == false) && (sNoSpaceInput.equals("") == false))
                                presenter.startRejection(sInput);
                        }
                    },
                    true,
                    true,
                    InputType.TYPE_CLASS_TEXT,
                    new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int actionId, KeyEvent event) {
                    // Acts only on the key-down of Enter, so one press does not submit twice.
                    // Returning true consumes that event, and returning false for other keys lets
                    // typing reach the input.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == KeyEvent.KEYCODE_ENTER)) {
                        sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        String sInput = activity.getDialogInputText().trim();
                        String sNoSpaceInput = sInput.replace(" ","");
                        if ((sInput.equals("") == false) && (sNoSpaceInput.equals("") == false))
                            presenter.startRejection(sInput);
                        return true;
                    } else return false;
                }
            },
                    () -> {
                        // This third send path repeats the Send button's broadcast, blank check
                        // and rejection.
                        sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        String sInput = activity.getDialogInputText().trim();
                        String sNoSpaceInput = sInput.replace(" ","");
                        if ((sInput.equals("") == false) && (sNoSpaceInput.equals("") == false))
                            presenter.startRejection(sInput);
                    },
                    "",
                    false,
                    true,
                    null,
                    getVars().isUseCustomKeyboard());
        }
    }

    /**
     * Works like the complaint dialog but asks for a decimal number, and it stores the result
     * through saveExpenses instead of calling the presenter. Nothing reaches the server until
     * Confirm is pressed. Whether a price filter is applied comes from getVars().
     */
    public void openExpenseDialogue () {
        // reset detail button pad
        LinearLayout llbtns = (LinearLayout) findViewById(R.id.lldetailButtons);
        if (llbtns != null) llbtns.setVisibility(LinearLayout.GONE);

        final MainActivity activity = (MainActivity)DependencyRegistry.getInstance().activity();
        if (activity != null) {
            activity.openStaticDialog(getString(R.string.btnExpense),
                    null,
                    getString(R.string.Button_Cancel), getString(R.string.Button_Send),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // do nothing, only close the dialog
                        }
                    },
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            String sInput = activity.getDialogInputText().trim();
                            String sNoSpaceInput = sInput.replace(" ","");
                            // Blank input is saved as "" rather than being ignored, so sending an
                            // empty dialog clears an earlier amount. For example, "12.50" is
                            // stored and shown after the title, while "  " stores "".
                            if ((sInput.equals("") == false) && (sNoSpaceInput.equals("") == false))
                                saveExpenses(sInput);
                            else saveExpenses("");
                        }
                    },
                    true,
                    true,
                    InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int actionId, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == KeyEvent.KEYCODE_ENTER)) {
                                // Same Enter-key handling as in the complaint dialog, but it saves
                                // the amount.
                                sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                String sInput = activity.getDialogInputText().trim();
                                String sNoSpaceInput = sInput.replace(" ","");
                                if ((sInput.equals("") == false) && (sNoSpaceInput.equals("") == false))
                                    saveExpenses(sInput);
                                else saveExpenses("");
                                return true;
                            } else return false;
                        }
                    },
                    () -> {
                        // Third send path, identical to the Send button's handling.
                        sendBroadcast (new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        String sInput = activity.getDialogInputText().trim();
                        String sNoSpaceInput = sInput.replace(" ","");
                        if ((sInput.equals("") == false) && (sNoSpaceInput.equals("") == false))
                            saveExpenses(sInput);
                        else saveExpenses("");
                    },
                    "",
                    getVars().isPriceInputFilter(),
                    true,
                    null,
                    true);
        }
    }
    /**
     * Restores the label to the bare title and empties the stored amount, so the screen and the
     * value sent by Confirm stay in step.
     */
    protected void resetExpenseButtonText () {
        sExpenses = "";
        TextView textexp = (TextView) findViewById(R.id.txtExpense);
        if (textexp != null) {
            textexp.setText(getString(R.string.titleExpense));
        }
    }
    /**
     * Stores the amount even if the label view is missing. The label shows the title, ": ", then
     * the amount, so an empty amount still shows the title followed by ": ".
     */
    protected void saveExpenses (String sAmount) {
        sExpenses = sAmount;
        TextView textexp = (TextView) findViewById(R.id.txtExpense);
        if (textexp != null) {
            String sShow = getString(R.string.titleExpense) + ": ";
            sShow += sAmount;
            textexp.setText(sShow);
        }
    }
}
