/*
 * An edit text that broadcasts BACKKEYINEDIT when the back key is released while the input method
 * has it. MottoActivity receives this broadcast and hides the motto field. Returning false leaves
 * the back key to normal handling.
 */
package com.elledor.mytaxidriver.activities.settings.motto;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elledor.mytaxidriver.helper.text.TextEditImpl;

public class MyMottoEditText extends TextEditImpl {
	/**
	 * Kept from the constructor to send the back-key broadcast.
	 */
	Context myContext;

	public MyMottoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myContext = context;
	}

	public MyMottoEditText(Context context) {
		super(context);
		myContext = context;
	}

	public MyMottoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP, so one press sends a single broadcast and not one for down and one for
		// up.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			Intent back = new Intent( "com.elledor.mytaxidriver.intent.action.BACKKEYINEDIT");
			myContext.sendBroadcast(back);
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
