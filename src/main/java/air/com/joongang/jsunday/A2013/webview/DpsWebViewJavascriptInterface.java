/*
 * Exposes methods that page JavaScript calls through the WebView bridge. openInNewWindow routes a
 * URI by scheme. navto and goto go to the NavigationController on the UI thread, and file and http
 * URIs go straight to handleUri. Any other URI goes to the external intent handler, tagged with
 * this overlay's id for analytics. jsEvent and api15CanScroll pass touch data to the
 * JavascriptEventHandler given at construction.
 */
package air.com.joongang.jsunday.A2013.webview;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.parser.OverlayType;
import air.com.joongang.jsunday.A2013.folioview.controller.NavigationController;
import air.com.joongang.jsunday.A2013.utils.ExternalIntentHandler;
import air.com.joongang.jsunday.A2013.utils.UriUtils;
import air.com.joongang.jsunday.A2013.utils.concurrent.ThreadUtils;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

	@Inject
	NavigationController _navigationController;
	@Inject 
	ExternalIntentHandler _externalIntentHandler;
	@Inject 
	ThreadUtils _threadUtils;

	private JavascriptEventHandler _handler;
	private String _webOverlayId;

	/**
	 * handler is required because jsEvent and api15CanScroll both call it with no null check.
	 * webOverlayId is used only when the URI goes to the external intent handler.
	 */
	public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId) {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		if (handler == null) {
			throw new IllegalArgumentException("Handler cannot be null.");
		}
		_handler = handler;
		_webOverlayId = webOverlayId;
	}

	@JavascriptInterface
	public void openInNewWindow(String uri) {
		// A null or empty URI is ignored without logging.
		if (!Strings.isNullOrEmpty(uri)) {
			DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", uri);

			final Uri newUri = Uri.parse(uri);
			if ("navto".equalsIgnoreCase(newUri.getScheme())) {
				// Bridge methods are called on a WebView background thread, so navigation is
				// posted to the UI thread.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_navigationController.handleNavToUri(newUri);
					}
				});
			} else if ("goto".equalsIgnoreCase(newUri.getScheme())) {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_navigationController.handleGoToUri(newUri);
					}
				});
			} else if (UriUtils.isFileUri(newUri) || UriUtils.isHttpUri(newUri)) {
				// Unlike the navto and goto branches, this call runs on the bridge thread
				// directly.
				_navigationController.handleUri(newUri, true);
			} else if (!_externalIntentHandler.handleUriWithAnalytics(newUri, _webOverlayId, OverlayType.WEBVIEW)) {
				DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
			}
		}
	}

	@JavascriptInterface
	public void jsEvent(String type, int x, int y, int maxX, int maxY, boolean isCss) {
		DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", type, x, y,
				isCss);
		_handler.onJSEvent(type, x, y, maxX, maxY, isCss);
	}

	@JavascriptInterface
	public boolean api15CanScroll(int xDelta, int yDelta, int clientX, int clientY) {
		// The call is synchronous, so this boolean becomes the return value seen by the calling
		// script.
		return _handler.canScroll(xDelta, yDelta, clientX, clientY);
	}
}
