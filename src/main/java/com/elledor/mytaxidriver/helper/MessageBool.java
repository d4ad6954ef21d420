/*
 * Observable Boolean holder; setValue replaces the value and passes this holder to the listener if
 * one is set.
 */
package com.elledor.mytaxidriver.helper;

public class MessageBool implements IVariableType<Boolean> {
    /**
     * Boxed, so unlike MessageInt it holds null if a constructor or setValue passes null.
     */
    private Boolean value = false;
    private IChangeListener changeListener;

    public MessageBool(){

    }

    public MessageBool( Boolean st, IChangeListener iChangeListener ){
        value = st;
        changeListener = iChangeListener;

    }
    public MessageBool( Boolean st ){
        value = st;

    }

    /**
     * @param value the value to set
     */
    public void setValue(Boolean value) {
        this.value = value;
        // Notifies on every call, including repeats of the same value.
        if( changeListener != null) {
            changeListener.onChange(this);
        }
    }
    @Override
    public IChangeListener getListener() {
        return changeListener;
    }

    /**
     * @return the value
     */
    public Boolean getValue() {
        return value;
    }

    @Override
    public void setListener(IChangeListener changeListener1) {
        changeListener = changeListener1;
    }
}
