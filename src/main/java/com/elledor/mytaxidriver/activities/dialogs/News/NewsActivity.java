/*
 * Shows a news web page for the driver in a WebView, using the news URL with the driver id
 * appended, and keeps the screen on while it is open. onCreate loads the page once through
 * loadWebView, which also stores the config that onResume needs to build the same URL. onResume
 * reloads the page on every resume after the first. A spinner shows until the first page finishes
 * loading. The activity closes from its back button or from a FINISHSELF broadcast.
 */
package com.elledor.mytaxidriver.activities.dialogs.News;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

public class NewsActivity extends BaseActivity implements View.OnClickListener {


    WebView mWebView = null;
    /**
     * Stays true until the first onResume, so the load that onCreate already started is not
     * repeated right away.
     */
    protected boolean flagFirstLoad = true;
    IConfigurator config = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        SystemTools.updateScreenOrientationForActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the screen on

        loadWebView();

        Button btnNewsBack = (Button) findViewById(R.id.btnNewsBack);
        btnNewsBack.setOnClickListener(this);

        // Register 'finish self' receiver
        IntentFilter intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        // Registered as not exported, so only this app's broadcasts reach the receiver; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(getContext(), mFinishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onResume() {
        super.onResume();

        SystemTools.updateScreenOrientationForActivity(this);

        // config is not null here because onCreate, which runs first, sets it in loadWebView.
        String url = getVars().getNewsUrl()+config.getDriverid();
        if (mWebView != null && !flagFirstLoad) {
            mWebView.loadUrl(url);
        }
        flagFirstLoad = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any error from unregistering is printed and ignored, so super.onDestroy still runs.
            getContext().unregisterReceiver(mFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    public void loadWebView() {

        mWebView = (WebView) findViewById(R.id.webviewNews);
        // Only this method shows the spinner, so later reloads from onResume run without it.
        showSpinner();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideSpinner();
            }
        });

        config = getConfig();

        String url = getVars().getNewsUrl()+config.getDriverid();
        mWebView.loadUrl(url);
    }

    public void hideSpinner() {
        ProgressBar spinner = (ProgressBar)findViewById(R.id.newsSpinner);
        spinner.setVisibility(View.INVISIBLE);
    }

    public void showSpinner() {
        ProgressBar spinner = (ProgressBar)findViewById(R.id.newsSpinner);
        spinner.setVisibility(View.VISIBLE);
    }



    public void finishSelf() {
        this.finish();
    }

    /**
     * Finishes the activity on any broadcast matching the FINISHSELF filter, whatever its extras.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }
    };

    @Override
    public void onClick(View v) {
        this.finish();
    }
}
