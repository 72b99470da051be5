/*
 * Intercepts WebView navigation and page lifecycle callbacks. Links the app cannot resolve are
 * swallowed, navto and goto links go to the NavigationController, and all other links load
 * normally. When a real page starts, an early event-bridge script is read from the app assets and
 * injected. When the page finishes, three more asset scripts are injected in order: the main
 * bridge, a DOM walker and a new-window handler. The DpsAbstractWebView is then told that the page
 * finished. Dependencies come from the application graph at construction.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.utils.NetworkUtils;
import air.com.joongang.jsunday.A2013.utils.UriUtils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {

    @Inject
    NetworkUtils _networkUtils;
    @Inject
    NavigationController _navigationController;

    /**
     * Injection happens here, so both fields are set before the client can be attached to a
     * WebView.
     */
    public DpsWebViewClient() {
    	((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        // Returning true tells the WebView the URL is handled, so an unresolvable URI is dropped
        // without loading. This check runs first, so a navto or goto URI reaches its handler only
        // if isResolvableUri accepts it.
        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            return true;
        } else if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleNavToUri(uri);
            return true;
        }
         if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleGoToUri(uri);
            return true;
        } else {
            // Any resolvable URI with another scheme is left to the WebView to load itself.
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is skipped, so a blank or reset view never receives the bridge scripts.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            injectJavascript(view, readFile(view, "webview/adobe_event_bridge_early.js"));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        if (!url.equals("about:blank")) {
            String adobeJsContent = readFile(view, "webview/adobe_event_bridge.js");

            // The placeholder becomes the text true or false. For example, on API 15, which is
            // below JELLY_BEAN (16), it becomes true, and on API 19 it becomes false.
            adobeJsContent = adobeJsContent.replace(
                    "VALUE_FROM_JAVA__IS_API_15",
                    Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN));

            // The scripts run in this order. The cast below requires this client to be attached
            // only to a DpsAbstractWebView, otherwise it throws ClassCastException.
            injectJavascript(view, adobeJsContent);
            // Walk the DOM looking for elements of interest
            injectJavascript(view, readFile(view, "webview/adobedps_walk_dom_elements.js"));
            // Handle global window object for new window events
            injectJavascript(view, readFile(view, "webview/adobedps_new_windows.js"));

            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    @SuppressLint("NewApi")
	void injectJavascript(WebView view, String js) {
        // evaluateJavascript exists only from KitKat, so older versions run the script through a
        // javascript: URL. Newer versions evaluate it directly with no result callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.loadUrl("javascript:" + js);
        } else {
            view.evaluateJavascript(js, null);
        }
    }

    /**
     * Reads a whole asset as UTF-8 text. On an IOException it logs the error and returns null. The
     * Closer closes the stream in finally, and a failure while closing is ignored.
     */
    private String readFile(WebView view, String path) {

        String content = null;
        Closer closer = Closer.create();
        try {
            InputStream is = closer.register(view.getContext().getAssets().open(path));
            content = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", path);
        } finally {
            try {
                closer.close();
            } catch (IOException ignored) {}
        }

        return content;
    }
}
