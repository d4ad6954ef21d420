package com.elledor.mytaxidriver.activities.main;

/**
 * A single-method interface, so a lambda can implement it.
 */
public interface IDoneButtonListener {

    // interface for done button
    void doneButtonPressed();
}
