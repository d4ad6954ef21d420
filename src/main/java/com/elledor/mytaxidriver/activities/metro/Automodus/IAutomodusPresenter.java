/*
 * Contract for building the auto-mode entry list and reading it by position.
 */
package com.elledor.mytaxidriver.activities.metro.Automodus;

public interface IAutomodusPresenter {

    void prepareMaptalkArrays();

    boolean checkVoiceFriends();

    boolean voicesVisible();

    int getNumberOfEntries();

    Eintrag getEntry(int position);
}
