/*
 * Shows the page at the intent's "url" extra in a WebView with JavaScript, DOM storage and the
 * app's user agent, sending an app language header with each load made here. Links to the starting
 * host stay in the view; others go to an external ACTION_VIEW handler. Page start and finish
 * switch between the progress bar and the page title. A script object named "Ixmero" lets the page
 * read the app language and close the activity, passing a message to GlobalContext.messageCallback
 * or to an alert. Back walks web history until the starting URL is reached.
 */
package eu.ixmero.app.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.SvgPictureView;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AgentInfo;
import eu.ixmero.util.AppLog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public class WebViewActivity extends DisplayActivity {

    private WebView webView;
    private String url;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageManager.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle ignoredSavedInstanceState) {
        AppLog.log(Level.INFO, "WebView Activity UI starting");

        // Read before super.onCreate; the host of this URL decides which later links stay inside
        // the view.
        url = getIntent().getStringExtra("url");

        // Start without restoring saved state
        super.onCreate(null);

        ThemeManager.applyActivityTheme(this);
        if (GlobalContext.ready) {
            ThemeManager.applyActivityWindowColors(this);
        } else {
            ThemeManager.applyActivityTaskColors(this);
        }

        setContentView(R.layout.activity_web);

        LinearLayout closeIconLayout = findViewById(R.id.close_icon_layout);
        SvgPictureView closeView = new SvgPictureView(this);
        closeView.setImageDrawable(ImageCache.loadResource(this, R.raw.close));
        ThemeManager.tintImageView(closeView);
        closeIconLayout.addView(closeView);
        closeView.setOnClickListener(WebViewActivityFinishClick.create(this));

        final AppCompatTextView titleView = findViewById(R.id.title);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setVisibility(View.GONE);

        final SmoothProgressBar progressBar = findViewById(R.id.progress_bar);

        ViewUtils.enableHardwareLayer(findViewById(android.R.id.content));

        //noinspection ConstantConditions
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ThemeManager.styleToolbar(toolbar);

        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //Use the app's user agent
        webView.getSettings().setUserAgentString(AgentInfo.getUserAgent());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        if (GlobalContext.debugMode) {
            // The debugging flag is static and applies to every WebView in the process, not just
            // this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Only the loadUrl calls made in this activity send these headers; the value is the locale
        // of the current app language.
        final Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-Ixmero-Language", LanguageManager.getAppLanguage().locale);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the app log at INFO, and returning true marks the
                // message as handled.
                AppLog.log(Level.INFO, consoleMessage.message());
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the host the activity was started with loads in the view; any other opens outside the app
                String host = Uri.parse(url).getHost();
                // Host comparison ignores case. A link without a host, such as a mailto address,
                // is handed to the external handler.
                if (host != null && host.equalsIgnoreCase(Uri.parse(WebViewActivity.this.url).getHost())) {
                    view.loadUrl(url, extraHeaders);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        AppLog.error("Cannot open " + url, e);
                    }
                }
                return true; // then it is not handled by default action
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                titleView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's document title is shown only once loading ends; while loading, the
                // progress bar takes its place.
                titleView.setText(webView.getTitle());
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
        });

        // The methods marked JavascriptInterface are callable from page scripts as
        // Ixmero.getLanguage and Ixmero.closeAndNotify. They run on a WebView background thread,
        // which is why the alert is posted to the UI thread.
        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public String getLanguage() {
                AppLog.log(Level.INFO, "getLanguage called");
                return LanguageManager.getAppLanguage().locale;
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void closeAndNotify(String message, boolean close) {
                AppLog.info("closeAndNotify called " + message + " " + close);
                // With close set, the activity finishes first and the message goes straight to the
                // callback. Without close, the message is handed to WebViewAlertRunnable on the UI
                // thread.
                if (close) {
                    finish();
                }

                // A null message or a missing callback drops the message, while close still takes
                // effect.
                if (message != null && GlobalContext.messageCallback != null) {
                    if (close) {
                        GlobalContext.messageCallback.map(message);
                    } else {
                        UiThread.runOnUiThread(WebViewAlertRunnable.create(WebViewActivity.this, message));
                    }
                }
            }
        }, "Ixmero");
        webView.loadUrl(url, extraHeaders);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history only while the view is away from the starting URL; on the
        // starting page, or with no history, the activity handles back as usual.
        if (webView.canGoBack() && !url.equals(webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow acts like back, so it also walks web history first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
