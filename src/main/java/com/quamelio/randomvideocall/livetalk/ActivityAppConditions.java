/*
 * Shows the bundled terms-of-use HTML page in a WebView under an action bar whose up arrow closes
 * the screen. Links tapped in the page open in the same WebView through the nested client.
 */
package com.quamelio.randomvideocall.livetalk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityAppConditions extends AppCompatActivity {

    WebView termsWebView;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activityappconditions);

        //action-bar
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
            getDelegate().getSupportActionBar().setTitle("Terms");
        }

        termsWebView = (WebView) findViewById(R.id.termsweb);
        termsWebView.loadUrl("file:///android_asset/termsofuse.html");
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setSaveFormData(true);
        termsWebView.getSettings().setBuiltInZoomControls(false);
        termsWebView.setWebViewClient(new TermsWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow reports the platform home id, and finish() returns to the previous screen;
        // the call still goes on to super.
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }

    final class TermsWebViewClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }

}
