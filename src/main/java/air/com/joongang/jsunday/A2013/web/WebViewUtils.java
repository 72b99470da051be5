/*
 * Configures a WebView for the viewer. It enables DOM storage, database storage and JavaScript,
 * and on KitKat and later turns on contents debugging only when the app is built debuggable.
 */
package air.com.joongang.jsunday.A2013.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {

	@Inject
	public WebViewUtils() {
	}
	
    /**
     * All application-specific web view configuration for our viewer.
     *
     * @param webView to be configured.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi" })
	// NewApi for cases where the debugger is enabled in API >= 19
	public void applyViewerConfig(WebView webView) {

        webView.getSettings().setDomStorageEnabled(true);

        // Must be done before calling setDatabaseEnabled(true)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	        // Mode 0 is Context.MODE_PRIVATE. getDir creates the webdb directory if it is absent,
	        // giving older WebViews a place for their database files.
	        final File path = webView.getContext().getDir("webdb", 0);
            webView.getSettings().setDatabasePath(path.getPath());
        }

        webView.getSettings().setDatabaseEnabled(true);


        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// This is a static call, so it applies to every WebView in the process. The
        	// FLAG_DEBUGGABLE bit test is true only for debuggable builds.
        	WebView.setWebContentsDebuggingEnabled(
        			(webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

}
