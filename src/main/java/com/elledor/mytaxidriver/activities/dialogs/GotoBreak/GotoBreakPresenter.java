/*
 * Supplies the break countdown in whole seconds and performs the switch to break. It stores
 * "break" in the shared Vars, then broadcasts CABSTATUS with the new status, UPDATECABSTATUS_UI
 * and CABSTATUS_CONTINUEBREAK for the screens to follow.
 */
package com.elledor.mytaxidriver.activities.dialogs.GotoBreak;

import android.content.Context;
import android.content.Intent;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;

public class GotoBreakPresenter extends CommonDeps implements IGotoBreakPresenter {

    @Override
    public int getCountdownSeconds() {
        // Milliseconds are truncated to seconds: 15000 gives 15, and 999 gives 0, which starts the
        // break on the dialog's first tick.
        return getVars().getGotoBreakInterval() / 1000;
    }

    @Override
    public void goToBreak() {
        // The status is stored before the broadcasts, so a receiver that reads Vars already sees
        // "break".
        getVars().setCabStatus("break");
        Context context = getContext();
        context.sendBroadcast(new Intent(Actions.CABSTATUS).putExtra("cabstatus", "break"));
        context.sendBroadcast(new Intent(Actions.UPDATECABSTATUS_UI));
        // FullActivity (or the auto screen) switches the break tab / tile
        context.sendBroadcast(new Intent(Actions.CABSTATUS_CONTINUEBREAK));
    }
}
