/*
 * Loads a provider web page into a WebView inside the dialog, taking the URL from the
 * contextweburl extra and falling back to the Url_Sumup string resource; Back steps through the
 * page history before it closes the activity.
 */
package com.elledor.mytaxidriver.activities.dialogs.GetDongle;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elledor.mytaxidriver.R;

/**
 * Shows the shop page of a card reader (dongle) provider: the "contextweburl" extra, SumUp without it.
 */
public class GetDongleActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getdongle);
        String url = getIntent().getStringExtra("contextweburl");
        webView = findViewById(R.id.wvDongle);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url != null ? url : getString(R.string.Url_Sumup));
        findViewById(R.id.btnDongleClose).setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
