/*
 * Observable int holder; setValue stores the value and passes this holder to the listener if one
 * is set.
 */
package com.elledor.mytaxidriver.helper;

public class MessageInt implements IVariableType<Integer> {
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    private int value = -1;
    private IChangeListener changeListener;

    public MessageInt(){

    }

    public MessageInt( int st, IChangeListener iChangeListener ){
        value = st;
        changeListener = iChangeListener;

    }
    public MessageInt( int st ){
        value = st;

    }

    /**
     * @return the value
     */
    public Integer getValue() {
        return value;
    }
    /**
     * @param value the value to set
     */
    public void setValue(Integer value) {
        // The argument is unboxed into the int field, so passing null throws NullPointerException
        // before the listener runs.
        this.value = value;
        // Fires on every call, even when the value is unchanged.
        if( changeListener != null) {
            changeListener.onChange(this);
        }
    }

    @Override
    public IChangeListener getListener() {
        return changeListener;
    }

    @Override
    public void setListener(IChangeListener changeListener1) {
        changeListener = changeListener1;
    }
}
