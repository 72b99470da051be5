/*
 * Routes WebView page events into the app log and decides how three browser callbacks are
 * answered: JavaScript console output is logged at the matching severity, alert boxes are either
 * swallowed or handed to the platform depending on a flag, and database quota requests are
 * granted. The only state is that alert flag, set through setJsAlertsEnabled and read on each
 * alert.
 */
package air.com.joongang.jsunday.A2013.web;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class DpsWebChromeClient extends WebChromeClient {

	private boolean _jsAlertsEnabled = false;

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

		if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		} else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
			DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		} else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
			DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		} else {
			// TIP, DEBUG and any other level land here at debug severity, with the same message,
			// source and line layout as the other branches.
			DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(),
					consoleMessage.lineNumber());
		}
		// Return true to suppress the default handler.
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
		if (!_jsAlertsEnabled) {
			// Confirming the result lets the page's script resume as if the user pressed OK, and
			// returning true tells the WebView no dialog is needed.
			result.confirm();
			return true;
		}
		// False leaves the alert to the WebView's default handling.
		return false;
	}

	/**
	 * The grant ignores the current and total quota; for an estimated size of 5,000,000 bytes the
	 * new quota becomes 10,000,000.
	 */
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
			long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grant twice the estimated database size.
		quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	}

	/**
	 * Used to set the flag for whether or not JavaScript alerts should open a message box, defaults to false.
	 */
	public void setJsAlertsEnabled(boolean jsAlertsEnabled) {
		_jsAlertsEnabled = jsAlertsEnabled;
	}
}
