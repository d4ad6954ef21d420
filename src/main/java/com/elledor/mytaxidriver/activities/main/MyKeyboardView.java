/*
 * On-screen keyboard view that holds two layouts, letters and symbols, built from XML resource ids
 * given as layout attributes, and shows the letters layout first when it exists. Key and swipe
 * events pass through an adapter to the nested listener. A long press on the shift key asks that
 * listener to toggle caps lock, which the caller can do through toggleCapsLock here. Switching
 * layouts resets shift and caps lock.
 */
package com.elledor.mytaxidriver.activities.main;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * Custom on-screen keyboard with shift / caps lock and a letters / symbols switch.
 * The layout names the key layouts: keyboard="@xml/..." (letters) and symbols="@xml/..." (symbols).
 * A long press on shift toggles caps lock.
 */
public class MyKeyboardView extends KeyboardView {

	/**
	 * Reduced listener: press, release and text events are not forwarded, and toggleCapsLock is
	 * called only from a long press on shift.
	 */
	public interface OnKeyboardActionListener {
		void onKey(int primaryCode, int[] keyCodes);
		void swipeLeft();
		void swipeRight();
		void swipeUp();
		void swipeDown();
		void toggleCapsLock();
	}

	private Keyboard lettersKeyboard;
	private Keyboard symbolsKeyboard;
	private boolean showSymbols = false;
	private boolean capsLock = false;
	private OnKeyboardActionListener actionListener;

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are looked up with a null namespace; a missing attribute yields 0, so that
		// keyboard stays null.
		int letters = attrs != null ? attrs.getAttributeResourceValue(null, "keyboard", 0) : 0;
		int symbols = attrs != null ? attrs.getAttributeResourceValue(null, "symbols", 0) : 0;
		if (letters != 0) lettersKeyboard = new Keyboard(context, letters);
		if (symbols != 0) symbolsKeyboard = new Keyboard(context, symbols);
		if (lettersKeyboard != null) setKeyboard(lettersKeyboard);
	}

	public void setOnKeyboardActionListener(final OnKeyboardActionListener listener) {
		actionListener = listener;
		super.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override public void onPress(int primaryCode) { }
			@Override public void onRelease(int primaryCode) { }
			@Override public void onKey(int primaryCode, int[] keyCodes) { listener.onKey(primaryCode, keyCodes); }
			@Override public void onText(CharSequence text) { }
			@Override public void swipeLeft() { listener.swipeLeft(); }
			@Override public void swipeRight() { listener.swipeRight(); }
			@Override public void swipeDown() { listener.swipeDown(); }
			@Override public void swipeUp() { listener.swipeUp(); }
		});
	}

	@Override
	protected boolean onLongPress(Keyboard.Key key) {
		// Other keys, or shift while no listener is set, get the default long-press handling.
		if (key.codes[0] == Keyboard.KEYCODE_SHIFT && actionListener != null) {
			actionListener.toggleCapsLock();
			return true;
		}
		return super.onLongPress(key);
	}

	public boolean isCapsLock() {
		return capsLock;
	}

	public void toggleCapsLock() {
		capsLock = !capsLock;
		setShifted(capsLock);
	}

	public boolean getShowSymbols() {
		return showSymbols;
	}

	public void setShowSymbols(boolean showSymbols) {
		// Asking for a layout that was not configured leaves the shown keyboard and both flags
		// unchanged.
		Keyboard keyboard = showSymbols ? symbolsKeyboard : lettersKeyboard;
		if (keyboard == null) return;
		this.showSymbols = showSymbols;
		capsLock = false;
		setKeyboard(keyboard);
		setShifted(false);
	}
}
