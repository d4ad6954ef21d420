/*
 * Contract for a holder of one value of type T with a single change listener.
 */
package com.elledor.mytaxidriver.helper;

public interface IVariableType<T> {
    T getValue();
    void setValue(T value);
    IChangeListener getListener();
    void setListener(IChangeListener changeListener);

}
