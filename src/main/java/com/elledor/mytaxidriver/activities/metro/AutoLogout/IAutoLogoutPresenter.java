/*
 * Presenter contract for the logout screen: build and read the working-hour rows, then confirm or
 * reject the shift.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLogout;

import java.util.ArrayList;

public interface IAutoLogoutPresenter {
    // data get
    void prepareList();
    ArrayList<TimeSlot> getTimeList();
    TimeSlot getTimeSlot(int position);

    // workflow
    void confirm(String sExpense);
    void startRejection(String sReason);
}
