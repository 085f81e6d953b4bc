package com.lorvimex.libraryview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentUrl;

/**
 * Shows the target page of a "url" content in a WebView, with a progress bar while a page loads.
 * Links followed in the page open in the same WebView.
 */
public class UrlDetailFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar pb;

    /**
     * The content must be a ContentUrl; only its target URL travels in the arguments.
     */
    public static UrlDetailFragment getInstance(Content content) {
        UrlDetailFragment fragment = new UrlDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", ((ContentUrl) content).getTarget_url());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_url_detail, container, false);

        webView = (WebView) rootView.findViewById(R.id.webview);
        pb = (ProgressBar) rootView.findViewById(R.id.pbUrl);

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

        webView.loadUrl(getArguments().getString("url"));

        return rootView;
    }
}
