/*
 * Observable string that can mirror its value into a SharedPreferencesHelper under prefKey.
 * Without a helper and key it behaves like the other Message holders: setValue stores the field
 * and notifies the listener. With both, the constructors and setValue also write to the store, and
 * getValue reads from the store with the field as default, so the stored value wins.
 */
package com.elledor.mytaxidriver.helper;

public class MessageString implements IVariableType<String> {
    private String value = "";
    private IChangeListener changeListener;
    private SharedPreferencesHelper preferencesHelper;
    private String prefKey;



    public MessageString(){

    }

    public MessageString( String st ){
        value = st;
    }
    public MessageString( String st, IChangeListener iChangeListener ){
        value = st;
        changeListener = iChangeListener;
    }

    public MessageString( String st, SharedPreferencesHelper helper, String key ){
        value = st;
        preferencesHelper =helper;
        prefKey = key;

        // Writes st at construction, so a value already stored under key is overwritten by the
        // initial value.
        storeInPrefs(st);
    }
    public MessageString( String st, IChangeListener iChangeListener, SharedPreferencesHelper helper, String key ){
        value = st;
        changeListener = iChangeListener;
        preferencesHelper =helper;
        prefKey = key;

        storeInPrefs(st);
    }


    /**
     * @return the value
     */
    public String getValue() {
        if( preferencesHelper != null && prefKey != null) {
            // The field is only the default for the lookup; a value put under the same key
            // elsewhere is returned instead.
            return preferencesHelper.getString(prefKey, value);
        }
        return value;

    }

    @Override
    public IChangeListener getListener() {
        return changeListener;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
        // Stores before notifying, so a listener that calls getValue sees the new value.
        storeInPrefs(value);
        if( changeListener != null) {
            changeListener.onChange(this);
        }
    }

    private void storeInPrefs(String value) {
        // Both helper and key are required; with either one null nothing is written.
        if( preferencesHelper != null && prefKey != null) {
            preferencesHelper.putString(prefKey, value);
        }
    }

    @Override
    public void setListener(IChangeListener changeListener1) {
        changeListener = changeListener1;
    }
}
