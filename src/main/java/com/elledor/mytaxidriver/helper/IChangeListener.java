/*
 * Callback given the IVariableType<T> whose value has changed.
 */
package com.elledor.mytaxidriver.helper;

public interface IChangeListener<T> {
    public void onChange(IVariableType<T> variable);
}
