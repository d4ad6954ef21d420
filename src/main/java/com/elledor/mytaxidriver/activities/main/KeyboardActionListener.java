/*
 * Turns key codes from a MyKeyboardView into edits on whichever TextView was last registered
 * through setCurrentEditView: inserting and deleting text, moving the cursor, clearing, moving
 * focus, and switching shift, caps lock and symbol modes. Each key is first echoed to an optional
 * View.OnKeyListener and then applied. Cancel and done hide the keyboard's parent container, and
 * only done also notifies the registered IDoneButtonListener. Without a current edit view, cancel
 * and done are the only keys acted on after the echo.
 */
package com.elledor.mytaxidriver.activities.main;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Handle all keyboard events of the MyKeyboardView.
 */
public class KeyboardActionListener implements MyKeyboardView.OnKeyboardActionListener {
	/**
	 * Negative codes for the keyboard's control keys; -2, the mode change key, is compared as a
	 * literal in onKey.
	 */
	private static final int CodeCancel = -3; //done no save
	private static final int CodeDelete = -5;
	private static final int CodeDone = -4; //save
	private static final int CodeShift = -1; //lower caps shift
	
	/**
	 * Extra codes in a block from 55000 upward for the cursor, focus and clear keys; CodeNothing
	 * is consumed with no effect.
	 */
	private static final int CodePrev = 55000;
	private static final int CodeAllLeft = 55001;
	private static final int CodeLeft = 55002;
	private static final int CodeRight = 55003;
	private static final int CodeAllRight = 55004;
	private static final int CodeNext = 55005;
	private static final int CodeClear = 55006;
	
	private static final int CodeNothing = 55007;

	private final MyKeyboardView keyboardView;
	private TextView currentEditView;

	private View.OnKeyListener keyListener;
	private IDoneButtonListener doneButtonListener;

	public KeyboardActionListener(MyKeyboardView kv) {
		this.keyboardView = kv;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// The listener sees every key even when there is no current edit view, and in that case it
		// receives null as the view.
		if (keyListener != null) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, primaryCode);
			keyListener.onKey(currentEditView, primaryCode, event);
		}

		if (currentEditView != null) {
			Editable editable = currentEditView.getEditableText();
			int start = currentEditView.getSelectionStart();
			if (primaryCode == CodeCancel || primaryCode == CodeDone) {
				hideCustomKeyboard();
				if (primaryCode == CodeDone) {
					if (doneButtonListener != null) {
						doneButtonListener.doneButtonPressed();
					}
				}
			} else if (primaryCode == CodeDelete) {
				// Deletes the character before the cursor: with text "abc" and the cursor at 2,
				// delete(1, 2) leaves "ac"; at position 0 nothing happens.
				if (editable != null && start > 0)
					editable.delete(start - 1, start);
			} else if (primaryCode == CodeClear) {
				if (editable != null)
					editable.clear();
			} else if (primaryCode == CodeLeft) {
				if (editable != null && start > 0)
					Selection.setSelection(editable, start - 1);
			} else if (primaryCode == CodeRight) {
				if (editable != null && start < currentEditView.length())
					Selection.setSelection(editable, start + 1);
			} else if (primaryCode == CodeAllLeft) {
				if (editable != null)
					Selection.setSelection(editable, 0);
			} else if (primaryCode == CodeAllRight) {
				if (editable != null)
					Selection.setSelection(editable, currentEditView.length());
			} else if (primaryCode == CodePrev) {
				// Focus moves to the neighbouring view, but currentEditView stays unchanged until
				// setCurrentEditView is called again.
				View focusNew = currentEditView.focusSearch(View.FOCUS_UP);
				if (null != focusNew)
					focusNew.requestFocus();
			} else if (primaryCode == CodeNext) {
				View focusNew = currentEditView.focusSearch(View.FOCUS_DOWN);
				if (null != focusNew)
					focusNew.requestFocus();
			} else if (primaryCode == CodeShift) {
				if (keyboardView.isCapsLock()) {
					keyboardView.toggleCapsLock();
				} else {
					boolean uppercase = !keyboardView.isShifted();
					keyboardView.setShifted(uppercase);
				}
			} else if (primaryCode == -2) {
				//mode change: toggle between letters and symbols
				boolean showSymbols = !keyboardView.getShowSymbols();
				keyboardView.setShowSymbols(showSymbols);
			} else if (primaryCode == CodeNothing) {
				//do nothing	
			} else {
				String value = Character.toString((char) primaryCode);
				// A shifted key is upper-cased, and shift clears after one character unless caps
				// lock holds it, so shift then 'a' inserts "A" and the next key is lower case.
				if (keyboardView.isShifted()) {
					value = value.toUpperCase();
					if (!keyboardView.isCapsLock()) {
						keyboardView.setShifted(false);
					}
				}
				if (editable != null)
					editable.insert(start, value);
			}
		} else {
			if (primaryCode == CodeCancel || primaryCode == CodeDone) {
				hideCustomKeyboard();
				if (primaryCode == CodeDone) {
					if (doneButtonListener != null) {
						doneButtonListener.doneButtonPressed();
					}
				}
			}
		}
	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}

	@Override
	public void toggleCapsLock() {
		keyboardView.toggleCapsLock();
	}

	public void hideCustomKeyboard() {
		// Hides the whole parent container, not just the keyboard view, and disables the view;
		// with no parent, nothing changes.
		if (keyboardView != null && keyboardView.getParent() != null) {
			((ViewGroup) keyboardView.getParent()).setVisibility(View.GONE);
			keyboardView.setEnabled(false);
		}
	}

	public void setCurrentEditView(TextView editView) {
		currentEditView = editView;
	}

	public void setDoneButtonListener(IDoneButtonListener doneButtonListener) {
		this.doneButtonListener = doneButtonListener;
	}

	public void setKeyListener(View.OnKeyListener key) {
		this.keyListener = key;
	}

}
