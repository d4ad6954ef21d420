/*
 * Presenter that does nothing: prepareList, confirm and startRejection have empty bodies, and both
 * list getters return null.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLogout;

import java.util.ArrayList;

public class MockAutoLogoutPresenter implements IAutoLogoutPresenter {
    @Override
    public void prepareList() {
        // nothing
    }

    @Override
    public ArrayList<TimeSlot> getTimeList() {
        // Callers get null here, not an empty list.
        return null;
    }

    @Override
    public TimeSlot getTimeSlot(int position) {
        return null;
    }

    @Override
    public void confirm(String sExpense) {

    }

    @Override
    public void startRejection(String sReason) {

    }
}
