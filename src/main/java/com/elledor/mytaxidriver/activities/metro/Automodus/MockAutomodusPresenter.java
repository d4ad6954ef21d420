/*
 * Implements the presenter contract with no behaviour: preparing does nothing, checks and
 * visibility report false, and the list is empty with null entries.
 */
package com.elledor.mytaxidriver.activities.metro.Automodus;

public class MockAutomodusPresenter implements IAutomodusPresenter {
    @Override
    public void prepareMaptalkArrays() {

    }

    @Override
    public boolean checkVoiceFriends() {
        return false;
    }

    @Override
    public boolean voicesVisible() {
        return false;
    }

    @Override
    public int getNumberOfEntries() {
        return 0;
    }

    @Override
    public Eintrag getEntry(int position) {
        return null;
    }
}
