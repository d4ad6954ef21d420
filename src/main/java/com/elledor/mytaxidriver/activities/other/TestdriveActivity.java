/*
 * Shows a web page for a test order, loaded from the configured base URL with the user's
 * credentials and a millisecond timestamp as query parameters. onCreate sets up the spinner, the
 * DriverApp JavaScript bridge and a finish broadcast receiver, then does the first load. onResume
 * reloads the page on every later resume, and flagFirstload keeps the two from loading twice. When
 * the page finishes, the spinner is hidden and the view scrolls; the button, the back key and the
 * page's close() call all hand navigation to the router.
 */
package com.elledor.mytaxidriver.activities.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

import java.util.Date;

import timber.log.Timber;

public class TestdriveActivity extends BaseActivity implements View.OnClickListener {

	WebView mWebView;
	/**
	 * True only until the first onResume, which always follows onCreate. That first resume skips
	 * loading because onCreate has just loaded the page; every later resume reloads it.
	 */
	protected boolean flagFirstload = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fahrtenbuch);
	
		
		SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		mWebView = (WebView) findViewById(R.id.webviewFahrtenbuch);
		
		// Spinner anzeigen:
		showSpinner();
				
		// Javascript aktivieren:
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Listener für Javascript-Code einhängen.
		// Erreichbar unter window.DriverApp
	    final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
	    // Page scripts reach the bridge under this name, e.g. window.DriverApp.close().
	    mWebView.addJavascriptInterface(myJavaScriptInterface, "DriverApp");
    
		// Kein zusätzlicher Scroller-Space:
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
	    // Listener bei Ende des Ladevorgangs:
	    mWebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            hideSpinner();
	            // Scroll auf das Ende:
	            Handler handler = new Handler();
	            // A Handler created here is bound to the main looper, so the scroll runs on the UI
	            // thread 200 ms after the page reports it has finished.
	            handler.postDelayed(new Runnable() {
	                public void run() {
	                    mWebView.scrollTo(0,1000000000);
	                }
	            }, 200);
	        }
	    });

	    // Url zusammenbauen (Auth-Parameter):
		String username = DependencyRegistry.getInstance().user().getUsername();
		String password = DependencyRegistry.getInstance().user().getPassword();
		Date now = new Date();
		// The current time in milliseconds makes every URL distinct; two loads one second apart
		// differ by 1000 in stamp.
		long stamp = now.getTime();
		String urlStr = getVars().getBaseUrl() + "driver/testorder?u=" + Uri.encode(password) + "&p=" + Uri.encode(username) + "&stamp=" + stamp;
		
		mWebView.loadUrl(urlStr);
		
        // BroadCastReceiver installieren, mit dem diese finishSelf-Methode
        // durch Intent-Broadcasts von außen gerufen werden kann:
        IntentFilter myIntentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered on the application context and not exported, so only in-app broadcasts reach
        // it. onDestroy must unregister it on that same context, or the receiver outlives the
        // activity.
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        Button bwb = (Button) findViewById(R.id.btnFahrtenbuch);
        bwb.setOnClickListener(this);
        
    }    
	
    @Override
    protected void onResume() {	
    	super.onResume();
    	
		getRouter().addScreenToHistory(45);
		SystemTools.updateScreenOrientationForActivity(this);


    	String username = DependencyRegistry.getInstance().user().getUsername();
		String password = DependencyRegistry.getInstance().user().getPassword();
		Date now = new Date();
		long stamp = now.getTime();
		// Rebuilt on each resume so that the stamp is new, but only used when this is not the
		// first resume.
		String urlStr = getVars().getBaseUrl() + "driver/testorder?u=" + Uri.encode(password) + "&p=" + Uri.encode(username) + "&stamp=" + stamp;

    	if (mWebView != null) {
    		// Erst beim Onresume lade ich die Url, wenn ich nicht gerade am onCreate oder ein Onresume-Ereignis bin
    		// (dort wurde die Url geladen)
        	if (this.flagFirstload != true) {
        		mWebView.loadUrl(urlStr);
        	}
    	}
		flagFirstload = false;    	
    }

	public void hideSpinner() {
        ((ProgressBar)findViewById(R.id.fahrtenbuchSpinner)).setVisibility(View.INVISIBLE);
	}
	public void showSpinner() {
        ((ProgressBar)findViewById(R.id.fahrtenbuchSpinner)).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Timber.d("ONCONFIGURATION CHANGED MAIN");
	}
	
	@Override
	protected void onDestroy() {
		Timber.d("OnDestroy Testdrive");

        if (mFinishReceiver != null) {
    		getApplicationContext().unregisterReceiver(mFinishReceiver);
        }
		
		super.onDestroy();
	}
	
    public 	class JavaScriptInterface {
		
	    	private Activity activity;
		
	    	public JavaScriptInterface(final Activity activity) { this.activity = activity;}

	    	/**
	    	 * Called from page JavaScript on a WebView thread, not the main thread.
	    	 */
	    	@JavascriptInterface
	    	public void close() {
	        	getRouter().switchTo(19);
	    	}
	}	
	
    /**
     * Created when the activity object is constructed, so it already exists when onCreate
     * registers it.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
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
    	getRouter().switchTo(3);
    }
    
    
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed by returning true and goes to the same router screen as the button
		// instead of finishing the activity; every other key keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getRouter().switchTo(3);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
