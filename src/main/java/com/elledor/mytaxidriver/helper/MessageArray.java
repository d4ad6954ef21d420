/*
 * Observable holder for a raw ArrayList; only setValue notifies the listener.
 */
package com.elledor.mytaxidriver.helper;

import java.util.ArrayList;

public class MessageArray implements IVariableType<ArrayList> {
    /**
     * Starts as an empty list; the constructor taking a list keeps that reference.
     */
    private ArrayList value = new ArrayList();
    private IChangeListener changeListener;

    public MessageArray(){

    }

    public MessageArray( ArrayList st ){
        value = st;
    }
    /**
     * @param value the value to set
     */
    public void setValue(ArrayList value) {
        this.value = value;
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
    public ArrayList getValue() {
        // Returns the held list itself, so adding to it does not notify the listener; call
        // setValue to signal a change.
        return value;
    }

    @Override
    public void setListener(IChangeListener changeListener1) {
        changeListener = changeListener1;
    }
}
