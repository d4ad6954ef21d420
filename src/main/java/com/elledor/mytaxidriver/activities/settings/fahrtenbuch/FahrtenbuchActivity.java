/*
 * Shows a server-rendered page in a WebView whose URL is built from the base URL, the stored
 * user's credentials and a current-time stamp, with a spinner shown until a page finishes loading.
 * onCreate loads the page once, and onResume reloads it on every later resume; flagFirstLoad keeps
 * the first resume from loading it a second time. Two app-local broadcasts are registered on the
 * application context in onCreate and unregistered in onDestroy, and the finish broadcast closes
 * the activity. The button and the back key both leave through the router, to screen 19 if that
 * was the previous screen and to screen 3 otherwise.
 */
package com.elledor.mytaxidriver.activities.settings.fahrtenbuch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.settings.JavaScriptInterfaceHandler;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

import java.util.Date;

public class FahrtenbuchActivity extends JavaScriptInterfaceHandler implements View.OnClickListener {

	/**
	 * Stays true until the first onResume, which follows onCreate, so the page just loaded in
	 * onCreate is not requested again right away.
	 */
	protected boolean flagFirstLoad = true;

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fahrtenbuch);

		SystemTools.updateScreenOrientationForActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mWebView = (WebView) findViewById(R.id.webviewFahrtenbuch);

		showSpinner();

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes the inherited js object to the page's scripts under the name DriverApp.
		mWebView.addJavascriptInterface(js, "DriverApp");

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				hideSpinner();
			}
		});

		mWebView.loadUrl(createUrlForWebView());

		// Replaces the client set above with one that behaves the same way: each hides the spinner
		// when any page finishes, including reloads from onResume.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				hideSpinner();
			}
		});

		Button btnFahrtenbuch = (Button) findViewById(R.id.btnFahrtenbuch);
		btnFahrtenbuch.setOnClickListener(this);

        IntentFilter filter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered on the application context rather than the activity, so it must be
        // unregistered on that same context, which onDestroy does for both receivers.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter emcFilter = new IntentFilter("com.elledor.taxibutton.intent.action.EMC_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), emcSuccessReceiver, emcFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records screen 17 on every resume; the router's previous-screen value read in onClick
		// and onKeyDown decides where leaving goes.
		getRouter().addScreenToHistory(17);

		SystemTools.updateScreenOrientationForActivity(this);

		if (mWebView != null) {
			if (!flagFirstLoad) {
				mWebView.loadUrl(createUrlForWebView());
			}
		}
		flagFirstLoad = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
        getApplicationContext().unregisterReceiver(mFinishReceiver);
        getApplicationContext().unregisterReceiver(this.emcSuccessReceiver);
		super.onDestroy();
	}


    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }
    };

    public void finishSelf() {
        finish();
    }

	@Override
	public void onClick(View v) {
		
		// Same routing as the back key in onKeyDown, so a change to where the screen leaves to
		// belongs in both places.
		if( getRouter().getScreenBeforeActualScreen() == 19 ) getRouter().switchTo(19);
		else getRouter().switchTo(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( getRouter().getScreenBeforeActualScreen() == 19 ) getRouter().switchTo(19);
			else getRouter().switchTo(3);
			// Returning true consumes the back key, so the superclass handling does not run after
			// the router switch.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private String createUrlForWebView() {

		// Read fresh on each call, so every reload uses the credentials the user dependency holds
		// at that moment.
		String username = DependencyRegistry.getInstance().user().getUsername();
		String password = DependencyRegistry.getInstance().user().getPassword();
		// The millisecond timestamp makes every generated URL distinct.
		long stamp = new Date().getTime();

		String URL = getVars().getBaseUrl()
				+ "driver/protocol?u=";
		// Both values are percent-encoded with Uri.encode; the password goes into the u parameter
		// and the username into p.
		URL += Uri.encode(password);
		URL += "&p=";
		URL += Uri.encode(username);
		URL += "&stamp=";
		URL += stamp;

		return URL;
	}

	/**
	 * Looks the spinner up on each call; only onCreate shows it, while every finished page load
	 * hides it.
	 */
	private void hideSpinner() {
		ProgressBar spinner = (ProgressBar) findViewById(R.id.fahrtenbuchSpinner);
		spinner.setVisibility(View.INVISIBLE);
	}

	private void showSpinner() {
		ProgressBar spinner = (ProgressBar) findViewById(R.id.fahrtenbuchSpinner);

		spinner.setVisibility(View.VISIBLE);
	}

}
