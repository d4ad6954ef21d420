package com.elledor.mytaxidriver.activities.dialogs.GotoBreak;

/*
 * IGotoBreakPresenter - Interface for going on break. Used for Mocking
 */
public interface IGotoBreakPresenter {
    /*
     * getCountdownSeconds - seconds the driver has to cancel before the break starts
     */
    int getCountdownSeconds();

    /*
     * goToBreak - sets the cab status to break and tells the app about it
     */
    void goToBreak();
}
