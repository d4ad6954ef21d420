/*
 * Callback with one method, toggleMicro, that takes a boolean.
 */
package com.elledor.mytaxidriver.activities.uielements;

public interface IToggleMicroListener {
    public void toggleMicro(boolean Reply);
}
