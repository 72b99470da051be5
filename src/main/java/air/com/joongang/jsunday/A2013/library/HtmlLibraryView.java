/*
 * Shows the HTML library page bundled in the app's assets inside a WebView and links that page's
 * JavaScript to native code. The constructor injects the two fields from the application graph and
 * sets viewer, access and zoom options. After XML inflation, onFinishInflate registers the bridge
 * object, loads the page, turns off long press, keeps file URLs in the view while handing every
 * other URL to the external intent handler, and installs a chrome client with JavaScript alerts
 * on. The injected handler is shared with the navigation callback, so injection must finish before
 * any page navigates.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.jsapi.LibraryApiMediator;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.web.DpsWebChromeClient;
import air.com.joongang.jsunday.A2013.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

/**
 * A class that wraps view whose source is the Library app.
 * <p/>
 * This class will display Library to a view and hosts all javascript API bridges.
 */
public class HtmlLibraryView extends WebView
{
    /**
     * Filled during construction by the application graph; the WebViewClient uses it for every URL
     * that is not a file URI.
     */
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    WebViewUtils _webViewUtils;

    /**
     * Constructor
     *
     * @param context
     * @param attrs   attributes passed via XML
     */
    @SuppressLint("NewApi")
    public HtmlLibraryView(Context context, AttributeSet attrs)
    {
        // Java requires the super call first, so the injected fields are still null here. The next
        // steps rely on order: injection must come before applyViewerConfig dereferences
        // _webViewUtils, and the cast throws ClassCastException if the application context is not
        // a MainApplication.
        super(context, attrs);

        // Inject dependencies
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        // Apply page configuration
        this._webViewUtils.applyViewerConfig(this);

        // Allow pages loaded from file URLs to access content from any origin
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This setter exists only from API 16, so the call is guarded and skipped on older
            // releases.
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // Wide viewport with overview mode lays the page out at its own width, then zooms out to
        // fit; pinch zoom stays on while the on-screen zoom buttons are hidden.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    /**
     * Runs once after inflation; the bridge is added before loadUrl so the loaded page's scripts
     * can reach it under the name "_adobedps_native_bridge".
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate()
    {
        // Register client-server bridge
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");

        // Load the library app
        final String url = "file:///android_asset/library/index.html";
        loadUrl(url);

        // Disable long press
        setOnLongClickListener
                (
                        new OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View arg0)
                            {
                                // Consume the long click event so that
                                // we won't get combined copy/paste window
                                return true;
                            }
                        }
                );
        // Works with the listener above, which returns true to consume any long click that still
        // arrives.
        setLongClickable(false);

        // Load connection status events
        setWebViewClient
                (
                        new WebViewClient()
                        {
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                            {
                                // Only logs the failure; the view is not reloaded or redirected.
                                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, String url)
                            {
                                // Stays false only when UriUtils.isFileUri accepts the URI. For
                                // example, a link to another asset page returns false and loads
                                // here, while an http link goes to _externalIntentHandler and
                                // returns true.
                                boolean shouldOverrideUrlLoading = false;

                                Uri uri = Uri.parse(url);
                                // If it is a file URL, let the WebView load it.
                                if (UriUtils.isFileUri(uri)) {
                                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
                                }
                                // Otherwise hand it to an external application; it is never loaded in this view.
                                else {
                                    _externalIntentHandler.handleUri(uri);
                                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
                                    shouldOverrideUrlLoading = true;
                                }

                                // A true result makes the WebView cancel its own load, so external
                                // links never replace the library page.
                                return shouldOverrideUrlLoading;
                            }
                        }
                );

        //  Set UI Callback Event Handlers
        DpsWebChromeClient webChromeClient = new DpsWebChromeClient();

        // Enable store popups
        webChromeClient.setJsAlertsEnabled(true);

        // Apply Web Chrome Client
        this.setWebChromeClient(webChromeClient);
    }
}
