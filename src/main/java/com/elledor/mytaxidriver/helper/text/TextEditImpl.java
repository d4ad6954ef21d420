/*
 * An EditText that can defer a show-keyboard request until the view has window focus. showKeyboard
 * records a pending request and tries at once, and onWindowFocusChanged tries again. The flag is
 * cleared once the keyboard is requested, so each request is served at most once.
 */
package com.elledor.mytaxidriver.helper.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import timber.log.Timber;

public class TextEditImpl extends EditText {

    public TextEditImpl(Context context) {
        super(context);
    }

    public TextEditImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Whether a request to show the keyboard is outstanding (but is delayed
    // because the view doesn't yet have window focus).
    private boolean showKeyboardDelayed = false;

    public void focusAndShowKeyboard() {
        Timber.d( "focusAndShowKeyboard");
        requestFocus();
        showKeyboard();
    }

    public void showKeyboard() {
        // The flag is set before the check so a request made without window focus survives until
        // onWindowFocusChanged fires.
        showKeyboardDelayed = true;
        maybeShowKeyboard();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        maybeShowKeyboard();
    }

    public void unFocus() {
        Timber.d("unFocus called; window focus: " + hasWindowFocus());
        // The keyboard is hidden only when the window or the view has focus, but clearFocus runs
        // in every case.
        if (hasWindowFocus() || hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }

    private void maybeShowKeyboard() {
        // Both conditions are needed: without window focus the request would be lost, and without
        // the flag every focus change would pop the keyboard up.
        if (hasWindowFocus() && showKeyboardDelayed) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            Timber.d("maybeShowKeyboard should show keyboard");
            showKeyboardDelayed = false;
        }
    }
}
