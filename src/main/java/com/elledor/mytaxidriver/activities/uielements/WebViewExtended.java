/*
 * Subclasses WebView with the three standard view constructors, each passing its arguments
 * unchanged to WebView, and adds no behaviour of its own.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewExtended extends WebView {

	public WebViewExtended(Context context) {
		super(context);
	}

	public WebViewExtended(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewExtended(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
