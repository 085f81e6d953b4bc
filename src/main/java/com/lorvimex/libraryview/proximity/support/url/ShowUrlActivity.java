/*
 * Shows a web page whose address arrives as the "url" string extra of the starting intent.
 * onCreate inflates the layout, makes the title-bar menu button act as back, hides the action
 * button, reads the address and reports a page view. onStart then sets up the WebView and a client
 * that keeps every followed link inside the same view, showing the progress bar while a page loads
 * and hiding it when the page finishes.
 */
package com.lorvimex.libraryview.proximity.support.url;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;

public class ShowUrlActivity extends BaseActivity {
    private static final String LOG_TAG = "PROXY";

    private ImageView menuButton;
    private ImageView actionButton;
    private TextView title;

    private WebView webView;
    private ProgressBar pb;

    /**
     * Set once in onCreate from the intent and read again in onStart; it is null if the intent
     * carries no "url" extra.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_proximity_url);

        title = (TextView) findViewById(R.id.title);
        menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
        actionButton = (ImageView) findViewById(R.id.titlebar_action_button);

        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));

        actionButton.setVisibility(View.GONE);

        // The menu button leaves the screen through the normal back path rather than going back
        // inside the WebView's history.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        // Sits in onCreate, so the page view is reported once per creation and not again on each
        // restart.
        sendPage("Proximity Notification", "PageView", "Android Proximity Notification URL Opened", "URL: " + url);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setup happens in onStart, after onCreate has read url, so it runs again on every restart;
        // the page is loaded only the first time, so a restart keeps the page the user reached.
        webView = (WebView) findViewById(R.id.webview);
        pb = (ProgressBar) findViewById(R.id.pbUrl);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pb.setVisibility(View.VISIBLE);

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.GONE);
            }
        });

        if (webView.getUrl() == null)
            webView.loadUrl(url);
        // Logs the field, the address first passed in, not whatever page the user has since
        // reached.
        Log.v(LOG_TAG, String.format("Visualizzazione url -> %s", url));
    }
}
