/*
 * Shows one web page inside the app, with the toolbar title and a progress bar following the load.
 * A caller passes the start address to launchWebViewActivity, which puts it in the intent.
 * onCreate reads the address back and loads it. The two attached clients then keep every followed
 * link inside the same WebView while they update the title and the progress bar.
 */
package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import im.twogo.gomatch.R;

public class WebViewActivity extends GoActivity {
    public static final String LOG_TAG = "WebViewActivity";
    public static final String EXTRA_URL = "extra_url";

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the toolbar and
        // views inflated afterwards take its styling.
        this.setTheme(R.style.LightTheme_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final Toolbar toolBar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.webView = this.findViewById(R.id.webview);
        this.progressBar = this.findViewById(R.id.progress_bar);

        this.webView.getSettings().setJavaScriptEnabled(true);

        // While a page loads, the title first shows its address and then switches to the page's
        // own title once loading finishes.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // force any further URLs to be loaded into the WebView
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewActivity.this.getSupportActionBar().setTitle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = WebViewActivity.this.webView.getTitle();
                WebViewActivity.this.getSupportActionBar().setTitle(title);
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. The bar is hidden at both ends and shown with the
                // current value in between, so a report of 45 shows the bar at 45.
                if (progress == 100 || progress == 0) {
                    WebViewActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                    WebViewActivity.this.progressBar.setProgress(progress);
                }
            }
        });

        String url = this.getIntent().getStringExtra(EXTRA_URL);
        this.webView.loadUrl(url);
    }

    public static void launchWebViewActivity(Context context, String url) {
        Intent i = new Intent(context, WebViewActivity.class);
        // The new-task flag is OR'd into the existing flags so the screen can also be started from
        // a Context that is not an Activity, such as the application or a service.
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_URL, url);
        context.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
