/*
 * Builds the auto-mode screen (screen number 19) as a grid of tappable tiles whose set and order
 * come from MetroTileManager and whose views come from TileFactory, and routes each tap to a
 * screen, dialog, broadcast or cab-status change. setup fetches the presenter and registers a
 * not-exported receiver; afterResume and that receiver both rebuild the grid, and afterDestroy
 * unregisters the receiver. The busy tile shows a pause, busy or free view depending on the stored
 * cab status and hands its countdown to FreeBusyBlinkingTileHelper, which reports back through
 * IBusyCallback. The health tile chains two activities through request codes 109 and 110 before
 * passing the card result to the rest service.
 */
package com.elledor.mytaxidriver.activities.metro.Automodus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.GotoBreak.GotoBreakActivity;
import com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan.HealthDeviceScanActivity;
import com.elledor.mytaxidriver.activities.dialogs.ReaderActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.activities.uielements.TileFactory;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.MetroTile;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;
import com.elledor.mytaxidriver.modelLayer.interactors.MetroTileManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import timber.log.Timber;

/**
 * The auto screen [19]: the configured metro tiles (MetroTileManager / TileFactory), each leading to its screen or action.
 */
public class AutomodusActivity extends AutoBaseActivity implements FreeBusyBlinkingTileHelper.IBusyCallback {

    /**
     * Fetched in setup; the receiver, afterResume and tileFor all call it, so setup has to run
     * before any of them.
     */
    private IAutomodusPresenter presenter;
    private final TileFactory tileFactory = new TileFactory();
    /**
     * Recreated by every buildTiles for the busy tile and left null when the tile set has none;
     * the busy tile's click listener is attached in the same pass that creates the helper, so a
     * busy click finds it set.
     */
    private FreeBusyBlinkingTileHelper busyHelper;

    // cab status or friends changed elsewhere: redraw the tiles
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // buildTiles removes and adds views, so the work is posted to the UI thread.
            runOnUiThread(() -> {
                presenter.checkVoiceFriends();
                buildTiles();
            });
        }
    };

    @Override
    public void setup() {
        mScreenNumber = 19;
        mLayoutIdentifier = R.id.relAutomodus;
        if (config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Window features must be requested before content is added, which is why this comes
            // before setContentView.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.automodus);
        SystemTools.updateScreenOrientationForActivity(this);
        presenter = DependencyRegistry.getInstance().getAutomodusPresenter();

        // UPDATECABSTATUS_UI is also sent by setCabStatus in this class, so a status change made
        // here triggers a second redraw through this receiver.
        IntentFilter filter = new IntentFilter(Actions.CABSTATUS_CONTINUEBREAK);
        filter.addAction(Actions.UPDATECABSTATUS_UI);
        filter.addAction("com.elledor.taxibutton.intent.action.FRIENDSRELOADED");
        // The platform overload taking the RECEIVER_NOT_EXPORTED flag exists from API 33; on older
        // versions ContextCompat applies the same not-exported choice. Registration is on the
        // application context and is paired with safeUnregister in afterDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getApplicationContext(), refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void afterResume() {
        super.afterResume();
        // Same number as mScreenNumber in setup, so the router history records this screen on each
        // resume.
        getRouter().addScreenToHistory(19);
        SystemTools.updateScreenOrientationForActivity(this);
        presenter.checkVoiceFriends();
        buildTiles();
    }

    @Override
    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    @Override
    public void afterDestroy() {
        safeUnregister(refreshReceiver);
    }

    public void buildTiles() {
        MetroTileManager tileManager = new MetroTileManager();
        // A customized tile set takes precedence; otherwise the manager falls back to its default
        // tiles.
        if (DependencyRegistry.getInstance().getMetroTiles().isCustomized()) tileManager.prepareCustomTileSet();
        else tileManager.prepareDefaultTiles();

        // Four columns in landscape, two in portrait; each tile gets a 2 dp margin on every side.
        int tilesPerRow = SystemTools.isLandscape() ? 4 : 2;
        int margin = GraphicTools.getPixelsFromDips(this, 2);
        LinearLayout ll = findViewById(R.id.llAutoTiles);
        ll.removeAllViews();
        tileFactory.deleteTiles();
        busyHelper = null;
        LinearLayout row = null;
        int count = tileManager.numberOfTiles();
        // Rounds the tile count up to a full row. Example: 5 tiles in portrait give (5+1)/2*2 = 6
        // slots, in landscape (5+3)/4*4 = 8 slots; 0 tiles give 0 slots and an empty layout.
        int slots = (count + tilesPerRow - 1) / tilesPerRow * tilesPerRow;
        for (int i = 0; i < slots; i++) {
            if (i % tilesPerRow == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(row);
            }
            // Slots past the real count become undefined filler tiles, so the last row keeps equal
            // column widths.
            final int type = i < count ? tileManager.getTile(i).getType() : MetroTile.TYPE_UNDEFINED;
            View tile = tileFor(type);
            // If the factory hands back a view still attached to an earlier parent, addView would
            // throw IllegalStateException, so it is detached first.
            if (tile.getParent() != null) ((ViewGroup) tile.getParent()).removeView(tile);
            // Zero width with weight 1 splits each row equally among its tiles.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(margin, margin, margin, margin);
            row.addView(tile, params);
            // Filler and undefined tiles get no click listener; the type is captured final so each
            // listener keeps its own slot's type.
            if (type != MetroTile.TYPE_UNDEFINED) {
                tileFactory.setClickListenerFor(tile, v -> onTileClicked(type));
            }
            if (type == MetroTile.TYPE_BUSY) {
                busyHelper = new FreeBusyBlinkingTileHelper((ViewGroup) tile, this);
            }
        }
    }

    private String cabStatus() {
        // A null cab status is treated as "idle", so tileFor and the click handlers never compare
        // against null.
        return getVars().getCabStatus() != null ? getVars().getCabStatus() : "idle";
    }

    private View tileFor(int type) {
        switch (type) {
            case MetroTile.TYPE_JOB: return tileFactory.getJobTile(this, false);
            case MetroTile.TYPE_CHAT: return tileFactory.getChatTile(this, false);
            case MetroTile.TYPE_CALL: return tileFactory.getCallTile(this, false);
            // Only the voice tile gets a true second argument, and only when the presenter reports
            // zero entries; every other tile that takes the flag gets false.
            case MetroTile.TYPE_VOICE: return tileFactory.getVoiceTitle(this, presenter.getNumberOfEntries() == 0);
            case MetroTile.TYPE_BUSY:
                // During a break the busy slot shows the pause tile; otherwise "busy" shows the
                // busy tile and every other status the free tile.
                if (cabStatus().equals("break")) return tileFactory.getPauseTile(this);
                return cabStatus().equals("busy") ? tileFactory.getBusyTile(this) : tileFactory.getFreeTile(this);
            case MetroTile.TYPE_RANK: return tileFactory.getRankTile(this);
            case MetroTile.TYPE_MAP: return tileFactory.getMapTile(this);
            case MetroTile.TYPE_MORE: return tileFactory.getMoreTile(this);
            case MetroTile.TYPE_PREORDER: return tileFactory.getPreorderTile(this);
            case MetroTile.TYPE_PAUSE:
                return cabStatus().equals("break") ? tileFactory.getRedPauseTile(this) : tileFactory.getBluePauseTile(this);
            case MetroTile.TYPE_AST: return tileFactory.getASTTile(this);
            case MetroTile.TYPE_BUSSTOP: return tileFactory.getBusstopTile(this);
            case MetroTile.TYPE_QR: return tileFactory.getQrTile(this);
            case MetroTile.TYPE_TESTDRIVE: return tileFactory.getTestdriveTile(this);
            case MetroTile.TYPE_EXIT: return tileFactory.getLogoutTile(this);
            case MetroTile.TYPE_PRINTER: return tileFactory.getPrinterTile(this);
            case MetroTile.TYPE_BLUETOOTH: return tileFactory.getBluetoothTile(this);
            case MetroTile.TYPE_ALARM: return tileFactory.getAlarmTile(this);
            case MetroTile.TYPE_CARDPAYMENT: return tileFactory.getCardPaymentTile(this);
            case MetroTile.TYPE_TAPTOPAYPAYMENT: return tileFactory.getTapToPayPaymentTile(this);
            case MetroTile.TYPE_INFO: return tileFactory.getInfoTile(this);
            case MetroTile.TYPE_HEALTH: return tileFactory.getHealthTile(this, false);
            case MetroTile.TYPE_PASSENGER: return tileFactory.getPassengerTile(this);
            case MetroTile.TYPE_CAMERA: return tileFactory.getCameraTile(this);
            case MetroTile.TYPE_MOBILEPAY: return tileFactory.getMobilePayTile(this);
            case MetroTile.TYPE_LOCKSCREEN: return tileFactory.getLockScreen(this);
            case MetroTile.TYPE_LOGBOOK: return tileFactory.getLogbookTile(this);
            case MetroTile.TYPE_MEDCAMERA: return tileFactory.getMedCamTile(this);
            case MetroTile.TYPE_GAS_STATION: return tileFactory.getGasStationTile(this);
            case MetroTile.TYPE_PSCHEIN: return tileFactory.getPScheinCameraTile(this);
            default: return tileFactory.getUndefinedTile(this);
        }
    }

    private void onTileClicked(int type) {
        Timber.d("AutomodusActivity tile " + type);
        // Every tile click first sends the dead-man reset broadcast, whatever the tile does next.
        sendBroadcast(new Intent(Actions.DEADMAN_RESET));
        // The parent activity is only used by the payment, gas station and passenger cases.
        MainActivity main = (MainActivity) getParent();
        switch (type) {
            case MetroTile.TYPE_JOB: getRouter().doStartAutoJobsActivity(); break;
            case MetroTile.TYPE_CHAT: getRouter().doStartAutoChatActivity(); break;
            case MetroTile.TYPE_CALL: getRouter().doStartAutoCallActivity(); break;
            case MetroTile.TYPE_VOICE: getRouter().switchTo(20); break;
            // Mirrors the tile chosen in tileFor: a break is left, busy counts down to free, any
            // other status counts down to busy.
            case MetroTile.TYPE_BUSY:
                if (cabStatus().equals("break")) leaveBreak();
                else if (cabStatus().equals("busy")) busyHelper.startCountdownToFreeState();
                else busyHelper.startCountdownToBusyState();
                break;
            case MetroTile.TYPE_RANK: getRouter().doStartAutoSectorActivity(); break;
            case MetroTile.TYPE_MAP: getRouter().switchTo(3); break;
            // The "more" tile opens no screen; it scrolls the tile page down by one page.
            case MetroTile.TYPE_MORE: ((ScrollView) findViewById(R.id.scrollAutomodus)).pageScroll(View.FOCUS_DOWN); break;
            case MetroTile.TYPE_PREORDER: getRouter().doStartAutoPreorderActivity(); break;
            case MetroTile.TYPE_PAUSE:
                if (cabStatus().equals("break")) leaveBreak();
                else startGotoBreak();
                break;
            case MetroTile.TYPE_AST: getRouter().doStartAutoRouteActivity(); break;
            case MetroTile.TYPE_BUSSTOP: getRouter().switchTo(35); break;
            case MetroTile.TYPE_QR: tabQRPressed(); break;
            case MetroTile.TYPE_TESTDRIVE: getRouter().doStartTestdriveActivity(); break;
            case MetroTile.TYPE_EXIT: getRouter().switchTo(46); break;
            // The printer case falls through, so printer and Bluetooth tiles both open the
            // Bluetooth activity.
            case MetroTile.TYPE_PRINTER:
            case MetroTile.TYPE_BLUETOOTH: getRouter().doStartBluetoothActivity(); break;
            case MetroTile.TYPE_ALARM: DependencyRegistry.getInstance().rest().sendAlarm(); break;
            case MetroTile.TYPE_CARDPAYMENT: main.cardPaymentButtonPressed(); break;
            case MetroTile.TYPE_TAPTOPAYPAYMENT: main.tapToPayPaymentButtonPressed(); break;
            case MetroTile.TYPE_MOBILEPAY: main.mobilePaymentButtonPressed(); break;
            case MetroTile.TYPE_GAS_STATION: main.showGasStationDialog(); break;
            case MetroTile.TYPE_INFO: getAlerts().showNewInfoDialog(false); break;
            // Request code 109 is picked up by onActivityResult, which then opens the reader.
            case MetroTile.TYPE_HEALTH: startActivityForResult(new Intent(this, HealthDeviceScanActivity.class), 109); break;
            case MetroTile.TYPE_PASSENGER: main.handlePassengerSwitch(); break;
            case MetroTile.TYPE_CAMERA: getRouter().switchTo(54); break;
            case MetroTile.TYPE_PSCHEIN: getRouter().switchTo(57); break;
            case MetroTile.TYPE_LOGBOOK: getRouter().switchTo(17); break;
            case MetroTile.TYPE_LOCKSCREEN: getAlerts().showLockScreenDialog(); break;
            default: break;
        }
    }

    /**
     * same rule as FullActivity.startGotoBreakActivity: no break during a started trip
     */
    private void startGotoBreak() {
        TaxiDriverResponse.Job active = DependencyRegistry.getInstance().jobs().getActiveJobWithFahrtbeginnStatus();
        // A job in the trip-started state blocks the break unless the don't-prevent flag is set;
        // the alert names the job's street.
        if (active != null && !getVars().isDontPreventPauseWhenActiveJob()) {
            getAlerts().handleSimpleAlert(getString(R.string.pauseNotAllowed),
                    String.format("%s %s", getString(R.string.pauseNotAllowedJob), active.street),
                    getString(R.string.Button_OK));
        } else {
            startActivity(new Intent(this, GotoBreakActivity.class));
        }
    }

    private void leaveBreak() {
        // Under a forced break the status is left unchanged and the forced-break dialog is shown
        // instead.
        if (getVars().isFlagForcedBreak()) {
            getAlerts().showForcedBreakDialog();
        } else {
            setCabStatus("idle");
        }
    }

    /**
     * The status is stored before the broadcasts go out, then the tiles are rebuilt so the busy
     * and pause tiles reflect it at once.
     */
    private void setCabStatus(String status) {
        getVars().setCabStatus(status);
        sendBroadcast(new Intent(Actions.CABSTATUS).putExtra("cabstatus", status));
        sendBroadcast(new Intent(Actions.UPDATECABSTATUS_UI));
        buildTiles();
    }

    @Override
    public void busyCountdownPassed() {
        // Only redraws the tiles; this class sets no cab status for the busy countdown.
        buildTiles();
    }

    @Override
    public void freeCountdownPassed() {
        // The free countdown ends by setting "idle", which stores, broadcasts and redraws.
        setCabStatus("idle");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful scan the device name and address from the result are passed to
        // ReaderActivity under request code 110; a cancelled scan stops the chain.
        if (requestCode == 109) {
            if (resultCode == RESULT_OK) {
                Intent reader = new Intent(this, ReaderActivity.class);
                reader.putExtra("EXTRAS_DEVICE_NAME", data.getStringExtra("EXTRAS_DEVICE_NAME"));
                reader.putExtra("EXTRAS_DEVICE_ADDRESS", data.getStringExtra("EXTRAS_DEVICE_ADDRESS"));
                startActivityForResult(reader, 110);
            }
        } else if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                // A successful read hands the card result string to doIssueEgk.
                DependencyRegistry.getInstance().rest().doIssueEgk(this, data.getStringExtra("EXTRAS_CARDRESULT"));
            }
        } else {
            // Any other request code is passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
