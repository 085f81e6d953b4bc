/*
 * Shows an info screen: HTML built from string resources in a WebView, plus two banner logos that
 * open configured URLs in an external viewer. Each banner is shown or removed according to a
 * setting. The WebView client sends http and https links to an external activity and mailto links
 * to an email chooser, and leaves every other URL for the WebView to load itself.
 */
package com.lorvimex.libraryview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;

public class InfoActivity extends BaseActivity {

    // Elementi grafici
    private TextView title;
    private ImageView menuButton;
    private ImageView customerLogo;
    private WebView testo;
    private ImageView lorvimexLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_info);

        title = (TextView) findViewById(R.id.title);
        menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
        customerLogo = (ImageView) findViewById(R.id.info_customer_logo);
        testo = (WebView) findViewById(R.id.info_text);
        lorvimexLogo = (ImageView) findViewById(R.id.info_lorvimex_logo);


        title.setTypeface(getTypeface(TYPEFACE_TERTIARY));
        // GONE removes a disabled banner from the layout instead of leaving an empty space.
        lorvimexLogo.setVisibility(baseApp.getSettings().EnableAppMapBanner() ? View.VISIBLE : View.GONE);
        customerLogo.setVisibility(baseApp.getSettings().EnableClientBanner() ? View.VISIBLE : View.GONE);

        // The asset folder is used as the base URL, so the relative font path written by
        // getContentHtml resolves inside the app's assets.
        testo.loadDataWithBaseURL("file:///android_asset/", getContentHtml(), "text/html", "UTF-8", "");
        title.setText(getString(R.string.title_informazioni));

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        customerLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
            public void onClick(View v) {

                String url = getResources().getString(R.string.customer_url);
                sendPage("Info", "PageView", "Android Info TopBanner clicked", "URL: "+url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(intent);
            }
        });

        lorvimexLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = InfoActivity.this.getResources().getString(R.string.appemap_url);
                sendPage("Info", "PageView", "Android Info PoweredBy clicked", "URL: "+url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(intent);
            }
        });

        testo.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the web link itself once it has
                // been handed to an external activity.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url != null && url.startsWith("mailto:")) {

                    // The prefix is removed and the URI rebuilt with Uri.fromParts, giving
                    // ACTION_SENDTO a mailto URI; replace removes every occurrence of the prefix,
                    // not only the first one.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", url.replace("mailto:", ""), null));

                    view.getContext().startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
                    return true;
                }
                // Any other URL, such as an asset page, is loaded inside the WebView.
                return false;
            }
        });
    }

    /**
     * Wraps the customer text in a page whose font-face points at the primary font file under
     * fonts/, relative to the base URL; the text goes in as markup, so tags inside the resource
     * are rendered.
     */
    private String getContentHtml() {

        String style = "<style>" +
                "@font-face {" +
                "font-family: 'myFontR';" +
                " src: url('fonts/" + getString(R.string.font_primary) + "');" +
                "}" +
                "body {" +
                "font-family: 'myFontR';" +
                " src: url('fonts/" + getString(R.string.font_primary) + "')" +
                "}" +
                "</style>";

        String head = "<head>" + style + "</head>";
        String html = "<html>" + head + "<body>";

        html += getString(R.string.customer_text);

        html += "</body></html>";

        return html;
    }

}
