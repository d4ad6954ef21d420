/*
 * Base of the tab cells: a RelativeLayout that takes an equal weighted share of a LinearLayout
 * parent. It keeps the context and style for subclasses, which must release their resources in
 * doDestroy.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;

public abstract class MFTabElement extends RelativeLayout {
	String elementName = "";
	Context mContext;
	/**
	 * This initializer reads the style from Vars before the constructor body runs, and the
	 * constructor then overwrites it with the given style.
	 */
	int mStyle = getVars().getTabStyle();	
	
	public MFTabElement(Context context, int style) {
		super(context);
		
		mContext = context;
		
		LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mparams.weight = 1.0f;		
		mStyle = style;
		setLayoutParams(mparams);
		
	}
	
	public abstract void doDestroy();

	protected Vars getVars() {
		return DependencyRegistry.getInstance().vars();
	}
}
