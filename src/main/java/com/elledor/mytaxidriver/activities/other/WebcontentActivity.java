package com.elledor.mytaxidriver.activities.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.settings.JavaScriptInterfaceHandler;
import com.elledor.mytaxidriver.activities.uielements.WebViewExtended;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

import timber.log.Timber;

public class WebcontentActivity extends JavaScriptInterfaceHandler implements View.OnClickListener {

	public static final String driverInfoFlag = "driver/info";

	WebViewExtended mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcontent);

		SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // BroadCastReceiver installieren, mit dem diese finishSelf-Methode
        // durch Intent-Broadcasts von außen gerufen werden kann:
        IntentFilter myIntentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	
        // BroadCastReceiver installieren, mit dem diese emcSuccessFinishSelf-Methode
        // durch Intent-Broadcasts von außen gerufen werden kann:
        IntentFilter myIntentFilter2 = new IntentFilter("com.elledor.taxibutton.intent.action.EMC_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), emcSuccessReceiver, myIntentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
    }    
	
	protected void prepareWebview() {
        String mUrl = DependencyRegistry.getInstance().jobs().getCurrentContextUrl();

		mWebView = (WebViewExtended) findViewById(R.id.webviewWebcontent);

        if (mWebView != null){
			// Zurück-Button, ggf. noch bedienen:
			Button bwb = (Button) findViewById(R.id.btnWebcontent);
            if (bwb != null) {
				// Wenn wir von der Map aus zur WebActivity gewechselt waren,
				// dann immer einen Back-Button anzeigen, sodass jederzeit auf die Map zurück gewechselt werden kann!
				if ("map".equals(DependencyRegistry.getInstance().jobs().getActivityBeforeWebActivityDescriptor())) {
					bwb.setVisibility(View.VISIBLE);
					bwb.setOnClickListener(this);
				}
				// Sonst je nach Settings Anzeige einschalten:
				else if (getVars().isBackbuttonBelowWebview() && !getVars().isFlagNoContextClose()) {
					bwb.setVisibility(View.VISIBLE);
					bwb.setOnClickListener(this);
				} else {
					bwb.setOnClickListener(this);
					bwb.setVisibility(View.GONE);
				}

            	if (mUrl.contains(driverInfoFlag)) {
                	bwb.setText(R.string.Read_Content);
            	}
            }

			// Replace existing WebView
			// Copy layout parameters from old webview
			LinearLayout.LayoutParams lpOld = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
			LinearLayout.LayoutParams lpNew = new LinearLayout.LayoutParams(lpOld);

			// Remove existing webview
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			int index = parent.indexOfChild(mWebView);
			parent.removeView(mWebView);

			// Create new one
			mWebView = new WebViewExtended(this);
			mWebView.setLayoutParams(lpNew);
			mWebView.setId(R.id.webviewWebcontent);
			parent.addView(mWebView, index);

            
		// Javascript aktivieren:
		mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.addJavascriptInterface(js, "DriverApp");
			
		// Kein zusätzlicher Scroller-Space:
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Spinner:
		showSpinner();
			
        // Listener bei Ende des Ladevorgangs:
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideSpinner();
            }

            // links to other sites open outside, without the DriverApp bridge
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.equals(Uri.parse(mUrl).getHost(), Uri.parse(url).getHost())) return false;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

		// HALE: Trip-Daten beim Schließen senden:
		if (getVars().isFlagMyHale()) {
			setHaleCloseListener(this::sendHaleRequestIfHaleJob);
		}

			mWebView.loadUrl(mUrl);
			Timber.d("WebView Url: %s", mUrl);
        }	
    }
		

    @Override
    protected void onResume() {	
        super.onResume();

		prepareWebview();
        
		getRouter().addScreenToHistory(47);
		SystemTools.updateScreenOrientationForActivity(this);
    }
    

	public void hideSpinner() {
        ProgressBar v = (ProgressBar) findViewById(R.id.webcontentSpinner);
        if (v != null){
			v.setVisibility(View.INVISIBLE);
        }
	}
	public void showSpinner() {
        ProgressBar v = (ProgressBar) findViewById(R.id.webcontentSpinner);
        if (v != null){
			v.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
        if (mFinishReceiver != null) {
    		getApplicationContext().unregisterReceiver(mFinishReceiver);
        }

		getApplicationContext().unregisterReceiver(emcSuccessReceiver);

    	super.onDestroy();
	}
	
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	finishSelf(); 
        }
    };
    
    public void finishSelf() {
    	finish();
    }

	@Override
	public void onClick(View v) {
		sendHaleRequestIfHaleJob();

		// Falls wir direkt vom Begin hinein eingeladen wurden, gehen wir von hier direkt zum Begin zurück:
		if ("begin".equals(DependencyRegistry.getInstance().jobs().getActivityBeforeWebActivityDescriptor())) {
			DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor(null);
			getRouter().switchTo(44);
		}
		// War die MapActivity zuvor aktiv, so wechseln wir auch zurück zur MapActivity.
		// Der WechselButton "MapActivity" kann im WebView eingeblendet werden wenn wir von der MapActiviy aus zum Webview gewechselt waren
		else if ("map".equals(DependencyRegistry.getInstance().jobs().getActivityBeforeWebActivityDescriptor())) {
			DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor(null);
			getRouter().switchTo(3);
		// Standard-Zurück-Button-Verhalten
		} else {
		DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor(null);
    	getRouter().switchTo(19);
		}
	}

	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendHaleRequestIfHaleJob();

			// Back Button disabled:
			if(getVars().isFlagNoContextClose() && getVars().isWebviewBackButtonDisabled())
				return true;

			// Falls wir direkt vom Begin hinein eingeladen wurden, gehen wir von hier direkt zum Begin zurück:
			if ("begin".equals(DependencyRegistry.getInstance().jobs().getActivityBeforeWebActivityDescriptor())) {
				DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor(null);
				getRouter().switchTo(44);
			}
			// Standard-Zurück-Button-Verhalten
			else {
				DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor(null);
				getRouter().switchTo(19);
			}
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Send HALE-Request if WebView contains a completed HALE-Trip
	 * Executed on button click, back key and on close
	 */
	private void sendHaleRequestIfHaleJob() {
		Log.d("HaleBroadcast", "sendHaleRequestIfHaleJob " + getVars().getHaleTripId());
		if(getVars().getHaleTripId() != -1) {
			int tripId = getVars().getHaleTripId();
			String token = getVars().getHaleTripToken();
			String distance = getVars().getHaleTripDistance();
			Integer extras = getVars().getHaleTripExtras();
			Log.d("HaleBroadcast", "TripData tripId: " + tripId + " distance: " + distance + " extras: " + extras);
			getVars().clearTripData();

			DependencyRegistry.getInstance().rest().sendTripData(tripId, token, distance, extras);
		}
	}

}
