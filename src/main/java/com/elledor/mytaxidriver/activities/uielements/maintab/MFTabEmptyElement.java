/*
 * A blank tab cell filling one weighted slot; with no receivers, doDestroy releases nothing.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.Context;

public class MFTabEmptyElement extends MFTabElement{

	public MFTabEmptyElement(Context context, int style) {
		super(context, style);
	}

	@Override
	public void doDestroy() {
		
	}

}
